/*
 * Builds a customer debt report on the "comp_any" data source, which CreateDataConnection
 * registers on the "internal" connection and CreateFields then uses. CreateFields drops and
 * recreates the TMP_DEUDAS table through that source, held in TTable, and fills it with a row per
 * customer. Each row gets deferred amounts from ticket payments and income from part lines, and
 * the result is shown in a grid with column totals. The Detalle action opens a detail card for the
 * selected row. Command_Generic prints the same data source in two lines per customer.
 */
package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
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
import com.zenvatix.siodroid.pInformesLauncher;

public class aListadoDeudasClientes extends gsGenericData {

    /**
     * Returned by inflate(..., root), which with a non-null root attaches the page and returns
     * root itself, so this is the parent layout that Close empties.
     */
    private LinearLayout TMP;

    /**
     * The "comp_any" source, assigned in CreateCustomTable; FillCustomTable reads and writes
     * TMP_DEUDAS through it, so it must be set first.
     */
    gsGenericDataSource TTable;

    /**
     * Wires the page to the host activity, copying its menu and help texts, and installs
     * ODAEL_MODULE to handle data actions.
     */
    public aListadoDeudasClientes(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);

        context = theContext;

        Claves.add("Codigo");

        // Inflates the page before anything else, because it sets viewRoot and the card caption
        // that the rest of the page builds on.
        InstantiatePage((LinearLayout) theParent, R.string.Deudas_de_Clientes);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___Deudas_de_Clientes);
        form.setHelpMessage(R.string.HELPDEUDASCLIENTES);

        form.setSHelpCaption("Ayuda___Deudas_de_Clientes");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportDeudasClientes));

        pEnum.pageLayout layout = PageLayout;
        // Forces a single-pane page with an action bar, whatever layout the base class chose.
        PageLayout = pEnum.pageLayout.Single_Actions;

        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        ((pInformesLauncher)ActivityForm).print_showticketprinter = true;

        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Handles only Custom actions whose code is "Detalle"; every other action falls through, and
     * the listener returns true in all cases.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction Action) {
            switch (Action.getAction()) {
                case Custom:
                    if (pBasics.isEquals(Action.getCodigo(), "Detalle")) {
                        // A position of -1 means the cursor sits before the first row, so no
                        // customer is selected and an alert is shown instead.
                        if (GetDataSourceFindById("comp_any").GetCursor().getCursor().getPosition()  >= 0) {

                            aListadoDeudasClientesDetalle l = new aListadoDeudasClientesDetalle(getWindowParent(), context);

                            l.setCardCaption(cCommon.getLanguageString("Detalle Deuda de Cliente"));
                            l.setCardKind(pEnum.CardKind.Unbound);
                            l.setCardParent(getWindowParent());

                            // Copies the selected row's code, resolved name and balance into the
                            // detail card before its layout is built, so the card can use them
                            // when it fills itself.
                            l.CodigoCliente = GetDataSourceFindById("comp_any").GetCursor().getString("Cliente");
                            l.NombreCliente = GetDataSourceFindById("comp_any").GetCursor().getString("Unbound_Nombre_Cliente");
                            l.DeudaCliente = GetDataSourceFindById("comp_any").GetCursor().getFloat("Diferencia");

                            l.CreateLayout("main");

                        } else {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_cliente_seleccionado_), "");
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Looks up the caption and body views inside the inflated page and sets the caption both on
     * the page header and as the card caption.
     */
    public void InstantiatePage(LinearLayout root, int idcaption) {
        TMP = (LinearLayout) ((LayoutInflater) (context).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close() {
        // Runs the base cleanup first, then detaches the inflated views from the parent layout.
        super.Close();

        // The null check and reset to null make a second Close call harmless.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    @Override
    public void CreateFields() {
        // Campos
        FieldAdd("comp_any", "Cliente", "DM_NOMBRE_20", false, false);
        FieldAdd("comp_any", "Aplazados", "DM_MONEY", false, false);
        FieldAdd("comp_any", "Ingresos", "DM_MONEY", false, false);
        FieldAdd("comp_any", "Diferencia", "DM_MONEY", false, false);
        FieldAdd("comp_any", "Unbound_Nombre_Cliente", "DM_NOMBRECLIENTES", false, false, true, "Cliente");

        // Ventana
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Ventas", null, 10, 70, -1, -1, cCommon.getLanguageString("Deudas de Clientes"), GetDataSourceFindById("comp_any"), true, "", 0);

        // Each Edit editor is parented to Gr_Ventas and bound to one "comp_any" field, so together
        // they form the grid's columns.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 70, 0, cCommon.getLanguageString("Código"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Cliente"), "DM_CODIGO_20", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 225, 0, cCommon.getLanguageString("Cliente"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Unbound_Nombre_Cliente"), "DM_NOMBRE_60", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Aplazados", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0, cCommon.getLanguageString("Aplazados"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Aplazados"), "DM_MONEY", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Ingresos", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0, cCommon.getLanguageString("Ingresos"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Ingresos"), "DM_MONEY", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Diferencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 125, 0, cCommon.getLanguageString("Diferencia"), GetDataSourceFindById("comp_any").FieldCollectionFindByName("Diferencia"), "DM_MONEY", true, 0);

        // The three money columns get a Sum operation with a footer label.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Aplazados").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Aplazados").setColumnOperationLiteral(cCommon.getLanguageString("Total Apl.: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ingresos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ingresos").setColumnOperationLiteral(cCommon.getLanguageString("Diferencia"));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Diferencia").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Diferencia").setColumnOperationLiteral(cCommon.getLanguageString("Diferencia"));

        // The table must exist before it is filled, and both steps run here because the fields and
        // grid they feed are now defined.
        CreateCustomTable();
        FillCustomTable();
    }

    @Override
    public void CreateActions() {
        //Acciones
        ActionAdd("main", 0, "Detalle", cCommon.getLanguageString(R.string.Detalle), pEnum.ToolBarAction.Custom, "comp_any", "cambiar1");
    }

    @Override
    public void CreateDataConnection() {
        // Registers the source with an empty query; CreateCustomTable gives it a query later.
        QueryAdd("comp_any", "", "internal");
        // Opens the connection with an argument of false.
        GetDataSourceFindById("comp_any").ActivateDataConnection(false);
    }

    protected void CreateCustomTable() {
        try {

            TTable = GetDataSourceFindById("comp_any");

            // Dropping first means every opening of the report starts from an empty table with
            // this exact schema.
            String QUERY = "DROP TABLE [TMP_DEUDAS]";
            TTable.setQuery(QUERY);
            TTable.ExecuteSQL();

            QUERY = "CREATE TABLE [TMP_DEUDAS] (";
            QUERY += "\n  [Cliente] nvarchar(50)";
            QUERY += "\n, [Aplazados] numeric(18,2)";
            QUERY += "\n, [Ingresos] numeric(18,2)";
            QUERY += "\n, [Diferencia] numeric(18,2)";
            QUERY += "\n";
            QUERY += ");";

            TTable.setQuery(QUERY);
            TTable.ExecuteSQL();

            // Only the query text is set here; FillCustomTable refreshes the cursor once the rows
            // are written.
            TTable.setQuery("SELECT * FROM TMP_DEUDAS");
        } catch (Exception E) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        // Turns a value such as a'b into a''b so it cannot end the quoted literal early; null
        // stays null.
        return value == null ? null : value.replace("'", "''");
    }

    // Closes and destroys a data source that is still open
    private static void closeSource(gsGenericDataSource ds) {
        // Lets the catch block release whichever sources were still open when the error happened.
        if (ds != null) {
            ds.CloseDataConnection();
            ds.Destroy();
        }
    }

    /**
     * Works in two passes over TMP_DEUDAS. The first pass adds deferred payment totals and the
     * second adds part line income, adjusting Diferencia each time.
     */
    protected void FillCustomTable() {
        gsGenericDataSource gdts = null, gdts1 = null, gdts_FormaPago = null;
        try {

            // Empties the table so that repeated fills do not add to earlier totals.
            TTable.ClearData("TMP_DEUDAS");

            ContentValues NEWROW;
            String QUERY, QUERY1, CONNID;

            // Ticket and part line queries use the training connection while the training user is
            // active; payment methods always come from "main".
            if (!cCore._TrainingUsuario) {
                CONNID = "main";
            } else {
                CONNID = "training";
            }

            QUERY = "";
            // Gives one row per customer and payment method, summing Importe over tickets and
            // payments whose Estado is 'A'. A customer therefore appears once per payment method
            // used.
            QUERY += "select " +
                    "CA.Cliente \"CLIENTE\", " +
                    "CO.MedioPago \"MEDIOPAGO\", " +
                    "sum(CO.Importe) \"IMPORTE\" " +
                    "from td_CobrosTicket CO, td_CabecerasTicket CA " +
                    "where CA.Caja = CO.CodigoCaja and CA.Codigo = CO.CodigoTicket " +
                    "and CA.Estado = 'A' and CO.Estado = 'A' " +
                    "group by CA.Cliente, CO.MedioPago";

            gdts = new gsGenericDataSource(null);
            gdts.setConnectionId(CONNID);
            gdts.setQuery(QUERY);
            gdts.ActivateDataConnection(false);

            gdts_FormaPago = new gsGenericDataSource(null);
            gdts_FormaPago.setConnectionId("main");
            gdts_FormaPago.setQuery("SELECT * FROM tm_MediosPago");
            gdts_FormaPago.ActivateDataConnection(false);

            if (gdts.GetCursor().getCount() > 0) {

                gdts.GetCursor().moveToFirst();

                while (!gdts.GetCursor().getCursor().isAfterLast()) {

                    // Looks up the payment method of the current group again for each row, by its
                    // code.
                    gdts_FormaPago.setQuery("SELECT * FROM tm_MediosPago where Codigo = '"+escapeSql(gdts.GetCursor().getString("MEDIOPAGO"))+"'");
                    gdts_FormaPago.RefreshCursor();

                    if (gdts_FormaPago.GetCursor().getCount() > 0) {

                        gdts_FormaPago.GetCursor().moveToFirst();

                        // Only methods whose Tipo is "A" count towards Aplazados; groups for other
                        // methods are skipped.
                        if ((pBasics.isEquals(gdts_FormaPago.GetCursor().getString("Tipo"), "A"))) {

                            TTable.setQuery("SELECT * from TMP_DEUDAS where Cliente = '"+escapeSql(gdts.GetCursor().getString("CLIENTE"))+"'");
                            TTable.RefreshCursor();

                            // Adds to an existing row for a customer seen earlier. For example, M1
                            // with 30 and then M2 with 20 gives Aplazados 30 on insert and then 50
                            // on modify. Diferencia equals Aplazados because Ingresos is still 0
                            // in this pass.
                            if (TTable.GetCursor().getCount() > 0) {
                                TTable.GetCursor().moveToFirst();
                                Float IMP = TTable.GetCursor().getFloat("Aplazados");

                                NEWROW = new ContentValues();
                                NEWROW.put("Aplazados", gdts.GetCursor().getFloat("IMPORTE") + IMP);
                                NEWROW.put("Diferencia", gdts.GetCursor().getFloat("IMPORTE") + IMP);
                                TTable.Modify("TMP_DEUDAS", NEWROW, "Cliente = '" + escapeSql(gdts.GetCursor().getString("CLIENTE")) + "'", null);

                            } else {
                                NEWROW = new ContentValues();
                                NEWROW.put("Cliente", gdts.GetCursor().getString("CLIENTE"));
                                NEWROW.put("Aplazados", gdts.GetCursor().getFloat("IMPORTE"));
                                NEWROW.put("Ingresos", 0F);
                                NEWROW.put("Diferencia", gdts.GetCursor().getFloat("IMPORTE"));
                                TTable.Insert("TMP_DEUDAS", NEWROW);
                            }

                        }

                    }

                    gdts.GetCursor().moveToNext();

                }
            }

            // Both sources are closed and set to null so that the catch block does not destroy
            // them a second time.
            gdts_FormaPago.CloseDataConnection();
            gdts_FormaPago.Destroy();
            gdts_FormaPago = null;

            gdts.CloseDataConnection();
            gdts.Destroy();
            gdts = null;


            QUERY1 = "";
            // Sums ImporteTotal per Analitica across every part line. The Analitica value is then
            // matched against the Cliente column of TMP_DEUDAS.
            QUERY1 += "select " +
                    "Analitica \"ANALITICA\", " +
                    "sum(ImporteTotal) \"IMPORTE\" " +
                    "from td_LineasParte " +
                    "group by Analitica";

            gdts1 = new gsGenericDataSource(null);
            gdts1.setConnectionId(CONNID);
            gdts1.setQuery(QUERY1);
            gdts1.ActivateDataConnection(false);

            if (gdts1.GetCursor().getCount() > 0) {

                gdts1.GetCursor().moveToFirst();

                while (!gdts1.GetCursor().getCursor().isAfterLast()) {

                    // Groups with a null or empty Analitica cannot be linked to a customer and are
                    // skipped.
                    if (pBasics.isNotNullAndEmpty(gdts1.GetCursor().getString("ANALITICA"))) {

                        TTable.setQuery("SELECT * from TMP_DEUDAS where Cliente = '"+escapeSql(gdts1.GetCursor().getString("ANALITICA"))+"'");
                        TTable.RefreshCursor();

                        if (TTable.GetCursor().getCount() > 0) {

                            TTable.GetCursor().moveToFirst();

                            // Income already stored for this customer, added to the new amount
                            // below.
                            Float IMP = TTable.GetCursor().getFloat("Ingresos");

                            NEWROW = new ContentValues();
                            NEWROW.put("Ingresos", gdts1.GetCursor().getFloat("IMPORTE") + IMP);
                            // With Aplazados 50, earlier Ingresos 0 and IMPORTE 20, Ingresos
                            // becomes 20 and Diferencia becomes 50 - 20 - 0 = 30.
                            NEWROW.put("Diferencia", TTable.GetCursor().getFloat("Aplazados") - gdts1.GetCursor().getFloat("IMPORTE") - IMP);
                            TTable.Modify("TMP_DEUDAS", NEWROW, "Cliente = '"+escapeSql(gdts1.GetCursor().getString("ANALITICA"))+"'", null);

                        } else {

                            // The customer has no deferred payments, so the balance is negative.
                            // For example, IMPORTE 15 gives Aplazados 0, Ingresos 15 and
                            // Diferencia -15.
                            NEWROW = new ContentValues();
                            NEWROW.put("Cliente", gdts1.GetCursor().getString("ANALITICA"));
                            NEWROW.put("Aplazados", 0F);
                            NEWROW.put("Ingresos", gdts1.GetCursor().getFloat("IMPORTE"));
                            NEWROW.put("Diferencia", -gdts1.GetCursor().getFloat("IMPORTE"));
                            TTable.Insert("TMP_DEUDAS", NEWROW);

                        }

                    }

                    gdts1.GetCursor().moveToNext();

                }
            }

            gdts1.CloseDataConnection();
            gdts1.Destroy();
            gdts1 = null;


            // Points the cursor back at the whole table, since the lookups above left it filtered
            // on a single customer.
            TTable.setQuery("SELECT * FROM TMP_DEUDAS");
            TTable.RefreshCursor();

        } catch (Exception E) {
            // Only sources that are still non-null are released, then the error is shown.
            closeSource(gdts_FormaPago);
            closeSource(gdts);
            closeSource(gdts1);
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }

    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateToolBar() {
        // Builds the standard toolbar for "comp_any" and then adds the Detalle action to it.
        CreateDefaultToolBar("main", "comp_any", "main", 0, "main");

        // Nuevas
        ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Detalle"));

    }

    @Override
    public void CreateFooterBar() {
    }

    public void Command_Generic(pEnum.PrintAction command) {
        gsEditGrid eGrid;
        gsAbstractEditGrid eAbsGrid;

        // Unwraps the grid editor to reach the concrete gsEditGrid, which doPrintCommand receives.
        eAbsGrid = ((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Ventas").getComponentReference());
        eGrid = (gsEditGrid) eAbsGrid.getComponent();

        aListadoFramework.IntraListado IL = new aListadoFramework.IntraListado();

        IL.mDataSource = GetDataSourceFindById("comp_any");
        IL.mPrint2Lines = true;

        IL.AddPrintField("Unbound_Nombre_Cliente", "Cliente", 18, false, 1);
        IL.AddPrintField("Diferencia", "Saldo", -1, true, 1);
        IL.AddPrintField("Aplazados", "Aplazados", 18, false, 2);
        IL.AddPrintField("Ingresos", "Ingresos", -1, true, 2);

        aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Deudas_de_Clientes), "", IL);

    }

}
