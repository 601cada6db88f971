/*
 * Prints a generic receipt by reading the company row from the "main" database, loading the
 * printer's character table and the Generic.xml template, and filling the header, logo and layout
 * flags of the GenericPrintData. The filled receipt is then handed to CustomPrinterEngine. The
 * template name and language given to LoadTemplate must match those given to Print. An IOException
 * from opening assets propagates to the caller, and the finally block still closes the data
 * source.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.GenericPrintData;

import java.io.IOException;
import java.util.Date;

public class cGenericPrint {

    /**
     * CutPaper becomes the cortar_papel flag, and IDIOMA selects the template's print language and
     * the NIF label. Nothing is printed when no printer device is configured, but the receipt is
     * still filled.
     */
    public static void GenericPrint(GenericPrintData receipt, Boolean CutPaper, int IDIOMA) throws IOException {

        gsGenericDataSource gds_Empresa;
        Cursor CurrentEmpresa=null;

        gds_Empresa = new gsGenericDataSource(null);
        gds_Empresa.setConnectionId("main");
        gds_Empresa.setIsReadOnly(true);
        gds_Empresa.setQuery("SELECT * from t0_Empresa");
        gds_Empresa.ActivateDataConnection();
        try {

        CurrentEmpresa=gds_Empresa.GetCursor().getCursor();
        // With no company row the cursor is set to null, which later selects the branch that only
        // sets the header flags.
        if (CurrentEmpresa.getCount()>0){
            CurrentEmpresa.moveToFirst();
        }else{
            CurrentEmpresa=null;
        }


        final String PruebaReceipt= "PruebaReceipt";


        TemplateManager templateManager = new TemplateManager();
        templateManager.PrintLanguage=IDIOMA;


        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT() ;

        // Without a configured printer the default international character table is used.
        if (DevicePRT==null){
            templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        }else {
            templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
        }

        templateManager.DevicePRT=DevicePRT;

        // The template is registered under PruebaReceipt with language "ES"; Print below uses the
        // same pair to find it.
        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Generic.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);

        receipt.BetType ="multiple";




        if (CutPaper){
            receipt.cortar_papel="Yes";
        }else
        {receipt.cortar_papel="No";
        }


        if ((CurrentEmpresa != null)) {
            // If the printer is not yet initialized, the logo image bytes are sent and the flag
            // follows whether the column held data; once it is initialized, no bytes are sent but
            // the flag still reports whether an image is stored.
            if (!cTicket.getPRINTERINITIALIZED(DevicePRT)) {
                //Will load logotype only if printer is not initialized and the device Custom Instruction say so
                receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                receipt.cargar_logotipo = receipt.Logotipo != null ? "Yes" : "No";
            } else {
                receipt.Logotipo = null;
                receipt.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
            }
            //Just so we never load logotype if we do not want to on this template.
            if (DevicePRT!=null && !DevicePRT.Get_Command_PrintLogotipo()){
                receipt.Logotipo = null;
                receipt.cargar_logotipo = "No";
            }

            // UsaCabeceraLibre = "S" replaces the individual company fields with free header lines
            // taken from CabeceraLibre; each header flag pair is always set to opposite values so
            // the template can test either one.
            if (pBasics.isEquals(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre")), "S")) {
                receipt.ISCABECERALIBRE = "Yes";
                receipt.ISNOTCABECERALIBRE = "No";

                for (String sCAB : pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")))) {
                    receipt.AddCabecera(sCAB);
                }

            } else {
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

                // The NIF line is printed only when the region config enables it, prefixed by the
                // translated label.
                if (gsRegionData.GetConfigBoolean("NIF")) {
                    receipt.NIF = cCore.getMasterLanguageString("NIF:", IDIOMA) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                } else {
                    receipt.NIF = "";
                }

            }


            try {
                // Date and time are stamped at print time, not taken from the company row.
                receipt.Fecha = pBasics.getStringFromDate(new Date());
            } catch (Exception e) {
                receipt.Fecha = pBasics.getStringFromDate(new Date());
            }
            try {
                receipt.Hora = pBasics.getStringFromTime(new Date());
            } catch (Exception e) {
                receipt.Hora = pBasics.getStringFromTime(new Date());
            }

        } else {
            receipt.ISCABECERALIBRE = "No";
            receipt.ISNOTCABECERALIBRE = "Yes";
        }

        // Everything below depends on a printer device; without one the receipt is prepared but
        // not sent.
        if (DevicePRT!=null){
            if (DevicePRT.getPrintCabecera()) {
                receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
            }else{
                receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
            }
            if (DevicePRT.getPrintPie()) {
                receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
            }else{
                receipt.MUSTPRINTLOGOTIPOPIE = "No";
                receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
            }



            // The engine opens the device's resolved port at the baud rate mapped from its speed
            // setting and prints through a new queue manager instance.
            CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()),  DevicePRT);
            Engine.setDataToPrint(receipt);
            Engine.Print(templateManager, "ES",  PruebaReceipt, gsDeviceQManager.QManagerNewInstance());

        }

        // Reached after any run that throws nothing, including when no printer was configured, so
        // the next call treats the printer as initialized and skips sending the logo bytes.
        cTicket.setPRINTERINITIALIZED(true);
        } finally {
        // Closes and destroys the data source even when template loading or printing throws.
        if (gds_Empresa!=null){
            gds_Empresa.CloseDataConnection();
            gds_Empresa.Destroy();
        }
        }

    }
}
