package com.zenvatix.siodroid.commons.persistence;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.VoucherData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the card-payment structures used to print payment vouchers for a ticket.
 */
public class cTicket {

    /**
     * Card-terminal result for one payment, copied field by field into the voucher. String fields
     * default to "" rather than null.
     */
    public static class PaymentStructCommon{
        public Date transactionTime;
        public String terminalID = "";
        public String merchantID = "";
        public String carholderType = "";
        public String carholderName = "";
        public String carholderNumber = "";
        public String carholderExpires = "";
        public Bitmap carholderSignature = null;
        public String transactionAmount = "";
        public String traceNumber = "";
        public String referenceNumber = "";
        public String authCode = "";
        public String RRN = "";
        public String AID = "";
        public String transactionStringDate = "";
        public String transactionStringTime = "";
        public String cardBrand = "";
        public String transactionType = "";
        public String transactionResult = "";
        public String entryMethod = "";
        public String purchaseSequence = "";
        public String transactionSymbol = "";
        public boolean onlyAuth = false;
        public String infoExtra = "";
    }

    /**
     * Selects which copies PrintVoucher prints. bothCopy sends the merchant copy first, then the
     * cardholder copy, as one print job.
     */
    public static enum voucherKindEnum{
        merchantCopy,
        cardholderCopy,
        bothCopy
    }

