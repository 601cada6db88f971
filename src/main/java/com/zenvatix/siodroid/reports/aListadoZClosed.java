/*
 * Lists closed Z reports in a grid filtered by a date range and runs the actions on them: closing
 * pending reports, emailing them, and printing, previewing or exporting them as PDF or CSV. It
 * also exports one report's tickets and cash lines as JSON, sent by email or SFTP or copied to a
 * folder. Button actions are dispatched by code in ODAEL_MODULE, and print menu commands in
 * Command_Generic. Report data arrives in cZReport callbacks and is moved to the main looper
 * before rendering, PDF writing or dialogs. incArticulos, incTramos and IOB are instance state
 * shared between dialogs and worker threads.
 */
package com.zenvatix.siodroid.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pInputDialog;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdMovimientoCaja;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.commons.syncro.syCaja;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.forms.fPreview;
import com.zenvatix.siodroid.helpers.cSFTPHelper;
import com.zenvatix.siodroid.pInformesLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Report page built on gsGenericData with one data source and one view, both keyed "main". The
 * selected grid row's Codigo_Z, read as a Double, or all listed rows as a double[], becomes the
 * INFORME_Z value passed down the print, preview and PDF paths. There an instanceof Double test
 * picks the single-report or summary overload of cZReport.
 */
public class aListadoZClosed extends gsGenericData {



    boolean CANPRINT = true;
    /**
     * Busy indicator shown while the JSON files are built. It is read and written only inside
     * synchronized (IOBOBJECT) blocks, so a second export confirmed before the first finishes
     * reuses the indicator already showing instead of opening another one.
     */
    inoutBusy IOB = null;

