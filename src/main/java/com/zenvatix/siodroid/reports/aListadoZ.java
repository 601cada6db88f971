/*
 * Shows a grid of the tickets whose Estado is 'A' in a chosen date range, and produces the Z
 * report for that range on a receipt printer, as a PDF, by e-mail or through Google print. The
 * constructor and the Create* overrides build the page, its fields and the filter button. The
 * button's Custom action reaches ODAEL_MODULE, which rewrites and refreshes the "main" data
 * source. Command_Generic routes print commands: CSV goes to aListadoFramework, and the rest go
 * through the Command_Print dialog into PrintZ (device) or doStuff, which renders with PreviewZ
 * and writes with GeneratePdfFile. PrintZ and PreviewZ take their report data from
 * cZReport.GenerateZ, while the _legacy methods and the static helpers fill the same ZData
 * directly with SQL.
 */
package com.zenvatix.siodroid.reports;

import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pInputDialog;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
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
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.pInformesLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The page owns one data source, one view and one action set, each registered under the id "main";
 * every GetDataSourceFindById, GetDataViewFindById and GetDataActionFindById lookup below depends
 * on that id.
 */
public class aListadoZ extends gsGenericData {

    /**
     * Holds what the inflate call in InstantiatePage returned; Close removes every child view from
     * it and then sets it to null, so a second Close skips the clearing.
     */
    private LinearLayout TMP;
    /**
     * Receives the page's data actions through setOnDataActionAlternative. Only a Custom action
     * coded "Bt_ButtonTicketsFiltro" does anything: it reads the range from the Ed_RangoFechas
     * editor, replaces the SQL of the "main" source and calls RefreshCursor so the grid shows the
     * new rows.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Custom:
                    // pBasics.isEquals compares the action code with the name under which
                    // CreateActions registered the action.
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {
                        pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // With AllDates set there is no date condition, and the list is ordered by
                        // FechaCreacion rather than by FechaCobro as in the ranged query.
                        if (DR.AllDates == true) {
                            gsGenericDataSource tmp1 = GetDataSourceFindById("main");
                            tmp1.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' order by FechaCreacion desc");
                            tmp1.RefreshCursor();
                        } else {
                            gsGenericDataSource tmp1 = GetDataSourceFindById("main");
                            // Both ends are inclusive and are turned into column text by
                            // pBasics.getFieldFromDate, so the comparison is made on the stored
                            // text. A one-day range, as set at start-up, keeps FechaCobro between
                            // that day's 00:00:00 and 23:59:59.
                            tmp1.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc");
                            tmp1.RefreshCursor();
                        }
                    }
                    break;
            }

            // Returns true for every action, including kinds the switch does not handle.
            return true;
        }
    };
    /**
     * Choice from the Command_Print dialog: whether the Z report lists sales per article. It is
     * overwritten on each OK press and then passed by value to PrintZ and doStuff.
     */
    boolean incArticulos = false;
    /**
     * Same for the per-hour sections (tramos) of the report.
     */
    boolean incTramos = false;

