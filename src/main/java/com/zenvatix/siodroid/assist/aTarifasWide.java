/*
 * Builds a quick-edit grid of article prices in which each row is an article that has no
 * PerteneceA value and has a matching family, and each active tariff of Tipo 1 or 2 adds a price
 * column and a tax column. CreateFields sets up the fixed columns and the filter controls, then
 * CreateCustomTable rebuilds TMP_TARIFAS2 with one TAR/IMP column pair per tariff, and
 * TarifasToTable fills it from tm_Articulos and tm_TarifasArticulos. The grid edits TMP_TARIFAS2
 * directly; on closing, CanClose asks whether to save, and TableToTarifas copies new or changed
 * pairs back to tm_TarifasArticulos in one transaction. A barcode typed in the filter box or
 * received from a serial scanner selects the matching article's row. TTable, the "main" data
 * source, is shared by these steps and is set by CreateCustomTable.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.dDevices;

/**
 * Grid-kind page keyed on Codigo; every column after the first four is part of a TAR/IMP pair
 * built at runtime, so code that reads them steps by two from column index 4.
 */
public class aTarifasWide extends gsGenericData {

    /**
     * Holds the result of inflate; because a root is passed, Android attaches the layout to that
     * root and returns the root itself, so this is theParent and Close empties it.
     */
    private LinearLayout TMP;
    /**
     * Serial barcode scanner loaded in CreateFields; it stays null when LoadDeviceSCN returns
     * none, and BeforeClose releases it and sets it back to null.
     */
    gsDeviceSCN DeviceSCN;

