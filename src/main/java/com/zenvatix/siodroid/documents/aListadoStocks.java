/*
 * Builds a stock listing page that copies article and stock data into a temporary TMP_STOCKS table
 * and shows it in a six-column grid. CreateFields declares the fields and the grid editors, then
 * calls CreateCustomTable, which recreates the table and assigns TTable. It then calls
 * FillCustomTable, which walks every qualifying article, looks up its stock row and cost, and
 * inserts one row per article. The main data source is finally pointed at TMP_STOCKS, so the grid
 * reads the rebuilt rows. Command_Generic passes the same grid to the report framework for
 * printing, and Close clears the inflated views.
 */
package com.zenvatix.siodroid.documents;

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
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.reports.aListadoFramework;

public class aListadoStocks extends gsGenericData{

    /**
     * Assigned to the "main" data source in CreateCustomTable and then used by FillCustomTable. It
     * stays null if CreateCustomTable has not run.
     */
    gsGenericDataSource TTable;

    /**
     * Holds the value returned by inflate in InstantiatePage. Close empties it and sets it to
     * null.
     */
    private LinearLayout TMP;

    /**
     * Registered in the constructor. The switch has only a default branch, so every action returns
     * true.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
        @SuppressWarnings("unused")
        @Override
        public Boolean OnDataActionExecute(gsAction Parent) {
            Boolean result = true;
            switch (Parent.getAction()){
                default: break;
            }
            return result;
        }
    };

    //region -----Constructor-----
    public aListadoStocks(Object theParent, Context theContext, cSiodroidActivity form){
        super(null);
        // context must be set before InstantiatePage, because that method calls
        // context.getSystemService.
        context = theContext;

        // Codigo is registered as the key column, matching the first field declared in
        // CreateFields.
        Claves.add("Codigo");
        InstantiatePage((LinearLayout)theParent, R.string.Listado_Stock_Actual);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        form.setHelpCaption(R.string.Ayuda___Listado_Stock_Actual);
        form.setHelpMessage(R.string.HELPLISTADOSTOCKACTUAL);
        form.setSHelpCaption("Ayuda___Listado_Stock_Actual");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ListadoInventario));

        pEnum.pageLayout layout = PageLayout;
        // The previous layout is kept in a local before being replaced with Single_Actions.
        PageLayout = pEnum.pageLayout.Single_Actions;

        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        setOnDataActionAlternative(ODAEL_MODULE);

    }
    //endregion

    //region -----InstantiatePage-----
    public void InstantiatePage(LinearLayout root, int idcaption){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with a non-null root attaches the layout to root and returns root itself. So TMP
        // is the caller's container, and Close later removes all of its children.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

        // Body area of the inflated page, kept in the inherited viewRoot.
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The card caption uses the same localized string as the header text.
        setCardCaption(cCommon.getLanguageString(idcaption));
    }
    //endregion

    //region -----Close-----
    @Override
    public void Close(){
        // The base class closes first, and the page's views are released afterwards.
        super.Close();
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }
    //endregion


    //region -----CreateFields-----
    @Override
    public void CreateFields(){
        //------------------------
        //-------LISTADO----------
        //------------------------
        FieldAdd("main", "Codigo", "DM_CODIGO_20",true,Boolean.valueOf(true));
        FieldAdd("main", "Nombre", "DM_NOMBRE_60",true,Boolean.valueOf(true));
        FieldAdd("main", "Familia", "DM_NOMBRE_40",false,Boolean.valueOf(true));
        FieldAdd("main", "Unidades", "DM_NUMERIC_3DEC",false,Boolean.valueOf(true));
        FieldAdd("main", "Coste", "DM_MONEY",false,Boolean.valueOf(true));
        FieldAdd("main", "Total", "DM_MONEY",false,Boolean.valueOf(true));

        //-----Grid-----
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Stocks", null, 10, 70, -1, -1, null, this.GetDataSourceFindById("main"), true,"",0);

        //-----Editors-----
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"), 50,170, 70, 0, cCommon.getLanguageString("C\u00f3digo"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20",true,0);
        // Each Ed_ editor is parented to Gr_Stocks and acts as one grid column. Each is bound to
        // the field of the same name with a matching domain.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"), 50,210, 225, 0, cCommon.getLanguageString("Nombre"), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"), 50,210, 100, 0, cCommon.getLanguageString("Familia"), GetDataSourceFindById("main").FieldCollectionFindByName("Familia"), "DM_NOMBRE_40",true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"), 50,210, 90, 0, cCommon.getLanguageString("Unidades"), GetDataSourceFindById("main").FieldCollectionFindByName("Unidades"), "DM_NUMERIC_3DEC",true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Coste", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"), 50,210, 90, 0, cCommon.getLanguageString("Coste Unit."), GetDataSourceFindById("main").FieldCollectionFindByName("Coste"), "DM_MONEY",true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Total", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"), 50,210, 90, 0, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("Total"), "DM_MONEY",true,0);
        // The Total column gets a summed footer labelled "Total: ". For example, rows totalling 10
        // and 5.5 show 15.5.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Total").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Total").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // The table must be recreated before it is filled, because FillCustomTable relies on the
        // TTable that CreateCustomTable assigns.
        CreateCustomTable();
        FillCustomTable();

    }
    //endregion

    //region -----ManuallyCreateComponents-----
    @Override
    public void ManuallyCreateComponents(){

    }
    //endregion

    //region -----ManuallyDestroyComponents-----
    @Override
    public void ManuallyDestroyComponents(){
    }
    //endregion

    //region -----CreateActions-----
    @Override
    public void CreateActions(){
    }
    //endregion

    //region -----CreateDataConnection-----
    @Override
    public void CreateDataConnection(){
        // The "main" query starts empty on the "internal" connection. CreateCustomTable and
        // FillCustomTable replace it with the TMP_STOCKS select.
        this.QueryAdd("main", "", "internal");
        // Opens the "main" source with the empty query. FillCustomTable later refreshes it against
        // TMP_STOCKS.
        GetDataSourceFindById("main").ActivateDataConnection(false);
    }
    //endregion

    //region -----CreateCustomTable-----
    protected void CreateCustomTable(){
        String QUERY;
        try{
            TTable = GetDataSourceFindById("main");
            // The table is dropped before it is created, so each listing starts from the schema
            // declared below.
            QUERY = "DROP TABLE [TMP_STOCKS]";
            TTable.setQuery(QUERY);
            TTable.ExecuteSQL();

            QUERY = "CREATE TABLE [TMP_STOCKS] (\n" +
                    "  [Codigo] nvarchar(50)\n" +
                    ", [Nombre] nvarchar(255)\n" +
                    ", [Familia] nvarchar(255)\n" +
                    ", [Unidades] numeric(18,2)\n" +
                    ", [Coste] numeric(18,2)\n" +
                    ", [Total] numeric(18,2)\n";
            QUERY += ");";

            TTable.setQuery(QUERY);
            TTable.ExecuteSQL();

            // Only the query text is set here. The cursor is refreshed at the end of
            // FillCustomTable, after the rows are inserted.
            TTable.setQuery("SELECT * FROM TMP_STOCKS");
        }catch (Exception E){
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }
    //endregion

    //region -----FillCustomTable-----
    protected void FillCustomTable(){

        gsGenericDataSource gds_Articulos = null;
        gsGenericDataSource gds_Stocks = null;
        try {
            // Removes rows from any previous fill before the new rows are inserted.
            TTable.ClearData("TMP_STOCKS");

            gds_Articulos = new gsGenericDataSource(null);
            gds_Articulos.setConnectionId("main");
            // Selects articles that are stock-controlled, of type 1 or 3, and have no PerteneceA
            // value, joined to their family and ordered by name. The family name, not its code,
            // fills the Familia column.
            gds_Articulos.setQuery("select A.Codigo \"A_Codigo\", A.Nombre \"A_Nombre\", A.Familia \"A_Familia\", A.StMin \"A_StMin\", F.Codigo \"F_Codigo\", F.Nombre \"F_Nombre\" from tm_Articulos A, tm_familias F " +
                    "where F.Codigo = A.Familia " +
                    "and A.ControlaStock = 'S' and (A.Tipo='1' or A.Tipo='3') and (A.PerteneceA is null or A.PerteneceA = '') " +
                    "order by A.Nombre");
            gds_Articulos.ActivateDataConnection(false);

            gds_Stocks = new gsGenericDataSource(null);
            // Stock rows come from the "training" connection when the user is in training mode,
            // and from "main" otherwise. Articles always come from "main".
            if (!cCore._TrainingUsuario){
                gds_Stocks.setConnectionId("main");
            }else {
                gds_Stocks.setConnectionId("training");
            }
            gds_Stocks.setQuery("select * from td_Stocks");
            gds_Stocks.ActivateDataConnection(false);

            // The loop below starts from this first row and stops when the cursor passes the last
            // one.
            gds_Articulos.GetCursor().moveToFirst();
        }catch(Exception E){
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            closeHelperSource(gds_Stocks);
            closeHelperSource(gds_Articulos);
            return;
        }
        // Each pass handles one article and advances the cursor at the end. Any exception shows an
        // error, closes both helper sources and abandons the rest of the fill.
        while (true){
            try{

                if (gds_Articulos.GetCursor().getCursor().isAfterLast()) break;

                ContentValues NEWR;
                NEWR = new ContentValues();
                NEWR.put("Codigo", gds_Articulos.GetCursor().getString("A_Codigo"));
                NEWR.put("Nombre", gds_Articulos.GetCursor().getString("A_Nombre"));
                NEWR.put("Familia", gds_Articulos.GetCursor().getString("F_Nombre"));

                // Quotes doubled so the code stays a single SQL literal
                String codigoArticulo = gds_Articulos.GetCursor().getString("A_Codigo");
                // Quotes are doubled, so a code such as O'B becomes 'O''B'. A null code is
                // concatenated as the text null inside the quotes.
                gds_Stocks.setQuery("select * from td_Stocks where Articulo = '" + (codigoArticulo == null ? null : codigoArticulo.replace("'", "''")) + "'");
                // The same gds_Stocks source is reused for every article by swapping its query and
                // refreshing it.
                gds_Stocks.RefreshCursor();

                gds_Stocks.GetCursor().moveToFirst();
                // An article with no td_Stocks row is still listed, with zero units and zero total
                // but a looked-up cost. A failed cost lookup stores 0, as in the other branch.
                if (gds_Stocks.GetCursor().getCount()<=0){

                    //--- No exiten registros
                    pBasics.getRecord(gds_Stocks.GetCursor().getCursor());
                    // Units and Total are 0, while the cost is still looked up so the article
                    // shows its price.
                    NEWR.put("Unidades", 0f);
                    try{
                        // Looks up the article's amount with the "PP" argument. Any failure stores
                        // 0 instead of stopping the loop.
                        NEWR.put("Coste", cDocumento.GetImporteArticulo("", gds_Articulos.GetCursor().getString("A_Codigo"), "PP"));
                    }catch (Exception E){
                        NEWR.put("Coste",0f);
                    }
                    NEWR.put("Total", 0f);
                    TTable.Insert("TMP_STOCKS",NEWR);

                }else{

                    // --- Existen Registros
                    ContentValues ROW = pBasics.getRecord(gds_Stocks.GetCursor().getCursor());
                    // Reads the row at the cursor after moveToFirst, so only one td_Stocks row per
                    // article contributes its units.
                    if(ROW!=null) NEWR.put("Unidades", ROW.getAsFloat("Unidades"));
                    else NEWR.put("Unidades",0f);

                    try{
                        NEWR.put("Coste", cDocumento.GetImporteArticulo("", gds_Articulos.GetCursor().getString("A_Codigo"), "PP"));
                    }catch (Exception E){
                        NEWR.put("Coste",0f);
                    }

                    try{
                        // Total is units times cost; for example, 4 units at 2.5 gives 10.0. If
                        // either value is missing, getAsFloat returns null and unboxing throws.
                        // The catch then stores 0.
                        NEWR.put("Total",NEWR.getAsFloat("Unidades") * NEWR.getAsFloat("Coste"));
                    }catch (Exception E){
                        NEWR.put("Total",0f);
                    }

                    TTable.Insert("TMP_STOCKS",NEWR);

                }
                // Advancing here keeps the loop moving. Without it, the isAfterLast check would
                // never become true.
                gds_Articulos.GetCursor().moveToNext();

            }catch(Exception E){
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
                closeHelperSource(gds_Stocks);
                closeHelperSource(gds_Articulos);
                return;
            }
        }

        // The two helper sources are closed here when the loop ends normally. Both return paths
        // above close them as well.
        gds_Stocks.CloseDataConnection();
        // Each source's connection is closed before it is destroyed.
        gds_Stocks.Destroy();
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();

        // The main source is re-queried after the inserts, so the grid and its Total sum reflect
        // the new rows.
        TTable.setQuery("SELECT * FROM TMP_STOCKS");
        TTable.RefreshCursor();

    }

    /**
     * Tolerates a null source, for example when an exception occurs before the source is created.
     * Exceptions are swallowed so the caller can still close the second source.
     */
    private void closeHelperSource(gsGenericDataSource gds){
        if (gds == null) return;
        try{
            gds.CloseDataConnection();
            gds.Destroy();
        }catch (Exception E){
            // Nothing else to release.
        }
    }
    //endregion

    //region -----Command_Generic-----
    public void Command_Generic(pEnum.PrintAction command){
        // Reaches the concrete gsEditGrid through the Gr_Stocks editor's component reference. That
        // grid holds the rows the print command reads.
        gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks").getComponentReference();
        gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();
        // Prints under the listing's localized title. getParsedDates receives null for both dates,
        // and no date values are read on this page.
        aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Listado_Stock_Actual), aListadoFramework.getParsedDates(null,null));
    }
    //endregion

    //region -----CreateFilterBar-----
    @Override
    public void CreateFilterBar(){
    }
    //endregion

    //region -----CreateToolBar-----
    @Override
    public void CreateToolBar(){
    }
    //endregion

    //region -----CreateFooterBar-----
    @Override
    public void CreateFooterBar(){

    }
    //endregion

}
