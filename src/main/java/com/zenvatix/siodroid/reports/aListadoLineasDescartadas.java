/*
 * Shows a grid of discarded ticket lines, meaning lines in state 'D' that have a discarding user
 * and belong to tickets not themselves in state 'D'. CreateDataConnection registers the "main"
 * query for the current month. CreateFields binds grid columns to that query's fields and adds a
 * date range editor and a filter button. CreateActions registers the filter action, which
 * ODAEL_MODULE handles by rebuilding the SQL from the chosen range and refreshing the cursor.
 * Command_Generic passes the grid and the same range to aListadoFramework for printing.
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

public class aListadoLineasDescartadas extends gsGenericData {

    /**
     * Only a Custom action whose code is "Bt_ButtonTicketsFiltro" changes anything; every action,
     * handled or not, returns true.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {
                        pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // With AllDates set, the date bounds are left out of the WHERE clause
                        // entirely and FromDate/ToDate are ignored.
                        if (DR.AllDates) {
                            gsGenericDataSource tmp = GetDataSourceFindById("main");
                            // Joins each line to its header on box and ticket code, so lines whose
                            // header is itself discarded are left out; newest discards come first.
                            String SQL = "SELECT tLIN.* from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D' and tLIN.UsuarioDescarte is not null order by tLIN.FechaDescarte desc";

                            // The new SQL replaces the data source's query, and the grid's rows
                            // only change once RefreshCursor re-runs it.
                            tmp.setQuery(SQL);
                            tmp.RefreshCursor();
                        } else {
                            gsGenericDataSource tmp = GetDataSourceFindById("main");
                            // Both bounds are inclusive and are written as quoted text produced by
                            // pBasics.getFieldFromDate, so the range test depends on how that text
                            // format compares.
                            String SQL = "SELECT tLIN.* from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D'  and tLIN.FechaDescarte >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and tLIN.FechaDescarte <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and tLIN.UsuarioDescarte is not null order by tLIN.FechaDescarte desc";

                            tmp.setQuery(SQL);
                            tmp.RefreshCursor();
                        }
                    }
                    break;
            }
            return true;
        }
    };

    public aListadoLineasDescartadas(Object theParent, Context theContext, cSiodroidActivity form) {
        // Calls the base constructor with null; "Codigo" is added as this page's key field.
        super(null);
        context = theContext;
        Claves.add("Codigo");

        //Instantiate title Page
        InstantiatePage((LinearLayout) theParent, R.string.Lista_de_Lineas_Descartadas);
        // Sets the page to the grid kind before the help and menu wiring.
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //Set helpers
        form.setHelpCaption(R.string.Ayuda___Lista_de_Lineas_Descartadas);
        form.setHelpMessage(R.string.HELPLISTALINEASDESCARTADAS);
        // Besides the resource ids above, the help caption is also set by name, and the message
        // text comes from cHelpWrapper's section for this report.
        form.setSHelpCaption("Ayuda___Lista_de_Lineas_Descartadas");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportLineasDescartadas));

        pEnum.pageLayout layout = PageLayout;
        // Forces a single-page layout; the previous value kept in layout is not read again.
        PageLayout = pEnum.pageLayout.Single;

        //Set Activity Menu
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        //Set Actions
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Holds the view returned by the inflater so Close can empty it later.
     */
    private LinearLayout TMP;

    public void InstantiatePage(LinearLayout root, int idcaption) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because a non-null root is passed, inflate attaches the page to root and returns root
        // itself, so TMP is the parent layout and findViewById searches all of it.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The same localized caption is also given to the card, not only to the page header.
        this.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close() {
        // Lets the base class close first, then empties the container; the null check means a
        // second Close does nothing more here.
        super.Close();
        if (TMP != null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    @Override
    public void CreateFields() {
        // grupo de campos de tabla Tickets
        FieldAdd("main", "CodigoCaja", "DM_CODIGO_20", true, false, true);
        FieldAdd("main", "CodigoTicket", "DM_NUMERIC_0DEC", true, false, true);
        FieldAdd("main", "FechaDescarte", "DM_DATETIME", false, false);
        FieldAdd("main", "Unbound_NombreUsuario", "DM_NOMBREUSUARIOS", false, false, true, "UsuarioDescarte");
        FieldAdd("main", "Unbound_NombreArticulo", "DM_ARTICULOS", false, false, true, "Articulo");
        FieldAdd("main", "Unidades", "DM_NUMERIC_3DEC", false, false);
        FieldAdd("main", "ImporteTotal", "DM_MONEY", false, false);

        //Instantiate header date range selection
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
        // Looks the button up by the name given just above, so the name here must match that
        // EditorAdd.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

        //Instantiate Tickets Table and its fields
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Tickets Descartados"), GetDataSourceFindById("main"), true, "", 0);

        // Each column editor is parented to Gr_Documentos and bound to a field looked up by name
        // in the "main" data source, so each field name must match a FieldAdd above.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50, cCommon.getLanguageString("Caja"), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoCaja"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("CodigoTicket"), "DM_NUMERIC_0DEC", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("FechaDescarte"), "DM_DATETIME", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 145, cCommon.getLanguageString("Usuario"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreUsuario"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Articulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 145, cCommon.getLanguageString("Articulo"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreArticulo"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, cCommon.getLanguageString("Unidades"), GetDataSourceFindById("main").FieldCollectionFindByName("Unidades"), "DM_NUMERIC_3DEC", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("ImporteTotal"), "DM_MONEY", 0);

        //establecer operación de columna
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid: "));
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Links the button to the action that CreateActions registered under the same name; that
        // action must already exist when this line runs.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    /**
     * This page has no filter bar, toolbar or footer bar; the header editors replace the filter
     * bar.
     */
    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateDataConnection() {
        //Default date range: current month
        pDateRange DR = new pDateRange();
        Date Ahora = new Date();

        // Midnight on the first day of the current month; getYear and getMonth feed the same
        // deprecated constructor, so the year offset matches.
        DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), 1, 0, 0, 0);
        // The calendar is set to the first of the month so getActualMaximum returns that month's
        // length, e.g. 30 for a 30-day month, giving an end of day 30 at 23:59:59.
        Calendar C50 = Calendar.getInstance();
        C50.setTime(DR.FromDate);
        DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), C50.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

        String SQL = "SELECT tLIN.* from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D'  and tLIN.FechaDescarte >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and tLIN.FechaDescarte <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and tLIN.UsuarioDescarte is not null order by tLIN.FechaDescarte desc";
        // Training users read the "training" connection instead of "main" with the same SQL; the
        // filter button later replaces this query on the same data source.
        if (!cCore._TrainingUsuario)
            this.QueryAdd("main", SQL, "main");
        else
            this.QueryAdd("main", SQL, "training");
    }

    @Override
    public void CreateActions() {
        // Registers the Custom action whose code ODAEL_MODULE checks for.
        ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    public void Command_Generic(pEnum.PrintAction command) {
        // Goes from the grid editor to its component reference, then to the concrete gsEditGrid
        // that the print framework takes.
        gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
        gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
        pDateRange DR = (pDateRange) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        // When all dates are chosen the printed header gets null bounds; otherwise it gets the
        // editor's current range, which may differ from the rows shown if the filter was not
        // pressed after a change.
        if (DR.AllDates)
            aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) this.ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Lineas_Descartadas), aListadoFramework.getParsedDates(null, null));
        else
            aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) this.ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Lineas_Descartadas), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate));
    }

}
