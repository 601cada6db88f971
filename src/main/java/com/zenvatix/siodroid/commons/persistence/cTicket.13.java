package com.zenvatix.siodroid.commons.persistence;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceVMA;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.VoucherData;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class cTicket {

	/**
	 * The text fields start as empty strings rather than null. The signature and the transaction
	 * time start as null.
	 */
	public static class PaymentStructCommon {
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
		public Date transactionTime;

		public boolean onlyAuth = false;
		
		public String infoExtra = "";

	}

	public class zTicket {
		float SIZECOMPRESS = (float) 11.0;
		float SIZENORMAL = (float) 15.0;

		public ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewVoucher(sdTicket ticket, PaymentStructCommon paymentinfo) throws Exception {

			Cursor CurrentEmpresa = null;
			com.zenvatix.siobase.data.database.gsGenericDataSource gds_Empresa = new com.zenvatix.siobase.data.database.gsGenericDataSource(null);
			gds_Empresa.setConnectionId("main");
			gds_Empresa.setQuery("SELECT * from t0_Empresa");
			gds_Empresa.ActivateDataConnection();
			CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
			// When there is no company row the cursor is set to null. Every later
			// company-dependent step tests for that null.
			if (CurrentEmpresa.getCount() > 0)
				CurrentEmpresa.moveToFirst();
			else
				CurrentEmpresa = null;

			String PruebaReceipt = "VoucherReceipt";

			com.zenvatix.siobase.components.viewlib.TemplateManager tM = new com.zenvatix.siobase.components.viewlib.TemplateManager();
			tM.PrintLanguage = cCore.LanguageIdPrinter;

			// Scale font sizes with the screen diagonal above 3 inches
			double AA =	pBasics.getScreenInches((Activity) psCommon.context) - 3d;
			if (AA < 0d) 
				AA = 0d;
			
			// The font factor grows by 0.0667 per inch above 3 inches and stays at 1 for smaller
			// screens. For example, a 5-inch screen gives 1 + 0.0667 × 2 ≈ 1.133, so the
			// compressed size becomes about 8.95.
			float fCorrector = (float) (1d + (.0667f * AA));
			
			tM.sizeCompress = (float)7.9 * fCorrector;
			tM.sizeNormal = (float)12.0 * fCorrector;

			
			// These fixed sizes replace the scaled values above, so the template is built at 11
			// and 15.
			tM.sizeCompress = SIZECOMPRESS;
			tM.sizeNormal = SIZENORMAL;
			
			gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
			if (DevicePRT == null)
				tM.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
			else
				tM.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
			tM.DevicePRT = DevicePRT;

			String REGION_PREFIX = getRegionPrefixForPrinting();
			// The slash is added only to a non-empty prefix, so without a region the path stays
			// "xml/VoucherEmail.xml".
			if (pBasics.isNotNullAndEmpty(REGION_PREFIX))
				REGION_PREFIX += "/";
	
			tM.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "VoucherEmail.xml"), "ES", PruebaReceipt, "xml/VoucherEmail.xml");
	
			VoucherData receipt = new VoucherData();
			receipt.BetType = "multiple";
			receipt.cortar_papel = "Yes";
	
			String FormatoCabecera = "No";
			if (CurrentEmpresa != null){
				// A logo is loaded only when the printer is not already initialised. The check
				// below can still drop it when the device is set not to print logos.
				if (!cTicket.getPRINTERINITIALIZED(DevicePRT) ){
					receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
					receipt.cargar_logotipo  = "Yes";
				}else{
					receipt.Logotipo = null;
					receipt.cargar_logotipo = "No";
				}
	
				if (DevicePRT != null && DevicePRT.Get_Command_PrintLogotipo() == false){
					receipt.Logotipo = null;
					receipt.cargar_logotipo = "No";
				}
	
				FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
				if (pBasics.isEquals(FormatoCabecera, "S")) {
					receipt.ISCABECERALIBRE = "Yes";
					receipt.ISNOTCABECERALIBRE = "No";
					for (String sCAB : pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")))){
						receipt.AddCabecera(sCAB);	
					}
				} else {
					receipt.ISCABECERALIBRE = "No";
					receipt.ISNOTCABECERALIBRE = "Yes";
					receipt.NombreFiscal =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal")));
					receipt.NombreEmpresa =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial")));
					receipt.Direccion =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion")));
					receipt.Poblacion =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion")));
					receipt.CPostal = (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal")));
					receipt.Provincia =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia")));
					receipt.Telefono =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono")));
					receipt.Fax = (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax")));
					receipt.Email =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email")));
					if (gsRegionData.GetConfigBoolean("NIF"))
						receipt.NIF = cCore.getMasterLanguageString("NIF:", cCore.LanguageIdPrinter) + " " +  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF")));
					else
						receipt.NIF = "";
				}
	
				DecimalFormat dFormatVale = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
				// The barcode is "0", then the fiscal till, then the fiscal number zero-padded to
				// seven digits. For example, till "01" and number 42 give "010000042".
				receipt.codigobarras = "0" + ticket.GetCabecera().getCajaFiscal() + dFormatVale.format(ticket.GetCabecera().getNumfiscal().doubleValue()); 
				receipt.NumFactura =  ticket.GetCabecera().getCajaFiscal() + "/" + cCore.dFormat.format(ticket.GetCabecera().getNumfiscal().doubleValue());
				
				// If the collection date cannot be parsed, the current date and time are printed
				// instead.
				try{ receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));}catch (Exception e) {receipt.Fecha = pBasics.getStringFromDate(new Date());}
				try{ receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));}catch (Exception e) {receipt.Hora = pBasics.getStringFromTime(new Date());}
				// The config value CLNT/HORA = "N" blanks the time even after it was filled above.
				if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "HORA"), "N") )
					receipt.Hora = "";
				
			} else {
				receipt.ISCABECERALIBRE = "No";
				receipt.ISNOTCABECERALIBRE = "Yes";
			}
	
			// Only payments with state "A" whose payment mode has type "T" add to the voucher
			// total. Other states and modes are left out.
			float ammount = 0f;
			for (sdTicketPago tPA : ticket.GetPagosTicket()){
				if (pBasics.isEquals(tPA.getEstado(), "A")){
					ContentValues CurrentPayMode = cTicket.GetMedioPagoByCodigo(tPA.getMedioPago());
					if (pBasics.isEquals(CurrentPayMode.getAsString("Tipo"), "T"))
						ammount += tPA.getTotalRecibido();
				}
			}
			receipt.Total =  ammount;			
			receipt.carholderName =   paymentinfo.carholderName;
			receipt.carholderNumber =   paymentinfo.carholderNumber;
			receipt.carholderExpires = paymentinfo.carholderExpires;			
			receipt.referenceNumber =   paymentinfo.referenceNumber;
			receipt.traceNumber =   paymentinfo.traceNumber;
		
			if (CurrentEmpresa != null){
				for (String sPIE : pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PieLibre")))){
					receipt.AddPie(sPIE);
				}
			}else
			{
				VoucherData.VoucherPieData Pie = receipt.new VoucherPieData();
				Pie.texto = cCore.getMasterLanguageString("Gracias por su Compra", cCore.LanguageIdPrinter);
				receipt.AddPie(Pie);
			}			
			// Each Yes/No pair must stay opposite, because the template reads both flags of the
			// pair.
			if (DevicePRT != null && DevicePRT.getPrintCabecera()){
				receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
				receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
			}else{
				receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
				receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
			}
			
			if (DevicePRT != null && DevicePRT.getPrintPie()){
				receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
				receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
			}else{
				receipt.MUSTPRINTLOGOTIPOPIE = "No";
				receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
			}
			
	        CustomViewEngine Engine = new CustomViewEngine();
	        Engine.setDataToPrint(receipt);
			ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> tCIL = Engine.Print(tM, "ES", PruebaReceipt);
			
			if (gds_Empresa != null){
				gds_Empresa.CloseDataConnection();
				gds_Empresa.Destroy();
			}
	        
			return tCIL;
		}


		/**
		 * This returns without doing anything when there is no ticket or no vending device.
		 * Otherwise the port is closed and disposed after all codes are sent.
		 */
		public void SendVendingMachine(sdTicket ticket) {
			if (ticket == null)
				return;

			gsDeviceVMA deviceVMA = dDevices.LoadDeviceVMA();
			if (deviceVMA == null)
				return;

			// The line lock is held so the line list cannot change while the codes are sent. Lines
			// without a vending code are skipped.
			synchronized (ticket.lineasLockObject) {
				for (sdTicketLinea TL : ticket.GetLineasTicket()) {
					String CODE = cTicket.GetArticuloVendingCodeByCodigo(TL.getCodigoArticulo());
					if (pBasics.isNotNullAndEmpty(CODE))
						deviceVMA.Command_SendData(CODE);
				}
			}

			deviceVMA.ClosePort();
			deviceVMA.DisposePort();

		}

		/**
		 * This returns true when the ticket has no payments. Otherwise it is true if any "A" or
		 * "T" payment uses a mode marked "S" for printing, or if any payment has state "G". Once
		 * true, it stays true.
		 */
		public boolean IsTenderMediaPrintable(sdTicket ticket) {
			boolean PRINT_TICKET = false;
			
			synchronized (ticket.pagosLockObject) {
				if (ticket.GetPagosTicket()!=null)
					if (ticket.GetPagosTicket().size()> 0){
						for (sdTicketPago TP : ticket.GetPagosTicket()) {
							if (TP.getEstado().equals("A") || TP.getEstado().equals("T"))
								if (pBasics.isEquals(cTicket.getImprimirMedio(TP.getMedioPago()), "S"))
									PRINT_TICKET = true;
							if (TP.getEstado().equals("G"))
								PRINT_TICKET = true;
						}
					}else
						PRINT_TICKET = true;
				else
					PRINT_TICKET = true;
			}
			
			return PRINT_TICKET;
		}

		/**
		 * This overload prints with GatewayPayment false and the printer's default language.
		 */
		public void PrintTicket(sdTicket ticket, int TipoTicket,
				Boolean CutPaper) throws IOException {
				PrintTicket( ticket,  TipoTicket, CutPaper, false, cCore.LanguageIdPrinter);

		}
			
		public void PrintTicket(sdTicket ticket, int TipoTicket, Boolean CutPaper, boolean GatewayPayment) throws IOException{
			PrintTicket( ticket, TipoTicket,  CutPaper,  GatewayPayment, cCore.LanguageIdPrinter);
		}
		
		public void PrintTicket(sdTicket ticket, int TipoTicket,
				Boolean CutPaper, int IDIOMA) throws IOException {
				PrintTicket( ticket,  TipoTicket, CutPaper, false, IDIOMA);

		}
		
	}
}