    public aTarifasWide(Object theParent, Context theContext, cSiodroidActivity form) {

        super(null);

        // context must be set before InstantiatePage, which gets the layout inflater service from
        // it.
        context=theContext;
        // Codigo is the record key; the same column is the grid's auto-edit key and the column
        // searched when a barcode selects a row.
        Claves.add("Codigo");

        InstantiatePage((LinearLayout) theParent, R.string.Edicion_Rapida_de_Tarifas);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //Ayuda
        form.setHelpCaption(R.string.Ayuda___Gestion_Rapida_de_Tarifas);
        form.setHelpMessage(R.string.HELPTARIFASWIDE);
        form.setSHelpCaption("Ayuda___Gestion_Rapida_de_Tarifas");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PricesAdv));

        pEnum.pageLayout layout = PageLayout;
        PageLayout = pEnum.pageLayout.Single;

        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;
        // ODAEL_MODULE is a field initializer, so it has already run by this point and the
        // listener passed here is not null.
        this.setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Inflates the shared assist page into root, keeps its body area as viewRoot for the editors,
     * and sets the translated caption both in bold on the page and on the card.
     */
    public void InstantiatePage(LinearLayout root, int idcaption){

        //Carga el layout
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TMP = (LinearLayout) li.inflate(R.layout.assistpage, root);

        // Editors created later are placed inside the assistpagebody area of the inflated page.
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(idcaption));

    }

    @Override
    public void Close(){
        // The base close runs first; then every child view of the root is removed and the
        // reference dropped, and the null check makes a repeated call skip this part.
        super.Close();

        if (TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP=null;
        }


    }

    // Funciones a implementar en el adaptador

    @Override
    public void CreateFilterBar(){

    }

    @Override
    public void CreateFooterBar(){

    }

    @Override
    public void CreateToolBar(){

    }

    @Override
    public void CreateFields(){

        // The four fixed columns; they have to exist before the grid column editors below, which
        // look each one up with FieldCollectionFindByName.
        FieldAdd("main","Codigo","DM_CODIGO_20",true,true);
        FieldAdd("main","Nombre","DM_NOMBRE_60",true,true);
        FieldAdd("main","Familia","DM_NOMBRE_40",false,true);
        FieldAdd("main","CodBarras","DM_NOMBRE_50",false,true);

        // Barcode filter box, filled by the user or by the scanner listener OSR.
        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Filtro",null,20,70,200,65,cCommon.getLanguageString(R.string.Cod__Barras),null,"DM_NOMBRE_20",0);
        EditorAdd("main", pEnum.EditorKindEnum.Button,"Bt_ButtonArticulosFiltro",null,230,70,120,65,cCommon.getLanguageString(R.string.Buscar),GetDataSourceFindById("main"),false,"",0);

        // Grid with -1 width and height; the column editors below and the tariff editors from
        // CreateCustomTable all pass it as their parent.
        EditorAdd("main", pEnum.EditorKindEnum.Grid,"Gr_Tarifas",null,20,130, -1, -1,cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas),GetDataSourceFindById("main"),false,"",0);

        // Fixed read-only-style columns (last flag true) bound to the four fields; the tariff
        // columns added later pass false instead.
        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50,170, 70, 0,cCommon.getLanguageString(R.string.Codigo),GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20",true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50,210, 225, 0,cCommon.getLanguageString(R.string.Nombre),GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Familia",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50,210, 100, 0,cCommon.getLanguageString(R.string.Familia),GetDataSourceFindById("main").FieldCollectionFindByName("Familia"),"DM_NOMBRE_40",true,0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_CodBarras",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50,210, 130, 0,cCommon.getLanguageString(R.string.Cod__Barras),GetDataSourceFindById("main").FieldCollectionFindByName("CodBarras"),"DM_NOMBRE_50",true,0);

        // Links the Buscar button to the action of the same name registered in CreateActions,
        // which ODAEL_MODULE handles.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonArticulosFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonArticulosFiltro"));

        // Grid edits are stored straight into TMP_TARIFAS2 rows matched on Codigo, which is where
        // TableToTarifas reads them on save.
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas").setAutoEditTable("TMP_TARIFAS2");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas").setAutoEditClaves(new String[] { "Codigo" });

        // Order matters: CreateCustomTable needs Gr_Tarifas to attach tariff columns and sets
        // TTable, which TarifasToTable then fills.
        CreateCustomTable();

        TarifasToTable();

        DeviceSCN = dDevices.LoadDeviceSCN();
        if (DeviceSCN!=null)
        {
            // The listener is attached before InitAsync starts the device.
            DeviceSCN.setOnSerialReceiverListener(OSR);
            DeviceSCN.InitAsync();
        }

    }

    @Override
    public void CreateDataConnection(){

        // Registers the "main" connection with an empty query; CreateCustomTable later points it
        // at TMP_TARIFAS2.
        QueryAdd("main","","internal");

    }

    @Override
    public void CreateActions(){

        // Custom action whose code ODAEL_MODULE compares against to run the barcode search.
        ActionAdd("main", 0, "Bt_ButtonArticulosFiltro", "Bt_ButtonArticulosFiltro",pEnum.ToolBarAction.Custom,"main");

    }

    /**
     * The "main" data source, assigned inside CreateCustomTable and then used by TarifasToTable
     * and TableToTarifas; it is null until that assignment runs.
     */
    gsGenericDataSource TTable;

    /**
     * Reads active tariffs, recreates TMP_TARIFAS2 with four text columns plus a TAR and an IMP
     * column for each tariff, and registers a matching field and grid editor for each added
     * column. With no active Tipo 1 or 2 tariffs the table keeps only its four fixed columns and
     * the later column loops do nothing.
     */
    protected void CreateCustomTable(){

        try {

            gsGenericDataSource gds_Tarifas = new gsGenericDataSource(null);

            gds_Tarifas.setConnectionId("main");
            // Only tariffs with Estado 'A' are read; rows whose Tipo is neither 1 nor 2 are walked
            // by both loops but add nothing.
            gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
            gds_Tarifas.ActivateDataConnection(false);

            try{

                TTable = GetDataSourceFindById("main");

                // Dropping first means each opening starts from an empty table whose columns match
                // the current tariffs.
                String QUERY = "DROP TABLE IF EXISTS [TMP_TARIFAS2]";

                TTable.setQuery(QUERY);
                TTable.ExecuteSQL();

                // The parenthesis is left open on purpose: the loops append one column pair per
                // tariff and the closing ");" is added after them.
                QUERY = "CREATE TABLE [TMP_TARIFAS2] (\n" +
                        "  [Codigo] nvarchar(50)\n" +
                        ", [Nombre] nvarchar(80)\n" +
                        ", [Familia] nvarchar(50)\n" +
                        ", [CodBarras] nvarchar(50)\n"
                        ;


                gds_Tarifas.GetCursor().moveToFirst();
                while(gds_Tarifas.GetCursor().getCursor().isAfterLast()==false){
                    // First pass, Tipo 1 tariffs, styled green. Example: tariff Codigo "07" named
                    // N appends TAR07 and IMP07, a money editor named "07" and a tax combo named
                    // "IMP07", both headed N.
                    if (pBasics.isEquals(gds_Tarifas.GetCursor().getString("Tipo"),"1")) {

                        QUERY = QUERY + "\n" +
                                ", [TAR" + gds_Tarifas.GetCursor().getString("Codigo") + "] numeric(18,2)";

                        // Each field is added right after its column so the editor on the next
                        // line can find it by name.
                        FieldAdd("main", "TAR" + gds_Tarifas.GetCursor().getString("Codigo"), "DM_MONEY", false, false);
                        EditorAdd("main", pEnum.EditorKindEnum.Edit, gds_Tarifas.GetCursor().getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, gds_Tarifas.GetCursor().getString("Nombre"), GetDataSourceFindById("main").FieldCollectionFindByName("TAR" + gds_Tarifas.GetCursor().getString("Codigo")), "DM_MONEY", false, 0);

                        GetDataViewFindById("main").EditorCollectionFindByName(gds_Tarifas.GetCursor().getString("Codigo")).setColumnClass("CellGreenStyle");

                        QUERY = QUERY + "\n" +
                                ", [IMP" + gds_Tarifas.GetCursor().getString("Codigo") + "] numeric(18,2)";

                        // The tax column gets a ComboBox editor over the DM_IMPUESTOS domain
                        // instead of a free edit.
                        FieldAdd("main", "IMP" + gds_Tarifas.GetCursor().getString("Codigo"), "DM_IMPUESTOS", false, false);
                        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "IMP" + gds_Tarifas.GetCursor().getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, gds_Tarifas.GetCursor().getString("Nombre"), GetDataSourceFindById("main").FieldCollectionFindByName("IMP" + gds_Tarifas.GetCursor().getString("Codigo")), "DM_IMPUESTOS", false, 0);

                        GetDataViewFindById("main").EditorCollectionFindByName("IMP" + gds_Tarifas.GetCursor().getString("Codigo")).setColumnClass("CellGreenStyle");

                    }
                    gds_Tarifas.GetCursor().moveToNext();
                }




                // Second pass over the same cursor for Tipo 2 tariffs, styled red; they come after
                // every Tipo 1 pair, and each TAR column is still followed directly by its IMP
                // column.
                gds_Tarifas.GetCursor().moveToFirst();
                while(gds_Tarifas.GetCursor().getCursor().isAfterLast()==false){
                    if (pBasics.isEquals(gds_Tarifas.GetCursor().getString("Tipo"),"2")){

                        QUERY = QUERY + "\n" +
                                ", [TAR" + gds_Tarifas.GetCursor().getString("Codigo") + "] numeric(18,2)";


                        FieldAdd("main", "TAR" + gds_Tarifas.GetCursor().getString("Codigo"), "DM_MONEY", false, false);
                        EditorAdd("main", pEnum.EditorKindEnum.Edit, gds_Tarifas.GetCursor().getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, gds_Tarifas.GetCursor().getString("Nombre"), GetDataSourceFindById("main").FieldCollectionFindByName("TAR" + gds_Tarifas.GetCursor().getString("Codigo")), "DM_MONEY", false, 0);

                        GetDataViewFindById("main").EditorCollectionFindByName(gds_Tarifas.GetCursor().getString("Codigo")).setColumnClass("CellRedStyle");

                        QUERY = QUERY + "\n" +
                                ", [IMP" + gds_Tarifas.GetCursor().getString("Codigo") + "] numeric(18,2)";

                        FieldAdd("main", "IMP" + gds_Tarifas.GetCursor().getString("Codigo"), "DM_IMPUESTOS", false, false);
                        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "IMP" + gds_Tarifas.GetCursor().getString("Codigo"), GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, gds_Tarifas.GetCursor().getString("Nombre"), GetDataSourceFindById("main").FieldCollectionFindByName("IMP" + gds_Tarifas.GetCursor().getString("Codigo")), "DM_IMPUESTOS", false, 0);

                        GetDataViewFindById("main").EditorCollectionFindByName("IMP" + gds_Tarifas.GetCursor().getString("Codigo")).setColumnClass("CellRedStyle");

                    }
                    gds_Tarifas.GetCursor().moveToNext();
                }

                QUERY = QUERY + ");";

                TTable.setQuery(QUERY);
                // The main source is then switched to read TMP_TARIFAS2, whose column order
                // TarifasToTable and TableToTarifas walk by index.
                TTable.ExecuteSQL();


                //RELLENO DATOS EN LA TABLA
                TTable.setQuery("SELECT * FROM TMP_TARIFAS2");

        } catch (Exception E) {
            // A failure while building the table is reported here, and execution continues to the
            // closing of gds_Tarifas below.
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }

            // The tariff list is only needed to build columns, so its connection is closed once
            // the table exists.
            gds_Tarifas.CloseDataConnection();
            gds_Tarifas.Destroy();

        } catch (Exception E) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }

    }

    /**
     * Inserts one TMP_TARIFAS2 row per article, copying its code, name, family name and barcode,
     * then for each tariff column pair looks up the stored price and tax in tm_TarifasArticulos.
     * Errors are shown as a message, and both helper sources are closed in finally whether the
     * fill succeeds or not.
     */
    protected void TarifasToTable(){

        gsGenericDataSource gds_Articulos = null;
        gsGenericDataSource gds_ArticulosTarifa = null;

        try{

            gds_Articulos = new gsGenericDataSource(null);
            gds_Articulos.setConnectionId("main");
            // The join with tm_familias drops articles whose Familia has no matching family, and
            // the PerteneceA test keeps only articles that belong to no other; the quoted aliases
            // let getString read each column by the names below.
            gds_Articulos.setQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", A.CodBarras \"ACodBarras\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and (A.PerteneceA IS NULL or A.PerteneceA = '') order by A.Codigo");

            gds_Articulos.ActivateDataConnection(false);

            gds_ArticulosTarifa = new gsGenericDataSource(null);
            gds_ArticulosTarifa.setConnectionId("main");
            gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos");
            // Opened once with a broad query; each lookup below replaces it through setQuery and
            // reads the count straight after.
            gds_ArticulosTarifa.ActivateDataConnection(false);

            //APUNTA AL PRIMERO []
            gds_Articulos.GetCursor().moveToFirst();

        while(gds_Articulos.GetCursor().getCursor().isAfterLast()==false){

            ContentValues NEWR = new ContentValues();

            NEWR.put("Codigo",gds_Articulos.GetCursor().getString("ACodigo"));
            NEWR.put("Nombre",gds_Articulos.GetCursor().getString("ANombre"));
            // The Familia column holds the family's name (FNombre), not its code.
            NEWR.put("Familia",gds_Articulos.GetCursor().getString("FNombre"));
            NEWR.put("CodBarras",gds_Articulos.GetCursor().getString("ACodBarras"));

            // Las columnas de tarifa van por parejas (TARxxx, IMPxxx) a partir de la quinta
            for(int i = 4; i < TTable.GetCursor().getCursor().getColumnCount(); i = i + 2){

                // The column name without its three-letter TAR prefix is the tariff code: TAR07
                // gives "07". With tariffs 07 and 09 the table has 8 columns, so i takes 4 and 6,
                // reading TAR/IMP at 4-5 and 6-7.
                gds_ArticulosTarifa.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_tarifa = '" + TTable.GetCursor().getCursor().getColumnName(i).substring(3) + "' and Codigo_Articulo='" + pBasics.Normalize(gds_Articulos.GetCursor().getString("ACodigo")) + "'");

                // When no stored row matches, only the TAR column is set to 0 and the IMP column
                // is left out, so it is inserted without a value.
                if (gds_ArticulosTarifa.GetCursor().getCount() > 0) {
                    //APUNTA AL PRIMERO []
                    gds_ArticulosTarifa.GetCursor().moveToFirst();

                    // Both values come from the first matching row only.
                    NEWR.put(TTable.GetCursor().getCursor().getColumnName(i),gds_ArticulosTarifa.GetCursor().getFloat("Importe"));
                    NEWR.put(TTable.GetCursor().getCursor().getColumnName(i+1),gds_ArticulosTarifa.GetCursor().getString("Impuesto"));

                } else NEWR.put(TTable.GetCursor().getCursor().getColumnName(i),(float) 0);

            }

            // One row per article, inserted through the main source into TMP_TARIFAS2.
            TTable.Insert("TMP_TARIFAS2",NEWR);

            gds_Articulos.GetCursor().moveToNext();
        }

            // Refreshes the main cursor so the grid and later column reads see the inserted rows.
            TTable.RefreshCursor();

        } catch (Exception E) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        } finally {

            //TERMINA LA CONEXION
            if (gds_ArticulosTarifa != null) {
                gds_ArticulosTarifa.CloseDataConnection();
                gds_ArticulosTarifa.Destroy();
            }

            if (gds_Articulos != null) {
                gds_Articulos.CloseDataConnection();
                gds_Articulos.Destroy();
            }
        }

    }

    /**
     * Writes TMP_TARIFAS2 back to tm_TarifasArticulos inside one transaction. A stored row is
     * updated when its price or tax differs, and a missing row is inserted. Because TarifasToTable
     * puts 0 for missing tariffs, saving inserts a 0-price row for every article and tariff pair
     * that had none. Returns false when any step throws, and the transaction is then rolled back.
     */
    protected boolean TableToTarifas(){

        // Result flag, left true unless the catch runs.
        boolean GRABADO = true;
        gsGenericDataSource gds_ArticulosTarifa = null;

        try{

            gds_ArticulosTarifa = new gsGenericDataSource(null);
            gds_ArticulosTarifa.setConnectionId("main");
            gds_ArticulosTarifa.setQuery("select * from tm_TarifasArticulos");
            gds_ArticulosTarifa.ActivateDataConnection(false);
            // Every Modify and Insert below runs inside this transaction, which is committed once
            // after the last row.
            gds_ArticulosTarifa.StartTransaction();

        //RECORRE LA TABLA TMP
        TTable.RefreshCursor();

        //APUNTA AL PRIMERO []
        TTable.GetCursor().moveToFirst();

        while(TTable.GetCursor().getCursor().isAfterLast()==false){

            // Same pair walk as in TarifasToTable: column i is TARxxx and i+1 is its IMPxxx.
            for(int i = 4; i < TTable.GetCursor().getCursor().getColumnCount(); i = i + 2){

                //BUSCA SI YA TENGO LA TARIFA DE ARTICULO
                gds_ArticulosTarifa.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '" + TTable.GetCursor().getCursor().getColumnName(i).substring(3) + "' and Codigo_Articulo = '" + pBasics.Normalize(TTable.GetCursor().getString("Codigo")) + "'");

                //SI EXISTE LA TARIFA COMPRUEBA SI TIENE EL MISMO VALOR
                if (gds_ArticulosTarifa.GetCursor().getCount() > 0)
                {

                    //APUNTA AL PRIMERO
                    gds_ArticulosTarifa.GetCursor().moveToFirst();

                    // A pair is rewritten when the price differs as a float or the tax text
                    // differs. Example: row A1 holds TAR07 2.50 and IMP07 "10" while the stored
                    // Importe is 2.00, so Importe and Impuesto are both set from the grid.
                    if ((TTable.GetCursor().getFloat(i) != gds_ArticulosTarifa.GetCursor().getFloat("Importe"))||(pBasics.isEquals(TTable.GetCursor().getString(i+1), gds_ArticulosTarifa.GetCursor().getString("Impuesto"))==false))
                    {

                        //PONGO LOS NUEVOS VALORES EN TABLA TARIFASARTICULOS
                        ContentValues ROWT = new ContentValues();
                        ROWT.put("Importe", TTable.GetCursor().getFloat(i));
                        ROWT.put("Impuesto", TTable.GetCursor().getString(i+1));
                        // The where arguments are bound by the database, so the raw Codigo is
                        // passed here, while the lookup above builds its SQL text with
                        // pBasics.Normalize.
                        gds_ArticulosTarifa.Modify("tm_TarifasArticulos", ROWT, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[] {TTable.GetCursor().getCursor().getColumnName(i).substring(3),TTable.GetCursor().getString("Codigo")});

                        //GUARDO EL LOG
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + TTable.GetCursor().getString("Codigo") + " tariff " + TTable.GetCursor().getCursor().getColumnName(i).substring(3), pLogger.ConvertContentValues(ROWT));

                    }

                } else {//COMO NO EXISTE LA TARIFA LA INSERTO CON VALORES Y NOMBRE DE LA COLUMNA
                    ContentValues ROWT = new ContentValues();
                    // Tariff code from the column name and article code from the row form the new
                    // pair, with the grid's price and tax.
                    ROWT.put("Codigo_Tarifa",TTable.GetCursor().getCursor().getColumnName(i).substring(3));
                    ROWT.put("Codigo_Articulo",TTable.GetCursor().getString("Codigo"));
                    ROWT.put("Importe",TTable.GetCursor().getFloat(i));
                    ROWT.put("Impuesto",TTable.GetCursor().getString(i+1));
                    gds_ArticulosTarifa.Insert("tm_TarifasArticulos", ROWT);

                    //GUARDO EL LOG
                    pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,"Added price product " + TTable.GetCursor().getString("Codigo") + " tariff " + TTable.GetCursor().getCursor().getColumnName(i).substring(3),pLogger.ConvertContentValues(ROWT));
                }

            }

            TTable.GetCursor().moveToNext();

        }

        // Commit comes only after every row and pair has been processed.
        gds_ArticulosTarifa.CommitTransaction();

        //TERMINA LA CONEXION
        gds_ArticulosTarifa.CloseDataConnection();
        // This close runs only on the success path; the catch closes the source itself after
        // rolling back.
        gds_ArticulosTarifa.Destroy();

        } catch (Exception E) {
            // The failed save is undone and its connection closed, so no open transaction is
            // left holding the database.
            if (gds_ArticulosTarifa != null) {
                gds_ArticulosTarifa.RollbackTransaction();
                gds_ArticulosTarifa.CloseDataConnection();
                gds_ArticulosTarifa.Destroy();
            }
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            GRABADO = false;
        }

        // Tells CanClose whether the save went through.
        return GRABADO;

    }

    /**
     * Asks the user whether to save the tariff edits; answering yes runs TableToTarifas.
     */
    @Override
    public Boolean CanClose(){

        java.lang.Boolean RESULT = true;

        pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion),cCommon.getLanguageString(R.string.Desea_guardar_los_cambios_que_ha_realizado_en_las_tarifas_),context);

        // Declining returns true with nothing written; a failed save returns false so the failure
        // reaches the caller.
        if (PQ.Run()) { if (TableToTarifas()) RESULT = true; else RESULT = false; }

        return RESULT;

    }

    @Override
    public void BeforeClose()
    {
        // Stops asynchronous reading before closing and disposing the port, then clears the field
        // so a repeated call skips the release.
        if (DeviceSCN != null) {
            DeviceSCN.CloseAsync();
            DeviceSCN.ClosePort();
            DeviceSCN.DisposePort();
            DeviceSCN = null;
        }
    }

    //BUSCA EL ARTICULO POR CODIGO DE BARRAS Y LO SELECCIONA EN LA REJILLA
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE= new gsGenericDataAction.OnDataActionExecuteListener(){

        // Handles the barcode search: for the Bt_ButtonArticulosFiltro custom action it looks up
        // the article by barcode and moves the grid selection to its Codigo; every other action
        // passes through untouched.
        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            switch (action.getAction()) {

                case Custom:

                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonArticulosFiltro")) {

                        // The cast expects the filter editor to hold a String value.
                        String valor = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Filtro").GetCurrentValue();

                        // An empty or null filter runs no query and leaves the selection as it is.
                        if (pBasics.isNotNullAndEmpty(valor)) {

                            gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
                            gds_Articulos.setConnectionId("main");
                            // Single quotes are doubled so the value stays inside the SQL literal:
                            // a barcode AB'1 becomes AB''1.
                            gds_Articulos.setQuery("select Codigo, CodBarras from tm_Articulos where CodBarras = '" + valor.replace("'", "''") + "'");
                            gds_Articulos.ActivateDataConnection(false);

                            //APUNTA AL PRIMERO SI LO HAY
                            if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {

                                // Only the first article with this barcode is used; its Codigo is
                                // handed to the grid's SetValueNEW with the Codigo column to move
                                // the selection.
                                gds_Articulos.GetCursor().moveToFirst();

                                //POSICIONA LA FILA SELECCIONADA EN EL ARTICULO QUE CORRESPONDE
                                String CODE = gds_Articulos.GetCursor().getString("Codigo");

                                //COJO EL COMPONENTE REJILLA
                                gsAbstractEditGrid aEGV = (gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Tarifas").getComponentReference();
                                ((gsEditGrid) aEGV.getComponent()).SetValueNEW(CODE, "Codigo");

                            }

                            //TERMINA LA CONEXION
                            gds_Articulos.CloseDataConnection();
                            // Closes the lookup whether or not an article was found.
                            gds_Articulos.Destroy();

                        }

                    }

                    break;
                default:
                    break;
            }

            // Returns false for every action, including the handled search.
            return false;
        }
    };

    /**
     * Receives each string read by the scanner, puts it in the filter box and runs the same search
     * as the Buscar button.
     */
    gsBaseDevice.OnSerialReceiverListener OSR = new gsBaseDevice.OnSerialReceiverListener() {
        @Override
        public void onSerialReceived(String CADENA) {

            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Filtro").SetCurrentValue(CADENA);

            // Calls the handler directly with the registered action, so scanning and pressing
            // Buscar share one code path.
            ODAEL_MODULE.OnDataActionExecute(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonArticulosFiltro"));

        }
    };

}
