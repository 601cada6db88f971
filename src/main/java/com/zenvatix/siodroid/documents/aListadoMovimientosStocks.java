/*
 * Builds a grid report that shows, for each stock-controlled article, the units and amounts sold
 * through tickets and bought through documents of class 'AC', plus the margin between them and a
 * ratio of margin to cost. CreateDataConnection registers two aggregate queries, "main" for
 * tickets and "albc" for purchase documents, both limited to the current month. It also creates a
 * scratch table TMP_MSTOCKS behind the "comp_any" source that feeds the grid. FillCustomTable
 * seeds one row per article, merges in the sales totals and then the purchase totals, so the
 * purchase pass sees the sales amounts already stored. The filter button rewrites both queries for
 * the chosen range, or without any date condition, and refills the table; Command_Generic hands
 * the grid and current range to the shared listing print code.
 */
package com.zenvatix.siodroid.documents;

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
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.reports.aListadoFramework;

import java.util.Calendar;

public class aListadoMovimientosStocks extends gsGenericData{

    /**
     * Container returned by the inflater in InstantiatePage. Because a non-null root is passed,
     * LayoutInflater.inflate attaches the page to that root and returns the root itself, so this
     * is the parent given to the constructor, and Close empties it.
     */
    private LinearLayout TMP;
    /**
     * Data source "comp_any" over the scratch table TMP_MSTOCKS. It is assigned in
     * CreateCustomTable and used by FillCustomTable, so filling before the table is created ends
     * in the error message from FillCustomTable's catch block.
     */
    gsGenericDataSource TTable_comp_any;

