/*
 * Builds a printable grid of stock-controlled articles whose units on hand are at or below their
 * minimum stock. The constructor inflates the page and sets the help texts. CreateFields defines
 * the grid's columns and editors, then drops, recreates and fills a temporary table that the
 * "main" data source reads. Filling walks articles joined with their families, looks up each
 * article's stock, prices it and inserts only the rows under the threshold. Because CreateFields
 * and CreateCustomTable look up the "main" source, CreateDataConnection has to have added it
 * before they run.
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

/**
 * Grid-kind generic data page with a single "main" data source over the temporary TMP_BAJOMINIMOS
 * table.
 */
public class aListadoMinimos extends gsGenericData {

    /**
     * Container returned by the inflater, kept so Close can empty it.
     */
    private LinearLayout
            TMP;
    /**
     * The "main" data source, cached by CreateCustomTable and reused by FillCustomTable to clear,
     * insert and requery the temporary table.
     */
    gsGenericDataSource
            TTable;

    public aListadoMinimos(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);
        this.context = theContext;

        // Fill claves array in order to move between records
        this.Claves.add("Codigo");
        // context must already be set, because InstantiatePage uses it to reach the inflater
        // service.
        InstantiatePage((LinearLayout) theParent, R.string.Listado_Stock_Bajo_Minimos);
        // Desabilitamos los controles de Navegacion movimiento
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        form.setHelpCaption(R.string.Ayuda___Listado_Stock_Bajo_Minimos);
        form.setHelpMessage(R.string.HELPLISTADOSTOCKBAJOMINIMOS);
        form.setSHelpCaption("Ayuda___Listado_Stock_Bajo_Minimos");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ListadoStocksMinimos));
        pEnum.pageLayout layout = PageLayout;
        // Forces the single-actions layout for this page.
        PageLayout = pEnum.pageLayout.Single_Actions;
        this.ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;

        // Field initializers run before this constructor body, so ODAEL_MODULE is already assigned
        // when it is registered here.
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Because a non-null root is passed, inflate attaches the assist page to root and returns root
     * itself, so TMP is the parent container and the lookups below search the whole of it.
     */
    public void InstantiatePage(LinearLayout root, int idcaption) {
        TMP = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.assistpage, root);

        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
                .setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
                .setTypeface(psCommon.tf_Bold);

        // The same localized caption goes to both the header text and the card caption.
        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    /**
     * Runs the base close first, then detaches the inflated views; the null check lets a second
     * call do nothing.
     */
    public void Close() {
        super.Close();

        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * Declares the seven columns of the temporary table, then the grid and its editors, and
     * finally builds and fills the table.
     */
    public void CreateFields() {
        // Main
        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, true);
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, true);
        FieldAdd("main", "Familia", "DM_NOMBRE_40", false, true);
        FieldAdd("main", "Unidades", "DM_NUMERIC_3DEC", false, true);
        FieldAdd("main", "Coste", "DM_MONEY", false, true);
        FieldAdd("main", "Total", "DM_MONEY", false, true);
        FieldAdd("main", "Minimo", "DM_NUMERIC_3DEC", false, true);

        // The grid is added before the edit editors because each of them finds it by the name
        // "Gr_Stocks" and attaches to it.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Stocks",
                null, 10, 70, -1, -1, null,
                GetDataSourceFindById("main"), true,
                "", 0);

        // Coste and Total have fields but no edit editor, so they get no editor of their own here.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo",
                GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"),
                50, 170, 70, 0, cCommon.getLanguageString("Código"),
                GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),
                "DM_CODIGO_20", true, 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",
                GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"),
                50, 210, 225, 0, cCommon.getLanguageString("Nombre"),
                GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),
                "DM_NOMBRE_60", true, 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Familia",
                GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"),
                50, 210, 100, 0, cCommon.getLanguageString("Familia"),
                GetDataSourceFindById("main").FieldCollectionFindByName("Familia"),
                "DM_NOMBRE_40", true, 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Minimo",
                GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"),
                50, 210, 90, 0, cCommon.getLanguageString("Mínimo"),
                GetDataSourceFindById("main").FieldCollectionFindByName("Minimo"),
                "DM_NUMERIC_3DEC", true, 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades",
                GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks"),
                50, 210, 90, 0, cCommon.getLanguageString("Unidades"),
                GetDataSourceFindById("main").FieldCollectionFindByName("Unidades"),
                "DM_NUMERIC_3DEC", true, 0);


        // Instaciamos las tablas temporales de datos
        this.CreateCustomTable();

        // Needs TTable, which CreateCustomTable set just before.
        this.FillCustomTable();

    }

    public void ManuallyCreateComponents() {
    }

    public void ManuallyDestroyComponents() {
    }

    public void CreateActions() {
    }

    public void CreateDataConnection() {
        // Registers the "main" source with an empty query; CreateCustomTable later points it at
        // the temporary table.
        QueryAdd("main", "", "internal");
        GetDataSourceFindById("main").ActivateDataConnection(false);
    }

    /**
     * Dropping first means each opening starts from an empty, freshly defined table; any SQL error
     * is shown in a message instead of being thrown.
     */
    protected void CreateCustomTable() {
        try {
            this.TTable = GetDataSourceFindById("main");

            String QUERY = "DROP TABLE [TMP_BAJOMINIMOS]";
            this.TTable.setQuery(QUERY);
            this.TTable.ExecuteSQL();

            QUERY = "CREATE TABLE [TMP_BAJOMINIMOS] (\n" +
                    "  [Codigo] nvarchar(50)\n" +
                    ", [Nombre] nvarchar(255)\n" +
                    ", [Familia] nvarchar(255)\n" +
                    ", [Unidades] numeric(18,2)\n" +
                    ", [Coste] numeric(18,2)\n" +
                    ", [Total] numeric(18,2)\n" +
                    ", [Minimo] numeric(18,2)\n";

            // Closes the column list that the previous statement left open.
            QUERY += ");";

            this.TTable.setQuery(QUERY);
            this.TTable.ExecuteSQL();

            // From here on the "main" source reads the temporary table.
            this.TTable.setQuery("SELECT * FROM TMP_BAJOMINIMOS");

        } catch (Exception E) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        }
    }

    protected void FillCustomTable() {
        gsGenericDataSource gds_Articulos = null;
        gsGenericDataSource gds_Stocks = null;
        try {
            // Removes rows left from an earlier fill before new ones are inserted.
            this.TTable.ClearData("TMP_BAJOMINIMOS");

            gds_Articulos =
                    new gsGenericDataSource(null);
            gds_Articulos.setConnectionId("main");
            // Only stock-controlled articles of type 1 or 3 with no PerteneceA value are read,
            // ordered by name; the A_ and F_ aliases keep the two tables' Codigo and Nombre
            // columns apart.
            gds_Articulos.setQuery("select A.Codigo \"A_Codigo\", A.Nombre \"A_Nombre\", A.Familia \"A_Familia\", A.StMin \"A_StMin\", F.Codigo \"F_Codigo\", F.Nombre \"F_Nombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and A.ControlaStock = 'S' and (A.Tipo='1' or A.Tipo='3') and (A.PerteneceA is null or A.PerteneceA = '') order by A.Nombre");
            gds_Articulos.ActivateDataConnection(false);

            gds_Stocks =
                    new gsGenericDataSource(null);
            // Stock figures come from the training connection while the user is in training, and
            // from "main" otherwise.
            if (!cCore._TrainingUsuario) {
                gds_Stocks.setConnectionId("main");
            } else {
                gds_Stocks.setConnectionId("training");
            }
            // Placeholder query; it is replaced for each article inside the loop.
            gds_Stocks.setQuery("select * from td_Stocks");
            gds_Stocks.ActivateDataConnection(false);

            gds_Articulos.GetCursor().moveToFirst();

            while (gds_Articulos.GetCursor().getCursor().isAfterLast() == false) {

                ContentValues NEWR = new ContentValues();
                NEWR.put("Codigo", gds_Articulos.GetCursor().getString("A_Codigo"));
                NEWR.put("Nombre", gds_Articulos.GetCursor().getString("A_Nombre"));
                NEWR.put("Familia", gds_Articulos.GetCursor().getString("F_Nombre"));

                // Minimo
                NEWR.put("Minimo", gds_Articulos.GetCursor().getFloat("A_StMin"));

                boolean COMPROBACION = false;
                float MIN = 0;
                // A null minimum leaves MIN at 0, so such an article is listed only when it has 0
                // or fewer units.
                COMPROBACION = !gds_Articulos.GetCursor().isNull("A_StMin");
                if (COMPROBACION == true) {
                    MIN = gds_Articulos.GetCursor().getFloat("A_StMin");
                }

                // Obtenemos el stock en unidades
                String codigo = gds_Articulos.GetCursor().getString("A_Codigo");
                // Escape quotes for the SQL literal
                gds_Stocks.setQuery("select * from td_Stocks where Articulo = '" + (codigo == null ? null : codigo.replace("'", "''")) + "'");
                // Re-runs the source with the per-article query before the cursor is read.
                gds_Stocks.RefreshCursor();
                gds_Stocks.GetCursor().moveToFirst();

                // Only the first stock row is used; with no stock row the units count as 0.
                if (gds_Stocks.GetCursor().getCount() > 0) {
                    ContentValues ROW = pBasics.getRecord(gds_Stocks.GetCursor().getCursor());
                    if (ROW != null) NEWR.put("Unidades", ROW.getAsFloat("Unidades"));
                    else NEWR.put("Unidades", 0F);
                } else {
                    NEWR.put("Unidades", 0F);
                }

                //Coste
                try {
                    // Cost is the article's amount from GetImporteArticulo with "PP"; any failure
                    // gives a cost of 0.
                    NEWR.put("Coste", cDocumento.GetImporteArticulo("", gds_Articulos.GetCursor().getString("A_Codigo"), "PP"));
                } catch (Exception E) {
                    NEWR.put("Coste", 0F);
                }

                //Total
                try {
                    // For example, 4 units at a cost of 2.5 give a total of 10; if either value is
                    // missing the multiplication throws and the total falls back to 0.
                    NEWR.put("Total", NEWR.getAsFloat("Unidades") * NEWR.getAsFloat("Coste"));
                } catch (Exception E) {
                    NEWR.put("Total", 0F);
                }

                // The test includes equality, so 5 units against a minimum of 5 is listed, while 6
                // units is not.
                if (NEWR.getAsFloat("Unidades") <= MIN) {
                    this.TTable.Insert("TMP_BAJOMINIMOS", NEWR);
                }

                // Advancing inside the loop is what ends it once the cursor passes the last
                // article.
                gds_Articulos.GetCursor().moveToNext();

            }

            // Points the grid's source back at the temporary table and refreshes it so the new
            // rows show.
            this.TTable.setQuery("SELECT * FROM TMP_BAJOMINIMOS");
            this.TTable.RefreshCursor();
        } catch (Exception E) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
        } finally {
            if (gds_Stocks != null) {
                gds_Stocks.CloseDataConnection();
                gds_Stocks.Destroy();
            }
            if (gds_Articulos != null) {
                gds_Articulos.CloseDataConnection();
                gds_Articulos.Destroy();
            }
        }
    }

    /**
     * Unwraps the grid editor's component reference to the concrete edit grid and hands it to the
     * shared print helper with the listing title and dates parsed from two nulls.
     */
    public void Command_Generic(pEnum.PrintAction command) {
        //Print
        gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Stocks").getComponentReference();
        gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
        aListadoFramework.doPrintCommand(command,
                eGrid,
                (cSiodroidActivity) ActivityForm,
                cCommon.getLanguageString(R.string.Listado_Stock_Bajo_Minimos),
                aListadoFramework.getParsedDates(null, null));
    }

    public void CreateFilterBar() {
    }

    public void CreateToolBar() {
    }

    public void CreateFooterBar() {
    }

    /**
     * Every action reaches the return, so the listener reports true for any action it receives.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
            }
            return true;
        }
    };
}
