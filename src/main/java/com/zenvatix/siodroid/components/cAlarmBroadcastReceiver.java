/*
 * Handles an alarm broadcast by making sure the app's shared static state is ready, then producing
 * the day's Z report as a PDF on a background thread. onReceive fills psCommon.context, the
 * gsGenericCommon values (including the "ed_sdcard" preference), the data connections, region and
 * currency, but only where each is still null. It then hands off to doJobInternally, which builds
 * a midnight-to-23:59:59 date range for today and asks aListadoZ to preview and write the report
 * into the external storage root. The remaining private helpers assemble an HTML mail dashboard
 * for a date range: sales comparisons, chart image URLs, a company header read from t0_Empresa,
 * and entity escaping of accented letters.
 */
package com.zenvatix.siodroid.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.reports.aListadoZ;
import com.zenvatix.siodroid.reports.aListadoZClosed_Addendum_Body;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Runs on the main thread for each matching broadcast, so the slow report work is pushed to a
 * separate thread in doJobInternally.
 */
public class cAlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Each global is set only when null, so a process that already holds them keeps its
        // existing objects and this receiver only fills gaps.
        if(psCommon.context==null)
            psCommon.context = context;

        if(gsGenericCommon.gsGenericCommonValues==null)
        {
            gsGenericCommon.gsGenericCommonValues = new gsGenericCommon.genericCommonValues();

            // The SD card flag comes from the default preferences key "ed_sdcard" and falls back
            // to false; it is stored before cCore.FillDatabases runs below.
            final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            gsGenericCommon.gsGenericCommonValues.onSDCARD =  SP.getBoolean ( "ed_sdcard", false );
        }

        // A null DataConnections is taken as the sign that the databases were never filled in this
        // process; region and currency are set up only in that same case, after FillDatabases.
        if(gsGenericDataConnections.DataConnections==null)
        {
            cCore.FillDatabases(null,null);

            cSecuence.InitializeRegion();
            cSecuence.InitializeDivisa();

        }

        // Assigned on every broadcast, even when the values object already existed, so later code
        // sees the context of the latest call.
        gsGenericCommon.gsGenericCommonValues.context = context;

        // Starts the worker thread and returns at once; onReceive does not wait for the PDF.
        doJobInternally(context);
    }

    /**
     * Public and static, so it can also be called without a broadcast, but it assumes the globals
     * set in onReceive are already in place.
     */
    public static void doJobInternally(final Context context)
    {
        Thread t =  new Thread(new Runnable() {
            public void run() {

                // DR covers exactly the current calendar day: FromDate at 00:00:00 and ToDate at
                // 23:59:59, both in the device's default time zone.
                pDateRange DR = new pDateRange();
                int myYear = Calendar.getInstance().get(Calendar.YEAR);
                // Calendar.set with six arguments keeps the current instance's milliseconds, so
                // only year, month, day, hour, minute and second are replaced.
                Calendar CR1 = Calendar.getInstance();
                CR1.set(myYear,CR1.get(Calendar.MONTH),CR1.get(Calendar.DAY_OF_MONTH),0,0,0);

                DR.FromDate = CR1.getTime();
                Calendar CR2 = Calendar.getInstance();
                // Month and day are read from CR1, not CR2, so both ends of the range fall on the
                // same day.
                CR2.set(myYear,CR1.get(Calendar.MONTH),CR1.get(Calendar.DAY_OF_MONTH),23,59,59);
                DR.ToDate = CR2.getTime();


                // The file name comes from pBasics.getFieldFromDate applied to the range start,
                // plus ".pdf".
                String SaveFileName = pBasics.getFieldFromDate(DR.FromDate) +  ".pdf";
                // The PDF goes straight into the root of external storage, joined with "/" to the
                // file name.
                File sdcard = Environment.getExternalStorageDirectory();
                String dest_file_path = sdcard.getAbsolutePath();
                dest_file_path = dest_file_path  + "/" + SaveFileName;

                // The day's Z report, built as cContentProviderAutoEmailZ builds it, is written to
                // that file.
                final String PDFFINALNAME = dest_file_path;
                try {
                    // The two true flags are passed through to PreviewZ unchanged; the finished
                    // template items come back through onFinish instead of a return value.
                    aListadoZ.PreviewZ(true, true, DR, new aListadoZ.PreviewCallback() {
                        @Override
                        public void onFinish(ArrayList<TemplateManager.TemplateCreatedItem> AA) {
                            // A null list means no items were produced, and then no PDF file is
                            // written.
                            if (AA != null)
                                aListadoZ.GeneratePdfFile(PDFFINALNAME, AA);
                        }
                    });
                } catch (Exception ex) {
                    // Any exception thrown while PreviewZ is called is printed and ends the
                    // thread; nothing is reported back to the caller or retried.
                    ex.printStackTrace();
                }
            }
        });

        // The thread is not kept or joined, so nothing in this class knows when or whether the PDF
        // finished.
        t.start();
    }

    /**
     * Builds the HTML mail body for the Z report of DR. Sales figures come from
     * aListadoZClosed_Addendum_Body queries keyed by DR. Charts are image tags pointing at the
     * public Google chart service. Inside the src attribute, query separators are written as
     * "&amp;" because the text is HTML.
     */
    private static String ComposeMailBodyForZ(pDateRange DR)
    {
        // The whole document is built by string concatenation in one pass; row order here is the
        // visual order of the mail.
        String BODY = "";

        BODY = BODY + "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n";
        BODY = BODY + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";

        BODY = BODY + "<head>\n";
        BODY = BODY + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n";
        BODY = BODY + "<title>Demystifying Email Design</title>\n";
        BODY = BODY + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>\n";
        BODY = BODY + "</head>\n";

        BODY = BODY + "<body>\n";

        BODY = BODY + "<table width='100%' height='100%' >\n";
        BODY = BODY + "<tr>\n";
        BODY = BODY + "<td width='100%' height='100%' align=\"center\" valign=\"top\" bgcolor=\"#EFEFEF\" style=\"padding:10px\">\n";

        BODY = BODY + "<table style=\"border-spacing:6px;\">\n";
        BODY = BODY + "<tr>\n";
        BODY = BODY + "<td colspan=\"2\" align=\"center\" bgcolor=\"#EFEFEF\" style=\"padding:10px; border-bottom: 1px solid #658E94\">\n";

        // The title shows the start date of DR, while the footer further down shows the current
        // date.
        BODY = BODY + "<font size=5; color=\"000000\">DASHBOARD: <b>" +  pBasics.getStringFromDate(DR.FromDate) +"</b></font>\n";
        BODY = BODY + "</td>\n";
        BODY = BODY + "</tr>\n";

        BODY = BODY + "<tr>\n";
        BODY = BODY + "<td colspan=\"2\" align=\"center\" bgcolor=\"#EFEFEF\" style=\"padding:10px\">\n";
        // Adds an empty string when t0_Empresa has no rows, leaving the header cell blank.
        BODY = BODY + composeCustomerHeader();
        BODY = BODY + "</td>\n";
        BODY = BODY + "</tr>\n";

        BODY = BODY + "<tr>\n";
        BODY = BODY + "<td colspan=\"2\" align=\"left\" bgcolor=\"#D6D489\" style=\"padding:0px\">\n";
        BODY = BODY + "<table width='100%' style=\"clear: both; border-collapse: collapse; width: 100%;\">\n";
        BODY = BODY + "<tr bgcolor='#658E94'>\n";
        BODY = BODY + "<td align=\"left\" bgcolor='#658E94' style=\"padding:10px\">\n";
        BODY = BODY + "<b><font size=6 color=\"#D3FFFF\">Ventas del día: </font></b>\n";
        BODY = BODY + "</td>\n";
        BODY = BODY + "<td align=\"right\" bgcolor='#658E94' style=\"padding:10px\">\n";
        // R1 is today's total; R2 and R3 below are the totals seven and 365 days back, all fetched
        // for the same DR.
        double R1 = aListadoZClosed_Addendum_Body.GetTodaySales(DR);
        String R1s = cCore.nFormat.format(R1);
        BODY = BODY + "<b><font size=9 color=\"#FFFFFF\">" + R1s + "</font></b>\n";
        BODY = BODY + "</td>\n";
        BODY = BODY + "</tr>\n";
        BODY = BODY + "<tr>\n";
        BODY = BODY + "<td align=\"left\" bgcolor='#95CFDD' style=\"padding:10px\">\n";
        BODY = BODY + "<p><font color=\"#336570\">Ventas hace 7 días: </font>\n";
        double R2 = aListadoZClosed_Addendum_Body.Get7DaysAgoSales(DR);
        String R2s = cCore.nFormat.format(R2);
        BODY = BODY + "<b><font size=4 color=\"#336570\">" + R2s + "</font></b></p>\n";
        // Exactly one of three sentences is opened, chosen by comparing the two raw doubles:
        // equal, higher or lower.
        if(R1==R2)
            BODY = BODY + "<p>Las ventas han sido iguales\n" ;
        else if(R1>R2)
            BODY = BODY +"<p><font color=\"#00796b\">Las ventas se han incrementado en un: </font>\n" ;
        else
            BODY = BODY + "<p><font color=\"#d32f2f\">Las ventas se han disminuido en un: </font>\n" ;
        // When the totals are equal the paragraph is closed with no percentage; otherwise a
        // percentage is appended in the same colour as the sentence.
        if(R1==R2){
            BODY = BODY +"</p>\n" ;
        }else
        {
            String RC2 = "";
            // A zero base would divide by zero, so "----" is shown instead of a percentage.
            if(R2!=0)
            {
                // Percent change against the older figure: with R1 = 120 and R2 = 100 this gives
                // (20 / 100) * 100 = 20.
                double P1 = ((R1-R2)/R2) * 100;
                // The pattern puts an explicit sign on both sides, so 20 prints as "+20.00" and
                // -15 as "-15.00", with separators taken from
                // psCommon.siodroidDecimalFormatSymbols.
                DecimalFormat DF = new DecimalFormat("+###0.00;-###0.00", psCommon.siodroidDecimalFormatSymbols);
                RC2 = DF.format(P1);
            }
            else
                RC2 = "----";
            if(R1>R2)
                BODY = BODY +"<b><font color=\"#00796b\">" + RC2 + "%" + "</font></b></p>\n" ;
            else
                BODY = BODY +"<b><font color=\"#d32f2f\">" + RC2 + "%" + "</font></b></p>\n" ;
        }
        BODY = BODY + "</td>\n";

        BODY = BODY + "<td align=\"left\" bgcolor='#95CFDD' style=\"padding:10px\">\n";
        BODY = BODY + "<p>Ventas hace 1 año: \n";
        double R3 = aListadoZClosed_Addendum_Body.Get365DaysAgoSales(DR);
        String R3s = cCore.nFormat.format(R3);
        BODY = BODY + "<b><font size=4 color=\"#336570\">" + R3s + "</font></b></p>\n";
        if(R1==R3)
            BODY = BODY + "<p>Las ventas han sido iguales\n" ;
        else if(R1>R3)
            BODY = BODY +"<p><font color=\"#00796b\">Las ventas se han incrementado en un: </font>\n" ;
        else
            BODY = BODY + "<p><font color=\"#d32f2f\">Las ventas se han disminuido en un: </font>\n" ;
        if(R1==R3){
            BODY = BODY +"</p>\n" ;
        }else {
            String RC3 = "";
            if(R3!=0)
            {
                double P1 = ((R1 - R3) / R3) * 100;
                // This pattern has no positive prefix, so a yearly rise of 20 prints as "20.00"
                // while a fall of 20 still prints "-20.00".
                DecimalFormat DF = new DecimalFormat("###0.00",psCommon.siodroidDecimalFormatSymbols);
                RC3 = DF.format(P1);
            }
            else
                RC3 = "----";
            if(R1>R3)
                BODY = BODY +"<b><font color=\"#00796b\">" + RC3 + "%" + "</font></b></p>\n" ;
            else
                BODY = BODY +"<b><font color=\"#d32f2f\">" + RC3 + "%" + "</font></b></p>\n" ;

        }
        BODY = BODY + "</td>\n";

        BODY = BODY + "</tr>\n";
        BODY = BODY + "</table>\n";
        BODY = BODY + "</td>\n";
        BODY = BODY + "</tr>\n";

        BODY = BODY + "<tr>\n";
        BODY = BODY + "<td colspan=\"2\" align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        BODY = BODY + "<p><b>Ventas de los últimos meses:</b></p>\n";
        // The months come in whatever order GetSalesByMonthLast12Months returns them, and the bars
        // keep that order.
        ArrayList<aListadoZClosed_Addendum_Body.SalesByMonth> SBMA = aListadoZClosed_Addendum_Body.GetSalesByMonthLast12Months(DR);
        String TEMPORAL1_chd = "chd=t:";
        String TEMPORAL1_chl = "chl=";
        // A comma or bar is added only once the string is no longer its starting prefix, so two
        // totals 10.5 and 20 give "chd=t:10.5,20"; an empty list leaves just "chd=t:" and "chl=".
        for (aListadoZClosed_Addendum_Body.SalesByMonth SBM : SBMA) {
            if(pBasics.isEquals(TEMPORAL1_chd,"chd=t:")==false)
                TEMPORAL1_chd = TEMPORAL1_chd + ",";
            TEMPORAL1_chd = TEMPORAL1_chd + SBM.Total;

            if(pBasics.isEquals(TEMPORAL1_chl,"chl=")==false)
                TEMPORAL1_chl = TEMPORAL1_chl + "|";
            // substring(2) keeps the year from its third character on, so a four-digit year
            // becomes its last two digits; a Year shorter than two characters would throw
            // StringIndexOutOfBoundsException.
            TEMPORAL1_chl = TEMPORAL1_chl + SBM.Month + '/' + SBM.Year.substring(2);
        }
        // The chart is a stacked vertical bar chart (cht=bvs) with automatic scaling (chds=a) and
        // x and y axes shown.
        BODY = BODY + "<img src=\"https://chart.googleapis.com/chart?chs=600x150&amp;" ;
        BODY = BODY + TEMPORAL1_chd;
        BODY = BODY + "&amp;cht=bvs&amp;chds=a&amp;chxt=x,y&amp;chbh=a&amp;";
        BODY = BODY + TEMPORAL1_chl;
        BODY = BODY + "\" />\n" ;
        BODY = BODY + "</td>\n";
        BODY = BODY + "</tr>\n";


        BODY = BODY + "<tr>\n";
        BODY = BODY + "<td colspan=\"2\" align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        BODY = BODY + "<p><b>Ventas de los últimos 30 días:</b></p>\n";
        // Daily totals for the last 30 days feed a line chart (cht=ls) labelled by the Day field
        // of each entry.
        ArrayList<aListadoZClosed_Addendum_Body.SalesByDay> SBDM = aListadoZClosed_Addendum_Body.GetSalesByDayLast30Days(DR);
        TEMPORAL1_chd = "chd=t:";
        TEMPORAL1_chl = "chl=";
        for (aListadoZClosed_Addendum_Body.SalesByDay SBD : SBDM) {
            if(pBasics.isEquals(TEMPORAL1_chd,"chd=t:")==false)
                TEMPORAL1_chd = TEMPORAL1_chd + ",";
            TEMPORAL1_chd = TEMPORAL1_chd + SBD.Total;

            if(pBasics.isEquals(TEMPORAL1_chl,"chl=")==false)
                TEMPORAL1_chl = TEMPORAL1_chl + "|";
            // Day is appended as is, without formatting.
            TEMPORAL1_chl = TEMPORAL1_chl + SBD.Day;
        }
        BODY = BODY + "<img src=\"https://chart.googleapis.com/chart?chs=600x150&amp;" ;
        BODY = BODY + TEMPORAL1_chd;
        BODY = BODY + "&amp;cht=ls&amp;chds=a&amp;chxt=x,y&amp;chco=76A4FB&amp;chbh=a&amp;";
        BODY = BODY + TEMPORAL1_chl;
        BODY = BODY + "\" />\n" ;
        BODY = BODY + "</td>\n";
        BODY = BODY + "</tr>\n";

        BODY = BODY + "<tr>\n";
        BODY = BODY + "<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        // The hourly list is fetched once and reused for both hour charts: totals in the first,
        // ticket counts (Units) in the second.
        ArrayList<aListadoZClosed_Addendum_Body.SalesByHour> SBHOUR = aListadoZClosed_Addendum_Body.GetSalesByHourLast30Days(DR);
        BODY = BODY + "<p><b>Ventas de los últimos 30 días<br>por tramo horario:</b></p>\n";
        TEMPORAL1_chd = "chd=t:";
        // For horizontal bars the categories sit on the y axis, which is axis 1 in chxt=x,y, so
        // the hour labels go in chxl=1: rather than chl.
        TEMPORAL1_chl = "chxl=1:|";
        for (aListadoZClosed_Addendum_Body.SalesByHour SBH : SBHOUR) {
            if(pBasics.isEquals(TEMPORAL1_chd,"chd=t:")==false)
                TEMPORAL1_chd = TEMPORAL1_chd + ",";
            TEMPORAL1_chd = TEMPORAL1_chd + SBH.Total;

            if(pBasics.isEquals(TEMPORAL1_chl,"chxl=1:|")==false)
                TEMPORAL1_chl = TEMPORAL1_chl + "|";
            TEMPORAL1_chl = TEMPORAL1_chl + SBH.Hour;
        }
        BODY = BODY + "<img src=\"https://chart.googleapis.com/chart?chs=280x500&amp;" ;
        BODY = BODY + TEMPORAL1_chd;
        BODY = BODY + "&amp;cht=bhs&amp;chds=a&amp;chxt=x,y&amp;chco=2196F3&amp;chbh=a&amp;";
        BODY = BODY + TEMPORAL1_chl;
        BODY = BODY + "\" />\n" ;
        BODY = BODY + "</td>\n";

        BODY = BODY + "<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        BODY = BODY + "<p><b>Número Tickets de los últimos 30 días<br>por tramo horario:</b></p>\n";
        TEMPORAL1_chd = "chd=t:";
        TEMPORAL1_chl = "chxl=1:|";
        // Same loop as above, but it plots Units instead of Total, so both charts share identical
        // hour labels in the same order.
        for (aListadoZClosed_Addendum_Body.SalesByHour SBH : SBHOUR) {
            if(pBasics.isEquals(TEMPORAL1_chd,"chd=t:")==false)
                TEMPORAL1_chd = TEMPORAL1_chd + ",";
            TEMPORAL1_chd = TEMPORAL1_chd + SBH.Units;

            if(pBasics.isEquals(TEMPORAL1_chl,"chxl=1:|")==false)
                TEMPORAL1_chl = TEMPORAL1_chl + "|";
            TEMPORAL1_chl = TEMPORAL1_chl + SBH.Hour;
        }
        BODY = BODY + "<img src=\"https://chart.googleapis.com/chart?chs=280x500&amp;" ;
        BODY = BODY + TEMPORAL1_chd;
        BODY = BODY + "&amp;cht=bhs&amp;chds=a&amp;chxt=x,y&amp;chco=B6B6B6&amp;chbh=a&amp;";
        BODY = BODY + TEMPORAL1_chl;
        BODY = BODY + "\" />\n" ;
        BODY = BODY + "</td>\n";
        BODY = BODY + "</tr>\n";

        BODY = BODY + "<tr>\n";
        BODY = BODY + "<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";

        BODY = BODY + "<p><b>Ventas de los últimos 30 días<br>por forma de pago:</b></p>\n";
        // Two cells in one row: the 30-day split on the left and today's split on the right, both
        // drawn by chartVentasPorMedioPago.
        BODY = BODY + chartVentasPorMedioPago(aListadoZClosed_Addendum_Body.GetSalesByFormasDePago30Days(DR));
        BODY = BODY + "</td>\n";

        BODY = BODY + "<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        BODY = BODY + "<p><b>Ventas del día actual<br>por forma de pago:</b></p>\n";
        BODY = BODY + chartVentasPorMedioPago(aListadoZClosed_Addendum_Body.GetSalesByFormasDePagoToday(DR));
        BODY = BODY + "</td>\n";
        BODY = BODY + "</tr>\n";

        BODY = BODY + "<tr>\n";
        BODY = BODY + "<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        BODY = BODY + "<p><b>Ventas de los últimos 30 días<br>por empleado:</b></p>\n";
        BODY = BODY + chartVentasPorEmpleado(aListadoZClosed_Addendum_Body.GetSalesByEmpleado30Days(DR));
        BODY = BODY + "</td>\n";

        BODY = BODY + "<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        BODY = BODY + "<p><b>Ventas del día actual<br>por empleado:</b></p>\n";
        BODY = BODY + chartVentasPorEmpleado(aListadoZClosed_Addendum_Body.GetSalesByEmpleadoToday(DR));
        BODY = BODY + "</td>\n";

        BODY = BODY + "</tr>\n";

        BODY = BODY + "<tr>\n";
        BODY = BODY + "<td colspan=\"2\" align=\"center\" bgcolor=\"#EFEFEF\" style=\"padding:10px\">\n";
        BODY = BODY + "<p></p>\n";
        // This date is read from the clock when the body is built, not taken from DR.
        BODY = BODY + "<p>Se adjunta en este correo electónico el <b>documento PDF del informe Z</b> del día " + pBasics.getStringFromDate(Calendar.getInstance().getTime()) + "</p>\n";
        BODY = BODY + "<p></p>\n";
        BODY = BODY + "</td>\n";
        BODY = BODY + "</tr>\n";
        BODY = BODY + "</table>\n";
        BODY = BODY + "</td>\n";
        BODY = BODY + "</tr>\n";
        BODY = BODY + "</table>\n";

        BODY = BODY + "</body>\n";
        BODY = BODY + "</html>\n";

        // The euro sign is swapped for its entity before the accent pass, so it does not depend on
        // the character set the mail client applies.
        BODY = BODY.replace("€","&euro;");

        // Escaping runs over the finished document, so data values such as company names and
        // labels are converted too.
        return recomposeStringForHtml(BODY);
    }

    /**
     * Reads the first row of t0_Empresa on the "main" connection and formats its name, address,
     * phone, fax and optional NIF as two small paragraphs.
     */
    private static String composeCustomerHeader()
    {
        String BODY = "";
        // Opening the data source requires setConnectionId and setQuery before
        // ActivateDataConnection; the cursor is taken only after that.
        gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
        gds_Empresa.setConnectionId("main");
        gds_Empresa.setQuery("SELECT * from t0_Empresa");
        gds_Empresa.ActivateDataConnection();
        Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
        // An empty table turns the cursor into null, which skips the whole header and returns "".
        if(CurrentEmpresa.getCount()>0)
            CurrentEmpresa.moveToFirst();
        else
            CurrentEmpresa = null;

        if(CurrentEmpresa!=null)
        {
            BODY = BODY +"<p><font size=4; color=\"#555555\">";
            BODY = BODY +"<b>" + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal")) + "</b>";
            BODY = BODY +" · " ;
            BODY = BODY +CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial"));
            BODY = BODY +"</font></p>" ;

            BODY = BODY +"<p><font size=2; color=\"#AAAAAA\">";
            BODY = BODY +CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion"));
            BODY = BODY +" · " ;
            BODY = BODY +CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion"));
            BODY = BODY +" · " ;
            BODY = BODY +CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal"));
            BODY = BODY +" · " ;
            BODY = BODY +CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia"));
            BODY = BODY + "<br>" ;
            BODY = BODY +CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono"));
            BODY = BODY +" · ";
            BODY = BODY +CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax"));
            // The NIF is shown only when the region configuration enables it, with its label text
            // looked up through getMasterLanguageString.
            if(gsRegionData.GetConfigBoolean("NIF")) {
                BODY = BODY +" · ";
                BODY = BODY +cCore.getMasterLanguageString("NIF:") + " " +CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
            }
            BODY = BODY +"</font></p>";
        }

        // The connection is closed and destroyed whether or not a row was found, but only on
        // normal return.
        if(gds_Empresa!=null) {
            gds_Empresa.CloseDataConnection();
            gds_Empresa.Destroy();
        }

        return BODY;
    }


    /**
     * Draws a pie chart (cht=p) in which each payment method adds one slice, one value label and
     * one legend entry, all kept in the same order.
     */
    private static String chartVentasPorMedioPago(ArrayList<aListadoZClosed_Addendum_Body.SalesByMedia> SBMEDIO)
    {
        String BODY = "";
        String TEMPORAL1_chd = "chd=t:";
        String TEMPORAL1_chl = "chl=";
        // chdl holds the legend names, kept apart from chl, which carries the formatted amounts
        // shown on the slices.
        String TEMPORAL1_chdl = "chdl=";
        for (aListadoZClosed_Addendum_Body.SalesByMedia SBH : SBMEDIO) {
            if(pBasics.isEquals(TEMPORAL1_chd,"chd=t:")==false)
                TEMPORAL1_chd = TEMPORAL1_chd + ",";
            TEMPORAL1_chd = TEMPORAL1_chd + SBH.Total;

            if(pBasics.isEquals(TEMPORAL1_chl,"chl=")==false)
                TEMPORAL1_chl = TEMPORAL1_chl + "|";
            // Slice sizes use the raw Total, while labels use cCore.nFormat, so two methods X with
            // 30 and Y with 70 give chd=t:30,70, chdl=X|Y and chl made of the two formatted
            // amounts.
            TEMPORAL1_chl = TEMPORAL1_chl + cCore.nFormat.format(SBH.Total);

            if(pBasics.isEquals(TEMPORAL1_chdl,"chdl=")==false)
                TEMPORAL1_chdl = TEMPORAL1_chdl + "|";
            TEMPORAL1_chdl = TEMPORAL1_chdl + SBH.Media;
        }
        BODY = BODY + "<img src=\"https://chart.googleapis.com/chart?chs=280x100&amp;" ;
        BODY = BODY + TEMPORAL1_chd;
        BODY = BODY + "&amp;"+TEMPORAL1_chdl ;
        // chco gives two colours, so slice colours run between those two shades.
        BODY = BODY + "&amp;cht=p&amp;chds=a&amp;chco=1976D2,BBDEFB&amp;chbh=a&amp;";
        BODY = BODY + TEMPORAL1_chl;
        BODY = BODY + "\" />\n" ;

        return BODY;
    }

    /**
     * Builds one vertical bar chart in which each employee adds one bar, labelled by the Empleado
     * field.
     */
    private static String chartVentasPorEmpleado(ArrayList<aListadoZClosed_Addendum_Body.SalesByEmpleado> SBEMPLEADO)
    {
        String BODY = "";
        String TEMPORAL1_chd = "chd=t:";
        String TEMPORAL1_chl = "chl=";
        for (aListadoZClosed_Addendum_Body.SalesByEmpleado SBM : SBEMPLEADO) {
            if(pBasics.isEquals(TEMPORAL1_chd,"chd=t:")==false)
                TEMPORAL1_chd = TEMPORAL1_chd + ",";
            TEMPORAL1_chd = TEMPORAL1_chd + SBM.Total;

            if(pBasics.isEquals(TEMPORAL1_chl,"chl=")==false)
                TEMPORAL1_chl = TEMPORAL1_chl + "|";
            TEMPORAL1_chl = TEMPORAL1_chl + SBM.Empleado;
        }
        BODY = BODY + "<img src=\"https://chart.googleapis.com/chart?chs=280x150&amp;" ;
        BODY = BODY + TEMPORAL1_chd;
        // The chco value lists six colours separated by "|", one entry per series position.
        BODY = BODY + "&amp;cht=bvs&amp;chds=a&amp;chxt=x,y&amp;chco=FFB300|FFC107|FFCA28|FFD54F|FFE082|FFECB3&amp;chbh=a&amp;";
        BODY = BODY + TEMPORAL1_chl;
        BODY = BODY + "\" />\n" ;

        return BODY;
    }

    // Replaces accented characters with their HTML entities
    private static String recomposeStringForHtml(String input)
    {
        // Each replace runs over the whole string in turn; only the letters listed here are
        // converted, and any other non-ASCII character is left unchanged.
        input = input.replace("ñ", "&ntilde;").replace("Ñ", "&Ntilde;").replace("á", "&aacute;");
        input = input.replace("é", "&eacute;").replace("í", "&iacute;");
        input = input.replace("ó", "&oacute;").replace("ú", "&uacute;");
        input = input.replace("à", "&agrave;").replace("è", "&egrave;");
        input = input.replace("ò", "&ograve;").replace("Á", "&Aacute;");
        input = input.replace("É", "&Eacute;").replace("Í", "&Iacute;");
        input = input.replace("Ó", "&Oacute;").replace("Ú", "&Uacute;");
        input = input.replace("À", "&Agrave;").replace("È", "&Egrave;");
        input = input.replace("Ò", "&Ograve;");

        return input;
    }
}