    public class zTicket{
        /**
         * Builds a VoucherData from the company row, the ticket and the terminal result, then
         * prints it through the VoucherPrint template. Nothing is sent to a printer when no
         * printer device is configured.
         */
        public void PrintVoucher(
                sdTicket ticket,
                PaymentStructCommon paymentinfo,
                boolean CutPaper,
                voucherKindEnum voucherKind,
                boolean isEmbedded,
                boolean hasTips,
                boolean needTips,
                int IDIOMA,
                double VALOR_AMOUNT
        ) throws IOException {
            gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
            gds_Empresa.setConnectionId("main");
            gds_Empresa.setQuery("SELECT * from t0_Empresa");
            gds_Empresa.ActivateDataConnection();
            Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();

            // An empty t0_Empresa leaves CurrentEmpresa null. Later steps then skip the company
            // header, barcode and date, and use a default footer.
            if (CurrentEmpresa.getCount() > 0) {
                CurrentEmpresa.moveToFirst();
            }
            else{
                CurrentEmpresa = null;
            }
            String page = "VoucherReceipt";
            TemplateManager templateManager = new TemplateManager();
            templateManager.PrintLanguage = IDIOMA;

            // Load Printer Device
            gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
            // Without a printer device, the international character map is used. Otherwise the
            // printer's own command-character file is used.
            if(DevicePRT == null) {
                templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
            }else{
                templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
            }
            templateManager.DevicePRT = DevicePRT;
            // The template and page are looked up under "ES", while translated literals follow
            // IDIOMA.
            templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT,"VoucherPrint.xml",getRegionPrefixForPrinting())),"ES", page);
            VoucherData receipt = new VoucherData();
            receipt.BetType = "multiple";
            receipt.cortar_papel = "Yes";
            // Each flag is set together with its negated twin, so the two always carry opposite
            // "Yes"/"No" values.
            if (isEmbedded){
                receipt.ISEMBEDDED = "Yes";
                receipt.ISNOTEMBEDDED = "No";
            }else{
                receipt.ISEMBEDDED = "No";
                receipt.ISNOTEMBEDDED = "Yes";
            }
            // With needTips, hasTips decides whether the tip is shown as entered or still needed.
            // ISTIPENABLED is "No" in every branch.
            if (needTips){
                receipt.ISTIPENABLED = "No";
                receipt.ISTIPNOTENTERED = "Yes";
                receipt.ISTIPNEEDED = "No";
                receipt.ISNOTTIPNEEDED = "Yes";
                if (hasTips){
                    receipt.ISTIPENTERED = "Yes";
                    receipt.ISTIPNOTENTERED = "No";
                    receipt.ISTIPNEEDED = "No";
                    receipt.ISNOTTIPNEEDED = "Yes";
                }else{
                    receipt.ISTIPENTERED = "No";
                    receipt.ISTIPNOTENTERED = "Yes";
                    receipt.ISTIPNEEDED = "Yes";
                    receipt.ISNOTTIPNEEDED = "No";
                }
            }else{
                receipt.ISTIPENABLED = "No";
                receipt.ISTIPNOTENTERED = "Yes";
                receipt.ISTIPENTERED = "No";
                receipt.ISTIPNOTENTERED = "Yes";
                receipt.ISTIPNEEDED = "No";
                receipt.ISNOTTIPNEEDED = "Yes";
            }
            if (CurrentEmpresa != null) {
                // The logo blob is loaded only while the printer is not yet marked initialized.
                // The flag is set at the end of this method, so later vouchers do not load the
                // logo again.
                if (!cTicket.getPRINTERINITIALIZED(DevicePRT)) {
                    receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                    receipt.cargar_logotipo = "Yes";
                } else {
                    receipt.Logotipo = null;
                    receipt.cargar_logotipo = "No";
                }
                // The printer's own setting can turn the logo off even when it would otherwise be
                // loaded.
                if (DevicePRT != null) {
                    if (!DevicePRT.Get_Command_PrintLogotipo()) {
                        receipt.Logotipo = null;
                        receipt.cargar_logotipo = "No";
                    }
                }

                String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
                // "S" selects the free-text header, one line per entry of CabeceraLibre. Any other
                // value prints the individual company fields.
                if (pBasics.isEquals(FormatoCabecera,"S")) {
                    receipt.ISCABECERALIBRE = "Yes";
                    receipt.ISNOTCABECERALIBRE = "No";
                    ArrayList<String> l = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")));
                    for (String sCAB : l) {
                        receipt.AddCabecera(sCAB);
                    }
                }else{
                    receipt.ISCABECERALIBRE = "No";
                    receipt.ISNOTCABECERALIBRE = "Yes";
                    receipt.NombreFiscal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal"));
                    receipt.NombreEmpresa = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial"));
                    receipt.Direccion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion"));
                    receipt.Poblacion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion"));
                    receipt.CPostal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal"));
                    receipt.Provincia = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia"));
                    receipt.Telefono = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono"));
                    receipt.Fax = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax"));
                    receipt.Email = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email"));
                    // The NIF line is printed only when the region configuration enables it.
                    if (gsRegionData.GetConfigBoolean("NIF")) {
                        receipt.NIF = cCore.getMasterLanguageString("NIF:",IDIOMA) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                    }else{
                        receipt.NIF = "";
                    }
                }
                // The barcode is "0" + fiscal till + fiscal number padded to 7 digits. For
                // example, till "3" and number 42 give "030000042".
                DecimalFormat dFormatVale = new DecimalFormat("0000000",psCommon.siodroidDecimalFormatSymbols);
                receipt.codigobarras = "0" + ticket.GetCabecera().getCajaFiscal() + dFormatVale.format(ticket.GetCabecera().getNumfiscal().doubleValue());
                receipt.NumFactura  = ticket.GetCabecera().getCajaFiscal() + "/" + cCore.dFormat.format(ticket.GetCabecera().getNumfiscal().doubleValue());
                // If the payment date cannot be parsed, the current date is printed. The same
                // applies to the time below.
                try {
                    receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));
                }catch(Exception e){
                    receipt.Fecha = pBasics.getStringFromDate(new Date());
                }
                try {
                    receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));
                }catch(Exception e){
                    receipt.Hora = pBasics.getStringFromTime(new Date());
                }
                // Setting CLNT/HORA to "N" hides the time, even when it parsed.
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT","HORA"),"N")){
                    receipt.Hora = "";
                }
            }
            else{
                receipt.ISCABECERALIBRE = "No";
                receipt.ISNOTCABECERALIBRE = "Yes";

            }
            // Total counts only payments in state "A" whose payment method has Tipo "T". It is
            // summed as a float.
            float ammount = 0;
            for (sdTicketPago tPA : ticket.GetPagosTicket()){
                if (pBasics.isEquals(tPA.getEstado(),"A") && pBasics.isEquals(cTicket.GetMedioPagoByCodigo(tPA.getMedioPago()).getAsString("Tipo"),"T") ){
                    ammount += tPA.getTotalRecibido();
                }
            }
            receipt.Total = ammount;
            receipt.carholderExpires = paymentinfo.carholderExpires;
            receipt.carholderName = paymentinfo.carholderName;
            receipt.carholderNumber = paymentinfo.carholderNumber;
            receipt.referenceNumber = paymentinfo.referenceNumber;
            receipt.traceNumber = paymentinfo.traceNumber;
            receipt.transactionTime = pBasics.getStringFromDateDDMMYYYYCulture(paymentinfo.transactionTime) + " " + pBasics.getStringFromTimeHHMMCulture(paymentinfo.transactionTime);
            receipt.AID = paymentinfo.AID;
            receipt.authCode = paymentinfo.authCode;
            receipt.carholderType = paymentinfo.carholderType;
            receipt.merchantID = paymentinfo.merchantID;
            receipt.RRN = paymentinfo.RRN;
            receipt.terminalID = paymentinfo.terminalID;
            receipt.transactionAmount = paymentinfo.transactionAmount;
            receipt.transactionStringDate = paymentinfo.transactionStringDate;
            receipt.transactionStringTime = paymentinfo.transactionStringTime;
            receipt.cardBrand = paymentinfo.cardBrand;
            receipt.transactionType = paymentinfo.transactionType;
            receipt.transactionResult = paymentinfo.transactionResult;
            receipt.entryMethod = paymentinfo.entryMethod;
            receipt.purchaseSequence = paymentinfo.purchaseSequence;
            receipt.transactionSymbol = paymentinfo.transactionSymbol;

            // A signature line is asked for only on swiped or keyed entry.
            if(pBasics.isEqualsIgnoreCase(paymentinfo.entryMethod, "SWIPED") || pBasics.isEqualsIgnoreCase(paymentinfo.entryMethod, "KEYED")) {
                receipt.ISNOTSIGNATURENEEDED = "No";
                receipt.ISSIGNATURENEEDED = "Yes";
            }
            else{
                receipt.ISNOTSIGNATURENEEDED = "Yes";
                receipt.ISSIGNATURENEEDED = "No";
            }

            // A result other than PR_APPROVED always drops the signature line, overriding the
            // entry-method rule above.
            if(!pBasics.isEqualsIgnoreCase(receipt.transactionResult, "PR_APPROVED")){
                receipt.ISNOTSIGNATURENEEDED = "Yes";
                receipt.ISSIGNATURENEEDED = "No";
            }



            if (CurrentEmpresa != null) {
                // The footer comes from the company's PieLibre lines. Without a company row, a
                // single translated thank-you line is used instead.
                ArrayList<String> l = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PieLibre")));
                for (String sPIE : l){
                    receipt.AddPie(sPIE);
                }
            }
            else{
                VoucherData.VoucherPieData Pie = receipt.new VoucherPieData();
                Pie.texto = cCore.getMasterLanguageString("Gracias por su Compra",IDIOMA);
                receipt.AddPie(Pie);
            }
            if (DevicePRT != null) {
                if (DevicePRT.getPrintCabecera()) {
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                } else {
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }
                if (DevicePRT.getPrintPie()) {
                    receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                } else {
                    receipt.MUSTPRINTLOGOTIPOPIE = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }
                // The engine writes to the printer's resolved port at the baud rate from its
                // configured speed.
                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                switch (voucherKind){
                    case merchantCopy:
                        Log.v("PrintVourcher", "voucherKind == merchantCopy");
                        receipt.ownerLiteral = cCore.getMasterLanguageString("COPY_OWNER_MERCHANT",IDIOMA);
                        Engine.setDataToPrint(receipt);
                        Engine.Print(templateManager,"ES",page,gsDeviceQManager.QManagerNewInstance());
                        break;
                    case cardholderCopy:
                        Log.v("PrintVourcher", "voucherKind == carholderCopy");
                        receipt.ownerLiteral = cCore.getMasterLanguageString("COPY_OWNER_CARDHOLDER",IDIOMA);
                        Engine.setDataToPrint(receipt);
                        Engine.Print(templateManager,"ES",page,gsDeviceQManager.QManagerNewInstance());
                        break;
                    // The same receipt object is reused, so ownerLiteral must be set before each
                    // setDataToPrint. Both copies are rendered to buffers first, then
                    // concatenated, so they print back to back in one queued job.
                    case bothCopy:
                        Log.v("PrintVourcher", "voucherKind == bothCopy");

                        receipt.ownerLiteral = cCore.getMasterLanguageString("COPY_OWNER_MERCHANT",IDIOMA);
                        Engine.setDataToPrint(receipt);
                        byte[] byteMerchattVoucher =  Engine.GetProcessedBuffer(templateManager,"ES", page);
                        receipt.ownerLiteral = cCore.getMasterLanguageString("COPY_OWNER_CARDHOLDER",IDIOMA);
                        Engine.setDataToPrint(receipt);
                        byte[] byteCarholderName =  Engine.GetProcessedBuffer(templateManager,"ES", page);
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
                        outputStream.write( byteMerchattVoucher );
                        outputStream.write( byteCarholderName );
                        byte everything[] = outputStream.toByteArray();
                        Engine.Print(everything,gsDeviceQManager.QManagerNewInstance());

                        break;
                }
            }

            // activate flag printer initialized
            cTicket.setPRINTERINITIALIZED(true);
            // The data source owns CurrentEmpresa. It is closed here only after all cursor reads
            // are done.
            if (gds_Empresa != null){
                gds_Empresa.CloseDataConnection();
                gds_Empresa.Destroy();
            }
        }
    }
}
