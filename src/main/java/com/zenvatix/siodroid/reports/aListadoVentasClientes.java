/*
 * Builds a per-client sales report. It sums the Importe of tickets with Estado 'A' in
 * td_CabecerasTicket per Cliente, copies those sums into the temporary table TMP_TCL1 with the
 * client's name from tm_Clientes, and shows them in a grid with a total footer.
 * CreateDataConnection sets up the sales query on "main" for the current month and points
 * "resultado" at TMP_TCL1, storing that source in TTable, which FillCustomTable needs.
 * FillCustomTable runs once the view is initialized and again each time the filter button re-runs
 * the sales query. Command_Generic hands the grid and the chosen date range to aListadoFramework
 * for printing.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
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

public class aListadoVentasClientes extends gsGenericData {

    /**
     * Layout inflated by InstantiatePage; kept so Close can empty it and drop the reference.
     */
    private LinearLayout TMP;
    /**
     * The "resultado" data source over TMP_TCL1, set in CreateCustomTable; FillCustomTable reads
     * and writes through it, so it must run after CreateCustomTable.
     */
    gsGenericDataSource TTable;

    /**
     * Handles the filter button: reloads the sales query for the selected date range and refills the result table.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCodigo(),"Bt_ButtonTicketsFiltro")) {
                        // The range editor's current value decides whether the date predicates are
                        // added to the query.
                        pDateRange DR = ((pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue());
                        // With AllDates set, every accepted ticket is summed regardless of
                        // FechaCobro.
                        if (DR.AllDates) {
                            gsGenericDataSource dataSource = GetDataSourceFindById("main");
                            // The connection is closed before the query is swapped and reopened
                            // with the new text on the following lines.
                            dataSource.CloseDataConnection();
                            dataSource.setQuery("select Cliente \"CLIENTE\", sum (Importe) \"IMPORTE\" from td_CabecerasTicket where Estado = 'A'" +
                                    "group by Cliente order by Cliente asc");
                            dataSource.ActivateDataConnection(false);
                        }
                        else {
                            gsGenericDataSource dataSource = GetDataSourceFindById("main");
                            dataSource.CloseDataConnection();
                            dataSource.setQuery("select Cliente \"CLIENTE\", sum (Importe) \"IMPORTE\" from td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'" +
                                    " group by Cliente order by Cliente asc");
                            dataSource.ActivateDataConnection(false);
                        }

                        // Rebuilds TMP_TCL1 from the freshly opened sales cursor so the grid
                        // reflects the new range.
                        FillCustomTable(null, null);
                    }


                    break;
            }


            // Returns true for every action, whether or not it was the filter button.
            return true;
        }
    };

    public aListadoVentasClientes(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);
        this.context = theContext;
        // Codigo is registered as the key, matching the Codigo column of TMP_TCL1.
        this.Claves.add("Codigo");
        this.InstantiatePage((LinearLayout) theParent, R.string.Ventas_por_Cliente);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___Ventas_por_Cliente);
        form.setHelpMessage(R.string.HELPVENTASPORCLIENTE);

        form.setSHelpCaption("Ayuda___Ventas_por_Cliente");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasClientes));

        pEnum.pageLayout layout = this.PageLayout;
        // Forces a single-page layout for this report.
        this.PageLayout = pEnum.pageLayout.Single;
        this.ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;
        // Routes data actions, including the filter button, to ODAEL_MODULE.
        this.setOnDataActionAlternative(ODAEL_MODULE);

    }

    public void InstantiatePage(LinearLayout root, int idcaption) {
        // Passing root as parent attaches the inflated assistpage layout to it directly.
        this.TMP = (LinearLayout) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
        // Editors are placed inside this body view, while the caption TextView gets the localized
        // title in bold.
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView)this.TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)this.TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        this.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close() {
        super.Close();

        // Guards against a second Close or a page that was never inflated.
        if (this.TMP!=null){
            this.TMP.removeAllViews();
            this.TMP.removeAllViewsInLayout();
            this.TMP= null;
        }
    }

    @Override
    public void CreateFields() {
        // These three fields mirror the columns created in TMP_TCL1: Codigo, Nombre and Importe.
        this.FieldAdd("resultado", "Codigo", "DM_CODIGO_50", true, false, true);
        this.FieldAdd("resultado", "Nombre", "DM_NOMBRE_60", true, false);
        this.FieldAdd("resultado", "Importe", "DM_MONEY", false, false);

        // Date-range editor read by the filter action and by Command_Generic.
        this.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null,"DM_NOMBRE_20",0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("resultado"), false,"",0);
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

        // Width and height of -1 let the grid fill the rest of the page below the filter row.
        this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Clientes"), GetDataSourceFindById("resultado"), true, "",0);

        // Grid columns are bound to the "resultado" fields by name, so renaming a TMP_TCL1 column
        // means changing both places.
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodFamilia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Cod. Cliente"), GetDataSourceFindById("resultado").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50",0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Nombre cliente"), GetDataSourceFindById("resultado").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",0);

        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), GetDataSourceFindById("resultado").FieldCollectionFindByName("Importe"), "DM_MONEY",0);
        // The Importe column shows a summed footer labelled with the localized "Total: ".
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Binds the button to the action declared in CreateActions under the same name, which
        // ODAEL_MODULE matches by code.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    @Override
    public void CreateDataConnection() {
        pDateRange DR = new pDateRange();
        Date Ahora = new Date();
        // First day of the current month at 00:00:00; Date years and months use the same base as
        // Ahora, so the month is unchanged.
        DR.FromDate = new Date(Ahora.getYear(),Ahora.getMonth(),1,0, 0, 0);
        Calendar c = Calendar.getInstance();
        c.setTime(DR.FromDate);
        // getActualMaximum gives the month's real length, e.g. 28 for February in a non-leap year,
        // so ToDate becomes the 28th at 23:59:59.
        DR.ToDate = new Date(Ahora.getYear(),Ahora.getMonth(),c.getActualMaximum(Calendar.DAY_OF_MONTH),23, 59, 59);

        // Both branches use the same query text; only the third argument differs, "training" when
        // cCore._TrainingUsuario is set.
        if (!cCore._TrainingUsuario) {
            QueryAdd("main", "select Cliente \"CLIENTE\", sum (Importe) \"IMPORTE\" from td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'" +
                    " group by Cliente order by Cliente asc", "main");
        }
        else {
            QueryAdd("main", "select Cliente \"CLIENTE\", sum (Importe) \"IMPORTE\" from td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'" +
                    " group by Cliente order by Cliente asc", "training");
        }

        // Starts empty; CreateCustomTable then sets its query to read TMP_TCL1.
        QueryAdd("resultado", "", "internal");

        // Must run before activation so TTable is assigned and the table exists when the source
        // opens.
        CreateCustomTable();

        GetDataSourceFindById("resultado").ActivateDataConnection(false);
    }

    public void Command_Generic(pEnum.PrintAction command)
    {
        // The underlying gsEditGrid is what the print framework receives.
        gsAbstractEditGrid eAbsGrid = ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference());
        gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();

        pDateRange DR = ((pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue());
        // AllDates passes null bounds, so the printout carries no date range.
        if (DR.AllDates) {
            aListadoFramework.doPrintCommand(command,eGrid,(cSiodroidActivity)ActivityForm,cCommon.getLanguageString(R.string.Ventas_por_Cliente),aListadoFramework.getParsedDates(null,null));
        }
        else {
            aListadoFramework.doPrintCommand(command,eGrid,(cSiodroidActivity)ActivityForm,cCommon.getLanguageString(R.string.Ventas_por_Cliente),aListadoFramework.getParsedDates(DR.FromDate,DR.ToDate));
        }
    }

    @Override
    public void CreateActions() {
        // Custom action whose code is what ODAEL_MODULE compares against.
        this.ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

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
    public void ViewInitialized () {
        // Fills TMP_TCL1 from the current-month query prepared in CreateDataConnection.
        FillCustomTable(null, null);
    }

    // Recreates the temporary result table TMP_TCL1
    protected void CreateCustomTable () {
        try {
            TTable = GetDataSourceFindById("resultado");
            // Dropping first gives an empty table with the current column layout each time the
            // data connection is built.
            String QUERY = "DROP TABLE [TMP_TCL1]";
            TTable.setQuery(QUERY);
            TTable.ExecuteSQL();
            QUERY = "CREATE TABLE [TMP_TCL1] (\n" +
                    "  [Codigo] nvarchar(50)\n" +
                    ", [Nombre] nvarchar(80)\n" +
                    ", [Importe] numeric (18,2)\n";
            QUERY = QUERY + ");";
            TTable.setQuery(QUERY);
            TTable.ExecuteSQL();
            // From here on, TTable reads the temporary table, and FillCustomTable later narrows or
            // reorders this query.
            TTable.setQuery("SELECT * FROM TMP_TCL1");
        }
        catch (Exception E){
            cCommon.ShowAbstractMessage(this.context,pEnum.MensajeKind.Error,E.getMessage(), E.getStackTrace());
        }
    }

    // Escapes single quotes for use inside a quoted SQL literal
    private static String sqlLiteral(String value) {
        // Doubling quotes keeps the value inside one literal, e.g. O'Brien becomes O''Brien; null
        // is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    // Accumulates the sales totals per client into TMP_TCL1; sales without a known client go under an empty code
    protected void FillCustomTable (String t1,String t2) {
        try {
            // Empties the table so the totals are not added onto a previous run's rows.
            TTable.ClearData("TMP_TCL1");

            gsGenericDataSource gds_Ventas = GetDataSourceFindById("main");
            // A separate source on the "main" connection, used only for client lookups and
            // re-queried once per sales row.
            gsGenericDataSource gds_Clientes = new gsGenericDataSource(null);

            gds_Clientes.setConnectionId("main");
            gds_Clientes.setQuery("select * from tm_Clientes");
            gds_Clientes.ActivateDataConnection(false);

            // The sales cursor is walked by hand from the first row until it passes the last.
            gds_Ventas.GetCursor().moveToFirst();

            while (!gds_Ventas.GetCursor().getCursor().isAfterLast()) {

                ContentValues RR = pBasics.getRecord(gds_Ventas.GetCursor().getCursor());

                // Looks the sale's CLIENTE code up in tm_Clientes; an unmatched code leaves the
                // cursor empty.
                gds_Clientes.setQuery("select * from tm_Clientes where Codigo = '" + sqlLiteral(RR.getAsString("CLIENTE")) + "'");
                gds_Clientes.RefreshCursor();
                gds_Clientes.GetCursor().moveToFirst();

                ContentValues CLIENTE = null;
                if (gds_Clientes.GetCursor().getCount() > 0) {
                    CLIENTE = pBasics.getRecord(gds_Clientes.GetCursor().getCursor());
                }
                // For a matched client, the TMP_TCL1 row is keyed by the client's Codigo.
                if (CLIENTE != null) {
                    TTable.setQuery("SELECT * FROM TMP_TCL1 where Codigo = '" + sqlLiteral(CLIENTE.getAsString("Codigo")) + "'");
                    TTable.RefreshCursor();
                    TTable.GetCursor().moveToFirst();
                    ContentValues VENTA = null;
                    // An existing row means this code was already accumulated in this run.
                    if (TTable.GetCursor().getCount() > 0) {
                        VENTA = pBasics.getRecord(TTable.GetCursor().getCursor());
                    }
                    // First occurrence: insert the code, name and amount. Because the source
                    // groups by Cliente, a matched code normally reaches this point once.
                    if (VENTA == null) {
                        ContentValues NEWR = new ContentValues();
                        NEWR.put("Codigo", CLIENTE.getAsString("Codigo"));
                        NEWR.put("Nombre", CLIENTE.getAsString("Nombre"));
                        NEWR.put("Importe", RR.getAsFloat("IMPORTE"));

                        TTable.Insert("TMP_TCL1", NEWR);

                    }
                    else {
                        // Only Importe is updated; the row's code and name stay as first inserted.
                        ContentValues NEWR = new ContentValues();
                        NEWR.put("Importe", VENTA.getAsFloat("Importe") + RR.getAsFloat("IMPORTE"));

                        TTable.Modify("TMP_TCL1", NEWR, "Codigo=?", new String[]{CLIENTE.getAsString("Codigo")});
                    }
                }
                //metodo pago contado
                else {
                    // Every unmatched sale shares one row with an empty code, e.g. two unknown
                    // clients with 5.00 and 3.00 end up as a single 8.00 row.
                    TTable.setQuery("SELECT * FROM TMP_TCL1 where Codigo = ''");
                    TTable.RefreshCursor();
                    TTable.GetCursor().moveToFirst();
                    ContentValues VENTA = null;
                    if (TTable.GetCursor().getCount() > 0) {
                        VENTA = pBasics.getRecord(TTable.GetCursor().getCursor());
                    }
                    if (VENTA == null) {
                        ContentValues NEWR = new ContentValues();
                        // The empty code is both the insert key here and the selection argument of
                        // the update below.
                        NEWR.put("Codigo", "");
                        NEWR.put("Nombre", cCommon.getLanguageString("VENTAS CONTADO"));
                        NEWR.put("Importe", RR.getAsFloat("IMPORTE"));

                        TTable.Insert("TMP_TCL1", NEWR);

                    }
                    else {
                        ContentValues NEWR = new ContentValues();
                        NEWR.put("Importe", VENTA.getAsFloat("Importe") + RR.getAsFloat("IMPORTE"));

                        TTable.Modify("TMP_TCL1", NEWR, "Codigo=?", new String[]{""});
                    }


                }
                // Advance before the next isAfterLast check; without it the loop would not end.
                gds_Ventas.GetCursor().moveToNext();
            }
            // The lookup source is closed and destroyed once all sales rows have been processed.
            gds_Clientes.CloseDataConnection();
            gds_Clientes.Destroy();
            // The grid sees the rows sorted by name, with the cash row placed by its localized
            // label.
            TTable.setQuery("SELECT * FROM TMP_TCL1 order by Nombre");
            TTable.RefreshCursor();
        }
        catch (Exception E){
            cCommon.ShowAbstractMessage(this.context,pEnum.MensajeKind.Error,E.getMessage(), E.getStackTrace());
        }
    }

}
