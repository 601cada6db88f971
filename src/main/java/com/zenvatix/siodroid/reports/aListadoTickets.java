/*
 * Builds a grid report page that lists ticket headers from td_CabecerasTicket whose Estado is 'A',
 * newest FechaCobro first, with a date-range editor and a filter button above the grid.
 * CreateDataConnection registers the first query, limited to the current calendar month. Pressing
 * the button raises a Custom action that ODAEL_MODULE catches; it rewrites the "main" data source
 * query from the range editor's value and refreshes the cursor. Command_Generic passes the grid
 * and the selected range to aListadoFramework for print commands. Fields, editors and actions are
 * linked only by name strings, so a rename must be applied to every use.
 */
package com.zenvatix.siodroid.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.Calendar;
import java.util.Date;

public class aListadoTickets extends gsGenericData {

    /*
    * ODAEL_MODULE
    */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        // Runs for data actions routed here by setOnDataActionAlternative in the constructor, and
        // returns true for every action, handled or not.
        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            switch (action.getAction()) {
                case Custom:
                    // The code is the action name registered in CreateActions, so this string must
                    // stay identical there and in CreateFields.
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {
                        // The range editor's current value carries either AllDates or a FromDate
                        // and ToDate pair.
                        pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // With AllDates set, the date condition is dropped, but the Estado = 'A'
                        // condition and the descending order stay the same as in the bounded
                        // query.
                        if (DR.AllDates) {
                            gsGenericDataSource dataSource = GetDataSourceFindById("main");
                            dataSource.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' order by FechaCobro desc");
                            dataSource.RefreshCursor();
                        } else {
                            gsGenericDataSource dataSource = GetDataSourceFindById("main");
                            // Both bounds are inclusive and formatted by getFieldFromDate,
                            // matching the query built in CreateDataConnection.
                            dataSource.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc");
                            // setQuery only stores the new SQL; RefreshCursor reloads the rows so
                            // the grid shows the new range.
                            dataSource.RefreshCursor();
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    //Constructor.
    public aListadoTickets(Object theParent, Context theContext, cSiodroidActivity form) {
        // The parent is passed as null; the page's own layout is attached to theParent inside
        // InstantiatePage.
        super(null);

        // Must be set before InstantiatePage, which reads context to get the LayoutInflater.
        this.context = theContext;

        //Almacenamos las cadenas que forman las claves de la tabla
        Claves.add("Codigo");

        // Inflates the page into the caller's LinearLayout and sets the header caption.
        InstantiatePage((LinearLayout) theParent, R.string.Lista_de_Tickets);

        // Marks the page as a grid listing rather than a record editor.
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Help is set on the hosting activity twice, once by resource id and once by string name
        // and section text from cHelpWrapper.
        form.setHelpCaption(R.string.Ayuda___Lista_de_Tickets);
        form.setHelpMessage(R.string.HELPLISTATICKETS);


        form.setSHelpCaption("Ayuda___Lista_de_Tickets");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTickets));

        pEnum.pageLayout layout = PageLayout;
        // Forces a single-page layout for this report.
        PageLayout = pEnum.pageLayout.Single;

        // The activity's menu and form are kept so Command_Generic can cast ActivityForm back to
        // cSiodroidActivity.
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        // Without this registration, the filter button's Custom action never reaches ODAEL_MODULE.
        setOnDataActionAlternative(ODAEL_MODULE);
    }


    // Vista donde está implementada la página
    // -----------------------------------------------------------------------------
    private LinearLayout TMP;


    // InstantiatePage
    // -----------------------------------------------------------------------------
    public void InstantiatePage(LinearLayout root, int idcaption) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to root and returns root itself, so
        // TMP is the parent layout and the lookups below search inside it.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

        // Editors created in CreateFields are presumably placed inside this body view.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        // Asignamos el texto y la fuente al control del caption en el header
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The same localized caption is set on the header TextView and passed to setCardCaption.
        setCardCaption(cCommon.getLanguageString(idcaption));
    }