    /**
     * The parent must be a LinearLayout, and form must also be a pInformesLauncher, since it is
     * cast to both below; otherwise a ClassCastException is thrown while the page is being built.
     */
    public aListadoZ(Object theParent, Context theContext, cSiodroidActivity form) {


        // The parent constructor gets null, so context has to be set right after it;
        // InstantiatePage reads context to get the layout inflater and would fail if it were still
        // null.
        super(null);

        // Hay que inicializar el contexto y no permitir que salga nullo
        context = theContext;

        //Añadimos las claves
        Claves.add("Codigo");
        //---------

        // Crea un layout y lo incluye dentro del padre.
        int idcaptiontext = R.string.Informe_Z;
        // Inflates the page frame into theParent and sets its caption before any other setup, so
        // viewRoot exists for the rest of the page.
        InstantiatePage((LinearLayout) theParent, idcaptiontext);

        // Da el aspecto de la vista
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Damos un valor a la ayuda
        form.setHelpCaption(R.string.Ayuda___Informe_Z);
        form.setHelpMessage(R.string.HELPINFORMEZ);
        form.setSHelpCaption("Ayuda___Informe_Z");
        // The string help section comes from cHelpWrapper for the Z report, alongside the
        // resource-based caption and message set just before.
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportZ));

        pEnum.pageLayout layout = PageLayout;

        // Forces a single-page layout, whatever PageLayout held before.
        PageLayout = pEnum.pageLayout.Single;

        ActivityMenu = form.ActivityMenu;

        // ActivityForm is later cast to cSiodroidActivity for the PDF, e-mail and Google print
        // calls, and used as the Context for messages and startActivity.
        ActivityForm = form;

        ((pInformesLauncher)ActivityForm).print_showacrobat =true;
        ((pInformesLauncher)ActivityForm).print_showprinter=true;

        //Añadimos el evento genérico de modulo
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    // Definimos el viewRoot de la página
    public void InstantiatePage(LinearLayout root, int idcaption) {
        // The inflater comes from context, which the constructor set before calling this method.
        LayoutInflater iv = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, LayoutInflater.inflate attaches the assistpage layout to root and
        // returns root itself, so TMP is the parent passed in, not the new layout's top view.
        TMP = (LinearLayout) iv.inflate(R.layout.assistpage, root);
        // The find calls search everything under root, so an id shared with another child of root
        // would resolve to the first match found.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The same localized caption goes to the card and to the frame's caption text, which also
        // gets the bold typeface from psCommon.
        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close() {

        // The parent's cleanup runs first; then every child of TMP is removed. Because TMP is the
        // parent passed to InstantiatePage, this clears all views in that parent, not only this
        // page's frame.
        super.Close();

        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
        }

        TMP = null;
    }

    /**
     * Declares the fields of the "main" source and the editors of the page. The field names match
     * columns selected by SELECT * FROM td_CabecerasTicket, apart from Unbound_NombreAnalitica,
     * which takes an extra "Cliente" argument.
     */
    @Override
    public void CreateFields() {

        //Añadimos los campos que conocemos
        FieldAdd("main", "Caja", "DM_CODIGO_20", true, false, true);
        // Caja and Codigo get the same three flags; Codigo is also the key added to Claves in the
        // constructor.
        FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
        FieldAdd("main", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false);
        FieldAdd("main", "FechaCobro", "DM_DATETIME", false, false);
        FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES", false, false,true,"Cliente");
        FieldAdd("main", "BaseImponible", "DM_MONEY", false, false);
        FieldAdd("main", "Impuestos", "DM_MONEY", false, false);
        FieldAdd("main", "Importe", "DM_MONEY", false, false);
        FieldAdd("main", "Tipo", "DM_TIPO_TICKET", false, false);

        // The date range editor and the filter button share one row (top 71, height 66). This
        // editor's current value is what ODAEL_MODULE, Command_Generic, doStuff and PrintZ read.
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
        // The button is bound to the "main" data source, and its caption is localized through
        // cCommon.
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
        // The grid is placed at (10,135) with width and height -1. Each Ed_* editor after it names
        // the grid as its parent and is bound to one field of the "main" source, so that field
        // must already exist.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Tickets"), GetDataSourceFindById("main"), true, "", 0);
        // Each column editor finds its field through FieldCollectionFindByName, which returns what
        // the FieldAdd calls above registered under that name.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50, cCommon.getLanguageString("Caja"), GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Factura"), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 195, cCommon.getLanguageString("Cliente"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Base", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Base Imp."), GetDataSourceFindById("main").FieldCollectionFindByName("BaseImponible"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impuestos", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Impuestos"), GetDataSourceFindById("main").FieldCollectionFindByName("Impuestos"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70, cCommon.getLanguageString("Tipo"), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET", 0);

        //Inicializamos el contador --> "Lineas:"
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        // The Codigo column shows a row count, prefixed by the localized "Líneas: " literal; the
        // three money columns below get sums in the same way.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));

        //Inicializamos el sumador --> "Total:"
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        // Base, tax and total columns are summed over the rows in the grid, each with its own
        // localized prefix.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        //Finalizamos el filtro
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    /**
     * Registers the "main" source with a query for today only, from 00:00:00 to 23:59:59 local
     * time, so the grid opens on the current day. ManuallyCreateComponents puts the same range
     * into the editor, so the grid and the editor agree.
     */
    @Override
    public void CreateDataConnection() {

        pDateRange DR = new pDateRange();
        Date Ahora = new Date();
        // getYear returns the year minus 1900 and getMonth a zero-based month, which is exactly
        // what this deprecated constructor expects, so the round trip keeps the same calendar day.
        DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 0, 0, 0);
        DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 23, 59, 59);

        // The third argument picks the connection: "training" when cCore._TrainingUsuario is set,
        // "main" otherwise. The SQL is the same in both.
        if (!cCore._TrainingUsuario) {
            QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc", "main");
        } else {
            QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc", "training");
        }
    }

    /**
     * Needs the component behind Ed_RangoFechas to exist already, because it casts and configures
     * that component directly.
     */
    @Override
    public void ManuallyCreateComponents() {

        pDateRange DR = new pDateRange();
        Date Ahora = new Date();
        DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 0, 0, 0);
        DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 23, 59, 59);

        // getComponentReference returns the concrete editor; the cast to gsAbstractEditDateRange
        // throws ClassCastException if Ed_RangoFechas was created with another kind.
        gsAbstractEditDateRange VV = (gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        VV.setFromDate(DR.FromDate);
        VV.setToDate(DR.ToDate);
        // Day mode matches the one-day default. The All page is turned off, while the month,
        // period and year pages stay selectable.
        VV.setDateRangeMode(pEnum.DateRangeModeEnum.Day);
        VV.setPage_All_Enabled(false);
        VV.setPage_Month_Enabled(true);
        VV.setPage_Period_Enabled(true);
        VV.setPage_Year_Enabled(true);
    }

    /**
     * Left empty: ManuallyCreateComponents only configures an existing editor and allocates
     * nothing that must be released here.
     */
    @Override
    public void ManuallyDestroyComponents() {

    }

    @Override
    public void CreateActions() {
        // Registers the Custom action that ODAEL_MODULE matches by the code
        // "Bt_ButtonTicketsFiltro"; CreateFields hooks the button to it by the same name, so these
        // strings must stay equal.
        ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    /**
     * No toolbar, filter bar or footer bar is added; output is driven through Command_Generic.
     */
    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateFooterBar() {
    }

    /**
     * Maps each print action to an output path. ExportCSV writes the grid through
     * aListadoFramework; the others open the Command_Print dialog with the flags (overPDF,
     * sendEMAIL, sendGOOGLEPRINT). Any other action does nothing.
     */
    public void Command_Generic(pEnum.PrintAction command) {

        switch (command) {
            case ExportCSV:
                // The grid is unwrapped twice: first to gsAbstractEditGrid, then to the gsEditGrid
                // that aListadoFramework reads its rows from.
                gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
                gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
                pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                // When the range covers all dates, getParsedDates gets two nulls instead of the
                // range dates.
                if (DR.AllDates) {
                    aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Informe_Z), aListadoFramework.getParsedDates(null, null));
                } else {
                    aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Informe_Z), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate));
                }

                break;
            case PrintTicket:
                // PrintTicket, with (false,false,false), sends the report to the receipt printer
                // through PrintZ.
                Command_Print(false,false,false);
                break;
            case ExportPDF:
                // ExportPDF, with (true,false,false), asks for a file name and saves a PDF under
                // it.
                Command_Print(true,false,false);
                break;
            case SendEmail:
            case PrintTicketEmail:
                // SendEmail and PrintTicketEmail share one path: a PDF with a generated name,
                // attached to an e-mail.
                Command_Print(true,true,false);
                break;
            case GooglePrint:
                // GooglePrint also sets sendEMAIL, but doStuff checks googlePrint first, so no
                // e-mail is prepared.
                Command_Print(true,true,true);
                break;
        }
    }

    /**
     * Asks which sections to include, then runs the chosen output. Without overPDF the report
     * prints on the device; overPDF alone asks for a file name; overPDF with sendEMAIL generates a
     * file and e-mails it, or sends it to Google print when sendGOOGLEPRINT is set.
     */
    public void Command_Print(boolean overPDF, boolean sendEMAIL, boolean sendGOOGLEPRINT) {

        // The order of these four options is the order the switch in onClick decodes: 0 neither, 1
        // articles, 2 hourly sections, 3 both.
        final CharSequence[] items = {cCommon.getLanguageString(R.string.Sin_articulos_ni_tramos),cCommon.getLanguageString(R.string.Con_articulos),cCommon.getLanguageString(R.string.Con_tramos),cCommon.getLanguageString(R.string.Con_articulos_y_tramos)};

        // Index 0 is pre-checked and no item listener is set, so the choice is read only when OK
        // is pressed. Closing the dialog any other way does not call the listener and starts no
        // output.
        AlertDialog.Builder menuPrint=new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, 0, null)
                .setPositiveButton(R.string.Aceptar, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        // getCheckedItemPosition returns -1 when nothing is checked; that falls to
                        // the default case and leaves both flags as an earlier choice set them.
                        int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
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
                            default:
                        }

                        try {

                            // Device printing goes straight to PrintZ; every PDF path below goes
                            // through doStuff with the chosen flags passed in.
                            if (!overPDF) {
                                PrintZ(incArticulos, incTramos);
                            } else {
                                if (!sendEMAIL) {
                                    // The file name prompt is built on cMain.context rather than
                                    // this page's context.
                                    pInputDialog dlg = new pInputDialog(cMain.context, R.string.Informacion_al_usuario, R.string.Nombre_del_archivo__) {
                                        @Override
                                        public boolean onOkClicked(String input) {
                                            // A null or empty name saves nothing. A name such as
                                            // cierre becomes <public Downloads
                                            // directory>/cierre.pdf.
                                            if (pBasics.isNotNullAndEmpty(input)) {
                                                File externalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                                String sdcardPath = externalStorage.getAbsolutePath();

                                                String PATH = sdcardPath + "/" + input + ".pdf";

                                                doStuff(incArticulos, incTramos, PATH, false, sendGOOGLEPRINT);
                                            }
                                            return false;
                                        }
                                    };
                                    dlg.show();
                                } else {
                                    // No path is passed, so doStuff builds a time-stamped name in
                                    // Downloads.
                                    doStuff(incArticulos, incTramos, null, true, sendGOOGLEPRINT);
                                }
                            }

                        } catch (Exception E) {
                        }
                    }
                });

        // Only the dialog is shown here; all the work happens later, inside the OK listener.
        menuPrint.show();
    }

    /**
     * Renders the Z report to view items with PreviewZ, writes them to a PDF, then opens, e-mails
     * or Google-prints it. The parameters shadow the incArticulos and incTramos fields. PreviewZ
     * answers through a callback on the main looper, so everything inside it runs later.
     */
    private void doStuff(boolean incArticulos, boolean incTramos, final String pdfFileName, final boolean sendEmail, final boolean googlePrint) {

        Log.d("cPartePreview", "RegenParte");

        gsConfigData.GetConfig("CLNT", "FORMATO");

        try {

            // The range is read once, when doStuff starts, and handed to PreviewZ, so later edits
            // in the editor do not affect this run.
            pDateRange valor1 = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

            // PreviewZ throws for template or asset failures before any callback; those land in
            // the outer catch and are shown through showError.
            PreviewZ(incArticulos, incTramos, valor1, new PreviewCallback() {
                @Override
                public void onFinish(ArrayList<TemplateManager.TemplateCreatedItem> AA) {

                    // A null list is what PreviewZ delivers when rendering fails; in that case
                    // nothing is written and no message is shown.
                    if (AA != null) {
                        ((cSiodroidActivity) ActivityForm).getCacheDir();

                        try {
                            // android.text.format.DateFormat reads kk as the hour of the day. The
                            // name holds year, month, day, that hour, minutes and seconds.
                            final String TEMPORAL_VALUE = (String) DateFormat.format("yyyyMMddkkmmss", new java.util.Date());
                            // The default name is siodroid, then fourteen digits of local date and
                            // time, then .pdf, placed in the public Downloads directory.
                            String name = "siodroid" + TEMPORAL_VALUE + ".pdf";

                            File externalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            String sdcardPath = externalStorage.getAbsolutePath();

                            String PDFFINALNAME = sdcardPath + "/" +
                                name;

							// A path from the file name dialog replaces the generated name; the
							// e-mail and Google print paths pass null and keep it.
							if (pdfFileName!=null) PDFFINALNAME = pdfFileName;

                            // GeneratePdfFile signals failure only by returning null; throwing an
                            // IOException with the path as its message makes showError display
                            // that path.
                            File outputFile = GeneratePdfFile(PDFFINALNAME, AA);
                            if (outputFile == null) throw new IOException(PDFFINALNAME);

                            // Google print wins over e-mail when both are set, as with the
                            // GooglePrint command.
                            if (googlePrint) {

                                String title = cCommon.getLanguageString(R.string.Informe_Z);

                                ((cSiodroidActivity) ActivityForm).LaunchGooglePrint(outputFile, title);

                            } else {
                                if (sendEmail) {
                                    // The recipient address is left empty; SendEmailFileAttach
                                    // gets only the localized subject and body and the file.
                                    String emadress = "";

                                    ((cSiodroidActivity) ActivityForm).SendEmailFileAttach(emadress,
                                        cCommon.getLanguageString(R.string.InformeEmailSubject),
                                        cCommon.getLanguageString(R.string.InformeEmailBody),
                                        outputFile);
                                } else {
                                    // pQuestion.Run returns the user's answer directly, and only a
                                    // true answer opens the file. The question shows the full path
                                    // of the saved file.
                                    if (pQuestion.Run(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n" + PDFFINALNAME, ActivityForm)) {

                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);

                                        File file = new File(PDFFINALNAME);
                                        Uri uri = null;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            uri = FileProvider.getUriForFile(psCommon.context, psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", file);
                                            intent.setDataAndType(uri, "application/pdf");
                                        } else {
                                            uri = Uri.fromFile(file);
                                            intent.setDataAndType(uri, "application/pdf");
                                        }
                                        // Lets the receiving viewer read the content URI; without
                                        // this flag the viewer could not open a FileProvider file.
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try {
                                            // When no app handles application/pdf, startActivity
                                            // throws and the No_visor_pdf message is shown
                                            // instead.
                                            ActivityForm.startActivity(intent);
                                        } catch (Exception E) {
                                            pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("No_visor_pdf"));
                                        }

                                    }
                                }
                            }

                        } catch (Exception E) {
                            E.printStackTrace();
                            showError(E);
                        }
                    }
                }
            });
        } catch (Exception E) {
            E.printStackTrace();
            showError(E);
        }
    }

    /**
     * Writes the rendered report items to a one-column PDF at PDFFINALNAME and returns the File,
     * or null if anything throws. Images become picture cells; text items become text cells whose
     * alignment follows their view gravity and whose font size follows their text size.
     */
    public static File GeneratePdfFile(String PDFFINALNAME, ArrayList<TemplateManager.TemplateCreatedItem> AA) {

        File outputFile = new File(PDFFINALNAME);
        String fileName = outputFile.getAbsolutePath();

        // 226 by 792 points is about 80 mm by 279 mm; margins are 18 points left and right and 36
        // points top and bottom.
        Document document = new Document(new Rectangle(226f, 792f), 18, 18, 36, 36);

        try {

            // The FileOutputStream is handed to PdfWriter, and iText closes it when document.close
            // runs.
            PdfWriter.getInstance(document, new FileOutputStream(fileName));
            document.open();

            int NumColumns = 1;
            // One column at 100 percent width, so each item takes a full row.
            PdfPTable datatable = new PdfPTable(NumColumns);
            datatable.getDefaultCell().setPadding(3);
            datatable.getDefaultCell().setBorderWidth(0);
            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

            int[] headerWidths = new int[1];
            headerWidths[0] = 100;

            // The first cell is empty, and setHeaderRows(1) turns that row into a header, which
            // iText repeats at the top of every page.
            datatable.addCell("");

            datatable.setWidths(headerWidths);
            datatable.setWidthPercentage(100);
            datatable.setHeaderRows(1);

            // Default cell settings act as a template for cells added later, so these values, and
            // the alignment changes in the loop, apply to every following cell.
            datatable.getDefaultCell().setBorderWidth(0);
            datatable.getDefaultCell().setPadding(3);
            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

            // The font is loaded from the assets path with IDENTITY_H encoding and embedded, so
            // characters outside Latin-1 are kept. If the file cannot be read, createFont throws
            // and the method returns null.
            BaseFont unicode = BaseFont.createFont("assets/fonts/unifont-9.0.06.ttf", BaseFont.IDENTITY_H, true);
            // 7 points for normal text and 5 points for compressed text.
            Font F_NORMAL = new Font(unicode, 7, Font.NORMAL);
            Font F_COMPRESS = new Font(unicode, 5, Font.NORMAL);

            for (TemplateManager.TemplateCreatedItem TCI : AA) {
				// An item can carry both an image and text; the image cell is added first. PNG
				// compression is lossless, so the quality value 100 has no effect.
				if (TCI._Image != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					TCI._Image.compress(Bitmap.CompressFormat.PNG, 100, stream);
					Image image = Image.getInstance(stream.toByteArray());
					datatable.addCell(image);
				}
				if (TCI._AccessText != null) {
                    // Only exact LEFT, CENTER or RIGHT gravity changes the alignment. Any other
                    // value, such as LEFT combined with TOP, keeps whatever the previous text item
                    // set, because the default cell is shared.
                    switch (TCI._AccessText.getGravity()) {
                        case Gravity.LEFT: {
                            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                            break;
                        }
                        case Gravity.CENTER: {
                            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                            break;
                        }
                        case Gravity.RIGHT: {
                            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                            break;
                        }
                    }
                    // PreviewZ sets sizeNormal to 15 and sizeCompress to 11, so a text size of 15
                    // maps to the 7-point font and every other size, such as 11, to the 5-point
                    // font.
                    if (TCI._AccessText.getTextSize() == 15) {
                        Phrase PH = new Phrase(TCI._AccessText.getText(), F_NORMAL);
                        datatable.addCell(PH);
                    } else {
                        Phrase PH = new Phrase(TCI._AccessText.getText(), F_COMPRESS);
                        datatable.addCell(PH);
                    }
                }
            }

            // The table is added only after all rows exist; an exception in any row skips this
            // step, and the caller gets null.
            document.add(datatable);

        } catch (Exception e) {
            e.printStackTrace();
            outputFile = null;
        }
        // close() runs outside the try, so the document is closed even after a failed write.
        // Failures are printed, and the caller then gets null instead of the File.
        document.close();

        return outputFile;
    }

    /**
     * Prints the Z report for the editor's range on the configured receipt printer. The printer
     * status is checked first; then cZReport.GenerateZ builds the data and the print itself is
     * posted to the main looper. Exceptions raised while setting up and calling GenerateZ are
     * shown through showError.
     */
    public void PrintZ(boolean Print_Articulos, boolean Print_Tramos) throws IOException {

        // LoadDevicePRT is called here for the status check, and called again inside onResult to
        // get the device used for printing.
        gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener(){

            @Override
            public void onResult(gsDevicePRTStatus.Status status) {
                // Any status other than Ok returns without printing.
                if(status == gsDevicePRTStatus.Status.Ok){
                    try {
                        pDateRange valor1 = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                        final com.zenvatix.siobase.components.printerlib.TemplateManager templateManager = new com.zenvatix.siobase.components.printerlib.TemplateManager();
                        templateManager.PrintLanguage = cCore.LanguageIdPrinter;

                        // This device object supplies the character table, the template path, the
                        // logo flags and the print port, and is disposed after printing.
                        final gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
                        if (DevicePRT == null) {
                            // Without a configured printer the template still loads, using the
                            // xml/InternationalChars.xml character table, but the print block
                            // below is skipped.
                            templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                        } else {
                            templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
                        }
                        templateManager.DevicePRT = DevicePRT;

                        // LOAD TEMPLATE
                        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Z.xml", cTicket.getRegionPrefixForPrinting())), "ES", "PruebaReceipt");

                        // The flags and the range go to GenerateZ with 0.0 and false; PreviewZ
                        // makes the same call, so the printed and the PDF reports share one data
                        // source.
                        cZReport.GenerateZ(cZReport.ZKIND.ZNormal, Print_Articulos, Print_Tramos, valor1, 0.0, false, new cZReport.ZGeneratedCallback() {
                            @Override
                            public void onGenerated(final ZData receipt) {
                                // A null receipt means nothing is printed, and the printer port is
                                // not touched.
                                if (receipt != null) {
                                    try {
                                        // Looper.prepare throws when the thread already has a
                                        // looper; the exception is ignored, so this step works on
                                        // either kind of thread before posting to the main looper.
                                        Looper.prepare();
                                    } catch (Exception e) {
                                    }
                                    // The print itself runs on the main thread, after GenerateZ
                                    // has delivered the data.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (DevicePRT != null) {

                                                // Each pair always holds opposite values, one "Yes"
                                                // and one "No", following the printer's header and
                                                // footer settings.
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

                                                // The company's picture prints while it has one;
                                                // its definition only while the printer is not
                                                // marked initialised.
                                                if (receipt.Logotipo != null) receipt.cargar_logotipo = DevicePRT.Get_Command_PrintLogotipo() ? "Yes" : "No";
                                                if (cTicket.getPRINTERINITIALIZED(DevicePRT)) receipt.Logotipo = null;

                                                // The engine uses the printer's resolved port and
                                                // the baud rate that pBasics.BaudFromEnum gives for
                                                // the configured speed.
                                                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                                                Engine.setDataToPrint(receipt);

                                                // A new queue manager instance is passed for each
                                                // print; PrintZ_legacy passes null instead.
                                                Engine.Print(templateManager, "ES", "PruebaReceipt", gsDeviceQManager.QManagerNewInstance());
                                            }

                                            // The port is closed and disposed after Print returns;
                                            // with no device there is no port to close.
                                            if (DevicePRT != null) {
                                                DevicePRT.ClosePort();
                                                DevicePRT.DisposePort();
                                            }
                                        }
                                    });
                                }
                            }
                        });

                    } catch (Exception E) {
                        //Cogemos el error
                        showError(E);
                    }
                }
            }
        }, context);
    }

    /**
     * Builds the Z report data directly with SQL and prints it, without cZReport. It opens lookup
     * sources for users, families, articles, taxes, payment media and the company, queries each
     * report section for the range in Ed_RangoFechas, fills a ZData and prints it when a printer
     * is configured. Everything runs synchronously on the calling thread.
     */
    public void PrintZ_legacy(boolean Print_Articulos, boolean Print_Tramos) throws IOException {

        // Scale passed to cCore.round for money amounts; with currencyDecimals 2 it is 100.0.
        double dec = cCore.pow(10.0, cCore.currencyDecimals);

        // Cargamos los datos de la empresa
        pDateRange valor1 = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        gsGenericDataSource gds_;

        //Tenemos que cargarar el usuario
        gds_ = new gsGenericDataSource(null);
        gds_.setConnectionId("main");
        gds_.setQuery("SELECT * FROM ts_Usuarios order by Codigo");
        gds_.ActivateDataConnection(false);
        // Each lookup source is opened on "main", even in training, and is reused: for each report
        // row its query is replaced with a single-code select and RefreshCursor is called. All six
        // are closed at the end of the method.
        final gsGenericDataSource gds_Usuarios = gds_;

        //Tenemos que cargarar las familias
        gds_ = new gsGenericDataSource(null);
        gds_.setConnectionId("main");
        gds_.setQuery("SELECT * FROM tm_Familias order by Codigo");
        gds_.ActivateDataConnection(false);
        final gsGenericDataSource gds_Familias = gds_;

        //Tenemos que cargarar los articulos
        gds_ = new gsGenericDataSource(null);
        gds_.setConnectionId("main");
        gds_.setQuery("SELECT * FROM tm_Articulos order by Codigo");
        gds_.ActivateDataConnection(false);
        final gsGenericDataSource gds_Articulos = gds_;

        //Tenemos que cargarar los impuestos
        gds_ = new gsGenericDataSource(null);
        gds_.setConnectionId("main");
        gds_.setQuery("SELECT * FROM tm_Impuestos order by Codigo");
        gds_.ActivateDataConnection(false);
        final gsGenericDataSource gds_Impuestos = gds_;

        //Tenemos que cargarar los medios de pago
        gds_ = new gsGenericDataSource(null);
        gds_.setConnectionId("main");
        gds_.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
        gds_.ActivateDataConnection(false);
        final gsGenericDataSource gds_FormasDePago = gds_;

        //Tenemos que cargarar la empresa
        gds_ = new gsGenericDataSource(null);
        gds_.setConnectionId("main");
        gds_.setQuery("SELECT * from t0_Empresa");
        gds_.ActivateDataConnection(false);
        final gsGenericDataSource gds_Empresa = gds_;

        Cursor CurrentEmpresa = null;
        // Only the first row of t0_Empresa is used; with no row, the whole company block,
        // including Fecha and the logo, is skipped.
        if (gds_.GetCursor().getCount() > 0) {
            gds_.GetCursor().moveToFirst();
            CurrentEmpresa = gds_.GetCursor().getCursor();
        }

        //**************************************************************
        final String PruebaReceipt = "PruebaReceipt";
        //**************************************************************

        String FormatoCabecera;

        final com.zenvatix.siobase.components.printerlib.TemplateManager templateManager = new com.zenvatix.siobase.components.printerlib.TemplateManager();
        templateManager.PrintLanguage = cCore.LanguageIdPrinter;
        final gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
        if (DevicePRT == null) {
            templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        } else {
            templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
        }
        templateManager.DevicePRT = DevicePRT;

        // LOAD TEMPLATE
        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Z.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);

        // BetType "multiple" is set on every receipt built here.
        ZData receipt = new ZData();
        receipt.BetType = "multiple";

        if (CurrentEmpresa != null) {
            // When the printer is not marked initialised, the logo bytes are sent and
            // cargar_logotipo says whether there are any. When it is, no bytes are sent, but
            // cargar_logotipo still reflects whether the company has an image.
            if (!cTicket.getPRINTERINITIALIZED(DevicePRT)) {
                receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen")); //Logotipo
                receipt.cargar_logotipo = receipt.Logotipo != null ? "Yes" : "No";
            } else {
                receipt.Logotipo = null;
                receipt.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
            }

            // A printer with logo printing off clears both values, whatever the previous step set.
            if (DevicePRT != null && !DevicePRT.Get_Command_PrintLogotipo()) {
                receipt.Logotipo = null;
                receipt.cargar_logotipo = "No";
            }

            //Tenemos que parsear la cabecera libre en el caso de que la tengamos
            FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
            // UsaCabeceraLibre "S" prints the free header lines from CabeceraLibre, split by
            // pBasics.StringToArrayList; any other value prints the separate company fields.
            if (pBasics.isEquals(FormatoCabecera, "S")) {
                receipt.ISCABECERALIBRE = "Yes";
                receipt.ISNOTCABECERALIBRE = "No";
                ArrayList<String> CabLibre = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")));
                for (String sCAB : CabLibre) {
                    receipt.AddCabecera(sCAB);
                }
            } else {
                receipt.ISCABECERALIBRE = "No";
                receipt.ISNOTCABECERALIBRE = "Yes";
                receipt.NombreFiscal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal")); //Nombre Fiscal
                receipt.NombreEmpresa = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial")); //Nombre Comercial
                receipt.Direccion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion")); // Direccion 1
                receipt.Poblacion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion")); // Poblacion
                receipt.CPostal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal")); // CP
                receipt.Provincia = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia")); // Provincia
                receipt.Telefono = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono")); // Telefono
                receipt.Fax = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax")); // Fax
                receipt.NIF = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF")); // NIF
            }

            try {
                // Fecha shows both ends of the range joined by " - "; if formatting throws, for
                // example with a null range, today's date is used instead.
                receipt.Fecha = pBasics.getStringFromDate(valor1.FromDate) + " - " + pBasics.getStringFromDate(valor1.ToDate);
            } catch (Exception E) {
                receipt.Fecha = pBasics.getStringFromDate(new Date()); // Fecha de emision
            }
        }



        // Tips are shown on the report only when the CLNT TIPS_ACTIVATED setting equals "S".
        String TIPS_ACTIVATED = gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED");
        if (pBasics.isEquals(TIPS_ACTIVATED, "S")) {
            receipt.ISTIPENABLED = "Yes";
        } else {
            receipt.ISTIPENABLED = "No";
        }

        // RECUPERAMOS LAS FORMAS DE PAGO
        gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource(null);

        // These aggregate queries choose their connection by cMain.TRAINING, while the discarded
        // ticket and line queries below, and the static helpers, use cCore._TrainingUsuario.
        if (!cMain.TRAINING) {
            gds_CobrosTicket.setConnectionId("main");
        } else {
            gds_CobrosTicket.setConnectionId("training");
        }

        //Ordenado :)
        gds_CobrosTicket.setQuery(
                "select " +
                        "COBT.MedioPago \"MEDIO\", " +
                        "sum(COBT.Importe) \"IMP\" " +
                        "from " +
                        "td_CobrosTicket COBT, td_CabecerasTicket CABT " +
                        "where " +
                        "CABT.Codigo = COBT.CodigoTicket and " +
                        "CABT.Caja = COBT.CodigoCaja and " +
                        "CABT.Estado = 'A' and " +
                        "(COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U') and " +
                        "FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' " +
                        "group by " +
                        "COBT.MedioPago " +
                        "order by " +
                        "COBT.MedioPago asc");
        // One row per payment medium: the summed Importe of payments on tickets with Estado 'A' in
        // the range, leaving out payments whose Estado is 'D', 'G' or 'U'.
        gds_CobrosTicket.ActivateDataConnection(false);
        if (gds_CobrosTicket.GetCursor().getCount() > 0) {
            gds_CobrosTicket.GetCursor().moveToFirst();
            while (gds_CobrosTicket.GetCursor().getCursor().isAfterLast() == false) {
                //Obtenemos la forma de pago
                gds_FormasDePago.setQuery("SELECT * from tm_MediosPago where Codigo='" + sqlText(gds_CobrosTicket.GetCursor().getString("MEDIO")) + "'");
                gds_FormasDePago.RefreshCursor();
                // Media whose type from cTicket.getTipoMedio is "P" are left out of this list;
                // getInfoAdicionalUsuario puts their amounts into each user's tipammount and
                // tipunits instead.
                if (!pBasics.isEquals(cTicket.getTipoMedio(gds_CobrosTicket.GetCursor().getString("MEDIO")), "P")) {
                    ZData.ZEntData ZEnt = receipt.new ZEntData();
                    // The display name comes from tm_MediosPago; a code not found there prints as
                    // the code itself.
                    if (gds_FormasDePago.GetCursor().getCount() > 0) {
                        gds_FormasDePago.GetCursor().moveToFirst();
                        ZEnt.medio_pago = gds_FormasDePago.GetCursor().getString("Nombre");
                    } else {
                        ZEnt.medio_pago = gds_CobrosTicket.GetCursor().getString("MEDIO");
                    }
                    ZEnt.importe = gds_CobrosTicket.GetCursor().getFloat("IMP");
                    // unidades is the number of matching payment rows for the medium across all
                    // users, from getUnidadesPorFormaDePago with no employee.
                    ZEnt.unidades = (float) getUnidadesPorFormaDePago(gds_CobrosTicket.GetCursor().getString("MEDIO"), valor1, null);

                    //Añadimos la entrada al Tipo
                    receipt.AddMedios(ZEnt);
                }
                gds_CobrosTicket.GetCursor().moveToNext();
            }
        }
        gds_CobrosTicket.CloseDataConnection();
        gds_CobrosTicket.Destroy();

        //Recuperamos artículos si procede
        if (Print_Articulos) {

            // Articles are listed only when asked for; the flag tells the template whether to
            // print the section.
            receipt.imprimir_lineas_articulos = "Yes";
            gsGenericDataSource gds_ArticulosTicket = new gsGenericDataSource(null);

            // RECUPERAMOS LOS ARTICULOS
            if (!cMain.TRAINING) {
                gds_ArticulosTicket.setConnectionId("main");
                // Sales per article: summed units and ImporteTotal of lines not in Estado 'D' on
                // tickets with Estado 'A' in the range, one row per article code. The training
                // branch runs the same SQL on the "training" connection.
                gds_ArticulosTicket.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc");
                gds_ArticulosTicket.ActivateDataConnection(false);
                if (gds_ArticulosTicket.GetCursor().getCount() > 0) {
                    gds_ArticulosTicket.GetCursor().moveToFirst();

                    while (gds_ArticulosTicket.GetCursor().getCursor().isAfterLast() == false) {
                        //Obtenemos el nombre del articulo
                        gds_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlText(gds_ArticulosTicket.GetCursor().getString("ARTICULO")) + "'");
                        gds_Articulos.RefreshCursor();

                        ZData.ZArtData ZArt = receipt.new ZArtData();
                        if (gds_Articulos.GetCursor().getCount() > 0) {
                            gds_Articulos.GetCursor().moveToFirst();
                            ZArt.articulo = gds_Articulos.GetCursor().getString("Nombre");
                        } else {
                            ZArt.articulo = gds_ArticulosTicket.GetCursor().getString("ARTICULO");
                        }
                        ZArt.unidades = gds_ArticulosTicket.GetCursor().getFloat("UNI");
                        // Only the amount is rounded; units are copied as summed.
                        ZArt.importe = cCore.round(gds_ArticulosTicket.GetCursor().getFloat("IMP"), dec);

                        //Añadimos la entrada al Tipo
                        receipt.AddArticulos(ZArt);

                        gds_ArticulosTicket.GetCursor().moveToNext();
                    }
                }
            } else {
                gds_ArticulosTicket.setConnectionId("training");
                gds_ArticulosTicket.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc");
                gds_ArticulosTicket.ActivateDataConnection(false);
                if (gds_ArticulosTicket.GetCursor().getCount() > 0) {
                    gds_ArticulosTicket.GetCursor().moveToFirst();

                    while (gds_ArticulosTicket.GetCursor().getCursor().isAfterLast() == false) {
                        //Obtenemos el nombre del articulo
                        gds_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlText(gds_ArticulosTicket.GetCursor().getString("ARTICULO")) + "'");
                        gds_Articulos.RefreshCursor();

                        ZData.ZArtData ZArt = receipt.new ZArtData();
                        if (gds_Articulos.GetCursor().getCount() > 0) {
                            gds_Articulos.GetCursor().moveToFirst();
                            ZArt.articulo = gds_Articulos.GetCursor().getString("Nombre");
                        } else {
                            ZArt.articulo = gds_ArticulosTicket.GetCursor().getString("ARTICULO");
                        }
                        ZArt.unidades = gds_ArticulosTicket.GetCursor().getFloat("UNI");
                        ZArt.importe = cCore.round(gds_ArticulosTicket.GetCursor().getFloat("IMP"), dec);

                        //Añadimos la entrada al Tipo
                        receipt.AddArticulos(ZArt);

                        gds_ArticulosTicket.GetCursor().moveToNext();
                    }
                }
            }
            gds_ArticulosTicket.CloseDataConnection();
            gds_ArticulosTicket.Destroy();
        } else {
            receipt.imprimir_lineas_articulos = "No";
        }

        //Recuperamos las FAMILIAS
        receipt.total = 0f;
        // total was reset just above and is filled later by the total-amount query.
        gsGenericDataSource gds_FamiliasTicket = new gsGenericDataSource(null);

        if (!cMain.TRAINING) {
            gds_FamiliasTicket.setConnectionId("main");

            String QR = "";
            QR += "select FAM.Codigo \"FAMILIA\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" ";
            // Outside training, families come from a join of lines to articles to families, so
            // lines whose article or family is absent from those tables drop out of this section.
            QR += "from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Familias FAM, tm_Articulos ART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and ";
            QR += "ART.Codigo = LINT.Articulo and FAM.Codigo = ART.Familia and ";
            QR += "CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' ";
            QR += "group by FAM.Codigo order by FAM.Codigo asc";

            gds_FamiliasTicket.setQuery(QR);
            gds_FamiliasTicket.ActivateDataConnection(false);
            if (gds_FamiliasTicket.GetCursor().getCount() > 0) {
                gds_FamiliasTicket.GetCursor().moveToFirst();

                while (gds_FamiliasTicket.GetCursor().getCursor().isAfterLast() == false) {
                    //Obtenemos el nombre de la familia
                    gds_Familias.setQuery("SELECT * from tm_Familias where Codigo='" + sqlText(gds_FamiliasTicket.GetCursor().getString("FAMILIA")) + "'");
                    gds_Familias.RefreshCursor();

                    ZData.ZFamData ZFam = receipt.new ZFamData();
                    if (gds_Familias.GetCursor().getCount() > 0) {
                        gds_Familias.GetCursor().moveToFirst();
                        ZFam.familia = gds_Familias.GetCursor().getString("Nombre");
                    } else {
                        ZFam.familia = gds_FamiliasTicket.GetCursor().getString("FAMILIA");
                    }
                    ZFam.unidades = gds_FamiliasTicket.GetCursor().getFloat("UNI");
                    ZFam.importe = cCore.round(gds_FamiliasTicket.GetCursor().getFloat("IMP"), dec);

                    //Añadimos la entrada al Tipo
                    receipt.AddFamilias(ZFam);

                    gds_FamiliasTicket.GetCursor().moveToNext();
                }
            }
        } else {
            gds_FamiliasTicket.setConnectionId("training");
            String QR = "";
            // In training the SQL groups by article, and each article's family is looked up row by
            // row; articles or families absent from the lookup tables are skipped.
            QR += "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" ";
            QR += "from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and ";
            QR += "CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' ";
            QR += "group by LINT.Articulo order by LINT.Articulo asc";

            gds_FamiliasTicket.setQuery(QR);
            gds_FamiliasTicket.ActivateDataConnection(false);
            if (gds_FamiliasTicket.GetCursor().getCount() > 0) {
                gds_FamiliasTicket.GetCursor().moveToFirst();

                while (gds_FamiliasTicket.GetCursor().getCursor().isAfterLast() == false) {
                    //Obtenemos el nombre del articulo
                    gds_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlText(gds_FamiliasTicket.GetCursor().getString("ARTICULO")) + "'");
                    gds_Articulos.RefreshCursor();

                    if (gds_Articulos.GetCursor().getCount() > 0) {
                        gds_Articulos.GetCursor().moveToFirst();
                        gds_Familias.setQuery("SELECT * from tm_Familias where Codigo='" + sqlText(gds_Articulos.GetCursor().getString("Familia")) + "'");
                        gds_Familias.RefreshCursor();
                        if (gds_Familias.GetCursor().getCount() > 0) {
                            // CreateFamilia is called with the family code, and the row's units
                            // and amount are added to what the returned entry already holds, so
                            // several articles of one family add up whenever it returns the
                            // existing entry for that code.
                            gds_Familias.GetCursor().moveToFirst();
                            //Si tenemos familia la metemos dentro del ticket
                            ZData.ZFamData ZFam = receipt.CreateFamilia(gds_Familias.GetCursor().getString("Codigo"));
                            ZFam.familia = gds_Familias.GetCursor().getString("Nombre");

                            ZFam.unidades = ZFam.unidades + gds_FamiliasTicket.GetCursor().getFloat("UNI");
                            // The amount is rounded after each addition, so a family total is a
                            // sum of already rounded steps.
                            ZFam.importe = cCore.round(ZFam.importe + gds_FamiliasTicket.GetCursor().getFloat("IMP"), dec);
                        }
                    }
                    gds_FamiliasTicket.GetCursor().moveToNext();
                }
            }
        }

        gds_FamiliasTicket.CloseDataConnection();
        gds_FamiliasTicket.Destroy();

        //Recuperamos los EMPLEADOS
        gsGenericDataSource gds_EmpleadosTicket = new gsGenericDataSource(null);
        if (!cMain.TRAINING) {
            gds_EmpleadosTicket.setConnectionId("main");
        } else {
            gds_EmpleadosTicket.setConnectionId("training");
        }
        String QR1 = "";
        QR1 += "select CABT.UsuarioCobro \"USUARIO\", sum(CABT.Importe) \"IMP\" from td_CabecerasTicket CABT where ";
        QR1 += "CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' ";
        QR1 += "group by CABT.UsuarioCobro order by CABT.UsuarioCobro asc";
        // Sales per user: summed Importe of tickets with Estado 'A' in the range, grouped by
        // UsuarioCobro.
        gds_EmpleadosTicket.setQuery(QR1);
        gds_EmpleadosTicket.ActivateDataConnection(false);
        gds_EmpleadosTicket.GetCursor().moveToFirst();
        if (gds_EmpleadosTicket.GetCursor().getCount() > 0) {
            gds_EmpleadosTicket.GetCursor().moveToFirst();

            while (gds_EmpleadosTicket.GetCursor().getCursor().isAfterLast() == false) {
                //Obtenemos el nombre del usuario
                gds_Usuarios.setQuery("SELECT * from ts_Usuarios where Codigo='" + sqlText(gds_EmpleadosTicket.GetCursor().getString("USUARIO")) + "'");
                gds_Usuarios.RefreshCursor();

                ZData.ZVenData ZVen = receipt.new ZVenData();
                // Users not found in ts_Usuarios show their raw code as both code and name.
                if (gds_Usuarios.GetCursor().getCount() > 0) {
                    gds_Usuarios.GetCursor().moveToFirst();
                    ZVen.codigovendedor = gds_Usuarios.GetCursor().getString("Codigo");
                    ZVen.vendedor = gds_Usuarios.GetCursor().getString("Nombre");
                } else {
                    ZVen.codigovendedor = gds_EmpleadosTicket.GetCursor().getString("USUARIO");
                    ZVen.vendedor = gds_EmpleadosTicket.GetCursor().getString("USUARIO");
                }
                // After the amount, getInfoAdicionalUsuario adds the ticket count, per-medium
                // payments, tips and discarded counts for this user, each through its own queries.
                ZVen.importe = gds_EmpleadosTicket.GetCursor().getFloat("IMP");

                //Añadimos una info de usuario
                getInfoAdicionalUsuario(ZVen, gds_EmpleadosTicket.GetCursor().getString("USUARIO"), valor1);

                //Añadimos la entrada al Tipo
                receipt.AddVendedores(ZVen);

                gds_EmpleadosTicket.GetCursor().moveToNext();
            }
        }
        gds_EmpleadosTicket.CloseDataConnection();
        gds_EmpleadosTicket.Destroy();

        //Recuperamos los impuestos
        gsGenericDataSource gds_ImpuestosTicket = new gsGenericDataSource(null);
        if (!cMain.TRAINING) {
            gds_ImpuestosTicket.setConnectionId("main");
        } else {
            gds_ImpuestosTicket.setConnectionId("training");
        }
        // Per tax code: the summed base, and quota plus surcharge as CUOTA; TOTAL adds both.
        gds_ImpuestosTicket.setQuery(
                "select " +
                        "IMPT.Impuesto \"IMPUESTO\", " +
                        "sum(IMPT.BaseCalculo) \"BASE\", " +
                        "sum(IMPT.ImporteCuota)+sum(IMPT.ImporteRecargo) \"CUOTA\", " +
                        "sum(IMPT.BaseCalculo)+sum(IMPT.ImporteCuota)+sum(IMPT.ImporteRecargo) \"TOTAL\" " +
                        "from " +
                        "td_ImpuestosTicket IMPT, td_CabecerasTicket CABT " +
                        "where " +
                        "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and " +
                        "FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' " +
                        "group by IMPT.Impuesto order by IMPT.Impuesto asc");
        gds_ImpuestosTicket.ActivateDataConnection(false);
        if (gds_ImpuestosTicket.GetCursor().getCount() > 0) {
            gds_ImpuestosTicket.GetCursor().moveToFirst();

            while (gds_ImpuestosTicket.GetCursor().getCursor().isAfterLast() == false) {
                //Obtenemos el impuesto
                gds_Impuestos.setQuery("SELECT * from tm_Impuestos where Codigo='" + sqlText(gds_ImpuestosTicket.GetCursor().getString("IMPUESTO")) + "'");
                gds_Impuestos.RefreshCursor();

                ZData.ZImpData ZImp = receipt.new ZImpData();
                if (gds_Impuestos.GetCursor().getCount() > 0) {
                    gds_Impuestos.GetCursor().moveToFirst();
                    // With the tax found, porcentaje is PorImpuesto formatted by
                    // cMain.percentFormat with "%" appended; otherwise it falls back to the tax
                    // code.
                    ZImp.porcentaje = cMain.percentFormat.format(gds_Impuestos.GetCursor().getFloat("PorImpuesto")) + "%";
                } else {
                    ZImp.porcentaje = gds_ImpuestosTicket.GetCursor().getString("IMPUESTO");
                }
                ZImp.base_imponible = gds_ImpuestosTicket.GetCursor().getFloat("BASE");
                ZImp.cuota_impuesto = gds_ImpuestosTicket.GetCursor().getFloat("CUOTA");
                // The name is empty when the tax code is not in tm_Impuestos.
                ZImp.nombre_impuesto = gds_Impuestos.GetCursor().getCount() > 0 ? gds_Impuestos.GetCursor().getString("Nombre") : "";

                //Añadimos la entrada al Tipo
                receipt.AddImps(ZImp);

                gds_ImpuestosTicket.GetCursor().moveToNext();
            }
        }
        gds_ImpuestosTicket.CloseDataConnection();
        gds_ImpuestosTicket.Destroy();

        //Recuperamos el Importe Total
        gsGenericDataSource gds_ImpuestosTicket1 = new gsGenericDataSource(null);
        if (!cMain.TRAINING) {
            gds_ImpuestosTicket1.setConnectionId("main");
        } else {
            gds_ImpuestosTicket1.setConnectionId("training");
        }
        // One row with the summed Importe of all tickets with Estado 'A' in the range, which is
        // added to total.
        gds_ImpuestosTicket1.setQuery(
                "select " +
                        "sum(Importe) \"TOTALIMPORTE\" " +
                        "from " +
                        "td_CabecerasTicket " +
                        "where " +
                        "Estado = 'A' and " +
                        "FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "'");
        gds_ImpuestosTicket1.ActivateDataConnection(false);
        if (gds_ImpuestosTicket1.GetCursor().getCount() > 0) {
            gds_ImpuestosTicket1.GetCursor().moveToFirst();

            while (gds_ImpuestosTicket1.GetCursor().getCursor().isAfterLast() == false) {
                receipt.total = receipt.total + gds_ImpuestosTicket1.GetCursor().getFloat("TOTALIMPORTE");

                gds_ImpuestosTicket1.GetCursor().moveToNext();
            }
        }
        gds_ImpuestosTicket1.CloseDataConnection();
        gds_ImpuestosTicket1.Destroy();

        //Recuperamos horas
        if (Print_Tramos) {
            receipt.imprimir_tramos = "Yes";
            // Always 24 sections, for hours 0 to 23, each built by its own query in
            // GenerateTramData, including hours with no sales.
            for (int i = 0; i < 24; i++) {
                ZData.ZTramData ZTram = GenerateTramData(i, receipt, valor1);

                //Añadimos la entrada al Tipo
                receipt.AddTramos(ZTram);
            }
        } else {
            receipt.imprimir_tramos = "No";
        }

        //Recuperamos tickets descartados
        receipt.imprimir_ticketsdescartados = "Yes";

        // Discarded tickets are always listed, whatever was chosen in the dialog.
        gsGenericDataSource gds_TicketsDescartados = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario) {
            gds_TicketsDescartados.setConnectionId("main");
        } else {
            gds_TicketsDescartados.setConnectionId("training");
        }
        // Tickets with Estado 'D' in the range and a non-null UsuarioCobro, newest first.
        gds_TicketsDescartados.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' and UsuarioCobro is not null order by FechaCobro desc");
        gds_TicketsDescartados.ActivateDataConnection(false);
        if (gds_TicketsDescartados.GetCursor().getCount() > 0) {
            gds_TicketsDescartados.GetCursor().moveToFirst();
            while (gds_TicketsDescartados.GetCursor().getCursor().isAfterLast() == false) {
                //Obtenemos el usuario
                gds_Usuarios.setQuery("SELECT * from ts_Usuarios where Codigo='" + sqlText(gds_TicketsDescartados.GetCursor().getString("UsuarioCobro")) + "'");
                gds_Usuarios.RefreshCursor();

                ZData.ZTicketDescartadoData ZEnt = receipt.new ZTicketDescartadoData();
                if (gds_Usuarios.GetCursor().getCount() > 0) {
                    gds_Usuarios.GetCursor().moveToFirst();
                    ZEnt.usuario = gds_Usuarios.GetCursor().getString("Nombre");
                } else {
                    ZEnt.usuario = "";
                }

                ZEnt.caja = gds_TicketsDescartados.GetCursor().getString("Caja");
                // The ticket code is read as a float and formatted with cCore.dFormat; the date is
                // parsed from the stored text and reformatted, while fechafield keeps the raw
                // text.
                ZEnt.ticket = cCore.dFormat.format(gds_TicketsDescartados.GetCursor().getFloat("Codigo"));
                ZEnt.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(gds_TicketsDescartados.GetCursor().getString("FechaCobro")));
                ZEnt.fechafield = gds_TicketsDescartados.GetCursor().getString("FechaCobro");
                ZEnt.total = gds_TicketsDescartados.GetCursor().getFloat("Importe");

                receipt.AddTicketDescartado(ZEnt);

                gds_TicketsDescartados.GetCursor().moveToNext();
            }
        }
        gds_TicketsDescartados.CloseDataConnection();
        gds_TicketsDescartados.Destroy();

        //Recuperamos líneas descartadas
        receipt.imprimir_lineasdescartadas = "Yes";

        gsGenericDataSource gds_LineasDescartadas = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario) {
            gds_LineasDescartadas.setConnectionId("main");
        } else {
            gds_LineasDescartadas.setConnectionId("training");
        }
        // Lines with Estado 'D' are selected by FechaDescarte, not FechaCobro, and only from
        // tickets whose own Estado is not 'D', so lines of tickets already listed as discarded are
        // not listed again.
        gds_LineasDescartadas.setQuery("SELECT tLIN.* from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D'  and tLIN.FechaDescarte >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and tLIN.FechaDescarte <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' and tLIN.UsuarioDescarte is not null order by tLIN.FechaDescarte desc");
        gds_LineasDescartadas.ActivateDataConnection(false);
        if (gds_LineasDescartadas.GetCursor().getCount() > 0) {
            gds_LineasDescartadas.GetCursor().moveToFirst();
            while (gds_LineasDescartadas.GetCursor().getCursor().isAfterLast() == false) {

                //Obtenemos el usuario
                gds_Usuarios.setQuery("SELECT * from ts_Usuarios where Codigo='" + sqlText(gds_LineasDescartadas.GetCursor().getString("UsuarioDescarte")) + "'");
                gds_Usuarios.RefreshCursor();

                ZData.ZLineaDescartadaData ZEnt = receipt.new ZLineaDescartadaData();
                if (gds_Usuarios.GetCursor().getCount() > 0) {
                    gds_Usuarios.GetCursor().moveToFirst();
                    ZEnt.usuario = gds_Usuarios.GetCursor().getString("Nombre");
                } else {
                    // Missing user or article names print as empty strings here, not as codes.
                    ZEnt.usuario = "";
                }

                ZEnt.caja = gds_LineasDescartadas.GetCursor().getString("CodigoCaja");
                ZEnt.ticket = cCore.dFormat.format(gds_LineasDescartadas.GetCursor().getFloat("CodigoTicket"));
                ZEnt.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(gds_LineasDescartadas.GetCursor().getString("FechaDescarte")));
                ZEnt.fechafield = gds_LineasDescartadas.GetCursor().getString("FechaDescarte");
                ZEnt.unidades = gds_LineasDescartadas.GetCursor().getFloat("Unidades");
                ZEnt.total = gds_LineasDescartadas.GetCursor().getFloat("ImporteTotal");

                //Obtenemos el nombre del articulo
                gds_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlText(gds_LineasDescartadas.GetCursor().getString("Articulo")) + "'");
                gds_Articulos.RefreshCursor();
                if (gds_Articulos.GetCursor().getCount() > 0) {
                    gds_Articulos.GetCursor().moveToFirst();
                    ZEnt.articulo = gds_Articulos.GetCursor().getString("Nombre");
                } else {
                    ZEnt.articulo = "";
                }

                receipt.AddLineaDescartada(ZEnt);

                gds_LineasDescartadas.GetCursor().moveToNext();
            }
        }
        gds_LineasDescartadas.CloseDataConnection();
        gds_LineasDescartadas.Destroy();

        //Añadimos los ingresos y pagos
        getIngresosPagos(receipt, valor1);

        // getIngresosPagos and getVales add the cash entries, payments and vouchers for the same
        // range.
        getVales(receipt, valor1);

        // The logo flags and printing need a configured printer; without one the queries above
        // still run, but nothing is printed.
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

            CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
            Engine.setDataToPrint(receipt);

            // Printed under the same "ES" and "PruebaReceipt" keys the template was loaded with,
            // and with no queue manager.
            Engine.Print(templateManager, "ES", PruebaReceipt, null);
        }

        if (DevicePRT != null) {
            DevicePRT.ClosePort();
            DevicePRT.DisposePort();
        }

        //Cerramos la empresa
        gds_Empresa.CloseDataConnection();
        // The lookup sources opened at the start are closed last, after printing.
        gds_Empresa.Destroy();

        //Cerramos impuestos
        gds_Impuestos.CloseDataConnection();
        gds_Impuestos.Destroy();

        //Cerramos articulos
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();

        //Cerramos las familias
        gds_Familias.CloseDataConnection();
        gds_Familias.Destroy();

        //Cerramos los usuarios
        gds_Usuarios.CloseDataConnection();
        gds_Usuarios.Destroy();

        //Cerramos las formas de pago
        gds_FormasDePago.CloseDataConnection();
        gds_FormasDePago.Destroy();
    }

    /**
     * Renders the Z report for valor1 into view items, without a printer. cZReport.GenerateZ
     * builds the data; the items go to callback on the main thread, or null on failure. Exceptions
     * from loading the template and assets are thrown to the caller before GenerateZ starts.
     */
    public static void PreviewZ(boolean Print_Articulos, boolean Print_Tramos, final pDateRange valor1, final PreviewCallback callback) throws Exception {

        // Text sizes for the view engine; GeneratePdfFile maps 15 to its 7-point font and any
        // other size to 5 points.
        final float SIZECOMPRESS = 11.0F;
        final float SIZENORMAL = 15.0F;

        final String PruebaReceipt = "PruebaReceipt";

        final TemplateManager templateManager = new TemplateManager();
        templateManager.PrintLanguage = cCore.LanguageIdPrinter;
        templateManager.sizeCompress = SIZECOMPRESS;
        templateManager.sizeNormal = SIZENORMAL;
        final gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
        if (DevicePRT == null) {
            templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        } else {
            templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
        }
        templateManager.DevicePRT = DevicePRT;

        // The template is loaded from the same printer- and region-dependent Z.xml as in PrintZ,
        // with that path passed a second time.
        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Z.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt, gsDevicePRT.constructPath(DevicePRT, "Z.xml", cTicket.getRegionPrefixForPrinting()));

        cZReport.GenerateZ(cZReport.ZKIND.ZNormal, Print_Articulos, Print_Tramos, valor1, 0.0, false, new cZReport.ZGeneratedCallback() {
            @Override
            public void onGenerated(ZData data) {
                try {
                //INITIALIZE RECEIPT
                ZData receipt = data;

                // Logos are never included in the preview or the PDF: each logo pair is set to
                // "No" and "Yes".
                receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                receipt.MUSTPRINTLOGOTIPOPIE = "No";
                receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";

                CustomViewEngine Engine = new CustomViewEngine();
                Engine.setDataToPrint(receipt);

                    final ArrayList<TemplateManager.TemplateCreatedItem> tCIL = Engine.Print(templateManager, "ES", PruebaReceipt);

                    // The result reaches the callback on the main thread: directly when already
                    // there, otherwise through a Handler post.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        //Función pura de devolución
                        if (callback != null)
                            callback.onFinish(tCIL);
                    } else {
                        // As in PrintZ, Looper.prepare is allowed to fail when this thread already
                        // has a looper.
                        try {
                            Looper.prepare();
                        } catch (Exception ee) {
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                //Función pura de devolución
                                if (callback != null)
                                    callback.onFinish(tCIL);
                            }
                        });
                    }

                } catch (Exception e) {
                    // Any failure after GenerateZ reports null through the same main-thread path,
                    // which doStuff treats as no output.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        //Función pura de devolución
                        if (callback != null)
                            callback.onFinish(null);
                    } else {
                        try {
                            Looper.prepare();
                        } catch (Exception ee) {
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                //Función pura de devolución
                                if (callback != null)
                                    callback.onFinish(null);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Synchronous form of PreviewZ: builds the ZData with the same SQL sections as PrintZ_legacy
     * and returns the rendered items directly, on the calling thread.
     */
    public static ArrayList<TemplateManager.TemplateCreatedItem> PreviewZ_legacy(boolean Print_Articulos, boolean Print_Tramos, final pDateRange valor1) throws Exception {

        final float SIZECOMPRESS = 11.0F;
        final float SIZENORMAL = 15.0F;

        gsGenericDataSource gds_;

        //Tenemos que cargarar el usuario
        gds_ = new gsGenericDataSource(null);
        gds_.setConnectionId("main");
        gds_.setQuery("SELECT * FROM ts_Usuarios order by Codigo");
        gds_.ActivateDataConnection(false);
        final gsGenericDataSource gds_Usuarios = gds_;

        //Tenemos que cargarar las familias
        gds_ = new gsGenericDataSource(null);
        gds_.setConnectionId("main");
        gds_.setQuery("SELECT * FROM tm_Familias order by Codigo");
        gds_.ActivateDataConnection(false);
        final gsGenericDataSource gds_Familias = gds_;

        //Tenemos que cargarar los articulos
        gds_ = new gsGenericDataSource(null);
        gds_.setConnectionId("main");
        gds_.setQuery("SELECT * FROM tm_Articulos order by Codigo");
        gds_.ActivateDataConnection(false);
        final gsGenericDataSource gds_Articulos = gds_;

        //Tenemos que cargarar los impuestos
        gds_ = new gsGenericDataSource(null);
        gds_.setConnectionId("main");
        gds_.setQuery("SELECT * FROM tm_Impuestos order by Codigo");
        gds_.ActivateDataConnection(false);
        final gsGenericDataSource gds_Impuestos = gds_;

        //Tenemos que cargarar los medios de pago
        gds_ = new gsGenericDataSource(null);
        gds_.setConnectionId("main");
        gds_.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
        gds_.ActivateDataConnection(false);
        final gsGenericDataSource gds_FormasDePago = gds_;

        //Tenemos que cargarar la empresa
        gds_ = new gsGenericDataSource(null);
        gds_.setConnectionId("main");
        gds_.setQuery("SELECT * from t0_Empresa");
        gds_.ActivateDataConnection(false);
        // The company source stays open until the end, since CurrentEmpresa is read from its
        // cursor.
        final gsGenericDataSource gds_Empresa = gds_;

        Cursor CurrentEmpresa = null;
        if (gds_.GetCursor().getCount() > 0) {
            gds_.GetCursor().moveToFirst();
            CurrentEmpresa = gds_.GetCursor().getCursor();
        }

        final String PruebaReceipt = "PruebaReceipt";

        String FormatoCabecera;

        final TemplateManager templateManager = new TemplateManager();
        templateManager.PrintLanguage = cCore.LanguageIdPrinter;
        templateManager.sizeCompress = SIZECOMPRESS;
        templateManager.sizeNormal = SIZENORMAL;
        final gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
        if (DevicePRT == null) {
            templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        } else {
            templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
        }
        templateManager.DevicePRT = DevicePRT;

        // LOAD TEMPLATE
        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Z.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt, gsDevicePRT.constructPath(DevicePRT, "Z.xml", cTicket.getRegionPrefixForPrinting()));

        //INITIALIZE RECEIPT
        ZData receipt = new ZData();
        receipt.BetType = "multiple";

        if (CurrentEmpresa != null) {
            if (!cTicket.getPRINTERINITIALIZED(DevicePRT)) {
                receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen")); //Logotipo
                receipt.cargar_logotipo = receipt.Logotipo != null ? "Yes" : "No";
            } else {
                receipt.Logotipo = null;
                receipt.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
            }

            if (DevicePRT != null && !DevicePRT.Get_Command_PrintLogotipo()) {
                receipt.Logotipo = null;
                receipt.cargar_logotipo = "No";
            }

            //Tenemos que parsear la cabecera libre en el caso de que la tengamos
            FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
            if (pBasics.isEquals(FormatoCabecera, "S")) {
                receipt.ISCABECERALIBRE = "Yes";
                receipt.ISNOTCABECERALIBRE = "No";
                ArrayList<String> CabLibre = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")));
                for (String sCAB : CabLibre) {
                    receipt.AddCabecera(sCAB);
                }
            } else {
                receipt.ISCABECERALIBRE = "No";
                receipt.ISNOTCABECERALIBRE = "Yes";
                receipt.NombreFiscal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal")); //Nombre Fiscal
                receipt.NombreEmpresa = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial")); //Nombre Comercial
                receipt.Direccion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion")); // Direccion 1
                receipt.Poblacion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion")); // Poblacion
                receipt.CPostal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal")); // CP
                receipt.Provincia = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia")); // Provincia
                receipt.Telefono = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono")); // Telefono
                receipt.Fax = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax")); // Fax
                receipt.NIF = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF")); // NIF
            }

            try {
                // Unlike PrintZ_legacy, Fecha here holds only the start of the range.
                receipt.Fecha = pBasics.getStringFromDate(valor1.FromDate); // Fecha
            } catch (Exception E) {
                receipt.Fecha = pBasics.getStringFromDate(new Date()); // Fecha
            }
        }

        String TIPS_ACTIVATED = gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED");
        if (pBasics.isEquals(TIPS_ACTIVATED, "S")) {
            receipt.ISTIPENABLED = "Yes";
        } else {
            receipt.ISTIPENABLED = "No";
        }

        // RECUPERAMOS LAS FORMAS DE PAGO
        gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource(null);

        if (!cMain.TRAINING) {
            gds_CobrosTicket.setConnectionId("main");
        } else {
            gds_CobrosTicket.setConnectionId("training");
        }

        //Ordenado :)
        gds_CobrosTicket.setQuery(
                "select " +
                        "COBT.MedioPago \"MEDIO\", " +
                        "sum(COBT.Importe) \"IMP\" " +
                        "from " +
                        "td_CobrosTicket COBT, td_CabecerasTicket CABT " +
                        "where " +
                        "CABT.Codigo = COBT.CodigoTicket and " +
                        "CABT.Caja = COBT.CodigoCaja and " +
                        "CABT.Estado = 'A' and " +
                        "(COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U') and " +
                        "FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' " +
                        "group by " +
                        "COBT.MedioPago " +
                        "order by " +
                        "COBT.MedioPago asc");
        gds_CobrosTicket.ActivateDataConnection(false);
        if (gds_CobrosTicket.GetCursor().getCount() > 0) {
            gds_CobrosTicket.GetCursor().moveToFirst();
            while (gds_CobrosTicket.GetCursor().getCursor().isAfterLast() == false) {
                //Obtenemos la forma de pago
                gds_FormasDePago.setQuery("SELECT * from tm_MediosPago where Codigo='" + sqlText(gds_CobrosTicket.GetCursor().getString("MEDIO")) + "'");
                gds_FormasDePago.RefreshCursor();
                if (!pBasics.isEquals(cTicket.getTipoMedio(gds_CobrosTicket.GetCursor().getString("MEDIO")), "P")) {
                    ZData.ZEntData ZEnt = receipt.new ZEntData();
                    if (gds_FormasDePago.GetCursor().getCount() > 0) {
                        gds_FormasDePago.GetCursor().moveToFirst();
                        ZEnt.medio_pago = gds_FormasDePago.GetCursor().getString("Nombre");
                    } else {
                        ZEnt.medio_pago = gds_CobrosTicket.GetCursor().getString("MEDIO");
                    }
                    ZEnt.importe = gds_CobrosTicket.GetCursor().getFloat("IMP");
                    ZEnt.unidades = (float) getUnidadesPorFormaDePago(gds_CobrosTicket.GetCursor().getString("MEDIO"), valor1, null);

                    //Añadimos la entrada al Tipo
                    receipt.AddMedios(ZEnt);
                }
                gds_CobrosTicket.GetCursor().moveToNext();
            }
        }
        gds_CobrosTicket.CloseDataConnection();
        gds_CobrosTicket.Destroy();

        // Here dec is computed after the payment section, which does no rounding; the article and
        // family sections below use it.
        double dec = cCore.pow(10.0, cCore.currencyDecimals);

        //Recuperamos artículos si procede
        if (Print_Articulos) {

            receipt.imprimir_lineas_articulos = "Yes";
            gsGenericDataSource gds_ArticulosTicket = new gsGenericDataSource(null);

            // RECUPERAMOS LOS ARTICULOS
            if (!cMain.TRAINING) {
                gds_ArticulosTicket.setConnectionId("main");
                gds_ArticulosTicket.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc");
                gds_ArticulosTicket.ActivateDataConnection(false);
                if (gds_ArticulosTicket.GetCursor().getCount() > 0) {
                    gds_ArticulosTicket.GetCursor().moveToFirst();

                    while (gds_ArticulosTicket.GetCursor().getCursor().isAfterLast() == false) {
                        //Obtenemos el nombre del articulo
                        gds_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlText(gds_ArticulosTicket.GetCursor().getString("ARTICULO")) + "'");
                        gds_Articulos.RefreshCursor();

                        ZData.ZArtData ZArt = receipt.new ZArtData();
                        if (gds_Articulos.GetCursor().getCount() > 0) {
                            gds_Articulos.GetCursor().moveToFirst();
                            ZArt.articulo = gds_Articulos.GetCursor().getString("Nombre");
                        } else {
                            ZArt.articulo = gds_ArticulosTicket.GetCursor().getString("ARTICULO");
                        }
                        ZArt.unidades = gds_ArticulosTicket.GetCursor().getFloat("UNI");
                        ZArt.importe = cCore.round(gds_ArticulosTicket.GetCursor().getFloat("IMP"), dec);

                        //Añadimos la entrada al Tipo
                        receipt.AddArticulos(ZArt);

                        gds_ArticulosTicket.GetCursor().moveToNext();
                    }
                }
            } else {
                gds_ArticulosTicket.setConnectionId("training");
                gds_ArticulosTicket.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' group by LINT.Articulo order by LINT.Articulo asc");
                gds_ArticulosTicket.ActivateDataConnection(false);
                if (gds_ArticulosTicket.GetCursor().getCount() > 0) {
                    gds_ArticulosTicket.GetCursor().moveToFirst();

                    while (gds_ArticulosTicket.GetCursor().getCursor().isAfterLast() == false) {
                        //Obtenemos el nombre del articulo
                        gds_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlText(gds_ArticulosTicket.GetCursor().getString("ARTICULO")) + "'");
                        gds_Articulos.RefreshCursor();

                        ZData.ZArtData ZArt = receipt.new ZArtData();
                        if (gds_Articulos.GetCursor().getCount() > 0) {
                            gds_Articulos.GetCursor().moveToFirst();
                            ZArt.articulo = gds_Articulos.GetCursor().getString("Nombre");
                        } else {
                            ZArt.articulo = gds_ArticulosTicket.GetCursor().getString("ARTICULO");
                        }
                        ZArt.unidades = gds_ArticulosTicket.GetCursor().getFloat("UNI");
                        ZArt.importe = cCore.round(gds_ArticulosTicket.GetCursor().getFloat("IMP"), dec);

                        //Añadimos la entrada al Tipo
                        receipt.AddArticulos(ZArt);

                        gds_ArticulosTicket.GetCursor().moveToNext();
                    }
                }
            }
            gds_ArticulosTicket.CloseDataConnection();
            gds_ArticulosTicket.Destroy();
        } else {
            receipt.imprimir_lineas_articulos = "No";
        }

        //Recuperamos las FAMILIAS
        receipt.total = 0f;
        gsGenericDataSource gds_FamiliasTicket = new gsGenericDataSource(null);

        if (!cMain.TRAINING) {
            gds_FamiliasTicket.setConnectionId("main");

            String QR = "";
            QR += "select FAM.Codigo \"FAMILIA\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" ";
            QR += "from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Familias FAM, tm_Articulos ART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and ";
            QR += "ART.Codigo = LINT.Articulo and FAM.Codigo = ART.Familia and ";
            QR += "CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' ";
            QR += "group by FAM.Codigo order by FAM.Codigo asc";

            gds_FamiliasTicket.setQuery(QR);
            gds_FamiliasTicket.ActivateDataConnection(false);
            if (gds_FamiliasTicket.GetCursor().getCount() > 0) {
                gds_FamiliasTicket.GetCursor().moveToFirst();

                while (gds_FamiliasTicket.GetCursor().getCursor().isAfterLast() == false) {
                    //Obtenemos el nombre de la familia
                    gds_Familias.setQuery("SELECT * from tm_Familias where Codigo='" + sqlText(gds_FamiliasTicket.GetCursor().getString("FAMILIA")) + "'");
                    gds_Familias.RefreshCursor();

                    ZData.ZFamData ZFam = receipt.new ZFamData();
                    if (gds_Familias.GetCursor().getCount() > 0) {
                        gds_Familias.GetCursor().moveToFirst();
                        ZFam.familia = gds_Familias.GetCursor().getString("Nombre");
                    } else {
                        ZFam.familia = gds_FamiliasTicket.GetCursor().getString("FAMILIA");
                    }
                    ZFam.unidades = gds_FamiliasTicket.GetCursor().getFloat("UNI");
                    ZFam.importe = cCore.round(gds_FamiliasTicket.GetCursor().getFloat("IMP"), dec);

                    //Añadimos la entrada al Tipo
                    receipt.AddFamilias(ZFam);

                    gds_FamiliasTicket.GetCursor().moveToNext();
                }
            }
        } else {
            gds_FamiliasTicket.setConnectionId("training");
            String QR = "";
            QR += "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" ";
            QR += "from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and ";
            QR += "CABT.Estado = 'A' and LINT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' ";
            QR += "group by LINT.Articulo order by LINT.Articulo asc";

            gds_FamiliasTicket.setQuery(QR);
            gds_FamiliasTicket.ActivateDataConnection(false);
            if (gds_FamiliasTicket.GetCursor().getCount() > 0) {
                gds_FamiliasTicket.GetCursor().moveToFirst();

                while (gds_FamiliasTicket.GetCursor().getCursor().isAfterLast() == false) {
                    //Obtenemos el nombre del articulo
                    gds_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlText(gds_FamiliasTicket.GetCursor().getString("ARTICULO")) + "'");
                    gds_Articulos.RefreshCursor();

                    if (gds_Articulos.GetCursor().getCount() > 0) {
                        gds_Articulos.GetCursor().moveToFirst();
                        gds_Familias.setQuery("SELECT * from tm_Familias where Codigo='" + sqlText(gds_Articulos.GetCursor().getString("Familia")) + "'");
                        gds_Familias.RefreshCursor();
                        if (gds_Familias.GetCursor().getCount() > 0) {
                            gds_Familias.GetCursor().moveToFirst();
                            //Si tenemos familia la metemos dentro del ticket
                            ZData.ZFamData ZFam = receipt.CreateFamilia(gds_Familias.GetCursor().getString("Codigo"));
                            ZFam.familia = gds_Familias.GetCursor().getString("Nombre");

                            ZFam.unidades = ZFam.unidades + gds_FamiliasTicket.GetCursor().getFloat("UNI");
                            ZFam.importe = cCore.round(ZFam.importe + gds_FamiliasTicket.GetCursor().getFloat("IMP"), dec);
                        }
                    }
                    gds_FamiliasTicket.GetCursor().moveToNext();
                }
            }
        }

        gds_FamiliasTicket.CloseDataConnection();
        gds_FamiliasTicket.Destroy();

        //Recuperamos los EMPLEADOS
        gsGenericDataSource gds_EmpleadosTicket = new gsGenericDataSource(null);
        if (!cMain.TRAINING) {
            gds_EmpleadosTicket.setConnectionId("main");
        } else {
            gds_EmpleadosTicket.setConnectionId("training");
        }
        String QR1 = "";
        QR1 += "select CABT.UsuarioCobro \"USUARIO\", sum(CABT.Importe) \"IMP\" from td_CabecerasTicket CABT where ";
        QR1 += "CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' ";
        QR1 += "group by CABT.UsuarioCobro order by CABT.UsuarioCobro asc";
        gds_EmpleadosTicket.setQuery(QR1);
        gds_EmpleadosTicket.ActivateDataConnection(false);
        gds_EmpleadosTicket.GetCursor().moveToFirst();
        if (gds_EmpleadosTicket.GetCursor().getCount() > 0) {
            gds_EmpleadosTicket.GetCursor().moveToFirst();

            while (gds_EmpleadosTicket.GetCursor().getCursor().isAfterLast() == false) {
                //Obtenemos el nombre del usuario
                gds_Usuarios.setQuery("SELECT * from ts_Usuarios where Codigo='" + sqlText(gds_EmpleadosTicket.GetCursor().getString("USUARIO")) + "'");
                gds_Usuarios.RefreshCursor();

                ZData.ZVenData ZVen = receipt.new ZVenData();
                if (gds_Usuarios.GetCursor().getCount() > 0) {
                    gds_Usuarios.GetCursor().moveToFirst();
                    ZVen.codigovendedor = gds_Usuarios.GetCursor().getString("Codigo");
                    ZVen.vendedor = gds_Usuarios.GetCursor().getString("Nombre");
                } else {
                    ZVen.codigovendedor = gds_EmpleadosTicket.GetCursor().getString("USUARIO");
                    ZVen.vendedor = gds_EmpleadosTicket.GetCursor().getString("USUARIO");
                }
                ZVen.importe = gds_EmpleadosTicket.GetCursor().getFloat("IMP");

                //Añadimos una info de usuario
                getInfoAdicionalUsuario(ZVen, gds_EmpleadosTicket.GetCursor().getString("USUARIO"), valor1);

                //Añadimos la entrada al Tipo
                receipt.AddVendedores(ZVen);

                gds_EmpleadosTicket.GetCursor().moveToNext();
            }
        }
        gds_EmpleadosTicket.CloseDataConnection();
        gds_EmpleadosTicket.Destroy();

        //Recuperamos los impuestos
        gsGenericDataSource gds_ImpuestosTicket = new gsGenericDataSource(null);
        if (!cMain.TRAINING) {
            gds_ImpuestosTicket.setConnectionId("main");
        } else {
            gds_ImpuestosTicket.setConnectionId("training");
        }
        gds_ImpuestosTicket.setQuery(
                "select " +
                        "IMPT.Impuesto \"IMPUESTO\", " +
                        "sum(IMPT.BaseCalculo) \"BASE\", " +
                        "sum(IMPT.ImporteCuota)+sum(IMPT.ImporteRecargo) \"CUOTA\", " +
                        "sum(IMPT.BaseCalculo)+sum(IMPT.ImporteCuota)+sum(IMPT.ImporteRecargo) \"TOTAL\" " +
                        "from " +
                        "td_ImpuestosTicket IMPT, td_CabecerasTicket CABT " +
                        "where " +
                        "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja and CABT.Estado = 'A' and " +
                        "FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' " +
                        "group by IMPT.Impuesto order by IMPT.Impuesto asc");
        gds_ImpuestosTicket.ActivateDataConnection(false);
        if (gds_ImpuestosTicket.GetCursor().getCount() > 0) {
            gds_ImpuestosTicket.GetCursor().moveToFirst();

            while (gds_ImpuestosTicket.GetCursor().getCursor().isAfterLast() == false) {
                //Obtenemos el impuesto
                gds_Impuestos.setQuery("SELECT * from tm_Impuestos where Codigo='" + sqlText(gds_ImpuestosTicket.GetCursor().getString("IMPUESTO")) + "'");
                gds_Impuestos.RefreshCursor();

                ZData.ZImpData ZImp = receipt.new ZImpData();
                if (gds_Impuestos.GetCursor().getCount() > 0) {
                    gds_Impuestos.GetCursor().moveToFirst();
                    ZImp.porcentaje = cMain.percentFormat.format(gds_Impuestos.GetCursor().getFloat("PorImpuesto")) + "%";
                } else {
                    ZImp.porcentaje = gds_ImpuestosTicket.GetCursor().getString("IMPUESTO");
                }
                ZImp.base_imponible = gds_ImpuestosTicket.GetCursor().getFloat("BASE");
                ZImp.cuota_impuesto = gds_ImpuestosTicket.GetCursor().getFloat("CUOTA");
                ZImp.nombre_impuesto = gds_Impuestos.GetCursor().getCount() > 0 ? gds_Impuestos.GetCursor().getString("Nombre") : "";

                //Añadimos la entrada al Tipo
                receipt.AddImps(ZImp);

                gds_ImpuestosTicket.GetCursor().moveToNext();
            }
        }
        gds_ImpuestosTicket.CloseDataConnection();
        gds_ImpuestosTicket.Destroy();

        //Recuperamos el Importe Total
        gsGenericDataSource gds_ImpuestosTicket1 = new gsGenericDataSource(null);
        if (!cMain.TRAINING) {
            gds_ImpuestosTicket1.setConnectionId("main");
        } else {
            gds_ImpuestosTicket1.setConnectionId("training");
        }
        gds_ImpuestosTicket1.setQuery(
                "select " +
                        "sum(Importe) \"TOTALIMPORTE\" " +
                        "from " +
                        "td_CabecerasTicket " +
                        "where " +
                        "Estado = 'A' and " +
                        "FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "'");
        gds_ImpuestosTicket1.ActivateDataConnection(false);
        if (gds_ImpuestosTicket1.GetCursor().getCount() > 0) {
            gds_ImpuestosTicket1.GetCursor().moveToFirst();

            while (gds_ImpuestosTicket1.GetCursor().getCursor().isAfterLast() == false) {
                receipt.total = receipt.total + gds_ImpuestosTicket1.GetCursor().getFloat("TOTALIMPORTE");

                gds_ImpuestosTicket1.GetCursor().moveToNext();
            }
        }
        gds_ImpuestosTicket1.CloseDataConnection();
        gds_ImpuestosTicket1.Destroy();

        //Recuperamos horas
        if (Print_Tramos) {
            receipt.imprimir_tramos = "Yes";
            for (int i = 0; i < 24; i++) {
                ZData.ZTramData ZTram = GenerateTramData(i, receipt, valor1);

                //Añadimos la entrada al Tipo
                receipt.AddTramos(ZTram);
            }
        } else {
            receipt.imprimir_tramos = "No";
        }

        //Recuperamos tickets descartados
        receipt.imprimir_ticketsdescartados = "Yes";

        gsGenericDataSource gds_TicketsDescartados = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario) {
            gds_TicketsDescartados.setConnectionId("main");
        } else {
            gds_TicketsDescartados.setConnectionId("training");
        }
        gds_TicketsDescartados.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' and UsuarioCobro is not null order by FechaCobro desc");
        gds_TicketsDescartados.ActivateDataConnection(false);
        if (gds_TicketsDescartados.GetCursor().getCount() > 0) {
            gds_TicketsDescartados.GetCursor().moveToFirst();
            while (gds_TicketsDescartados.GetCursor().getCursor().isAfterLast() == false) {
                //Obtenemos el usuario
                gds_Usuarios.setQuery("SELECT * from ts_Usuarios where Codigo='" + sqlText(gds_TicketsDescartados.GetCursor().getString("UsuarioCobro")) + "'");
                gds_Usuarios.RefreshCursor();

                ZData.ZTicketDescartadoData ZEnt = receipt.new ZTicketDescartadoData();
                if (gds_Usuarios.GetCursor().getCount() > 0) {
                    gds_Usuarios.GetCursor().moveToFirst();
                    ZEnt.usuario = gds_Usuarios.GetCursor().getString("Nombre");
                } else {
                    ZEnt.usuario = "";
                }

                ZEnt.caja = gds_TicketsDescartados.GetCursor().getString("Caja");
                ZEnt.ticket = cCore.dFormat.format(gds_TicketsDescartados.GetCursor().getFloat("Codigo"));
                ZEnt.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(gds_TicketsDescartados.GetCursor().getString("FechaCobro")));
                ZEnt.fechafield = gds_TicketsDescartados.GetCursor().getString("FechaCobro");
                ZEnt.total = gds_TicketsDescartados.GetCursor().getFloat("Importe");

                receipt.AddTicketDescartado(ZEnt);

                gds_TicketsDescartados.GetCursor().moveToNext();
            }
        }
        gds_TicketsDescartados.CloseDataConnection();
        gds_TicketsDescartados.Destroy();

        //Recuperamos líneas descartadas
        receipt.imprimir_lineasdescartadas = "Yes";

        gsGenericDataSource gds_LineasDescartadas = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario) {
            gds_LineasDescartadas.setConnectionId("main");
        } else {
            gds_LineasDescartadas.setConnectionId("training");
        }
        gds_LineasDescartadas.setQuery("SELECT tLIN.* from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D'  and tLIN.FechaDescarte >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and tLIN.FechaDescarte <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' and tLIN.UsuarioDescarte is not null order by tLIN.FechaDescarte desc");
        gds_LineasDescartadas.ActivateDataConnection(false);
        if (gds_LineasDescartadas.GetCursor().getCount() > 0) {
            gds_LineasDescartadas.GetCursor().moveToFirst();
            while (gds_LineasDescartadas.GetCursor().getCursor().isAfterLast() == false) {

                //Obtenemos el usuario
                gds_Usuarios.setQuery("SELECT * from ts_Usuarios where Codigo='" + sqlText(gds_LineasDescartadas.GetCursor().getString("UsuarioDescarte")) + "'");
                gds_Usuarios.RefreshCursor();

                ZData.ZLineaDescartadaData ZEnt = receipt.new ZLineaDescartadaData();
                if (gds_Usuarios.GetCursor().getCount() > 0) {
                    gds_Usuarios.GetCursor().moveToFirst();
                    ZEnt.usuario = gds_Usuarios.GetCursor().getString("Nombre");
                } else {
                    ZEnt.usuario = "";
                }

                ZEnt.caja = gds_LineasDescartadas.GetCursor().getString("CodigoCaja");
                ZEnt.ticket = cCore.dFormat.format(gds_LineasDescartadas.GetCursor().getFloat("CodigoTicket"));
                ZEnt.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(gds_LineasDescartadas.GetCursor().getString("FechaDescarte")));
                ZEnt.fechafield = gds_LineasDescartadas.GetCursor().getString("FechaDescarte");
                ZEnt.unidades = gds_LineasDescartadas.GetCursor().getFloat("Unidades");
                ZEnt.total = gds_LineasDescartadas.GetCursor().getFloat("ImporteTotal");

                //Obtenemos el nombre del articulo
                gds_Articulos.setQuery("SELECT * from tm_Articulos where Codigo='" + sqlText(gds_LineasDescartadas.GetCursor().getString("Articulo")) + "'");
                gds_Articulos.RefreshCursor();
                if (gds_Articulos.GetCursor().getCount() > 0) {
                    gds_Articulos.GetCursor().moveToFirst();
                    ZEnt.articulo = gds_Articulos.GetCursor().getString("Nombre");
                } else {
                    ZEnt.articulo = "";
                }

                receipt.AddLineaDescartada(ZEnt);

                gds_LineasDescartadas.GetCursor().moveToNext();
            }
        }
        gds_LineasDescartadas.CloseDataConnection();
        gds_LineasDescartadas.Destroy();

        //Añadimos los ingresos y pagos
        getIngresosPagos(receipt, valor1);

        getVales(receipt, valor1);

        // Logos are switched off for the view output, as in PreviewZ.
        receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
        receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
        receipt.MUSTPRINTLOGOTIPOPIE = "No";
        receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";

        CustomViewEngine Engine = new CustomViewEngine();
        Engine.setDataToPrint(receipt);

        // The items are rendered before the lookup sources are closed, and returned after.
        final ArrayList<TemplateManager.TemplateCreatedItem> tCIL = Engine.Print(templateManager, "ES", PruebaReceipt);

        //Cerramos la empresa
        gds_Empresa.CloseDataConnection();
        gds_Empresa.Destroy();

        //Cerramos impuestos
        gds_Impuestos.CloseDataConnection();
        gds_Impuestos.Destroy();

        //Cerramos articulos
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();

        //Cerramos las familias
        gds_Familias.CloseDataConnection();
        gds_Familias.Destroy();

        //Cerramos los usuarios
        gds_Usuarios.CloseDataConnection();
        gds_Usuarios.Destroy();

        //Cerramos las formas de pago
        gds_FormasDePago.CloseDataConnection();
        gds_FormasDePago.Destroy();

        return tCIL;
    }

    /**
     * Builds one hourly section: the ticket count and summed Importe of tickets with Estado 'A' in
     * the range whose FechaCobro text holds this hour in characters 9 and 10.
     */
    private static ZData.ZTramData GenerateTramData(int hour, ZData receipt, pDateRange valor1) {

        gsGenericDataSource gds_Ticket;

        //Recuperamos los tickets de la hora
        gds_Ticket = new gsGenericDataSource(null);
        if (!cMain.TRAINING) {
            gds_Ticket.setConnectionId("main");
        } else {
            gds_Ticket.setConnectionId("training");
        }
        // SQL substr is 1-based, so substr(FechaCobro,9,2) takes characters 9 and 10, which are
        // compared with the hour as formatted by cMain.hourFormat; a ticket matches only if its
        // stored text has the hour in that position.
        gds_Ticket.setQuery("select count(*) \"UNIDADES\", sum (Importe) \"TOTAL\" from td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' and substr(FechaCobro,9,2) = '" + cMain.hourFormat.format(hour) + "'");
        gds_Ticket.ActivateDataConnection(false);

        ZData.ZTramData ZTram = receipt.new ZTramData();
        // The label spans the whole hour; with a two-digit hour format, hour 7 gives 07:00:00 -
        // 07:59:59.
        ZTram.tramo = cMain.hourFormat.format(hour) + ":00:00 - " + cMain.hourFormat.format(hour) + ":59:59";
        if (gds_Ticket.GetCursor().getCount() > 0) {
            gds_Ticket.GetCursor().moveToFirst();
            // sum() is NULL when no ticket falls in the hour, so the amount becomes 0; count(*)
            // gives 0 in that case.
            if (!gds_Ticket.GetCursor().isNull("TOTAL")) {
                ZTram.importe = gds_Ticket.GetCursor().getFloat("TOTAL");
            } else {
                ZTram.importe = 0f;
            }
            if (!gds_Ticket.GetCursor().isNull("UNIDADES")) {
                ZTram.unidades = (float) gds_Ticket.GetCursor().getInt("UNIDADES");
            } else {
                ZTram.unidades = 0f;
            }
        } else {
            ZTram.unidades = 0f;
            ZTram.importe = 0f;
        }

        gds_Ticket.CloseDataConnection();
        gds_Ticket.Destroy();

        return ZTram;
    }

    /**
     * Counts payment rows for one medium in the range, with the same ticket and payment Estado
     * filters as the per-medium totals. A null or empty EMPLEADO counts for all users; otherwise
     * only rows with that UsuarioCreacion count. Each payment row counts once, so a ticket paid in
     * two rows of the same medium adds 2.
     */
    private static int getUnidadesPorFormaDePago(String MEDIOPAGO, pDateRange RANGOFECHAS, String EMPLEADO) {

        int UNIDADES = 0;
        gsGenericDataSource gds_CobrosTicket1 = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario) {
            gds_CobrosTicket1.setConnectionId("main");
        } else {
            gds_CobrosTicket1.setConnectionId("training");
        }
        if (!pBasics.isNotNullAndEmpty(EMPLEADO)) {
            // Grouping by MedioPago while filtering on one medium gives at most one row; with no
            // row the result stays 0.
            gds_CobrosTicket1.setQuery("select count (CABT.Codigo) \"NUMERO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and (COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U') and FechaCobro >= '" + pBasics.getFieldFromDate(RANGOFECHAS.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(RANGOFECHAS.ToDate) + "' and COBT.MedioPago = '" + sqlText(MEDIOPAGO) + "' group by COBT.MedioPago");
        } else {
            gds_CobrosTicket1.setQuery("select count (CABT.Codigo) \"NUMERO\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and (COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U') and FechaCobro >= '" + pBasics.getFieldFromDate(RANGOFECHAS.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(RANGOFECHAS.ToDate) + "' and COBT.MedioPago = '" + sqlText(MEDIOPAGO) + "' and COBT.UsuarioCreacion = '" + sqlText(EMPLEADO) + "' group by COBT.MedioPago");
        }
        gds_CobrosTicket1.ActivateDataConnection(false);

        if (gds_CobrosTicket1.GetCursor().getCount() > 0) {
            gds_CobrosTicket1.GetCursor().moveToFirst();
            // The count is read by position, column 0, rather than through its alias.
            if (!gds_CobrosTicket1.GetCursor().isNull(0)) {
                UNIDADES = gds_CobrosTicket1.GetCursor().getInt(0);
            }
        }
        gds_CobrosTicket1.CloseDataConnection();
        gds_CobrosTicket1.Destroy();

        return UNIDADES;
    }

    /**
     * Adds each td_LineasParte row with Estado 'A' created in the range to the receipt: Tipo "I"
     * becomes an income entry added to totalingresos, and any other Tipo, including null, a
     * payment entry added to totalpagos. The totals are added to, not reset, so they start from
     * whatever the receipt already holds.
     */
    private static void getIngresosPagos(ZData receipt, pDateRange RANGOFECHAS) {

        gsGenericDataSource gds_CobrosTicket1 = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario) {
            gds_CobrosTicket1.setConnectionId("main");
        } else {
            gds_CobrosTicket1.setConnectionId("training");
        }
        gds_CobrosTicket1.setQuery("select * from td_LineasParte where Estado = 'A' and FechaCreacion >= '" + pBasics.getFieldFromDate(RANGOFECHAS.FromDate) + "' and FechaCreacion <= '" + pBasics.getFieldFromDate(RANGOFECHAS.ToDate) + "' order by FechaCreacion");

        gds_CobrosTicket1.ActivateDataConnection(false);
        // There is no count check here; the loop ends on isAfterLast, which an empty Android
        // cursor reports as true, so no row is read.
        gds_CobrosTicket1.GetCursor().moveToFirst();
        while (gds_CobrosTicket1.GetCursor().getCursor().isAfterLast() == false) {
            // isEquals is called with the literal first; a row whose Tipo is null goes to the
            // payment branch.
            if (pBasics.isEquals("I", gds_CobrosTicket1.GetCursor().getString("Tipo"))) {
                ZData.ZIngresosData ZID = receipt.new ZIngresosData();
                ZID.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(gds_CobrosTicket1.GetCursor().getString("FechaCreacion")));
                ZID.concepto = gds_CobrosTicket1.GetCursor().getString("Nombre");
                ZID.total = gds_CobrosTicket1.GetCursor().getFloat("ImporteTotal");

                //Añadimos la entrada al Tipo
                receipt.AddIngreso(ZID);

                receipt.totalingresos = receipt.totalingresos + gds_CobrosTicket1.GetCursor().getFloat("ImporteTotal");
            } else {
                ZData.ZPagosData ZPD = receipt.new ZPagosData();
                ZPD.fecha = pBasics.getStringFromDate(pBasics.getDateFromField(gds_CobrosTicket1.GetCursor().getString("FechaCreacion")));
                ZPD.concepto = gds_CobrosTicket1.GetCursor().getString("Nombre");

                ZPD.total = gds_CobrosTicket1.GetCursor().getFloat("ImporteTotal");

                //Añadimos la entrada al Tipo
                receipt.AddPago(ZPD);

                receipt.totalpagos = receipt.totalpagos + gds_CobrosTicket1.GetCursor().getFloat("ImporteTotal");
            }

            gds_CobrosTicket1.GetCursor().moveToNext();
        }

        gds_CobrosTicket1.CloseDataConnection();
        gds_CobrosTicket1.Destroy();
    }

    /**
     * Fills the per-user details of one ZVenData: ticket count, per-medium payment totals and
     * counts, tip amount and units, and the counts and sums of discarded lines and discarded
     * tickets, all for the same range.
     */
    private static void getInfoAdicionalUsuario(ZData.ZVenData USUARIO, String CODUSUARIO, pDateRange RANGOFECHAS) {

        //Tenemos que cargarar las formas de pago
        gsGenericDataSource gds_FormasDePago = new gsGenericDataSource(null);
        gds_FormasDePago.setConnectionId("main");
        gds_FormasDePago.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
        gds_FormasDePago.ActivateDataConnection(false);

        //Recuperamos los TICKETS POR EMPLEADO
        gsGenericDataSource gds_EmpleadosTicket = new gsGenericDataSource(null);
        if (!cCore._TrainingUsuario) {
            gds_EmpleadosTicket.setConnectionId("main");
        } else {
            gds_EmpleadosTicket.setConnectionId("training");
        }
        String QR1 = "";
        // count(CABT.Importe) counts this user's tickets with a non-null Importe; a user with none
        // gives no row, and tickets becomes 0.
        QR1 += "select CABT.UsuarioCobro \"USUARIO\", count(CABT.Importe) \"TICKETS\" from td_CabecerasTicket CABT where ";
        QR1 += "CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(RANGOFECHAS.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(RANGOFECHAS.ToDate) + "' and CABT.UsuarioCobro = '" + sqlText(CODUSUARIO) + "' ";
        QR1 += "group by CABT.UsuarioCobro order by CABT.UsuarioCobro asc";
        gds_EmpleadosTicket.setQuery(QR1);
        gds_EmpleadosTicket.ActivateDataConnection(false);
        if (gds_EmpleadosTicket.GetCursor().getCount() > 0) {
            gds_EmpleadosTicket.GetCursor().moveToFirst();

            if (!gds_EmpleadosTicket.GetCursor().isNull("TICKETS")) {
                USUARIO.tickets = (float) gds_EmpleadosTicket.GetCursor().getInt("TICKETS");
            } else {
                USUARIO.tickets = 0f;
            }
        } else {
            USUARIO.tickets = 0f;
        }
        gds_EmpleadosTicket.CloseDataConnection();
        gds_EmpleadosTicket.Destroy();

        //Segmentamos en forma de pago
        gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario) {
            gds_CobrosTicket.setConnectionId("main");
        } else {
            gds_CobrosTicket.setConnectionId("training");
        }

        // The same per-medium totals as the report, limited to payments created by this user
        // (UsuarioCreacion), while the ticket count above filters on UsuarioCobro.
        gds_CobrosTicket.setQuery(
                "select " +
                        "COBT.MedioPago \"MEDIO\", " +
                        "sum(COBT.Importe) \"IMP\" " +
                        "from " +
                        "td_CobrosTicket COBT, td_CabecerasTicket CABT " +
                        "where " +
                        "CABT.Codigo = COBT.CodigoTicket and " +
                        "CABT.Caja = COBT.CodigoCaja and " +
                        "CABT.Estado = 'A' and " +
                        "(COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U') and " +
                        "FechaCobro >= '" + pBasics.getFieldFromDate(RANGOFECHAS.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(RANGOFECHAS.ToDate) + "' and " +
                        "COBT.UsuarioCreacion = '" + sqlText(CODUSUARIO) + "' " +
                        "group by " +
                        "COBT.MedioPago " +
                        "order by " +
                        "COBT.MedioPago asc");
        gds_CobrosTicket.ActivateDataConnection(false);
        gds_CobrosTicket.GetCursor().moveToFirst();
        while (gds_CobrosTicket.GetCursor().getCursor().isAfterLast() == false) {
            //Obtenemos la forma de pago
            gds_FormasDePago.setQuery("SELECT * from tm_MediosPago where Codigo='" + sqlText(gds_CobrosTicket.GetCursor().getString("MEDIO")) + "'");
            gds_FormasDePago.RefreshCursor();
            if (!pBasics.isEquals(cTicket.getTipoMedio(gds_CobrosTicket.GetCursor().getString("MEDIO")), "P")) {
                // ZEntData is an inner class and needs an enclosing ZData; a fresh one is created
                // just for that, and the entry itself is stored in the user.
                ZData.ZEntData ZEnt = new ZData().new ZEntData();
                if (gds_FormasDePago.GetCursor().getCount() > 0) {
                    gds_FormasDePago.GetCursor().moveToFirst();
                    ZEnt.medio_pago = gds_FormasDePago.GetCursor().getString("Nombre");
                } else {
                    ZEnt.medio_pago = gds_CobrosTicket.GetCursor().getString("MEDIO");
                }
                ZEnt.importe = gds_CobrosTicket.GetCursor().getFloat("IMP");
                ZEnt.unidades = (float) getUnidadesPorFormaDePago(gds_CobrosTicket.GetCursor().getString("MEDIO"), RANGOFECHAS, CODUSUARIO);

                //Añadimos la entrada al Tipo
                USUARIO.AddMedios(ZEnt);
            } else {
                // A medium of type "P" is not listed; its amount and payment count become the
                // user's tip figures. With more than one such medium, each later row overwrites
                // these values.
                USUARIO.tipammount = gds_CobrosTicket.GetCursor().getFloat("IMP");
                USUARIO.tipunits = (float) getUnidadesPorFormaDePago(gds_CobrosTicket.GetCursor().getString("MEDIO"), RANGOFECHAS, CODUSUARIO);
            }
            gds_CobrosTicket.GetCursor().moveToNext();
        }
        gds_CobrosTicket.CloseDataConnection();
        gds_CobrosTicket.Destroy();

        //Recuperamos LINEAS DESCARTADAS DE USUARIO
        gsGenericDataSource gds_LineasDescartadas = new gsGenericDataSource(null);
        if (!cCore._TrainingUsuario) {
            gds_LineasDescartadas.setConnectionId("main");
        } else {
            gds_LineasDescartadas.setConnectionId("training");
        }
        // An aggregate without GROUP BY returns one row; the count is 0 and the sum is NULL when
        // nothing matches, which the isNull checks turn into 0.
        gds_LineasDescartadas.setQuery("SELECT count(*), sum(tLIN.ImporteTotal) from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D'  and tLIN.FechaDescarte >= '" + pBasics.getFieldFromDate(RANGOFECHAS.FromDate) + "' and tLIN.FechaDescarte <= '" + pBasics.getFieldFromDate(RANGOFECHAS.ToDate) + "' and tLIN.UsuarioDescarte = '" + sqlText(CODUSUARIO) + "'");
        gds_LineasDescartadas.ActivateDataConnection(false);
        if (gds_LineasDescartadas.GetCursor().getCount() > 0) {
            gds_LineasDescartadas.GetCursor().moveToFirst();

            if (!gds_LineasDescartadas.GetCursor().isNull(0)) {
                USUARIO.lineasdescartadas = (float) gds_LineasDescartadas.GetCursor().getInt(0);
            } else {
                USUARIO.lineasdescartadas = 0f;
            }

            if (!gds_LineasDescartadas.GetCursor().isNull(1)) {
                USUARIO.lineasdescartadasimporte = gds_LineasDescartadas.GetCursor().getFloat(1);
            } else {
                USUARIO.lineasdescartadasimporte = 0f;
            }

        } else {
            USUARIO.lineasdescartadas = 0f;
            USUARIO.lineasdescartadasimporte = 0f;
        }
        gds_LineasDescartadas.CloseDataConnection();
        gds_LineasDescartadas.Destroy();

        //Recuperamos TICKETS DESCARTADAS DE USUARIO
        gsGenericDataSource gds_TicketsDescartados = new gsGenericDataSource(null);
        if (!cCore._TrainingUsuario) {
            gds_TicketsDescartados.setConnectionId("main");
        } else {
            gds_TicketsDescartados.setConnectionId("training");
        }
        // Discarded tickets are matched on UsuarioCobro, while the discarded lines above are
        // matched on UsuarioDescarte.
        gds_TicketsDescartados.setQuery("SELECT count(*), sum(Importe)  FROM td_CabecerasTicket where Estado = 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(RANGOFECHAS.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(RANGOFECHAS.ToDate) + "' and UsuarioCobro = '" + sqlText(CODUSUARIO) + "'");
        gds_TicketsDescartados.ActivateDataConnection(false);
        if (gds_TicketsDescartados.GetCursor().getCount() > 0) {
            gds_TicketsDescartados.GetCursor().moveToFirst();

            if (!gds_TicketsDescartados.GetCursor().isNull(0)) {
                USUARIO.ticketsdescartados = (float) gds_TicketsDescartados.GetCursor().getInt(0);
            } else {
                USUARIO.ticketsdescartados = 0f;
            }

            if (!gds_TicketsDescartados.GetCursor().isNull(1)) {
                USUARIO.ticketsdescartadosimporte = gds_TicketsDescartados.GetCursor().getFloat(1);
            } else {
                USUARIO.ticketsdescartadosimporte = 0f;
            }
        } else {
            USUARIO.ticketsdescartados = 0f;
            USUARIO.ticketsdescartadosimporte = 0f;
        }
        gds_TicketsDescartados.CloseDataConnection();
        gds_TicketsDescartados.Destroy();

        // The medium lookup source is closed last, after every query that uses it.
        gds_FormasDePago.CloseDataConnection();
        gds_FormasDePago.Destroy();
    }

    /**
     * Sets two voucher totals for the range, both by the payment's FechaCreacion: valesemitidos
     * from payments with Estado 'G' or 'U', and valesrecibidos from payments not in Estado 'D'
     * that carry a non-empty Vale. Each total is reset to 0 first and sums TotalRecibido.
     */
    private static void getVales(ZData receipt, pDateRange RANGOFECHAS) {

        //VALES emitidos partes
        gsGenericDataSource gdts = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario) {
            gdts.setConnectionId("main");
        } else {
            gdts.setConnectionId("training");
        }
        // There is no condition on the ticket header's Estado here, unlike the sales sections.
        gdts.setQuery("SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and (COB.Estado = 'G' or COB.Estado = 'U') and COB.FechaCreacion >= '" + pBasics.getFieldFromDate(RANGOFECHAS.FromDate) + "' and COB.FechaCreacion <= '" + pBasics.getFieldFromDate(RANGOFECHAS.ToDate) + "' order by COB.FechaCreacion");
        gdts.ActivateDataConnection(false);

        receipt.valesemitidos = 0f;
        gdts.GetCursor().moveToFirst();
        while (gdts.GetCursor().getCursor().isAfterLast() == false) {
            if (!gdts.GetCursor().isNull("TotalRecibido")) {
                receipt.valesemitidos = receipt.valesemitidos + gdts.GetCursor().getFloat("TotalRecibido");
            }

            gdts.GetCursor().moveToNext();
        }
        gdts.CloseDataConnection();
        gdts.Destroy();

        //VALES recibidos partes
        gsGenericDataSource gdts1 = new gsGenericDataSource(null);

        if (!cCore._TrainingUsuario) {
            gdts1.setConnectionId("main");
        } else {
            gdts1.setConnectionId("training");
        }
        gdts1.setQuery("SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and COB.Estado <> 'D' and (COB.Vale is not null and COB.Vale <> '') and COB.FechaCreacion >= '" + pBasics.getFieldFromDate(RANGOFECHAS.FromDate) + "' and COB.FechaCreacion <= '" + pBasics.getFieldFromDate(RANGOFECHAS.ToDate) + "' order by COB.FechaCreacion");
        gdts1.ActivateDataConnection(false);

        receipt.valesrecibidos = 0f;
        gdts1.GetCursor().moveToFirst();
        while (gdts1.GetCursor().getCursor().isAfterLast() == false) {
            // A null TotalRecibido adds nothing to the total.
            if (!gdts1.GetCursor().isNull("TotalRecibido")) {
                receipt.valesrecibidos = receipt.valesrecibidos + gdts1.GetCursor().getFloat("TotalRecibido");
            }

            gdts1.GetCursor().moveToNext();
        }

        gdts1.CloseDataConnection();
        gdts1.Destroy();
    }

    /**
     * Shows the exception message in a dialog on the main thread, since it is called from
     * callbacks that may run on other threads. A null message shows as the text null.
     */
    private void showError(final Exception E) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), String.valueOf(E.getMessage()));
            }
        });
    }

    /**
     * Doubles each single quote so the value stays inside a SQL string literal: a'b becomes a''b.
     * A null value becomes the four letters null through String.valueOf.
     */
    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Receives the items rendered by PreviewZ, or null when rendering failed; PreviewZ calls it on
     * the main thread.
     */
    public interface PreviewCallback {
        void onFinish(ArrayList<TemplateManager.TemplateCreatedItem> AA);
    }

}