    public aListadoMovimientosStocks(Object theParent, Context theContext, cSiodroidActivity form) {
        // Passes null to the base constructor; the context and page layout are set in the lines
        // that follow.
        super(null);

        context = theContext;
        Claves.add("Codigo");

        // Must run after context is assigned, since InstantiatePage uses it to obtain the layout
        // inflater.
        this.InstantiatePage((LinearLayout) theParent, R.string.Listado_Movimientos_Stock);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        // Gives the hosting activity the help caption and message both as resource ids and as
        // strings, the message string coming from the help section index.
        form.setHelpCaption(R.string.Ayuda___Listado_Movimientos_Stock);
        form.setHelpMessage(R.string.HELPLISTADOMOVIMIENTOSSTOCK);
        form.setSHelpCaption("Ayuda___Listado_Movimientos_Stock");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ListadoMovientosStock));

        PageLayout = pEnum.pageLayout.Single_Actions;
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        // Routes data actions to ODAEL_MODULE, which handles the filter button. Instance field
        // initializers run right after super returns, so the listener is already set when it is
        // passed here.
        super.setOnDataActionAlternative(ODAEL_MODULE);

    }

    public void InstantiatePage(LinearLayout root, int idcaption) {
        // Inflates the shared assist-page layout into root; with a non-null root the call attaches
        // the views and returns root, so TMP ends up as that same container.
        this.TMP = (LinearLayout) ((LayoutInflater) this.context
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.assistpage, root);

        // Report content goes into the assistpagebody area, kept as viewRoot for the base class.
        this.viewRoot = (RelativeLayout) this.TMP
                .findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
                .setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The same localized caption is shown in the header text view and set as the card caption.
        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    /**
     * Lets the base class close first, then clears every child of the container held in TMP and
     * drops the reference, so a second call does nothing further here.
     */
    public void Close() {
        super.Close();
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    @Override
    public void CreateFilterBar() {

    }

    /**
     * Declares the nine "comp_any" fields and lays out the date range, the filter button and the
     * grid. Field names must equal the column names built in CreateCustomTable and the keys filled
     * in FillCustomTable, or the grid columns stay empty.
     */
    public void CreateFields() {

        // ARTICULO holds the article code used to match rows in every pass of FillCustomTable.
        FieldAdd("comp_any", "ARTICULO", "DM_CODIGO_50", true, false, true);
        FieldAdd("comp_any", "UNI", "DM_NUMERIC_3DEC", false, false);
        FieldAdd("comp_any", "IMP", "DM_MONEY", false, false);
        FieldAdd("comp_any", "UNIC", "DM_NUMERIC_3DEC", false, false);
        FieldAdd("comp_any", "IMPC", "DM_MONEY", false, false);
        FieldAdd("comp_any", "MARGEN", "DM_MONEY", false, false);
        FieldAdd("comp_any", "PORBENEFICIO", "DM_PERCENT_2DEC", false, false);
        // The two Unbound_ fields have no source column in the ticket or document queries;
        // FillCustomTable fills them from lookups by article and family code.
        FieldAdd("comp_any", "Unbound_Nombre_Articulo", "DM_NOMBRE_60", false, false);
        FieldAdd("comp_any", "Unbound_Nombre_Familia", "DM_NOMBRE_60", false, false);

        // Holds the pDateRange read by the filter button and by Command_Generic; it is placed on
        // "main" with no bound field.
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "",
                null, "DM_NOMBRE_20", 0);

        // Its click is bound at the end of this method to the Custom action registered in
        // CreateActions.
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null,330, 71, 70, 66, cCommon.getLanguageString("Filtrar"),
                GetDataSourceFindById("main"), false, "", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro")
                .setbW(true);

        // The grid shows the rows of TMP_MSTOCKS through "comp_any"; the editors added next pass
        // it as their parent editor, attaching them to this grid in the order added.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1,
                cCommon.getLanguageString("Lista de Artículos"),
                GetDataSourceFindById("comp_any"), true, "", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, 0,
                cCommon.getLanguageString("Cod. Artículo"),
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("ARTICULO"),
                "DM_CODIGO_50", true, 0);

        // Despite the names, Ed_CodArticulo1 shows the article name and Ed_CodArticulo2 shows the
        // family name, both taken from the Unbound_ fields.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo1", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 170, 160, 0,
                cCommon.getLanguageString("Nombre Artículo"),
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("Unbound_Nombre_Articulo"),
                "DM_NOMBRE_60", true, 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo2", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 170, 100, 0,
                cCommon.getLanguageString("Familia"),
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("Unbound_Nombre_Familia"),
                "DM_NOMBRE_60", true, 0);

        // Sales units and amount come from the ticket totals (UNI, IMP); the purchase columns
        // below read the document totals that FillCustomTable stores as UNIC and IMPC.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Ventas", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 210, 90, 0,
                cCommon.getLanguageString("Ventas"),
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("UNI"),
                "DM_NUMERIC_3DEC", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImporteV", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 210, 90, 0,
                cCommon.getLanguageString("Total"),
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("IMP"),
                "DM_MONEY", true, 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Compras", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 210, 90, 0,
                cCommon.getLanguageString("Compras"),
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("UNIC"),
                "DM_NUMERIC_3DEC", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImporteC", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 210, 90, 0,
                cCommon.getLanguageString("Total"),
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("IMPC"),
                "DM_MONEY", true, 0);

        // Margen is IMP minus IMPC and % Margen is the ratio, or a sentinel, both computed in
        // FillCustomTable.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Margen", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 210, 90, 0,
                cCommon.getLanguageString("Margen"),
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("MARGEN"),
                "DM_MONEY", true, 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PorMargen", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50, 210, 90, 0,
                cCommon.getLanguageString("% Margen"),
                GetDataSourceFindById("comp_any").FieldCollectionFindByName("PORBENEFICIO"),
                "DM_PERCENT_2DEC", true, 0);

        // Sales columns are styled green and purchase columns red.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ventas").setColumnClass("CellGreenStyle");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteV").setColumnClass("CellGreenStyle");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Compras").setColumnClass("CellRedStyle");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteC").setColumnClass("CellRedStyle");

        // Adds sum footers on sales amount, purchase amount and margin, each labelled with its
        // localized literal; units and the ratio get no footer.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteV")
                .setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteV")
                .setColumnOperationLiteral(cCommon.getLanguageString("Ventas: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteC")
                .setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImporteC")
                .setColumnOperationLiteral(cCommon.getLanguageString("Coste: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Margen")
                .setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Margen")
                .setColumnOperationLiteral(cCommon.getLanguageString("Margen: "));

        // Relies on CreateActions having already registered the action, since it is looked up by
        // name here.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(
                GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void ManuallyCreateComponents() {
    }

    @Override
    public void ManuallyDestroyComponents() {
    }

    @Override
    public void ViewInitialized() {
        // Fills the scratch table once the view exists, so the grid first shows the current
        // month's figures loaded by the queries from CreateDataConnection.
        FillCustomTable();
    }

    @Override
    public void CreateActions() {
        // Registers the Custom action with code Bt_ButtonTicketsFiltro on "main"; ODAEL_MODULE
        // recognises it by that code and CreateFields attaches it to the button.
        ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro",
                pEnum.ToolBarAction.Custom, "main");
    }

    @Override
    public void CreateDataConnection() {

        // Builds the default range locally; the date editor's value is not read here, so the first
        // load always covers the current month.
        pDateRange DR = new pDateRange();

        //Rango del mes actual
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and the same value goes to Calendar.set below, which also
        // takes zero-based months.
        int month = Calendar.getInstance().get(Calendar.MONTH);

        Calendar CR1 = Calendar.getInstance();
        // Start of the range: day 1 of the current month at 00:00:00.
        CR1.set(year, month, 1, 0, 0, 0);
        DR.FromDate = CR1.getTime();

        Calendar CR2 = Calendar.getInstance();
        // End of the range: the last day reported by pBasics.GetMaxDaysInMonth at 23:59:59, so for
        // a 30-day month the range runs from day 1 at 00:00:00 to day 30 at 23:59:59.
        CR2.set(year, month, pBasics.GetMaxDaysInMonth(year, month), 23, 59, 59);
        DR.ToDate = CR2.getTime();

        // Training users run the same two queries on the "training" connection instead of "main";
        // only the third argument differs between the branches.
        if (!cCore._TrainingUsuario)
        {
            // Ticket totals per article. Lines are joined to headers by ticket code and till, with
            // headers in state 'A', lines not in state 'D' and the payment date inside the range.
            // Grouping by article makes each article appear once.
            QueryAdd("main",
                    "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\"" +
                            " from td_LineasTicket LINT, td_CabecerasTicket CABT" +
                            " where CABT.Codigo = LINT.CodigoTicket" +
                            " and CABT.Caja = LINT.CodigoCaja" +
                            " and CABT.Estado = 'A'" +
                            " and LINT.Estado <> 'D'" +
                            " and FechaCobro >= '" +
                            pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'" +
                            " group by LINT.Articulo" +
                            " order by LINT.Articulo asc",
                    "main");

            // Purchase totals per article from document lines whose header has class 'AC' and
            // state 'A', excluding lines in state 'D', with the header's creation date in range.
            // The columns are aliased UNI and IMP like the ticket query, and FillCustomTable
            // stores them as UNIC and IMPC.
            QueryAdd("albc",
                    "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\"" +
                            " from td_LineasDocumento LINT, td_CabecerasDocumento CABT" +
                            " where CABT.Codigo = LINT.CodigoDocumento" +
                            " and CABT.Clase = LINT.CodigoClase" +
                            " and CABT.Clase = 'AC'" +
                            " and CABT.Estado = 'A'" +
                            " and LINT.Estado <> 'D'" +
                            " and CABT.FechaCreacion >= '" +
                            pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'" +
                            " group by LINT.Articulo" +
                            " order by LINT.Articulo asc",
                    "main");
        }
        else
        {
            QueryAdd("main",
                    "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\"" +
                            " from td_LineasTicket LINT, td_CabecerasTicket CABT" +
                            " where CABT.Codigo = LINT.CodigoTicket" +
                            " and CABT.Caja = LINT.CodigoCaja" +
                            " and CABT.Estado = 'A'" +
                            " and LINT.Estado <> 'D'" +
                            " and FechaCobro >= '" +
                            pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'" +
                            " group by LINT.Articulo" +
                            " order by LINT.Articulo asc",
                    "training");

            QueryAdd("albc",
                    "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\"" +
                            " from td_LineasDocumento LINT, td_CabecerasDocumento CABT" +
                            " where CABT.Codigo = LINT.CodigoDocumento" +
                            " and CABT.Clase = LINT.CodigoClase" +
                            " and CABT.Clase = 'AC'" +
                            " and CABT.Estado = 'A'" +
                            " and LINT.Estado <> 'D'" +
                            " and CABT.FechaCreacion >= '" +
                            pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'" +
                            " group by LINT.Articulo" +
                            " order by LINT.Articulo asc",
                    "training");
        }

        // Registered with an empty query on the "internal" connection; CreateCustomTable gives it
        // its SQL.
        QueryAdd("comp_any", "", "internal");

        // The table has to exist before the source is opened on the following line.
        CreateCustomTable();

        // Opens "comp_any" over SELECT * FROM TMP_MSTOCKS, which has no rows until FillCustomTable
        // runs.
        GetDataSourceFindById("comp_any").ActivateDataConnection(false);
    }

    /**
     * Recreates TMP_MSTOCKS through the comp_any source and leaves that source's query pointing at
     * the whole table. Any exception is shown to the user through ShowAbstractMessage rather than
     * thrown.
     */
    protected void CreateCustomTable() {
        try {
            String QUERY;

            TTable_comp_any = this.GetDataSourceFindById("comp_any");

            //Borramos primero por si acaso
            QUERY = "DROP TABLE [TMP_MSTOCKS]";

            TTable_comp_any.setQuery(QUERY);
            TTable_comp_any.ExecuteSQL();

            //Ahora creamos...
            QUERY = "CREATE TABLE [TMP_MSTOCKS] (\n";
            // Column names must match the field names declared in CreateFields and the keys put in
            // FillCustomTable; each numeric column is declared with two decimals.
            QUERY += "  [ARTICULO] nvarchar(50)\n";
            QUERY += ", [Unbound_Nombre_Articulo] nvarchar(100)\n";
            QUERY += ", [Unbound_Nombre_Familia] nvarchar(100)\n";
            QUERY += ", [UNI] numeric(18,2)\n";
            QUERY += ", [IMP] numeric(18,2)\n";
            QUERY += ", [UNIC] numeric(18,2)\n";
            QUERY += ", [IMPC] numeric(18,2)\n";
            QUERY += ", [MARGEN] numeric(18,2)\n";
            QUERY += ", [PORBENEFICIO] numeric(18,2)\n";
            QUERY += ");";

            TTable_comp_any.setQuery(QUERY);
            TTable_comp_any.ExecuteSQL();

            // Resets the query so activating the source reads every row of the new table.
            TTable_comp_any.setQuery("SELECT * FROM TMP_MSTOCKS");
        }
        catch (Exception E)
        {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    /**
     * Rebuilds the report rows in three passes over TMP_MSTOCKS: seed one zeroed row per article,
     * merge ticket totals from "main", then merge purchase totals from "albc". The purchase pass
     * reads the IMP written by the sales pass to compute MARGEN, so swapping the passes would
     * compute margins against zero sales. An error is shown to the user and leaves the table as
     * far as it was filled.
     */
    protected void FillCustomTable() {
        try {
            //Vacíar la tabla TMP
            TTable_comp_any.ClearData("TMP_MSTOCKS");

            //Rellenar los artículos
            gsGenericDataSource DSART;

            DSART = new gsGenericDataSource(null);
            DSART.setConnectionId("main");
            // Selects only articles with stock control 'S', type '1' or '3' and no PerteneceA
            // value, joined to their family. Articles missing from this list never get a row, so
            // their sales or purchase totals are dropped by the later passes.
            DSART.setQuery("select A.Codigo \"A_Codigo\", A.Nombre \"A_Nombre\", A.Familia \"A_Familia\", A.StMin \"A_StMin\"," +
                    " F.Codigo \"F_Codigo\", F.Nombre \"F_Nombre\"" +
                    " from tm_Articulos A, tm_familias F" +
                    " where F.Codigo = A.Familia" +
                    " and A.ControlaStock = 'S'" +
                    " and (A.Tipo='1' or A.Tipo='3')" +
                    " and (A.PerteneceA is null or A.PerteneceA = '')" +
                    " order by A.Nombre"
                    );
            DSART.ActivateDataConnection();

            DSART.GetCursor().moveToFirst();
            while (!DSART.GetCursor().getCursor().isAfterLast()) {
                ContentValues newrow = new ContentValues();

                newrow.put("ARTICULO", DSART.GetCursor().getString("A_Codigo"));
                // Names come from cTicket lookups by code rather than from the A_Nombre and
                // F_Nombre columns already selected.
                newrow.put("Unbound_Nombre_Articulo", cTicket.GetNombreArticulo(DSART.GetCursor().getString("A_Codigo")));
                newrow.put("Unbound_Nombre_Familia", cTicket.GetNombreFamilia(DSART.GetCursor().getString("A_Familia")));

                // Each seeded row starts with zero totals and a PORBENEFICIO of 1000, the same
                // value used later whenever there is no purchase cost.
                newrow.put("UNI", 0.0f);
                newrow.put("IMP", 0.0f);
                newrow.put("UNIC", 0.0f);
                newrow.put("IMPC", 0.0f);
                newrow.put("MARGEN", 0);
                newrow.put("PORBENEFICIO", 1000f);

                TTable_comp_any.Insert("TMP_MSTOCKS", newrow);

                DSART.GetCursor().moveToNext();
            }
            // Closes and destroys the temporary article source once all rows are inserted.
            DSART.CloseDataConnection();
            DSART.Destroy();

            //Actualizar VENTAS
            gsGenericDataSource mainSource = GetDataSourceFindById("main");
            mainSource.GetCursor().moveToFirst();
            while (!mainSource.GetCursor().getCursor().isAfterLast()) {
                // The code is escaped for this literal lookup; the write-back below binds it as a
                // parameter instead.
                TTable_comp_any.setQuery("SELECT * FROM TMP_MSTOCKS WHERE ARTICULO = '" + escapeSqlLiteral(mainSource.GetCursor().getString("ARTICULO")) + "'");
                TTable_comp_any.RefreshCursor();

                TTable_comp_any.GetCursor().moveToFirst();
                // Articles that were not seeded return no row and are skipped.
                if (TTable_comp_any.GetCursor().getCount() > 0) {
                    // Copies the current row into ContentValues so Modify rewrites all its columns
                    // with the updated totals.
                    ContentValues newrow = pBasics.getRecord(TTable_comp_any.GetCursor().getCursor());

                    if (newrow != null) {
                        newrow.put("UNI", mainSource.GetCursor().getFloat("UNI"));
                        newrow.put("IMP", mainSource.GetCursor().getFloat("IMP"));

                        float vImporteVentas = 0;
                        float vImporteCoste = 0;

                        if (newrow.getAsFloat("IMP") != null)
                            vImporteVentas = newrow.getAsFloat("IMP");
                        if (newrow.getAsFloat("IMPC") != null)
                            vImporteCoste = newrow.getAsFloat("IMPC");

                        // IMPC is still the seeded 0 here, since purchases are merged afterwards,
                        // so MARGEN equals IMP at this point; for example, IMP 150 gives MARGEN
                        // 150.
                        newrow.put("MARGEN", vImporteVentas - vImporteCoste);
                        // The ratio stays at 1000 here; only the purchase pass computes it.
                        newrow.put("PORBENEFICIO", 1000f);

                        TTable_comp_any.Modify("TMP_MSTOCKS", newrow, "ARTICULO = ?", new String[]{mainSource.GetCursor().getString("ARTICULO")});
                    }
                }
                mainSource.GetCursor().moveToNext();
            }

            //Actualizar COMPRAS
            gsGenericDataSource albcSource = GetDataSourceFindById("albc");
            albcSource.GetCursor().moveToFirst();
            while (!albcSource.GetCursor().getCursor().isAfterLast()) {
                TTable_comp_any.setQuery("SELECT * FROM TMP_MSTOCKS WHERE ARTICULO = '" + escapeSqlLiteral(albcSource.GetCursor().getString("ARTICULO")) + "'");
                TTable_comp_any.RefreshCursor();

                TTable_comp_any.GetCursor().moveToFirst();
                if (TTable_comp_any.GetCursor().getCount() > 0) {
                    ContentValues newrow = pBasics.getRecord(TTable_comp_any.GetCursor().getCursor());

                    if (newrow != null) {
                        newrow.put("UNIC", albcSource.GetCursor().getFloat("UNI"));
                        newrow.put("IMPC", albcSource.GetCursor().getFloat("IMP"));

                        float vImporteVentas = 0;
                        float vImporteCoste = 0;

                        if (newrow.getAsFloat("IMP") != null)
                            vImporteVentas = newrow.getAsFloat("IMP");
                        if (newrow.getAsFloat("IMPC") != null)
                            vImporteCoste = newrow.getAsFloat("IMPC");

                        // For example, IMP 150 from the sales pass and IMPC 100 give MARGEN 50.
                        newrow.put("MARGEN", vImporteVentas - vImporteCoste);

                        float vMargen = 0;
                        float vCosteImporte = 0;
                        if (newrow.getAsFloat("MARGEN") != null)
                            vMargen = newrow.getAsFloat("MARGEN");
                        if (newrow.getAsFloat("IMPC") != null)
                            vCosteImporte = newrow.getAsFloat("IMPC");

                        // Ratio of margin to cost, stored as a fraction: MARGEN 50 and IMPC 100
                        // give PORBENEFICIO 0.5. An article bought for 100 and never sold gets
                        // MARGEN -100 and ratio -1, while one sold but never bought keeps the 1000
                        // from the sales pass.
                        if (vMargen != 0 && vCosteImporte != 0)
                        {
                            try
                            {
                                newrow.put("PORBENEFICIO", vMargen / vCosteImporte);
                            }
                            catch (Exception ex)
                            {
                                newrow.put("PORBENEFICIO", 1000f);
                            }
                        }
                        else
                        {
                            // Sentinels: a zero margin with a nonzero cost gives -1000, and a zero
                            // cost gives 1000; when both are zero the second assignment leaves
                            // 1000.
                            if (vMargen == 0) newrow.put("PORBENEFICIO", -1000f);
                            if (vCosteImporte == 0) newrow.put("PORBENEFICIO", 1000f);
                        }

                        TTable_comp_any.Modify("TMP_MSTOCKS", newrow, "ARTICULO = ?", new String[]{albcSource.GetCursor().getString("ARTICULO")});
                    }
                }
                albcSource.GetCursor().moveToNext();
            }

            // Points the source back at the whole table and refreshes it, so the grid shows every
            // row and not the last single-article lookup.
            TTable_comp_any.setQuery("SELECT * FROM TMP_MSTOCKS");
            TTable_comp_any.RefreshCursor();
        }
        catch (Exception E)
        {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    // Duplica las comillas simples para poder usar el valor dentro de un literal SQL
    private static String escapeSqlLiteral(String value) {
        // Null passes through unchanged; for example, A'B becomes A''B.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Passes the grid component, the localized report title and the parsed date range to
     * aListadoFramework.doPrintCommand. When AllDates is set, null dates are parsed instead of the
     * range's bounds.
     */
    public void Command_Generic(pEnum.PrintAction command) {
        // The grid editor's component reference is unwrapped twice to reach the gsEditGrid that
        // holds the displayed rows.
        gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
        gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();

        pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        if (DR.AllDates)
            aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Listado_Movimientos_Stock),
                    aListadoFramework.getParsedDates(null, null));
        else
            aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Listado_Movimientos_Stock),
                    aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate));

    }

    /**
     * Listener installed in the constructor. On the Custom action with code
     * Bt_ButtonTicketsFiltro, it rewrites the "main" and "albc" queries from the date editor's
     * range and then calls FillCustomTable to rebuild the grid rows. It returns true for every
     * action, including ones it does not handle.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        public Boolean OnDataActionExecute(gsAction action) {

            switch (action.getAction()) {
                case Custom: {

                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")) {
                        pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                        // With AllDates the queries drop the date conditions entirely; otherwise
                        // they apply the same date filters as CreateDataConnection, using the
                        // chosen bounds.
                        if (DR.AllDates) {
                            //Reabrir los cursores sin filtro de fechas
                            gsGenericDataSource mainSource = GetDataSourceFindById("main");
                            // Only the query text changes; the source keeps the connection chosen
                            // in CreateDataConnection, so training users still read from the
                            // "training" connection.
                            mainSource.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\"" +
                                    " from td_LineasTicket LINT, td_CabecerasTicket CABT" +
                                    " where CABT.Codigo = LINT.CodigoTicket" +
                                    " and CABT.Caja = LINT.CodigoCaja" +
                                    " and CABT.Estado = 'A'" +
                                    " and LINT.Estado <> 'D'" +
                                    " group by LINT.Articulo" +
                                    " order by LINT.Articulo asc");
                            mainSource.RefreshCursor();

                            gsGenericDataSource albcSource = GetDataSourceFindById("albc");
                            albcSource.CloseDataConnection();
                            albcSource.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\"" +
                                    " from td_LineasDocumento LINT, td_CabecerasDocumento CABT" +
                                    " where CABT.Codigo = LINT.CodigoDocumento" +
                                    " and CABT.Clase = LINT.CodigoClase" +
                                    " and CABT.Clase = 'AC'" +
                                    " and CABT.Estado = 'A'" +
                                    " and LINT.Estado <> 'D'" +
                                    " group by LINT.Articulo" +
                                    " order by LINT.Articulo asc");
                            albcSource.RefreshCursor();
                        } else {
                            //Cerrar y reabrir cursor con el filtro deseado...
                            gsGenericDataSource mainSource = GetDataSourceFindById("main");
                            mainSource.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\"" +
                                    " from td_LineasTicket LINT, td_CabecerasTicket CABT" +
                                    " where CABT.Codigo = LINT.CodigoTicket" +
                                    " and CABT.Caja = LINT.CodigoCaja" +
                                    " and CABT.Estado = 'A'" +
                                    " and LINT.Estado <> 'D'" +
                                    " and FechaCobro >= '" +
                                    pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'" +
                                    " group by LINT.Articulo" +
                                    " order by LINT.Articulo asc");
                            mainSource.RefreshCursor();

                            gsGenericDataSource albcSource = GetDataSourceFindById("albc");
                            albcSource.CloseDataConnection();
                            albcSource.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\"" +
                                    " from td_LineasDocumento LINT, td_CabecerasDocumento CABT" +
                                    " where CABT.Codigo = LINT.CodigoDocumento" +
                                    " and CABT.Clase = LINT.CodigoClase" +
                                    " and CABT.Clase = 'AC'" +
                                    " and CABT.Estado = 'A'" +
                                    " and LINT.Estado <> 'D'" +
                                    " and CABT.FechaCreacion >= '" +
                                    pBasics.getFieldFromDate(DR.FromDate) + "' and CABT.FechaCreacion <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'" +
                                    " group by LINT.Articulo" +
                                    " order by LINT.Articulo asc");
                            albcSource.RefreshCursor();
                        }

                        //Rellenar data custom
                        FillCustomTable();
                    }
                } break;
            }

            return true;

        }
    };

}