    /**
     * Builds the page into theParent, which must be a LinearLayout. form must also be a
     * pInformesLauncher, because it is cast to that type below and a ClassCastException would end
     * construction.
     */
    public aListadoZClosed(Object theParent, Context theContext, cSiodroidActivity form)
    {
        super(null);
        context = theContext;

        Claves.add("Codigo");

        // Inflates the page and sets the inherited viewRoot before any caption, help text or
        // editor is applied to it.
        InstantiatePage((LinearLayout)theParent, R.string.Informe_Z);

        //Sobrescribimos propiedades de la clase abuela y perfilamos componentes
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Help caption and message are given here as resource ids. The next pair of calls gives
        // them again as a string key and as the cHelpWrapper section for HelpIndex.ReportZClosed.
        form.setHelpCaption(R.string.Ayuda___Informe_Z);
        form.setHelpMessage(R.string.HELPINFORMEZ);

        form.setSHelpCaption("Ayuda___Informe_Z");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportZClosed));

        PageLayout = pEnum.pageLayout.Single;


        // ActivityMenu and ActivityForm come from the hosting form. ActivityForm is later cast to
        // cSiodroidActivity and pInformesLauncher and is the parent of most message dialogs on
        // this page.
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        ((pInformesLauncher)ActivityForm).print_showacrobat = true;
        ((pInformesLauncher)ActivityForm).print_showprinter = true;
        ((pInformesLauncher)ActivityForm).print_showpreview = true;

        // Instance field initializers, including ODAEL_MODULE, run as soon as super(null) returns,
        // so the listener passed here is already built. Every button action of this page is
        // handled inside it.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    private LinearLayout TMP;
    /**
     * Because a root is supplied, LayoutInflater.inflate attaches assistpage to root and returns
     * root itself. TMP therefore refers to the container passed to the constructor, not to a newly
     * created child.
     */
    public void InstantiatePage(LinearLayout root, int idcaption)
    {
        LayoutInflater myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TMP = (LinearLayout) myInflater.inflate(R.layout.assistpage,root);
        // viewRoot is the body area of the inflated page. The caption text view gets the localized
        // idcaption string and the bold typeface from psCommon, and the same string becomes the
        // card caption.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(idcaption));
    }
    /**
     * Runs the base Close first, then empties TMP. Since TMP is the parent container, this removes
     * the whole inflated page from it. Setting TMP to null makes any later Close skip this step.
     */
    @Override
    public void Close() {
        super.Close();

        if (TMP!=null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }


    /**
     * Declares the four grid columns of the "main" source, then the editors: the date range, the
     * filter button, the optional action buttons, and the grid with its column editors. Last, each
     * button is bound to the action of the same name from CreateActions.
     */
    @Override
    public void CreateFields() {
        // Codigo_Z identifies a Z report and is later read with getDouble or getInt. DeFecha_Z and
        // AFecha_Z hold the report's start and end, which the range queries compare. Email_Z uses
        // its own domain for the email state shown in the grid.
        FieldAdd("main", "Codigo_Z", "DM_NUMERIC_0DEC", true, false, true);
        FieldAdd("main", "DeFecha_Z", "DM_DATETIME", false, false);
        FieldAdd("main", "AFecha_Z", "DM_DATETIME", false, false);
        FieldAdd("main", "Email_Z", "DM_ZEMAIL_ENVIADO", false, false);

        // The numbers are positions and sizes passed straight to EditorAdd. The range editor spans
        // x 20 to 280, and the buttons start at x 330.
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro",null,330,71,70,66, cCommon.getLanguageString("Filtrar"),GetDataSourceFindById("main"),false,"",0);

        // The two branches add the same buttons. They differ only in the y value of the close and
        // email buttons, 71 on larger screens and 72 otherwise; the JSON buttons use 71 in both.
        if (pBasics.isPlus8Inch())
        {
            // The close button exists only when USE_INFORMEZAUTO is not "A". The wiring at the end
            // of this method repeats the test, so it never looks up a button that was not added.
            if (!pBasics.isEquals("A",gsConfigData.GetConfig("CLNT","USE_INFORMEZAUTO")))
                EditorAdd("main",pEnum.EditorKindEnum.Button,"Bt_ButtonCierreZ",null,330,71,ViewGroup.LayoutParams.WRAP_CONTENT,66, cCommon.getLanguageString("Cerrar Informe Z"),GetDataSourceFindById("main"),false,"",0);
            EditorAdd("main",pEnum.EditorKindEnum.Button,"Bt_ButtonEmailZ",null,330,71,ViewGroup.LayoutParams.WRAP_CONTENT,66, cCommon.getLanguageString("Email_Informes_Z"),GetDataSourceFindById("main"),false,"",0);
            // The JSON buttons appear only when receipt JSON export is enabled, and the SFTP
            // button also needs IsEnabledExportingReceiptsJsonSFTP. The same nesting guards their
            // wiring further down.
            if (cCommon.IsEnabledExportingReceiptsJson())
            {
                EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonJsonZ", null, 330, 71, ViewGroup.LayoutParams.WRAP_CONTENT, 66, cCommon.getLanguageString("Json_tickets_Z"), GetDataSourceFindById("main"), false, "", 0);
                EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonJsonZFile", null, 330, 71, ViewGroup.LayoutParams.WRAP_CONTENT, 66, cCommon.getLanguageString("Json_tickets_Z_FILE"), GetDataSourceFindById("main"), false, "", 0);
                if (cCommon.IsEnabledExportingReceiptsJsonSFTP())
                    EditorAdd("main",pEnum.EditorKindEnum.Button,"Bt_ButtonJsonZSFTP",null,330,71,ViewGroup.LayoutParams.WRAP_CONTENT,66, cCommon.getLanguageString("Json_tickets_Z_SFTP"),GetDataSourceFindById("main"),false,"",0);
            }
        }
        else
        {
            if (!pBasics.isEquals("A",gsConfigData.GetConfig("CLNT","USE_INFORMEZAUTO")))
                EditorAdd("main",pEnum.EditorKindEnum.Button,"Bt_ButtonCierreZ",null,330,72,ViewGroup.LayoutParams.WRAP_CONTENT,66, cCommon.getLanguageString("Cerrar Informe Z"),GetDataSourceFindById("main"),false,"",0);
            EditorAdd("main",pEnum.EditorKindEnum.Button,"Bt_ButtonEmailZ",null,330,72,ViewGroup.LayoutParams.WRAP_CONTENT,66, cCommon.getLanguageString("Email_Informes_Z"),GetDataSourceFindById("main"),false,"",0);
            if (cCommon.IsEnabledExportingReceiptsJson())
            {
                EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonJsonZ", null, 330, 71, ViewGroup.LayoutParams.WRAP_CONTENT, 66, cCommon.getLanguageString("Json_tickets_Z"), GetDataSourceFindById("main"), false, "", 0);
                EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonJsonZFile", null, 330, 71, ViewGroup.LayoutParams.WRAP_CONTENT, 66, cCommon.getLanguageString("Json_tickets_Z_FILE"), GetDataSourceFindById("main"), false, "", 0);
                if (cCommon.IsEnabledExportingReceiptsJsonSFTP())
                    EditorAdd("main",pEnum.EditorKindEnum.Button,"Bt_ButtonJsonZSFTP",null,330,71,ViewGroup.LayoutParams.WRAP_CONTENT,66, cCommon.getLanguageString("Json_tickets_Z_SFTP"),GetDataSourceFindById("main"),false,"",0);
            }
        }

        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

        // The grid starts at y 135 and gets -1 for width and height. The four Edit editors that
        // follow name the grid as their parent editor, and each is bound to one field of the
        // "main" source.
        EditorAdd("main",pEnum.EditorKindEnum.Grid,"Gr_Documentos",null,10,135,-1,-1, cCommon.getLanguageString("Lista de Tickets") ,GetDataSourceFindById("main"),true,"",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo_Z",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,50, cCommon.getLanguageString("Codigo_Informe_Z"),GetDataSourceFindById("main").FieldCollectionFindByName("Codigo_Z"),"DM_CODIGO_20",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_DeFecha_Z",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,120, cCommon.getLanguageString("De_Fecha_Z"),GetDataSourceFindById("main").FieldCollectionFindByName("DeFecha_Z"),"DM_DATETIME",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_AFecha_Z",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,120, cCommon.getLanguageString("A_Fecha_Z"),GetDataSourceFindById("main").FieldCollectionFindByName("AFecha_Z"),"DM_DATETIME",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Email_Z",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,120, cCommon.getLanguageString("Estado Email"),GetDataSourceFindById("main").FieldCollectionFindByName("Email_Z"),"DM_ZEMAIL_ENVIADO",0);
        // The code column carries a Count operation with the localized "Líneas: " literal, so the
        // column reports how many Z reports the current query returned.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo_Z").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo_Z").setColumnOperationLiteral( cCommon.getLanguageString("L\u00edneas: "));

        // Each button is connected to the gsAction of the same name registered in CreateActions.
        // ODAEL_MODULE then tells these actions apart by action.getCodigo().
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        if (!pBasics.isEquals("A",gsConfigData.GetConfig("CLNT","USE_INFORMEZAUTO")))
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonCierreZ").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonCierreZ"));
        // The email button is added in both branches above with no condition, so its wiring needs
        // no guard.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonEmailZ").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonEmailZ"));

        if (cCommon.IsEnabledExportingReceiptsJson())
        {
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonJsonZ").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonJsonZ"));
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonJsonZFile").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonJsonZFile"));

            if (cCommon.IsEnabledExportingReceiptsJsonSFTP())
            {
                GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonJsonZSFTP").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonJsonZSFTP"));
            }
        }

    }

    /**
     * Sets the initial "main" query to the same default window that ManuallyCreateComponents puts
     * into the range editor. The grid and the editor therefore agree before the user first presses
     * the filter button.
     */
    @Override
    public void CreateDataConnection() {
        pDateRange DR = new pDateRange();
        Date Ahora = new Date();
        // The deprecated Date constructor takes years since 1900 and a zero-based month, which is
        // what getYear() and getMonth() return. These two lines build today at 00:00:00 and today
        // at 23:59:59 in the default time zone.
        DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 0, 0, 0);
        DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 23, 59, 59);

        Calendar cal = Calendar.getInstance();
        cal.setTime(DR.FromDate);
        // Calendar.add rolls across month and year boundaries, so subtracting 30 days always gives
        // a valid day. With FromDate at midnight, the window covers the previous 30 days plus
        // today, 31 calendar days in all.
        cal.add(Calendar.DATE, -30);

        // FromDate is changed in place through setTime rather than replaced, so the pDateRange
        // keeps the same Date object.
        DR.FromDate.setTime(cal.getTime().getTime());

        // A report matches when its start or its end falls inside the window. Only rows with
        // Estado_Z 'A' are listed, ordered newest start first.
        QueryAdd("main","SELECT * FROM td_InformesZ where ((DeFecha_Z >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and DeFecha_Z <= '" + pBasics.getFieldFromDate(DR.ToDate) + "') or (AFecha_Z >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and AFecha_Z <= '" + pBasics.getFieldFromDate(DR.ToDate) + "')) and Estado_Z = 'A' order by DeFecha_Z desc","main");

    }

    /**
     * Shifts both ends of a range forward by the time of day stored in USE_INFORMEZHORA. It
     * changes the Date objects it receives, so the caller's pDateRange sees the new values. For
     * "0630", a 00:00:00 to 23:59:59 range becomes 06:30:00 to 06:29:59 of the following day.
     */
    private void AdjustRange(Date FromDate, Date ToDate)
    {
        // Modificamos el rango a evaluar por la variable 'USE_INFORMEZHORA'
        String HORA = gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA");
        // With no usable configuration value, the range is left exactly as it came in.
        if (pBasics.isNotNullAndEmpty(HORA)) {
            // Only HOUR_OF_DAY and MINUTE are read back from the parsed value, so its date part
            // does not matter. SimpleDateFormat is lenient by default, so an hour of 25 rolls into
            // the next day and reads back as 1.
            SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
            Date dd = new Date();
            // A ParseException, for example from a value containing letters, is swallowed. Both
            // dates then stay untouched, because setTime is reached only after a successful parse.
            try {
                dd = sdf.parse(HORA);

                Calendar cal = Calendar.getInstance();
                cal.setTime(dd);

                int fieldHour = cal.get(Calendar.HOUR_OF_DAY);
                int fieldMinute = cal.get(Calendar.MINUTE);

                Calendar calFromDate = Calendar.getInstance();
                calFromDate.setTime(FromDate);
                calFromDate.add(Calendar.HOUR_OF_DAY, fieldHour);
                calFromDate.add(Calendar.MINUTE, fieldMinute);

                FromDate.setTime(calFromDate.getTime().getTime());

                // The same offset is added to both ends, so the window keeps its length and only
                // moves later in time.
                Calendar calToDate = Calendar.getInstance();
                calToDate.setTime(ToDate);
                calToDate.add(Calendar.HOUR_OF_DAY, fieldHour);
                calToDate.add(Calendar.MINUTE, fieldMinute);

                ToDate.setTime(calToDate.getTime().getTime());
            }
            catch(ParseException ex)
            {
            }
        }
    }

    /**
     * Fills the range editor with the same last-30-days window as the initial query and restricts
     * its pages: month, period and year are available, and the all-dates page is not.
     */
    @Override
    public void ManuallyCreateComponents() {
        pDateRange DR = new pDateRange();
        Date Ahora = new Date();
        DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 0, 0, 0);
        DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 23, 59, 59);

        Calendar cal = Calendar.getInstance();
        cal.setTime(DR.FromDate);
        cal.add(Calendar.DATE, -30);

        DR.FromDate.setTime(cal.getTime().getTime());

        // The cast expects the Ed_RangoFechas editor, declared in CreateFields as a DateRange
        // kind, to be backed by a gsAbstractEditDateRange component.
        gsAbstractEditDateRange VV = ((gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference());
        VV.setFromDate(DR.FromDate);
        VV.setToDate(DR.ToDate);
        VV.setDateRangeMode(pEnum.DateRangeModeEnum.Period);
        VV.setPage_All_Enabled(false);
        VV.setPage_Month_Enabled(true);
        VV.setPage_Period_Enabled(true);
        VV.setPage_Year_Enabled(true);

        VV.setTabs();
    }
    @Override
    public void ManuallyDestroyComponents() {
    }

    /**
     * Asks the user to close every Z report that cZReport lists as unclosed, with or without
     * today, and then closes them on a worker thread while a progress dialog counts them. It
     * returns false when the question is shown, because the work continues asynchronously, and
     * true when nothing is pending. The callers in this class ignore the result.
     */
    private boolean CloseAllX(boolean INCLUDETODAY)
    {
        ArrayList<String> AL = cZReport.GetUnclosedZReports(INCLUDETODAY);
        if (AL.size()>0) {
            // The message starts with the count and a localized label, followed by a line break.
            String CADENA = AL.size() + " " + cCommon.getLanguageString("Informes_Z_Pendientes") + "\n";
            // Up to four pending entries are listed in full; each is completed with "000000"
            // before pBasics.getDateFromField turns it into a date. For three entries the text
            // reads "d0, d1, d2", because the substring cuts the last ", ".
            if (AL.size() <= 4) {
                for (String ALelement : AL) {
                    CADENA = CADENA + pBasics.getStringFromDate(pBasics.getDateFromField(ALelement + "000000")) + ", ";
                }
                CADENA = CADENA.substring(0, CADENA.length() - 2);
            } else {
                CADENA = CADENA + pBasics.getStringFromDate(pBasics.getDateFromField(AL.get(0) + "000000")) + ", ";
                CADENA = CADENA + pBasics.getStringFromDate(pBasics.getDateFromField(AL.get(1) + "000000")) + " ... ";
                CADENA = CADENA + pBasics.getStringFromDate(pBasics.getDateFromField(AL.get(AL.size() - 2) + "000000")) + ", ";
                CADENA = CADENA + pBasics.getStringFromDate(pBasics.getDateFromField(AL.get(AL.size() - 1) + "000000"));
            }

            pQuestion QQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Cerrar_Z_Pendientes) + "\n" + CADENA, context);
            QQ.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult resultado) {
                    if (resultado == pQuestion.DialogResult.OK) {

                        // The dialog work is posted to the main looper, so the progress dialog is
                        // created on the main thread whichever thread delivers onResult.
                        Handler mainHandlerTotal = new Handler(Looper.getMainLooper());
                        mainHandlerTotal.post(new Runnable() {
                            @Override
                            public void run() {
                                final ProgressDialog prDialog = new ProgressDialog(context);
                                prDialog.setTitle("Processing...");
                                prDialog.setMessage("Please wait.");
                                prDialog.setCancelable(false);
                                prDialog.setCanceledOnTouchOutside(false);
                                prDialog.setIndeterminate(false);
                                prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                // The maximum comes from a new call to GetUnclosedZReports, not
                                // from AL, so it reflects the list at the moment the dialog opens.
                                // Each onClosing call then adds one to the progress.
                                prDialog.setMax(cZReport.GetUnclosedZReports(INCLUDETODAY).size());
                                prDialog.setProgress(0);
                                prDialog.show();

                                // Closing runs on a plain Thread. cZReport.CloseAllZReports
                                // reports back through the callback below, and progress updates
                                // and messages from it are routed through mainHandler.
                                Thread thread = new Thread() {
                                    public void run() {
                                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                                        cZReport.CloseAllZReports(INCLUDETODAY, new cZReport.OnCloseAllReports() {
                                            @Override
                                            public void onClosing(final String value) {
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        prDialog.setProgress(prDialog.getProgress() + 1);
                                                        prDialog.setMessage(cCommon.getLanguageString("Cerrando_Z") + (" " + value));
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onCompleted(ArrayList<String> zReports, ArrayList<Integer> zReportsNumbers)
                                            {
                                                // The dialog is closed before the automatic email
                                                // starts, so it does not stay on screen during the
                                                // send.
                                                prDialog.dismiss();
                                                //Email de Z
                                                aListadoZClosed_Addendum.CreateAndSendAutoEmail(zReportsNumbers, new aListadoZClosed_Addendum.SendEmailCallback() {
                                                    @Override
                                                    public void completed(boolean success) {

                                                        cPrintParser.CloseZ();

                                                        mainHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                pMessage.ShowMessageModal(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("InformesZ_Cerrados_OK"));
                                                                GetDataSourceFindById("main").RefreshCursor();
                                                            }
                                                        });
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onPendingTickets() {
                                                prDialog.dismiss();

                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // pMessage.onMessageCallback is a static field
                                                        // shared across the application. The handler set
                                                        // here refreshes the grid and then clears itself, so
                                                        // a later, unrelated message does not repeat the
                                                        // refresh.
                                                        pMessage.onMessageCallback = new pMessage.OnMessageCallback() {
                                                            @Override
                                                            public void MessageCallback() {
                                                                GetDataSourceFindById("main").RefreshCursor();
                                                                pMessage.onMessageCallback = null;
                                                            }
                                                        };
                                                        pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("NO_CIERREZ_TICKETS_PENDIENTES"));
                                                    }
                                                });
                                            }
                                        });
                                    }
                                };

                                thread.start();
                            }
                        });
                    }
                }
            });
            // QQ.Run shows the question, and the answer arrives later in onResult, which is why
            // false is returned at once.
            QQ.Run();
            return false;
        }
        else
        {
            // With nothing pending, only an information message is shown and true is returned.
            pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Pendientes"));
        }

        return true;
    }

    /**
     * Handles every gsAction of this page. Only Custom actions are examined, and
     * action.getCodigo() picks the branch. The branches are separate if blocks with distinct
     * codes, so at most one runs. The method returns true on every path, including unknown codes
     * and other action kinds.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener()
    {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCodigo(),"Bt_ButtonTicketsFiltro"))
                    {
                        // The editor value is used without AdjustRange, so the grid filter covers
                        // whole days, while the print, preview and CSV paths shift the window by
                        // USE_INFORMEZHORA.
                        pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // AllDates drops the date condition and lists every Z report whose
                        // Estado_Z is 'A'.
                        if (DR.AllDates)
                        {
                            gsGenericDataSource tmp1;
                            tmp1 = GetDataSourceFindById("main");
                            tmp1.setQuery("SELECT * FROM td_InformesZ where Estado_Z = 'A' order by DeFecha_Z desc");
                            tmp1.RefreshCursor();
                        }
                        else
                        {
                            gsGenericDataSource tmp1;
                            tmp1 = GetDataSourceFindById("main");
                            // Same overlap rule as CreateDataConnection: a row is listed when its
                            // start or its end lies inside the chosen range.
                            tmp1.setQuery("SELECT * FROM td_InformesZ where ((DeFecha_Z >= '"+ pBasics.getFieldFromDate(DR.FromDate) + "' and DeFecha_Z <= '"+ pBasics.getFieldFromDate(DR.ToDate) + "') or (AFecha_Z >= '"+ pBasics.getFieldFromDate(DR.FromDate) + "' and AFecha_Z <= '"+ pBasics.getFieldFromDate(DR.ToDate) + "')) and Estado_Z = 'A' order by DeFecha_Z desc");
                            tmp1.RefreshCursor();
                        }
                    }
                    if (pBasics.isEquals(action.getCodigo(),"Bt_ButtonCierreZ"))
                    {
                        // In automatic mode today is never included; in manual mode the user's
                        // answer to the question below decides instead.
                        final boolean INCLUDETODAY=false;

                        String CIERREZAUTO = gsConfigData.GetConfig("CLNT", "USE_INFORMEZAUTO");
                        // In automatic mode CreateFields does not add this button, but
                        // CreateActions still registers the action. When it runs, pending reports
                        // are closed without asking about today.
                        if (pBasics.isEquals("A",CIERREZAUTO))
                        {
                            CloseAllX(INCLUDETODAY);
                        }
                        else {
                            // The localized CIERRE_Z_WITH_TODAY text receives
                            // cZReport.GetClosingDate() as its String.format argument.
                            pQuestion QQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), String.format(cCommon.getLanguageString("CIERRE_Z_WITH_TODAY"), cZReport.GetClosingDate()), context);

                            QQ.setOnDialogResult(new pQuestion.OnDialogResult() {
                                @Override
                                public void onResult(Object sender, pQuestion.DialogResult resultado) {

                                    // OK includes today in the closing; any other result closes
                                    // only the earlier pending reports.
                                    if (resultado == pQuestion.DialogResult.OK) {
                                        CloseAllX(true);
                                    } else {
                                        CloseAllX(false);
                                    }
                                }
                            });
                            QQ.Run();
                        }
                    }
                    if (pBasics.isEquals(action.getCodigo(),"Bt_ButtonJsonZ"))
                    {
                        // The JSON branches need a non-empty list and a selected row. A
                        // getPosition() below zero means the grid cursor sits before the first
                        // row, and the user is asked to select one.
                        if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0) {
                            pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Mostrados"));
                            return true;
                        }

                        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()<0)
                        {
                            pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                                    cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z_emailticket"));
                            return true;
                        }

                        pQuestion QQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("Enviar_Zs_Emailticket"),context);

                        QQ.setOnDialogResult(new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult resultado) {
                                if (resultado == pQuestion.DialogResult.OK)
                                {
                                    // The busy indicator is created under IOBOBJECT and only when
                                    // none is showing, so two quick confirmations do not stack
                                    // indicators. The matching destroy also runs under the lock
                                    // and resets IOB to null.
                                    synchronized (IOBOBJECT) {
                                        if (IOB == null)
                                            IOB = inoutBusy.show(context, true);
                                    }

                                    Thread thread = new Thread() {
                                        public void run() {
                                            // Codigo_Z is read from the grid cursor on the worker
                                            // thread, so it is the row that is current when the
                                            // thread runs. getDouble matches the double parameter
                                            // of GenerateJSONFileForTickets.
                                            Double INFORME_Z = GetDataSourceFindById("main").GetCursor().getDouble("Codigo_Z");

                                            // GenerateJSONFileForTickets writes the four files
                                            // synchronously on this thread and posts completed to
                                            // the main looper. The indicator is therefore removed,
                                            // and the email started, on the main thread.
                                            GenerateJSONFileForTickets(INFORME_Z, new iGenerated() {
                                                @Override
                                                public void completed(boolean success,final String FILENAME1,final String FILENAME2,final String FILENAME3,final String FILENAME4) {

                                                    synchronized (IOBOBJECT) {
                                                        inoutBusy.destroy(IOB);
                                                        IOB = null;
                                                    }


                                                    // The four file paths become attachments; the result
                                                    // reported by SendTicketEmail's own callback is not
                                                    // acted on here.
                                                    SendTicketEmail(FILENAME1,FILENAME2,FILENAME3,FILENAME4,INFORME_Z,new iGenerated() {
                                                        @Override
                                                        public void completed(boolean success,final String filename1,final String filename2,final String filename3,final String filename4) {

                                                        }
                                                    });

                                                }
                                            });

                                        }
                                    };

                                    thread.start();

                                }
                            }
                        });

                        QQ.Run();
                        return true;
                    }
                    if (pBasics.isEquals(action.getCodigo(),"Bt_ButtonJsonZSFTP"))
                    {
                        if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0) {
                            pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Mostrados"));
                            return true;
                        }

                        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()<0)
                        {
                            pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                                    cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z_sftpticket"));
                            return true;
                        }

                        pQuestion QQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("Enviar_Zs_sftpticket"),context);

                        QQ.setOnDialogResult(new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult resultado) {
                                if (resultado == pQuestion.DialogResult.OK)
                                {
                                    synchronized (IOBOBJECT) {
                                        if (IOB == null)
                                            IOB = inoutBusy.show(context, true);
                                    }

                                    Thread thread = new Thread() {
                                        public void run() {
                                            Double INFORME_Z = GetDataSourceFindById("main").GetCursor().getDouble("Codigo_Z");

                                            GenerateJSONFileForTickets(INFORME_Z, new iGenerated() {
                                                @Override
                                                public void completed(boolean success,final String FILENAME1,final String FILENAME2,final String FILENAME3,final String FILENAME4) {

                                                    synchronized (IOBOBJECT) {
                                                        inoutBusy.destroy(IOB);
                                                        IOB = null;
                                                    }

                                                    // The same four files, in the same order, are handed
                                                    // to SendTicketSFTP. Only success shows a message; a
                                                    // failure shows nothing.
                                                    ArrayList<File> FILES = new ArrayList<File>();
                                                    FILES.add(new File(FILENAME1));
                                                    FILES.add(new File(FILENAME2));
                                                    FILES.add(new File(FILENAME3));
                                                    FILES.add(new File(FILENAME4));

                                                    SendTicketSFTP(FILES, INFORME_Z, new iGenerated() {
                                                        @Override
                                                        public void completed(boolean success,final String filename1,final String filename2,final String filename3,final String filename4)
                                                        {
                                                            if (success)
                                                            {
                                                                pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("SFTP_SUCCESS"));
                                                            }
                                                        }
                                                    });

                                                }
                                            });

                                        }
                                    };

                                    thread.start();

                                }
                            }
                        });

                        QQ.Run();
                        return true;
                    }
                    if (pBasics.isEquals(action.getCodigo(),"Bt_ButtonJsonZFile"))
                    {
                        if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0) {
                            pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Mostrados"));
                            return true;
                        }

                        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()<0)
                        {
                            pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                                    cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z_fileticket"));
                            return true;
                        }

                        pQuestion QQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("Enviar_Zs_fileticket"),context);

                        QQ.setOnDialogResult(new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult resultado) {
                                if (resultado == pQuestion.DialogResult.OK)
                                {
                                    synchronized (IOBOBJECT) {
                                        if (IOB == null)
                                            IOB = inoutBusy.show(context, true);
                                    }

                                    Thread thread = new Thread() {
                                        public void run() {
                                            Double INFORME_Z = GetDataSourceFindById("main").GetCursor().getDouble("Codigo_Z");

                                            GenerateJSONFileForTickets(INFORME_Z, new iGenerated() {
                                                @Override
                                                public void completed(boolean success,final String FILENAME1,final String FILENAME2,final String FILENAME3,final String FILENAME4) {

                                                    synchronized (IOBOBJECT) {
                                                        inoutBusy.destroy(IOB);
                                                        IOB = null;
                                                    }

                                                    // The last export folder is kept in
                                                    // CAJA/LAST_EXPORT_DIR_JSON. When it is set,
                                                    // "/dummy" is appended before the value is given to
                                                    // the selector as its start path; when it is unset,
                                                    // the selector gets an empty string.
                                                    String PA = gsConfigData.GetConfig("CAJA", "LAST_EXPORT_DIR_JSON");
                                                    if (PA==null)
                                                        PA = "";
                                                    else
                                                        PA = PA + "/dummy";

                                                    // Selecting directory
                                                    ((cSiodroidActivity) psCommon.context).LaunchFileSelectorDirectory("selector", pEnum.sioFileSelectorKind.SelectDirectory, PA, new cSiodroidActivity.FileSelectorListener() {
                                                        @Override
                                                        public void FileSelected(int result,String path,String file,String infoextra) {
                                                            // Any result other than RESULT_OK leaves the files
                                                            // where they were generated and shows nothing. On OK
                                                            // the chosen folder is saved for the next export
                                                            // before the copy starts.
                                                            if (result == Activity.RESULT_OK) {

                                                                // Saving most recent path selected
                                                                gsConfigData.SetConfig("CAJA","LAST_EXPORT_DIR_JSON",path);

                                                                // Copying
                                                                CopyFilenames(FILENAME1,FILENAME2,FILENAME3,FILENAME4,path, new iGenerated() {
                                                                    @Override
                                                                    public void completed(boolean success,final String filename1,final String filename2,final String filename3,final String filename4) {
                                                                        if (success)
                                                                            pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("FILE_SUCCESS"));
                                                                        else
                                                                            pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("FILE_EXPORT_ERROR"));
                                                                    }
                                                                });

                                                            }
                                                        }
                                                        });

                                                }
                                            });

                                        }
                                    };

                                    thread.start();

                                }
                            }
                        });

                        QQ.Run();
                        return true;
                    }
                    if (pBasics.isEquals(action.getCodigo(),"Bt_ButtonEmailZ"))
                    {
                        // Emailing covers every Z report in the range, so no row has to be
                        // selected, only a non-empty list.
                        if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0) {
                            pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Mostrados"));
                            return true;
                        }

                        pQuestion QQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("Enviar_Zs_Email"),context);
                        QQ.setOnDialogResult(new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult resultado) {
                                if (resultado == pQuestion.DialogResult.OK)
                                {
                                    //Recorremos los Zs mostrados e intentamos enviarlos y marcarlos.
                                    //Recolectamos los Zs
                                    ArrayList<Integer> numbers = new ArrayList<Integer>();
                                    // The codes are collected through a separate data source built
                                    // from the range editor's current value. They can differ from
                                    // the grid rows if the range was changed without pressing the
                                    // filter button.
                                    pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                                    gsGenericDataSource tmp1;
                                    tmp1 = new gsGenericDataSource(null);
                                    tmp1.setConnectionId("main");
                                    if (DR.AllDates)
                                    {
                                        tmp1.setQuery("SELECT * FROM td_InformesZ where Estado_Z = 'A' order by DeFecha_Z desc");
                                        tmp1.ActivateDataConnection();
                                    }
                                    else
                                    {
                                        tmp1.setQuery("SELECT * FROM td_InformesZ where ((DeFecha_Z >= '"+ pBasics.getFieldFromDate(DR.FromDate) + "' and DeFecha_Z <= '"+ pBasics.getFieldFromDate(DR.ToDate) + "') or (AFecha_Z >= '"+ pBasics.getFieldFromDate(DR.FromDate) + "' and AFecha_Z <= '"+ pBasics.getFieldFromDate(DR.ToDate) + "')) and Estado_Z = 'A' order by DeFecha_Z desc");
                                        tmp1.ActivateDataConnection();
                                    }

                                    // On an empty result moveToFirst leaves the cursor after the
                                    // last row, so the loop adds nothing and an empty list is
                                    // sent.
                                    tmp1.GetCursor().moveToFirst();
                                    while (!tmp1.GetCursor().getCursor().isAfterLast())
                                    {
                                        numbers.add(tmp1.GetCursor().getInt("Codigo_Z"));
                                        tmp1.GetCursor().moveToNext();
                                    }

                                    // The temporary source is closed and destroyed before the
                                    // email starts, so its cursor is not held open during the
                                    // send.
                                    tmp1.CloseDataConnection();
                                    tmp1.Destroy();

                                    // Both outcomes post to the main looper, where the OK or KO
                                    // message is shown and the grid is requeried so its Email_Z
                                    // column is read again.
                                    aListadoZClosed_Addendum.CreateAndSendEmail(numbers, new aListadoZClosed_Addendum.SendEmailCallback() {
                                        @Override
                                        public void completed(boolean success) {

                                            if (success)
                                            {
                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Enviar_Zs_Email_OK"));
                                                        GetDataSourceFindById("main").RefreshCursor();
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Enviar_Zs_Email_KO"));
                                                        GetDataSourceFindById("main").RefreshCursor();
                                                    }
                                                });
                                            }
                                        }
                                    });

                                }
                            } });
                        QQ.Run();
                    }
                    break;
                default:
                    break;
            }//end of switch

            return true;
        }
    };



    /**
     * These flags hold the choice made in the dialog of Command_Print_Inner. They are instance
     * fields, written in that dialog's click handler just before they are passed to the preview,
     * print or PDF step.
     */
    boolean incArticulos = false;
    boolean incTramos = false;

    /**
     * Registers the six custom actions on "main" whatever the configuration, including those whose
     * buttons CreateFields leaves out. Each code matches an editor name and a branch in
     * ODAEL_MODULE.
     */
    @Override
    public void CreateActions() {
        ActionAdd("main",0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
        ActionAdd("main",1, "Bt_ButtonCierreZ", "Bt_ButtonCierreZ", pEnum.ToolBarAction.Custom, "main");
        ActionAdd("main",1,"Bt_ButtonEmailZ","Bt_ButtonEmailZ", pEnum.ToolBarAction.Custom,"main");
        ActionAdd("main",1, "Bt_ButtonJsonZ", "Bt_ButtonJsonZ", pEnum.ToolBarAction.Custom, "main");
        ActionAdd("main",1, "Bt_ButtonJsonZFile", "Bt_ButtonJsonZFile", pEnum.ToolBarAction.Custom, "main");
        ActionAdd("main",1, "Bt_ButtonJsonZSFTP", "Bt_ButtonJsonZSFTP", pEnum.ToolBarAction.Custom, "main");
    }

    @Override
     public void CreateToolBar() {
    }

    @Override
    public void CreateFilterBar() {
        //Nothing
    }

    @Override
    public void CreateFooterBar() {
        //Nothing
    }


    /**
     * Maps a print menu command onto Command_Print's flags overPDF, sendEMAIL, sendGOOGLEPRINT and
     * ONLYPREVIEW. PrintTicket goes to the printer, ExportPDF asks for a file name, Preview
     * renders on screen, and PrintTicketEmail and SendEmail produce a PDF for email. GooglePrint
     * also sets the email flag, but doStuff routes it to Google print. ExportCSV is handled here
     * from the grid.
     */
    public void Command_Generic(pEnum.PrintAction command) {

        switch (command) {
            case PrintTicket:
                Command_Print(false,false,false,false);
                break;
            case ExportCSV:
                // CSV export works on the gsEditGrid component behind Gr_Documentos, so it takes
                // the rows the grid currently holds.
                gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
                gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
                pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                if (DR.AllDates) {
                    aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Informe_Z),aListadoFramework.getParsedDates(null, null));
                }
                 else
                {
                    // AdjustRange changes DR's dates in place before they go to
                    // aListadoFramework.getParsedDates. An all-dates range passes null for both
                    // ends instead.
                    AdjustRange(DR.FromDate, DR.ToDate);
                    aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Informe_Z),aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate));
                }
                break;
            case PrintTicketEmail:
                Command_Print(true,true,false,false);
                break;
            case SendEmail:
                Command_Print(true,true,false,false);
                break;
            case GooglePrint:
                Command_Print(true,true,true,false);
                break;
            case ExportPDF:
                Command_Print(true,false,false,false);
                break;
            case Preview:
                Command_Print(true,false,false,true);
                break;
            default:
                break;
        }
    }

    /**
     * When output is a PDF or the printer is not fiscal, the user chooses between the selected Z
     * and a summary of all listed Z reports. With a fiscal printer and no PDF, only the selected Z
     * can be printed, and no choice is offered.
     */
    public void Command_Print(final boolean overPDF, final boolean sendEMAIL, final boolean sendGOOGLEPRINT, final boolean ONLYPREVIEW)
    {
        if ((overPDF==true)||cPrintParser.IsImpresoraFiscal()==false) {

            CharSequence[] items = null;
            // ONLYPREVIEW changes only the wording of the two options; option 0 is still the
            // selected report and option 1 the summary.
            if (ONLYPREVIEW==false) {
                items = new CharSequence[]{cCommon.getLanguageString(R.string.PRINT_SELECTED_Z), cCommon.getLanguageString(R.string.PRINT_SUMMARY_Z)};
            }
            else
            {
                items = new CharSequence[]{cCommon.getLanguageString(R.string.PREVIEW_SELECTED_Z), cCommon.getLanguageString(R.string.PREVIEW_SUMMARY_Z)};
            }

            // An empty grid shows the Seleccione_Informe_Z message instead of the choice dialog.
            if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() > 0) {

                new AlertDialog.Builder(context)
                        .setSingleChoiceItems(items, 0, null)
                        .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.dismiss();
                                // setSingleChoiceItems starts with item 0 checked and has no
                                // listener, so the checked position is read from the dialog's list
                                // view when OK is pressed.
                                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                                switch (selectedPosition) {
                                    case 0:
                                        // Option 0 needs a grid row. With the cursor before the
                                        // first row, the user is asked to select one and nothing
                                        // is printed.
                                        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()<0)
                                        {
                                            pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z"));
                                            break;
                                        }
                                        else {
                                            Double INFORME_Z = GetDataSourceFindById("main").GetCursor().getDouble("Codigo_Z");
                                            Command_Print_Inner(overPDF, sendEMAIL, sendGOOGLEPRINT, ONLYPREVIEW, INFORME_Z);
                                        }
                                        break;
                                    case 1:
                                        gsGenericDataSource tmp1;
                                        tmp1 = GetDataSourceFindById("main");
                                        // Option 1 collects every listed code into a double[]
                                        // sized from the cursor's row count.
                                        double[] values = new double[tmp1.GetCursor().getCount()];

                                        int i = 0;
                                        // Walking from the last row back to the first reverses the
                                        // grid's newest-first order, so values holds the codes
                                        // oldest start first: rows listed as C, B, A give {A, B,
                                        // C}. The walk leaves the grid cursor before the first
                                        // row, so a later getPosition() check sees no selection
                                        // until a row is picked again.
                                        tmp1.GetCursor().moveToLast();
                                        while (!tmp1.GetCursor().getCursor().isBeforeFirst()) {
                                            values[i] = tmp1.GetCursor().getDouble("Codigo_Z");
                                            i++;
                                            tmp1.GetCursor().moveToPrevious();
                                        }
                                        Command_Print_Inner(overPDF, sendEMAIL, sendGOOGLEPRINT, ONLYPREVIEW, values);
                                        break;
                                }
                            }})
                        .show();
            }
            else
            {
                pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z"));
            }

        }
        else
            {
            // The fiscal, non-PDF path prints one report only and therefore requires a selected
            // row.
            if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0) {
                pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z"));
                return;
            }

            Double INFORME_Z = GetDataSourceFindById("main").GetCursor().getDouble("Codigo_Z");
            Command_Print_Inner(overPDF, sendEMAIL, sendGOOGLEPRINT, ONLYPREVIEW, INFORME_Z);
        }
    }

    /**
     * INFORME_Z is a Double for one report or a double[] for a summary. It is passed unchanged to
     * PreviewZ, PrintZ or doStuff, which test instanceof Double. For PDF or non-fiscal output the
     * user first picks whether to include incArticulos, incTramos, both or neither; a fiscal
     * printer without PDF skips that choice.
     */
    public void Command_Print_Inner(final boolean overPDF, final boolean sendEMAIL, final boolean sendGOOGLEPRINT, final boolean ONLYPREVIEW, final Object INFORME_Z)
    {

        if ((overPDF==true)||cPrintParser.IsImpresoraFiscal()==false) {

            CharSequence[] items = {cCommon.getLanguageString(R.string.Sin_articulos_ni_tramos), cCommon.getLanguageString(R.string.Con_articulos), cCommon.getLanguageString(R.string.Con_tramos), cCommon.getLanguageString(R.string.Con_articulos_y_tramos)};

            new AlertDialog.Builder(context)
                    .setSingleChoiceItems(items, 0, null)
                    .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            dialog.dismiss();
                            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                            // The four options map onto the two flags: 0 neither, 1 incArticulos
                            // only, 2 incTramos only, 3 both.
                            switch (selectedPosition) {
                                case 0:
                                    incArticulos = false;
                                    incTramos = false;
                                    break;
                                case 1:
                                    incArticulos = true;
                                    incTramos = false;
                                    break;
                                case 2:
                                    incArticulos = false;
                                    incTramos = true;
                                    break;
                                case 3:
                                    incArticulos = true;
                                    incTramos = true;
                                    break;
                            }

                            try {
                                // The branches are tried in order: preview first, then the printer
                                // when no PDF is wanted, then a named PDF when no email is wanted,
                                // and otherwise an emailed or Google-printed PDF with a generated
                                // name.
                                if (ONLYPREVIEW==true) {
                                    final pDateRange valor1 = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                                    if (!valor1.AllDates) {
                                        // AdjustRange changes valor1's dates before PreviewZ reads
                                        // them; an all-dates range is passed untouched.
                                        AdjustRange(valor1.FromDate, valor1.ToDate);
                                    }
                                    PreviewZ(incArticulos, incTramos, valor1, INFORME_Z, new aListadoZ.PreviewCallback() {
                                        @Override
                                        public void onFinish(ArrayList<TemplateManager.TemplateCreatedItem> items) {
                                            // PreviewZ calls this from a Runnable on the main
                                            // looper, which already has a Looper. Looper.prepare
                                            // therefore throws here, and the empty catch ignores
                                            // it.
                                            try{Looper.prepare();} catch(Exception e){}
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // PREPARE PREVIEW
                                                    fPreview preview;
                                                    preview = new fPreview(cCommon.getLanguageString(R.string.PREVISUALIZACION_Z));
                                                    preview.setContext(getContext());
                                                    preview.CreateLayout("main");
                                                    try {
                                                        // A failure while filling the preview is ignored,
                                                        // and the preview stays as it was created.
                                                        preview.PreviewData(items);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                                else if (overPDF == false) {
                                    PrintZ(incArticulos, incTramos, INFORME_Z);
                                } else if (sendEMAIL == false) {
                                    // The name dialog builds <public Downloads>/<input>.pdf. An
                                    // empty entry does nothing, and the handler returns false
                                    // whether or not a file was produced.
                                    pInputDialog dlg = new pInputDialog(cMain.context, R.string.Informacion_al_usuario, R.string.Nombre_del_archivo__) {
                                        @Override
                                        public boolean onOkClicked(String input) {
                                            if (pBasics.isNotNullAndEmpty(input)) {
                                                // Create a path where we will place our PDF file on SD Card and show pdf
                                                File externalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                                String sdcardPath = externalStorage.getAbsolutePath();

                                                String PATH = sdcardPath + "/" + (input) + ".pdf";

                                                final String PDFFINALNAME = PATH;

                                                doStuff(incArticulos, incTramos, PDFFINALNAME, false, sendGOOGLEPRINT, INFORME_Z);
                                            }
                                            return false;
                                        }
                                    };
                                    dlg.show();
                                } else {
                                    // A null file name makes doStuff generate a timestamped name.
                                    // sendEmail is true here, but a set sendGOOGLEPRINT takes
                                    // precedence inside doStuff.
                                    doStuff(incArticulos, incTramos, null, true, sendGOOGLEPRINT, INFORME_Z);
                                }
                            } catch (Exception E) {
                            }

                        }
                    })
                    .show();

            return;
        }
        else
        {
            // Fiscal printer without PDF: no options dialog is shown, and the report is printed
            // with both incArticulos and incTramos set.
            try {
                PrintZ(true,true,INFORME_Z);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the report through PreviewZ, then on the main thread writes the items to a PDF and
     * emails it, sends it to Google print, or offers to open it. A null pdfFileName means a
     * timestamped siodroid name in the public Downloads folder; otherwise the given full path is
     * used.
     */
    private void doStuff(boolean incArticulos, boolean incTramos, String pdfFileName, boolean sendEmail, boolean googlePrint, Object INFORME_Z) {
        Log.d("cPartePreview","RegenParte");

        String Format = gsConfigData.GetConfig("CLNT","FORMATO");
        try {

            // As in the other paths, a bounded range is shifted by AdjustRange before generation,
            // and an all-dates range is left as it is.
            final pDateRange valor1 =(pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

            if (!valor1.AllDates)
                AdjustRange(valor1.FromDate, valor1.ToDate);

            PreviewZ(incArticulos, incTramos, valor1, INFORME_Z, new aListadoZ.PreviewCallback() {
                @Override
                public void onFinish(final ArrayList<TemplateManager.TemplateCreatedItem> AA) {

                    // PreviewZ calls this on the main thread, where Looper.prepare throws and is
                    // ignored. The post below still moves the work to a later turn of the main
                    // loop.
                    try{Looper.prepare();} catch(Exception e){}
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // A null item list, which PreviewZPostThread returns on any rendering
                            // error, ends the flow without a file or a message.
                            if (AA != null) {

                                cSiodroidActivity cSA = (cSiodroidActivity) ActivityForm;
                                File cacheDir = cSA.getCacheDir();
                                try {
                                    // 14 digits from year to second. "kk" is the hour of the day, so
                                    // hours run from 00 to 23.
                                    String TEMPORAL_VALUE = (String) DateFormat.format("yyyyMMddkkmmss", new java.util.Date());
                                    String name = "siodroid" + (String) TEMPORAL_VALUE + ".pdf";

                                    File externalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                    String sdcardPath = externalStorage.getAbsolutePath();

                                    String PDFFINALNAME = sdcardPath + "/" + name;
                                    if (pdfFileName != null) PDFFINALNAME = pdfFileName;

                                    // An empty parent with an absolute child keeps the child path,
                                    // so the PDF is written exactly at PDFFINALNAME.
                                    File outputFile = aListadoZClosed.GeneratePdfFile("", PDFFINALNAME, AA);

                                    // googlePrint wins over sendEmail: when it is set, the file
                                    // goes to LaunchGooglePrint and the email flag is not looked
                                    // at.
                                    if (googlePrint == false) {
                                        if (sendEmail) {
                                            // The email is prepared with an empty address and the
                                            // localized InformeEmailSubject and InformeEmailBody,
                                            // with the PDF attached.
                                            String emadress = "";
                                            ((cSiodroidActivity) ActivityForm).SendEmailFileAttach(emadress, cCommon.getLanguageString(R.string.InformeEmailSubject), cCommon.getLanguageString(R.string.InformeEmailBody), outputFile);
                                        } else {
                                            // pQuestion.Run returns the user's answer as a
                                            // boolean; only a positive answer builds the intent
                                            // that opens the PDF.
                                            if (pQuestion.Run(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), (cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_")) + "\n\n" + PDFFINALNAME, ActivityForm)) {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                File file = new File(PDFFINALNAME);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    intent.setDataAndType(FileProvider.getUriForFile(psCommon.context, psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", file), "application/pdf");
                                                } else {
                                                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                                }

                                                // FLAG_GRANT_READ_URI_PERMISSION lets the viewer app
                                                // read the content Uri; setFlags replaces any flags
                                                // set earlier on this intent.
                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                try {
                                                    // Without an app that handles application/pdf,
                                                    // startActivity throws, and the No_visor_pdf message
                                                    // is shown instead.
                                                    ActivityForm.startActivity(intent);
                                                } catch (Exception e) {
                                                    pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("No_visor_pdf"));
                                                }
                                            }
                                        }
                                    } else {
                                        ((cSiodroidActivity) ActivityForm).LaunchGooglePrint(outputFile, cCommon.getLanguageString(R.string.Informe_Z));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } //end of on finish
            }); //end of preview
        }
        catch(Exception E)
        {
            E.printStackTrace();
        }
    }

    /**
     * Creates a one-column, full-width table whose first row is a single empty cell.
     * setHeaderRows(1) makes iText repeat that row on each page when the table splits. The default
     * cell settings are applied before that cell is added, so it gets padding 3, no border and
     * centring, and they are set again for the cells added later.
     */
    public static PdfPTable NewTable(int NumColumns)
    {
        PdfPTable datatable = new PdfPTable(NumColumns);
        datatable.getDefaultCell().setPadding(3);
        datatable.getDefaultCell().setBorderWidth(0);
        datatable.getDefaultCell().setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);

        int headerwidths[] = { 100 };

        datatable.addCell("");

        // The widths array has one entry, so setWidths succeeds only when NumColumns is 1. For any
        // other count it throws, and the empty catch leaves iText's equal default widths.
        try{datatable.setWidths(headerwidths);}catch(Exception e){}
        datatable.setWidthPercentage(100);
        datatable.setHeaderRows(1);
        datatable.getDefaultCell().setBorderWidth(0);
        datatable.getDefaultCell().setPadding(3);
        datatable.getDefaultCell().setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);

        return datatable;
    }

    /**
     * Replaces Path/JSONFINALNAME with contenido. The old file is deleted, a new one is created,
     * and the text is written through an OutputStreamWriter in the platform default charset, UTF-8
     * on Android. If the stream cannot be opened the method returns without writing; a write
     * failure is only logged.
     */
    public static void GenerateJSONFile(String Path, String JSONFINALNAME, String contenido) {

        File outputFile = new File(Path, JSONFINALNAME);
        outputFile.delete();

        try {
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String fileName = outputFile.getAbsolutePath();

        OutputStream oStream = null; // fileOutputStream
        try {
            oStream = new FileOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(oStream);
            outputStreamWriter.write(contenido);
            outputStreamWriter.close();

        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
    /**
     * Shorthand for the four-argument GeneratePdfFile with adjust set to false.
     */
    public static File GeneratePdfFile(String Path, String PDFFINALNAME, ArrayList<TemplateManager.TemplateCreatedItem> AA)
    {
        return GeneratePdfFile(Path, PDFFINALNAME, AA,false);
    }

    /**
     * Writes rendered template items to a narrow receipt-shaped PDF and returns the File, even
     * when writing stopped part way. Items are gathered into one-column tables. A new-page item
     * flushes the current table, starts a page and begins a fresh table, which is how the two
     * copies joined by PreviewZPostThread land on separate pages.
     */
    public static File GeneratePdfFile(String Path, String PDFFINALNAME, ArrayList<TemplateManager.TemplateCreatedItem> AA, boolean adjust)
    {
        // The target is deleted first, so an existing file with that name is replaced rather than
        // appended to.
        File outputFile = new File(Path, PDFFINALNAME);
        outputFile.delete();
        String fileName = outputFile.getAbsolutePath();

        com.itextpdf.text.Document document=null;
        // At 72 points per inch, 226 by 792 points is about 80 mm wide by 11 inches tall, with
        // 18-point side margins and 36-point top and bottom margins.
        if (adjust==false)
            document = new com.itextpdf.text.Document(new com.itextpdf.text.Rectangle(226f, 792f), 18, 18, 36, 36);
        else
            document = new com.itextpdf.text.Document(new com.itextpdf.text.Rectangle(226f, 792f), 18, 18, 36, 36);

        try {
            // location to save
            com.itextpdf.text.pdf.PdfWriter.getInstance(document, new FileOutputStream(fileName));
            // open to write
            document.open();

            int NumColumns = 1;

            PdfPTable datatable = NewTable(NumColumns);

            // The printer language id is used when set; -1 means none is set, and the interface
            // language from cComponentsCommon is used instead. It only feeds cCore.isLatin here.
            int LAN = cCore.LanguageIdPrinter;
            if (LAN==-1) LAN = cComponentsCommon.getLanguage();
            boolean islatin = cCore.isLatin(LAN);

            // The unifont asset is loaded with Identity-H encoding and embedded (third argument
            // true), so any character the font covers shows in the PDF whatever fonts the viewer
            // has.
            BaseFont unicode = BaseFont.createFont("assets/fonts/unifont-9.0.06.ttf",
                    "Identity-H", true);

            Font F_NORMAL = null;
            Font F_COMPRESS = null;
            Font F_2WH = null;
            Font F_W2H = null;
            Font F_2W2H = null;

            // Five fonts are prepared from the same base font: 7-point normal, 5-point normal,
            // and, for the tags matched below, 9-point normal, 7-point bold and 9-point bold.
            if (islatin)
            {
                F_NORMAL = new Font(unicode, 7, Font.NORMAL);
                F_COMPRESS = new Font(unicode, 5, Font.NORMAL);

                F_2WH = new Font(unicode,9, Font.NORMAL );
                F_W2H = new Font(unicode,7, Font.BOLD);
                F_2W2H = new Font(unicode,9, Font.BOLD);
            }
            else
            {
                F_NORMAL = new Font(unicode, 7, Font.NORMAL);
                F_COMPRESS = new Font(unicode, 5, Font.NORMAL);

                F_2WH = new Font(unicode,9, Font.NORMAL );
                F_W2H = new Font(unicode,7, Font.BOLD);
                F_2W2H = new Font(unicode,9, Font.BOLD);
            }

            for(TemplateManager.TemplateCreatedItem TCI:AA) {

                // A new-page item carries no content of its own; it only closes off the current
                // table and page.
                if (TCI._IsNewPage) {
                    document.add(datatable);
                    document.newPage();
                    datatable = NewTable(NumColumns);
                } else {

                    // A bitmap item becomes a PNG image cell. PNG is lossless, so the quality
                    // value 100 has no effect on it.
                    if (TCI._Image != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        TCI._Image.compress(Bitmap.CompressFormat.PNG, 100, stream);

                        Image image = Image.getInstance(stream.toByteArray());
                        datatable.addCell(image);
                    }

                    if(TCI._AccessText!=null)
                    {
                        // Only exact Gravity.LEFT, CENTER or RIGHT values match; combined values
                        // leave the alignment unchanged. The alignment is set on the whole table,
                        // not on a cell, so the last match before the table is added is the one
                        // that applies.
                        switch (TCI._AccessText.getGravity()) {
                            case Gravity.LEFT:
                                datatable.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_LEFT);
                                break;
                            case Gravity.CENTER:
                                datatable.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
                                break;
                            case Gravity.RIGHT:
                                datatable.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_RIGHT);
                                break;
                        }

                        // A tag other than empty or "11" selects a larger font: "21" gives 9-point
                        // normal, "12" 7-point bold and "22" 9-point bold. Any other non-empty tag
                        // adds no cell, so that text does not appear.
                        if ((pBasics.isNotNullAndEmpty(TCI._AccessText.getTag()))&&(!pBasics.isEquals(TCI._AccessText.getTag(), "11"))) {
                            if (pBasics.isEquals(TCI._AccessText.getTag(), "21")) {
                                Phrase PH = new Phrase(TCI._AccessText.getText(), F_2WH);
                                datatable.addCell(PH);
                            }
                            if (pBasics.isEquals(TCI._AccessText.getTag(), "12")) {
                                Phrase PH = new Phrase(TCI._AccessText.getText(), F_W2H);
                                datatable.addCell(PH);
                            }
                            if (pBasics.isEquals(TCI._AccessText.getTag(), "22"))
                            {
                                Phrase PH = new Phrase(TCI._AccessText.getText(), F_2W2H);
                                datatable.addCell(PH);
                            }
                      } else {
                            // Untagged or "11" text falls back on its text size: exactly 15 gives
                            // the 7-point font, and any other size the 5-point one. The renderers
                            // in this class set sizeNormal to 15 and sizeCompress to 11.
                            if (TCI._AccessText.getTextSize() == 15) {
                                Phrase PH = new Phrase(TCI._AccessText.getText(), F_NORMAL);
                                datatable.addCell(PH);
                            } else {
                                Phrase PH = new Phrase(TCI._AccessText.getText(), F_COMPRESS);
                                datatable.addCell(PH);
                            }
                        }
                    }
                }
            }
            // Adding table to document
            document.add(datatable);

        } catch (Exception e) {
            // Any failure is printed, and the document is still closed below, so a partly written
            // PDF can remain on disk and is still returned.
            e.printStackTrace();
        }

        // close document
        document.close();

        return outputFile;
    }

    /**
     * Sends one or several closed Z reports to the receipt printer. The printer status is checked
     * first through gsDevicePRTStatus; only Status.Ok continues, and any other status ends the
     * call without a message.
     */
    public void PrintZ(final boolean Print_Articulos, final boolean Print_Tramos, final Object INFORME_Z) throws IOException {

        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
        gsDevicePRTStatus.getPrinterStatusAndQuestion(DevicePRT, new gsDevicePRTStatus.PrinterStatusListener() {
            @Override
            public void onResult(gsDevicePRTStatus.Status status) {
                if (status == gsDevicePRTStatus.Status.Ok) {
                    try  {

                        final pDateRange valor1 = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                        // A bounded range is shifted by USE_INFORMEZHORA before generation; an
                        // all-dates range is used as is.
                        if (!valor1.AllDates)
                            AdjustRange(valor1.FromDate, valor1.ToDate);

                        // A Double selects the single-report GenerateZ overload and a double[] the
                        // summary one. Any other type throws ClassCastException in the cast, and
                        // the empty catch below drops it. The generated ZData is passed with
                        // INFORME_Z to PrintZPostThread.
                        if (INFORME_Z instanceof Double)
                        {
                            cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, valor1, (double) INFORME_Z, true, new cZReport.ZGeneratedCallback() {
                                @Override
                                public void onGenerated(ZData data) {
                                    PrintZPostThread(data, INFORME_Z);
                                }
                            });
                        }
                        else {
                            cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, valor1, (double[]) INFORME_Z, true, new cZReport.ZGeneratedCallback() {
                                @Override
                                public void onGenerated(ZData data) {
                                    PrintZPostThread(data, INFORME_Z);
                                }
                            });
                        }

                    }
                    catch(Exception E)
                    {
                        // nothing
                    }
                }
            }
        },context);
    }

    /**
     * Prints the generated report on the main thread. For the Belgium fiscal engine it also
     * renders the ZCLOSED and ZCLOSEDemployee templates to text and stores their lines through
     * pLogger.AddRawEntry. Errors anywhere in the posted work are swallowed.
     */
    protected void PrintZPostThread(final ZData receipt, final Object INFORME_Z)
    {
        // Looper.prepare gives the calling thread a Looper when it has none; when it already has
        // one it throws, and the empty catch ignores that. The work itself runs on the main
        // looper.
        try{Looper.prepare();} catch(Exception e){}
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run()
            {
                try {
                    String PruebaReceipt = "PruebaReceipt";

                    gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();

                    // A null ZData skips both printing and logging.
                    if (receipt != null) {

                        // A fiscal printer gets a Calendar set to the start of the report's own
                        // range from cZReport.GetZReportDateRange; other printers get null. The
                        // (double) cast needs a single report. That holds for the callers here,
                        // because Command_Print sends a summary array to PrintZ only when the
                        // printer is not fiscal.
                        if (cPrintParser.IsImpresoraFiscal())
                        {
                            pDateRange D = cZReport.GetZReportDateRange((double)INFORME_Z);
                            // When no range is found for the report, nothing is printed on a
                            // fiscal printer.
                            if (D!=null)
                            {
                                Calendar C = Calendar.getInstance();
                                C.setTime(D.FromDate);
                                cPrintParser.PrintZ(receipt, C);
                            }
                        }
                        else
                            cPrintParser.PrintZ(receipt, null);

                        float SIZECOMPRESS = 11f;
                        float SIZENORMAL = 15f;

                        if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)
                        {
                            TemplateManager templateManagerLog = new TemplateManager();
                            templateManagerLog.PrintLanguage = cCore.LanguageIdPrinter;
                            // Trying to detect big pos
                            double AA = pBasics.getScreenInches((Activity)psCommon.context)-3.0;
                            if (AA<0) AA=0;
                            float fCorrector = ((float)(1.0+(AA)*0.0667f));
                            templateManagerLog.sizeCompress = 7.9f*fCorrector;
                            templateManagerLog.sizeNormal = 12f*fCorrector;

                            templateManagerLog.sizeCompress = SIZECOMPRESS;
                            templateManagerLog.sizeNormal = SIZENORMAL;
                            gsDevicePRT DevicePRTLog = dDevices.LoadDevicePRT();
                            // Without a configured printer, the international character table from
                            // assets is loaded; otherwise the device's own command character file
                            // is used.
                            if (DevicePRTLog == null)
                                templateManagerLog.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                            else
                                templateManagerLog.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));

                            templateManagerLog.DevicePRT = DevicePRTLog;
                            // A non-empty region prefix becomes a subfolder, so the template is
                            // read from xml/<prefix>/ZCLOSED.xml, or from xml/ZCLOSED.xml when the
                            // prefix is empty.
                            String REGION_PREFIX = cTicket.getRegionPrefixForPrinting();
                            if (pBasics.isNotNullAndEmpty(REGION_PREFIX)) REGION_PREFIX = REGION_PREFIX + "/";
                            templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "ZCLOSED.xml"), "ES", PruebaReceipt, "xml/ZCLOSED.xml");

                            CustomViewEngine EngineLog = new CustomViewEngine();
                            EngineLog.setDataToPrint(receipt);

                            try {
                                // The rendered items are reduced to their text lines before
                                // logging. A rendering failure is printed, and the employee
                                // template is still tried afterwards.
                                ArrayList<TemplateManager.TemplateCreatedItem> tCIL = EngineLog.Print(templateManagerLog, "ES", PruebaReceipt);
                                pLogger.AddRawEntry(GetTextFromCreatedItems(tCIL));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A second, separately initialised manager renders the employee
                            // template from the same ZData, with the same sizes and character
                            // table as the first.
                            TemplateManager templateManagerLog1 = new TemplateManager();
                            templateManagerLog1.PrintLanguage = cCore.LanguageIdPrinter;
                            templateManagerLog1.sizeCompress = 7.9f*fCorrector;
                            templateManagerLog1.sizeNormal = 12f*fCorrector;

                            templateManagerLog1.sizeCompress = SIZECOMPRESS;
                            templateManagerLog1.sizeNormal = SIZENORMAL;

                            if (DevicePRTLog == null)
                                templateManagerLog1.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                            else
                                templateManagerLog1.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));

                            templateManagerLog1.DevicePRT = DevicePRTLog;
                            templateManagerLog1.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "ZCLOSEDemployee.xml"), "ES", PruebaReceipt, "xml/ZCLOSEDemployee.xml");

                            CustomViewEngine EngineLog1 = new CustomViewEngine();
                            EngineLog1.setDataToPrint(receipt);

                            try {
                                ArrayList<TemplateManager.TemplateCreatedItem> tCIL = EngineLog1.Print(templateManagerLog1, "ES", PruebaReceipt);
                                pLogger.AddRawEntry(GetTextFromCreatedItems(tCIL));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }




                        }

                    }
                }
                catch(Exception E){}
            }
        });
    }

    /**
     * Collects the text of each rendered item in order, skipping image-only items and any text
     * equal to the literal "null". The list is empty when no item has text.
     */
    protected static ArrayList<String> GetTextFromCreatedItems(ArrayList<TemplateManager.TemplateCreatedItem> tcItems)
    {
        ArrayList<String> LIST = new ArrayList<>();

        for(TemplateManager.TemplateCreatedItem TCI:tcItems) {
            if (TCI._Image != null) { }

            if(TCI._AccessText!=null) {
                if (pBasics.isEquals(TCI._AccessText.getText(),"null")==false) {
                    LIST.add(TCI._AccessText.getText());
                }
            }
        }

        return LIST;

    }

    /**
     * Receives the pretty-printed JSON of a generated ZData; JsonZ calls it on the main thread.
     */
    public interface JsonCallback
    {
        void onFinish(String json);
    }

    /**
     * Has the same shape as aListadoZ.PreviewCallback, which is the type PreviewZ in this class
     * takes.
     */
    public interface PreviewCallback
    {
        void onFinish(ArrayList<TemplateManager.TemplateCreatedItem> items);
    }

    /**
     * Builds the report with both detail flags on and returns its JSON on the calling thread, with
     * no callback. Logotipo is replaced by an empty array first, so the logo image is not written
     * into the JSON; this also changes the ZData object itself. Exceptions propagate to the
     * caller.
     */
    public static String JsonZNoThread(pDateRange valor1, Object INFORME_Z) throws Exception
    {
        final ZData receipt;

        if (INFORME_Z instanceof Double)
        {
            receipt = cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ,true,true, valor1,(double)INFORME_Z, true);
        }
        else
        {
            receipt = cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ,true,true, valor1,(double[])INFORME_Z, true);
        }

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.setPrettyPrinting().create();
        receipt.Logotipo = new byte [0];

        String FINAL_VALUE = gson.toJson(receipt,ZData.class);

        return FINAL_VALUE;
    }

    /**
     * Asynchronous form of JsonZNoThread. Generation and serialization run in cZReport's callback,
     * and only the delivery of the string is posted to the main looper. A null callback is allowed
     * and discards the result.
     */
    public static void JsonZ(pDateRange valor1, Object INFORME_Z, final JsonCallback callback) throws Exception
    {
        if (INFORME_Z instanceof Double)
        {
            cZReport.GenerateZ(cZReport.ZKIND.ClosedZ,true,true, valor1,(double)INFORME_Z, true, new cZReport.ZGeneratedCallback() {
                @Override
                public void onGenerated(final ZData receipt) {

                    GsonBuilder gsonb = new GsonBuilder();
                    Gson gson = gsonb.setPrettyPrinting().create();
                    receipt.Logotipo = new byte [0];

                    final String FINAL_VALUE = gson.toJson(receipt,ZData.class);

                    try{Looper.prepare();} catch(Exception e){}
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback!=null)
                                callback.onFinish(FINAL_VALUE);
                        }
                    });

                }
            });
        }
        else
        {
            cZReport.GenerateZ(cZReport.ZKIND.ClosedZ,true,true, valor1,(double[])INFORME_Z, true, new cZReport.ZGeneratedCallback() {
                @Override
                public void onGenerated(final ZData receipt) {

                    GsonBuilder gsonb = new GsonBuilder();
                    Gson gson = gsonb.setPrettyPrinting().create();
                    receipt.Logotipo = new byte [0];

                    final String FINAL_VALUE = gson.toJson(receipt,ZData.class);

                    try{Looper.prepare();} catch(Exception e){}
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback!=null)
                                callback.onFinish(FINAL_VALUE);
                        }
                    });

                }
            });
        }
    }

    /**
     * Generates and renders the report on the calling thread. The result is null whenever
     * PreviewZPostThread hits an error.
     */
    public static ArrayList<TemplateManager.TemplateCreatedItem> PreviewZNoThread(boolean Print_Articulos, boolean Print_Tramos, pDateRange valor1, Object INFORME_Z) throws Exception
    {
        ArrayList<TemplateManager.TemplateCreatedItem> TT;
        if (INFORME_Z instanceof Double)
        {
            TT = PreviewZPostThread(cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ,Print_Articulos,Print_Tramos, valor1,(double)INFORME_Z, true));
        }
        else
        {
            TT = PreviewZPostThread(cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ,Print_Articulos,Print_Tramos, valor1,(double[])INFORME_Z, true));
        }
        return TT;
    }

    /**
     * Generates the report through cZReport.GenerateZ and posts the rendering to the main looper.
     * PreviewZPostThread, with its company query and asset reads, therefore runs on the main
     * thread, and the callback is called there too, with null if rendering failed.
     */
    public static void PreviewZ(boolean Print_Articulos, boolean Print_Tramos, final pDateRange valor1, Object INFORME_Z, final aListadoZ.PreviewCallback callback) throws Exception
    {
        if (INFORME_Z instanceof Double) {
           cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, valor1, (double) INFORME_Z, true, new cZReport.ZGeneratedCallback() {
                @Override
                public void onGenerated(final ZData data) {

                    try{Looper.prepare();} catch(Exception e){}
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<TemplateManager.TemplateCreatedItem> TT = PreviewZPostThread(data);
                            if (callback != null)
                                callback.onFinish(TT);
                        }
                    });
                }
            });
        } else {
            cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, valor1, (double[]) INFORME_Z, true, new cZReport.ZGeneratedCallback() {
                @Override
                public void onGenerated(final ZData data) {

                    try{Looper.prepare();} catch(Exception e){}
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<TemplateManager.TemplateCreatedItem> TT = PreviewZPostThread(data);
                            if (callback != null)
                                callback.onFinish(TT);
                        }
                    });
                }
            });
        }
    }

    /**
     * Renders a ZData into one item list: the ZCLOSED template, a new-page marker, then the
     * ZCLOSEDemployee template, both from the same data. It also loads the company logo and sets
     * the Yes/No text flags the templates receive. It returns null on any exception, including
     * when there is no company row.
     */
    private static ArrayList<TemplateManager.TemplateCreatedItem> PreviewZPostThread(ZData receipt)
    {
        try {
            String PruebaReceipt = "PruebaReceipt";

            // 11 and 15 are the compressed and normal text sizes. GeneratePdfFile gives text of
            // size 15 its 7-point font and any other size its 5-point font.
            float SIZECOMPRESS = 11f;
            float SIZENORMAL = 15f;

            TemplateManager templateManager = new TemplateManager();
            templateManager.PrintLanguage = cCore.LanguageIdPrinter;
            templateManager.sizeCompress = SIZECOMPRESS;
            templateManager.sizeNormal = SIZENORMAL;

            TemplateManager templateManager1 = new TemplateManager();
            templateManager1.PrintLanguage = cCore.LanguageIdPrinter;
            templateManager1.sizeCompress = SIZECOMPRESS;
            templateManager1.sizeNormal = SIZENORMAL;

            // Each manager gets its character table before its template is loaded: the device's
            // command character file, or the international table when no printer is configured.
            gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
            if (DevicePRT == null) templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
            else templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
            if (DevicePRT == null) templateManager1.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
            else templateManager1.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));

            templateManager.DevicePRT = DevicePRT;
            // gsDevicePRT.constructPathOnly60mm builds the asset path from the device, the
            // template name and the region prefix. The same path is passed again as the template's
            // name.
            String FILENAME = gsDevicePRT.constructPathOnly60mm(DevicePRT,"ZCLOSED.xml",cTicket.getRegionPrefixForPrinting());
            templateManager.LoadTemplate(cCore.context.getAssets().open(FILENAME), "ES", PruebaReceipt, FILENAME);
            templateManager1.DevicePRT = DevicePRT;
            String FILENAME1 = gsDevicePRT.constructPathOnly60mm(DevicePRT,"ZCLOSEDemployee.xml",cTicket.getRegionPrefixForPrinting());
            templateManager1.LoadTemplate(cCore.context.getAssets().open(FILENAME1), "ES", PruebaReceipt, FILENAME1);

            gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
            gds_Empresa.setConnectionId("main");
            gds_Empresa.setQuery("SELECT * from t0_Empresa");
            // Unlike the calls elsewhere in this file, ActivateDataConnection takes false here.
            // The first t0_Empresa row supplies the logo blob.
            gds_Empresa.ActivateDataConnection(false);
            Cursor CurrentEmpresa = null;
            if (gds_Empresa.GetCursor().getCount() > 0) {
                gds_Empresa.GetCursor().moveToFirst();
                CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
            }
            // With no company row CurrentEmpresa is still null, so this call throws and the method
            // ends by returning null.
            receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
            receipt.cargar_logotipo = "Yes";

            CurrentEmpresa.close();
            gds_Empresa.CloseDataConnection();
            gds_Empresa.Destroy();

            // The training state from cCore._TrainingUsuario is written as a pair of opposite
            // Yes/No strings, so ISTRAINING and ISNOTTRAINING always disagree.
            if (cCore._TrainingUsuario) {
                receipt.ISTRAINING = "Yes";
                receipt.ISNOTTRAINING = "No";
            }
            else {
                receipt.ISTRAINING = "No";
                receipt.ISNOTTRAINING = "Yes";
            }

            receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
            receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
            receipt.MUSTPRINTLOGOTIPOPIE = "No";
            receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";

            CustomViewEngine Engine = new CustomViewEngine();
            Engine.setDataToPrint(receipt);
            ArrayList<TemplateManager.TemplateCreatedItem> list = Engine.Print(templateManager, "ES", PruebaReceipt);

            CustomViewEngine Engine1 = new CustomViewEngine();
            Engine1.setDataToPrint(receipt);
            ArrayList<TemplateManager.TemplateCreatedItem> tCIL1 = Engine1.Print(templateManager1, "ES", PruebaReceipt);

            // TemplateCreatedItem is an inner class, so the marker needs an enclosing
            // TemplateManager instance. GeneratePdfFile turns _IsNewPage into a page break, which
            // puts the employee copy on its own page.
            TemplateManager.TemplateCreatedItem TCI_TMP = new TemplateManager().new TemplateCreatedItem();
            TCI_TMP._IsNewPage = true;
            list.add(TCI_TMP);


            list.addAll(tCIL1);
            return list;
        } catch (Exception e) {}
        return null;
    }

    /**
     * Completion callback of the JSON export helpers. GenerateJSONFileForTickets fills in the four
     * file paths, while SendTicketEmail, SendTicketSFTP and CopyFilenames pass null for all four
     * and report only success.
     */
    protected interface iGenerated
    {
        void completed(boolean success, String FILENAME1, String FILENAME2, String FILENAME3, String FILENAME4);
    }

    /**
     * Lock for IOB. Because it is static, it is shared by every instance of this page.
     */
    private static final Object IOBOBJECT = new Object();

    /**
     * Writes four JSON array files for one Z report into the external storage root and reports
     * their paths. The files hold tickets from the "main" and "training" connections, then
     * td_LineasParte cash lines from both connections within the report's date range. It runs
     * synchronously on the calling thread, a worker thread in this class. completed always reports
     * true, because file errors are only logged.
     */
    public static void GenerateJSONFileForTickets(double znumber, final iGenerated callback)
    {
        // The code is truncated to an int for the name, so 57.0 gives zreport_57_tickets.json; the
        // other three files use _tickets_t, _caja and _caja_t.
        String filenamejson = "zreport_"+ String.valueOf(Double.valueOf(znumber).intValue()) + "_tickets.json";


        File externalStorage = Environment.getExternalStorageDirectory();
        String sdcardPath = externalStorage.getAbsolutePath();

        String path = sdcardPath+"/";
        File outputFile = new File(path, filenamejson);
        // Each file is deleted and recreated empty first, because every writer below only appends.
        outputFile.delete();

        try {
            outputFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // ISFIRST stays true until an element is written, and it decides whether a separating
        // comma comes first.
        boolean ISFIRST = true;
        GenerateJSONFileForTicketsAddStartBracket(path, filenamejson);

        gsGenericDataSource gdts = new gsGenericDataSource(null);
        gdts.setConnectionId("main");
        // The double is concatenated as text, so 57.0 appears in the SQL as "ReportZ = 57.0".
        gdts.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and ReportZ = " + znumber);
        gdts.ActivateDataConnection();

        if (gdts.GetCursor().getCount() > 0) {
            gdts.GetCursor().moveToFirst();
            while (!gdts.GetCursor().getCursor().isAfterLast()) {
                // Each header row is expanded into a full ticket by its Caja and Codigo. A null
                // lookup is skipped without touching ISFIRST, so the next element still gets no
                // leading comma.
                final sdTicket TICKET = cTicket.getzTicket().GetTicketByCodigo(gdts.GetCursor().getString("Caja"), gdts.GetCursor().getInt("Codigo"));
                if (TICKET != null) {

                    TICKET.ClearImages();

                    // Each ticket is serialized on its own with pretty printing and appended as
                    // one array element.
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    final String FINAL_VALUE = gson.toJson(TICKET, sdTicket.class);
                    GenerateJSONFileForTickets(path, filenamejson, FINAL_VALUE, ISFIRST);

                    ISFIRST = false;

                }

                gdts.GetCursor().moveToNext();
            }
        }

        gdts.CloseDataConnection();
        gdts.Destroy();
        GenerateJSONFileForTicketsAddEndBracket(path, filenamejson);
        final String FILENAME1 = path+filenamejson;

        filenamejson = "zreport_"+ String.valueOf(Double.valueOf(znumber).intValue()) + "_tickets_t.json";
        File outputFile1 = new File(path, filenamejson);
        outputFile1.delete();

        try {
            outputFile1.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        ISFIRST = true;
        GenerateJSONFileForTicketsAddStartBracket(path, filenamejson);


        // Training tickets
        gdts = new gsGenericDataSource(null);
        // The second pass repeats the ticket query on the "training" connection into the
        // _tickets_t file; the headers found there are still expanded through
        // cTicket.getzTicket().
        gdts.setConnectionId("training");
        gdts.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and ReportZ = " + znumber);
        gdts.ActivateDataConnection();
        if (gdts.GetCursor().getCount() > 0) {
            gdts.GetCursor().moveToFirst();
            while (!gdts.GetCursor().getCursor().isAfterLast()) {
                final sdTicket TICKET = cTicket.getzTicket().GetTicketByCodigo(gdts.GetCursor().getString("Caja"), gdts.GetCursor().getInt("Codigo"));
                if (TICKET != null) {

                    TICKET.ClearImages();
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    final String FINAL_VALUE = gson.toJson(TICKET, sdTicket.class);
                    GenerateJSONFileForTickets(path,filenamejson,FINAL_VALUE, ISFIRST);

                    ISFIRST = false;
                }

                gdts.GetCursor().moveToNext();
            }
        }

        GenerateJSONFileForTicketsAddEndBracket(path, filenamejson);
        gdts.CloseDataConnection();
        gdts.Destroy();

        final String FILENAME2 = path+filenamejson;

        // Both cash files are bounded by the report's own FromDate and ToDate, looked up once here
        // and used for both connections.
        pDateRange DR = cZReport.GetZReportDateRange(znumber);

        filenamejson = "zreport_"+ String.valueOf(Double.valueOf(znumber).intValue()) + "_caja.json";
        File outputFile2 = new File(path, filenamejson);
        outputFile2.delete();

        try {
            outputFile2.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        ISFIRST = true;
        GenerateJSONFileForTicketsAddStartBracket(path, filenamejson);

        gdts = new gsGenericDataSource(null);
        gdts.setConnectionId("main");
        // Lines are ordered by FechaCreacion, and each row is mapped to a sdMovimientoCaja through
        // syCaja.GetStruct. Rows that map to null are skipped.
        gdts.setQuery("select * from td_LineasParte where Estado = 'A' and FechaCreacion >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCreacion");
        gdts.ActivateDataConnection();
        if (gdts.GetCursor().getCount() > 0) {
            gdts.GetCursor().moveToFirst();
            while (!gdts.GetCursor().getCursor().isAfterLast()) {
                sdMovimientoCaja MC = syCaja.GetStruct(pBasics.getRecord(gdts.GetCursor().getCursor()));
                if (MC!=null)
                {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    final String FINAL_VALUE = gson.toJson(MC, sdMovimientoCaja.class);
                    GenerateJSONFileForTickets(path,filenamejson,FINAL_VALUE, ISFIRST);

                    ISFIRST = false;
                }

                gdts.GetCursor().moveToNext();
            }
        }

        GenerateJSONFileForTicketsAddEndBracket(path, filenamejson);
        gdts.CloseDataConnection();
        gdts.Destroy();

        final String FILENAME3 = path+filenamejson;

        filenamejson = "zreport_"+ String.valueOf(Double.valueOf(znumber).intValue()) + "_caja_t.json";
        File outputFile3 = new File(path, filenamejson);
        outputFile3.delete();

        try {
            outputFile3.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        ISFIRST = true;
        GenerateJSONFileForTicketsAddStartBracket(path, filenamejson);

        gdts = new gsGenericDataSource(null);
        gdts.setConnectionId("training");
        gdts.setQuery("select * from td_LineasParte where Estado = 'A' and FechaCreacion >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCreacion");
        gdts.ActivateDataConnection();
        if (gdts.GetCursor().getCount() > 0) {
            gdts.GetCursor().moveToFirst();
            while (!gdts.GetCursor().getCursor().isAfterLast()) {
                sdMovimientoCaja MC = syCaja.GetStruct(pBasics.getRecord(gdts.GetCursor().getCursor()));
                if (MC!=null)
                {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    final String FINAL_VALUE = gson.toJson(MC, sdMovimientoCaja.class);
                    GenerateJSONFileForTickets(path,filenamejson,FINAL_VALUE, ISFIRST);

                    ISFIRST = false;
                }

                gdts.GetCursor().moveToNext();
            }
        }

        GenerateJSONFileForTicketsAddEndBracket(path, filenamejson);
        gdts.CloseDataConnection();
        gdts.Destroy();

        final String FILENAME4 = path+filenamejson;

        // Looper.prepare gives the worker thread a Looper, or throws if it already has one, which
        // the catch ignores. The callback is then posted to the main looper and checked for null
        // again there.
        if (callback!=null)
        {
            try{Looper.prepare();} catch(Exception e){}
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback!=null)
                        callback.completed(true, FILENAME1, FILENAME2, FILENAME3, FILENAME4);
                }
            });
        }

    }

    /**
     * Opens the file in append mode, writes "[\n" and closes it. Every write helper opens and
     * closes the file on each call, so writes can be interleaved with the queries without keeping
     * a writer open.
     */
    public static void GenerateJSONFileForTicketsAddStartBracket(String Path, String JSONFINALNAME) {

        try {
            FileWriter f = new FileWriter(new File(Path, JSONFINALNAME),true);
            f.write("[\n");
            f.flush();
            f.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
    /**
     * Appends "]\n". With no elements in between, the file reads "[\n]\n", an empty JSON array.
     */
    public static void GenerateJSONFileForTicketsAddEndBracket(String Path, String JSONFINALNAME) {

        try {
            FileWriter f = new FileWriter(new File(Path, JSONFINALNAME),true);
            f.write("]\n");
            f.flush();
            f.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }


    /**
     * Appends one array element: bare for the first, preceded by ",\n" for the rest, each followed
     * by a newline. With the bracket helpers, elements a and b give "[\na\n,\nb\n]\n". A failure
     * is logged, and that element is not written.
     */
    public static void GenerateJSONFileForTickets(String Path, String JSONFINALNAME, String contenido, boolean ISFIRST) {

        try {
            FileWriter f = new FileWriter(new File(Path, JSONFINALNAME),true);
            if (ISFIRST)
                f.write(contenido + "\n");
            else
                f.write("," + "\n" + contenido + "\n");
            f.flush();
            f.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }



    /**
     * Attaches the four JSON files to an email whose subject and body come from the first
     * t0_Empresa row. When SendEmailFileAttach calls onSafe, the callback reports true on the main
     * thread. Any exception while preparing reports false on the calling thread.
     */
    public static void SendTicketEmail(String FILENAME1, String FILENAME2, String FILENAME3, String FILENAME4, double ZNUM, final iGenerated callback)
    {
        try
        {
            ArrayList<String> AL = new ArrayList<String>();

            String CAD_F = "";

            gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
            gds_Empresa.setConnectionId("main");
            gds_Empresa.setQuery("SELECT * from t0_Empresa");
            gds_Empresa.ActivateDataConnection();
            Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();

            // With no company row CurrentEmpresa becomes null; the subject then has no company
            // prefix and the body is empty.
            int CCOUNT = CurrentEmpresa.getCount();
            if (CCOUNT > 0) {
                CurrentEmpresa.moveToFirst();
            }
            else
                CurrentEmpresa = null;

            String SUBJECT = "";

            if (CurrentEmpresa != null)
                SUBJECT = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial")) + " - ";

            SUBJECT = SUBJECT + cCommon.getLanguageString(R.string.SubjectEmailTickets) + " / ";

            // ZNUM is a double, so the subject ends like "zNumber: 57.0", with the trade name in
            // front when a company row exists.
            SUBJECT = SUBJECT + "zNumber: "+ZNUM;

            // Body lines are the trade name, address, postcode and town, province, a blank line,
            // phone, email and another blank line, joined with newlines below.
            if (CurrentEmpresa != null) {
                AL.add(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial")));
                AL.add(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion")));
                AL.add(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal")) + " - " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion")));
                AL.add(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia")));
                AL.add("");
                AL.add(cCommon.getLanguageString(R.string.Telefono) + ": " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono")));
                AL.add(cCommon.getLanguageString(R.string.Email) + ": " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email")));
                AL.add("");
            }

            for (String ST : AL)
            {
                CAD_F = CAD_F + ST + "\n";
            }

            if (gds_Empresa != null) {
                gds_Empresa.CloseDataConnection();
                gds_Empresa.Destroy();
            }

            ArrayList<File> FILES = new ArrayList<File>();
            FILES.add(new File(FILENAME1));
            FILES.add(new File(FILENAME2));
            FILES.add(new File(FILENAME3));
            FILES.add(new File(FILENAME4));

            ((cSiodroidActivity) psCommon.context).SendEmailFileAttach("", SUBJECT, CAD_F, FILES, true, new cSiodroidActivity.OnSendEmailSafeHandler() {
                @Override
                public void onSafe() {
                    // onSafe may be called on any thread. Comparing Looper.myLooper() with the
                    // main looper calls the callback directly when already on the main thread and
                    // posts it otherwise.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (callback != null)
                            callback.completed(true, null, null, null, null);
                    } else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.completed(true, null, null, null, null);
                            }
                        });
                    }
                }
            });
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
            if (callback!=null)
                callback.completed(false,null,null,null,null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if (callback!=null)
                callback.completed(false,null,null,null,null);
        }

    }

    /**
     * Hands the files to cSFTPHelper.SendFiles and forwards its boolean result on whatever thread
     * cSFTPHelper calls back. Only an exception thrown while starting the transfer is turned into
     * false here.
     */
    public static void SendTicketSFTP(ArrayList<File> FILES, double ZNUM, final iGenerated callback) {

        try
        {
            cSFTPHelper.SendFiles(FILES,new cSFTPHelper.iSFTPCallback() {
                @Override
                public void completed(boolean result) {
                    if (callback!=null)
                        callback.completed(result,null,null,null,null);
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if (callback!=null)
                callback.completed(false,null,null,null,null);
        }

    }

    /**
     * Copies the four files into pathdestino under their own names, replacing files with the same
     * name. The first failure stops the loop and reports false, leaving earlier copies in place.
     * The callback runs on the calling thread.
     */
    public static void CopyFilenames(String FILENAME1, String FILENAME2, String FILENAME3, String FILENAME4, String pathdestino, final iGenerated callback)
    {
        try
        {
            ArrayList<File> FILES = new ArrayList<File>();
            FILES.add(new File(FILENAME1));
            FILES.add(new File(FILENAME2));
            FILES.add(new File(FILENAME3));
            FILES.add(new File(FILENAME4));

            for(File f:FILES)
            {
                if (f!=null)
                    copy(f,new File(pathdestino+"/"+f.getName()));
            }

            if (callback!=null)
                callback.completed(true,null,null,null,null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if (callback!=null)
                callback.completed(false,null,null,null,null);
        }
    }

    /**
     * Streams src to dst in 1024-byte chunks until read returns -1; FileOutputStream truncates an
     * existing dst. Output is closed in the inner finally and input in the outer one, so the input
     * stream is closed even when dst cannot be opened.
     */
    protected static void copy(File src, File dst) throws IOException
    {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

}