    // Close
    //-----------------------------------------------------------------------------
    @Override
    public void Close() {
        // The base class is closed first; only then are the views detached from TMP.
        super.Close();

        // The null check and the reset to null let Close run more than once without touching a
        // released layout.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }


    // *****************************************************************************
    // CREACION DE LA VISTA
    // *****************************************************************************

    // CreateFields
    //-----------------------------------------------------------------------------
    @Override
    public void CreateFields() {

        //Campos del origen de datos
        FieldAdd("main", "Caja", "DM_CODIGO_20", true, false, true);
        // Codigo is the key field named in Claves.
        FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
        FieldAdd("main", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false);
        FieldAdd("main", "FechaCobro", "DM_DATETIME", false, false);
        // Unbound_NombreAnalitica is named Unbound and takes an extra "Cliente" argument that the
        // other fields do not receive.
        FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES", false, false, true, "Cliente");
        FieldAdd("main", "BaseImponible", "DM_MONEY", false, false);
        FieldAdd("main", "Impuestos", "DM_MONEY", false, false);
        FieldAdd("main", "Importe", "DM_MONEY", false, false);
        FieldAdd("main", "Impresiones", "DM_NUMERIC_0DEC", false, false);
        FieldAdd("main", "Tipo", "DM_TIPO_TICKET", false, false);


        //--------------------------------
        //El Rango de las fechas
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
        //Botón de filtrado
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
        // setbW is applied only to the filter button.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
        //--------------------------------

        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Tickets"), GetDataSourceFindById("main"), true, "", 0);

        // Each Edit editor whose parent is Gr_Documentos becomes a grid column bound to the "main"
        // field of the same meaning.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50, cCommon.getLanguageString("Caja"), GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("C\u00f3digo"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Factura"), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 145, cCommon.getLanguageString("Cliente"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Base", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, cCommon.getLanguageString("Base Imp."), GetDataSourceFindById("main").FieldCollectionFindByName("BaseImponible"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impuestos", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, cCommon.getLanguageString("Impuestos"), GetDataSourceFindById("main").FieldCollectionFindByName("Impuestos"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70, cCommon.getLanguageString("Tipo"), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Impresiones", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 80, cCommon.getLanguageString("Impresiones"), GetDataSourceFindById("main").FieldCollectionFindByName("Impresiones"), "DM_NUMERIC_0DEC", 0);

        // Codigo's column footer counts rows, labelled "Líneas: ".
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("L\u00edneas: "));

        // Base, tax and total columns get summed footers, each with its own localized prefix.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));


        // Asigno a los botones las acciones correspondientes.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }


    // CreateDataConnection
    //-----------------------------------------------------------------------------
    @Override
    public void CreateDataConnection() {
        // Builds the default range: the first to the last day of the current month.
        pDateRange DR = new pDateRange();

        Date Ahora = new Date();
        // In a 30-day month FromDate becomes day 1 at 00:00:00; getYear and getMonth pass the same
        // year and month encoding back to the Date constructor.
        DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), 1, 0, 0, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DR.FromDate);
        // getActualMaximum on a calendar set to day 1 gives that month's length, for example 28 or
        // 29 for February and 31 for January, so ToDate becomes the last day at 23:59:59.
        DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), calendar.getActualMaximum(Calendar.DATE), 23, 59, 59);

        // The SQL is identical in both branches; only the last argument differs, "main" for a
        // normal user and "training" when cCore._TrainingUsuario is set.
        if (!cCore._TrainingUsuario) {
            QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc", "main");
        } else {
            QueryAdd("main", "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' order by FechaCobro desc", "training");
        }
    }


    // Command_Generic
    //-----------------------------------------------------------------------------
    public void Command_Generic(pEnum.PrintAction command) {

        // Printing reads the same range editor as the filter, so the printed header reflects the
        // editor's current range.
        pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        // The grid editor wraps a gsAbstractEditGrid, whose inner component is the gsEditGrid that
        // the print framework consumes.
        gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
        gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
        // For AllDates, null bounds are passed to getParsedDates; otherwise the editor's From and
        // To dates are passed.
        if (DR.AllDates)
            aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Tickets), aListadoFramework.getParsedDates(null, null));
        else
            aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Tickets), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate));

    }


    // CreateActions
    //-----------------------------------------------------------------------------
    @Override
    public void CreateActions() {
        // Registers the button's Custom action under the same name that ODAEL_MODULE compares
        // against and that CreateFields binds with setActionOnClick.
        ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }


    /**
     * Left empty, like the tool bar and footer bar overrides below, so the page builds no filter
     * bar.
     */
    @Override
    public void CreateFilterBar() {
        // NO SE USAN
    }

    /**
     * Left empty, so no tool bar is built for this page.
     */
    @Override
    public void CreateToolBar() {
        // NO SE USAN
    }

    /**
     * Left empty, so no footer bar is built; the grid's column footers hold the totals.
     */
    @Override
    public void CreateFooterBar() {
        // NO SE USAN
    }
}
