package com.zenvatix.siobase.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A generic data page (gsGenericData) over a table: the page lists the rows in its grid, the Edit
 * action opens an edit card on the selected row, and the card's OK writes the change back to the
 * table through the data source, as the maintenance screens (assist pages) use the framework.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FrameworkGenericDataTest {

    private Activity activity;

    /** The list page: a grid of tm_Prueba ordered by name, with the default actions and toolbar. */
    static class ListaPrueba extends gsGenericData {
        EditCard card;

        ListaPrueba(Context ctx, RelativeLayout root) {
            super(null);
            context = ctx;
            viewRoot = root;
            Claves.add("Codigo");
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            PageLayout = pEnum.pageLayout.Single_Actions;
            setCardCaption("Prueba");
            setOnDataActionAlternative(new gsGenericDataAction.OnDataActionExecuteListener() {
                @Override
                public Boolean OnDataActionExecute(gsAction action) {
                    if (action.getAction() != pEnum.ToolBarAction.Edit) return false;
                    card = new EditCard(context);
                    card.setCardKind(pEnum.CardKind.Edit);
                    card.setCardCaption("Modificar");
                    card.setDataSources(getDataSources());
                    card.CreateLayout("main");
                    return true;
                }
            });
        }

        @Override
        public void CreateDataConnection() {
            QueryAdd("main", "SELECT * FROM tm_Prueba order by Nombre", "main");
            GetDataSourceFindById("main").setTableName("tm_Prueba");
        }

        @Override
        public void CreateFields() {
            FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true);
            FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
            EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Prueba", null, 50, 90, -1, -1, "Lista",
                    GetDataSourceFindById("main"), true, "", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Prueba"),
                    50, 170, 70, "Codigo", GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Prueba"),
                    50, 210, 325, "Nombre", GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        }

        @Override
        public void CreateActions() {
            CreateDefaultActions("main", "main");
        }

        @Override
        public void CreateToolBar() {
            CreateDefaultToolBar("main", "main", "main", 0);
        }

        @Override
        public void CreateFilterBar() {
        }

        @Override
        public void CreateFooterBar() {
        }
    }

    /** The edit card: code and name of the selected row; OK writes them to tm_Prueba. */
    static class EditCard extends gsGenericData {
        EditCard(Context ctx) {
            super(null);
            context = ctx;
            DataTable = "tm_Prueba";
            Claves.add("Codigo");
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setCardHeight(400);
            setCardWidth(600);
        }

        @Override
        public void CreateFields() {
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, "Codigo",
                    GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 500, 65, "Nombre",
                    GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        }

        @Override
        public void CreateDataConnection() {
        }

        @Override
        public void CreateActions() {
        }

        @Override
        public void CreateToolBar() {
        }

        @Override
        public void CreateFilterBar() {
        }

        @Override
        public void CreateFooterBar() {
        }
    }

    /** The list of rows inside the grid control: the GridView showing the grid's adapter. */
    private static GridView findGrid(View v, Object adapter) {
        if (v instanceof GridView && ((GridView) v).getAdapter() == adapter) return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((ViewGroup) v).getChildAt(i), adapter);
                if (g != null) return g;
            }
        }
        return null;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        psCommon.context = activity;
        psCommon.contextMain = activity;
        psCommon.tf_Normal = Typeface.DEFAULT;
        psCommon.tf_Bold = Typeface.DEFAULT_BOLD;
        psCommon.currentPragma = new pPragma();
        psCommon.siodroidLocale = new java.util.Locale("es", "ES");
        psCommon.siodroidDecimalFormatSymbols = java.text.DecimalFormatSymbols.getInstance(psCommon.siodroidLocale);
        psCommon.InitializeConverters("#,##0.00", 2, "€", true);
        cComponentsCommon.context = activity;
        gsGenericCommon.gsGenericCommonValues = new gsGenericCommon.genericCommonValues();
        gsGenericCommon.gsGenericCommonValues.context = activity;
        gsCommonDomains.Initialize();

        gsGenericDataConnections.InitializeConnections();
        gsGenericDataConnections.AddConnection("main", "prueba.sqlite");

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        ds.setQuery("CREATE TABLE IF NOT EXISTS tm_Prueba (Codigo TEXT PRIMARY KEY, Nombre TEXT)");
        assertTrue(ds.ExecuteSQL());
        for (String[] row : new String[][]{{"1", "Bebidas"}, {"2", "Carnes"}, {"3", "Arroces"}}) {
            ContentValues cv = new ContentValues();
            cv.put("Codigo", row[0]);
            cv.put("Nombre", row[1]);
            assertTrue(ds.Insert("tm_Prueba", cv));
        }
        ds.CloseDataConnection();
    }

    @Test
    public void pageListsTheRowsAndItsEditCardSavesTheChange() {
        LinearLayout host = new LinearLayout(activity);
        RelativeLayout root = new RelativeLayout(activity);
        host.addView(root);
        activity.setContentView(host);

        ListaPrueba page = new ListaPrueba(activity, root);
        assertTrue(page.CreateLayout("main"));
        ShadowLooper.idleMainLooper();

        // the grid lists the three rows, ordered by name
        gsEditor gridEditor = page.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Prueba");
        gsEditGrid grid = (gsEditGrid) ((gsAbstractEditBaseControl) gridEditor.getComponentReference()).getComponent();
        assertNotNull(grid);
        gsGenericDataSource main = page.GetDataSourceFindById("main");
        assertEquals(3, main.GetCursor().getCount());
        assertEquals(3, grid.getAdapter().getCount());
        main.GetCursor().moveToFirst();
        assertEquals("Arroces", main.GetCursor().getString("Nombre"));

        // tap "Carnes" (third row) in the grid, then run the toolbar's Edit action: the edit card
        // opens on that row
        GridView rows = findGrid(grid, grid.getAdapter());
        assertNotNull(rows);
        rows.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, grid.getSelectedElement());
        assertEquals("Carnes", main.GetCursor().getString("Nombre"));
        gsAction edit = page.GetDataActionFindById("main").ActionCollectionFindByName("Edit");
        page.ODAEL.OnDataActionExecute(edit);
        ShadowLooper.idleMainLooper();
        assertNotNull(page.card);
        gsEditor nombre = page.card.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre");
        assertEquals("Carnes", String.valueOf(nombre.GetCurrentValue()));

        // change the name and press OK
        nombre.SetCurrentValue("Carnes rojas");
        gsEditor ok = page.card.GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK");
        ok.onEditorControlClickListener.onClick(null, ok);
        ShadowLooper.idleMainLooper();

        // the table holds the new name, and the list shows it
        gsGenericDataSource check = new gsGenericDataSource(null);
        check.setConnectionId("main");
        check.ActivateDataConnection();
        ContentValues row = check.getRecord("tm_Prueba", "Codigo = ?", new String[]{"2"});
        assertEquals("Carnes rojas", row.getAsString("Nombre"));
        assertEquals(3, main.GetCursor().getCount());
    }

    @Test
    public void aReadOnlyEditorStaysDisabledWhenEnabled() {
        LinearLayout host = new LinearLayout(activity);
        RelativeLayout root = new RelativeLayout(activity);
        host.addView(root);
        activity.setContentView(host);
        ListaPrueba page = new ListaPrueba(activity, root);
        assertTrue(page.CreateLayout("main"));
        ShadowLooper.idleMainLooper();
        gsEditGrid grid = (gsEditGrid) ((gsAbstractEditBaseControl) page.GetDataViewFindById("main")
                .EditorCollectionFindByName("Gr_Prueba").getComponentReference()).getComponent();
        findGrid(grid, grid.getAdapter()).performItemClick(null, 0, 0);
        page.ODAEL.OnDataActionExecute(page.GetDataActionFindById("main").ActionCollectionFindByName("Edit"));
        ShadowLooper.idleMainLooper();
        gsEditor nombre = page.card.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre");
        gsEditBaseControl control = (gsEditBaseControl) ((gsAbstractEditBaseControl) nombre.getComponentReference()).getComponent();
        nombre.setEditorReadOnly(true);
        control.setEnabled(Boolean.TRUE);
        assertFalse(control.isEnabled());
    }

    @Test
    public void theGridsEditDialogClosedWithBackOpensAgain() {
        LinearLayout host = new LinearLayout(activity);
        RelativeLayout root = new RelativeLayout(activity);
        host.addView(root);
        activity.setContentView(host);
        ListaPrueba page = new ListaPrueba(activity, root);
        assertTrue(page.CreateLayout("main"));
        ShadowLooper.idleMainLooper();
        gsEditGrid grid = (gsEditGrid) ((gsAbstractEditBaseControl) page.GetDataViewFindById("main")
                .EditorCollectionFindByName("Gr_Prueba").getComponentReference()).getComponent();
        gsEditGrid.gsEditGridAdapter adapter = (gsEditGrid.gsEditGridAdapter) grid.getAdapter();
        findGrid(grid, adapter).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        adapter.EditButtonClick();
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(first);
        first.onBackPressed();
        ShadowLooper.idleMainLooper();
        adapter.EditButtonClick();
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSortedGridDrawsTheRowsARefreshAdds() {
        LinearLayout host = new LinearLayout(activity);
        RelativeLayout root = new RelativeLayout(activity);
        host.addView(root);
        activity.setContentView(host);
        ListaPrueba page = new ListaPrueba(activity, root);
        assertTrue(page.CreateLayout("main"));
        ShadowLooper.idleMainLooper();
        gsEditGrid grid = (gsEditGrid) ((gsAbstractEditBaseControl) page.GetDataViewFindById("main")
                .EditorCollectionFindByName("Gr_Prueba").getComponentReference()).getComponent();
        grid.isSorted = true;
        grid.sortEditor = page.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre");
        grid.DoNow();

        gsGenericDataSource main = page.GetDataSourceFindById("main");
        ContentValues cv = new ContentValues();
        cv.put("Codigo", "4");
        cv.put("Nombre", "Aves");
        assertTrue(main.Insert("tm_Prueba", cv));
        main.RefreshCursor();
        ShadowLooper.idleMainLooper();

        assertEquals(4, grid.getAdapter().getCount());
        GridView rows = findGrid(grid, grid.getAdapter());
        assertNotNull(grid.getAdapter().getView(3, null, rows));
    }

    @Test
    public void aGridSortedByAColumnWithAnEmptyValueListsItFirst() {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        ContentValues cv = new ContentValues();
        cv.put("Codigo", "9");
        cv.putNull("Nombre");
        assertTrue(ds.Insert("tm_Prueba", cv));
        LinearLayout host = new LinearLayout(activity);
        RelativeLayout root = new RelativeLayout(activity);
        host.addView(root);
        activity.setContentView(host);
        ListaPrueba page = new ListaPrueba(activity, root);
        assertTrue(page.CreateLayout("main"));
        ShadowLooper.idleMainLooper();
        gsEditGrid grid = (gsEditGrid) ((gsAbstractEditBaseControl) page.GetDataViewFindById("main")
                .EditorCollectionFindByName("Gr_Prueba").getComponentReference()).getComponent();
        grid.isSorted = true;
        grid.sortEditor = page.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre");
        grid.DoNow();
        ShadowLooper.idleMainLooper();

        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(1, grid.getAdapter().getItemPosition("Arroces"));
    }

    @Test
    public void aGridSortedByCodeSelectsTheRowSetByCode() {
        LinearLayout host = new LinearLayout(activity);
        RelativeLayout root = new RelativeLayout(activity);
        host.addView(root);
        activity.setContentView(host);
        ListaPrueba page = new ListaPrueba(activity, root);
        assertTrue(page.CreateLayout("main"));
        ShadowLooper.idleMainLooper();
        gsEditGrid grid = (gsEditGrid) ((gsAbstractEditBaseControl) page.GetDataViewFindById("main")
                .EditorCollectionFindByName("Gr_Prueba").getComponentReference()).getComponent();
        grid.isSorted = true;
        grid.sortEditor = page.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo");
        grid.DoNow();
        ShadowLooper.idleMainLooper();

        // the cursor lists Arroces (3) first, by name; sorted by code it is the third row shown
        grid.SetValueNEW("3", "Codigo");
        ShadowLooper.idleMainLooper();
        assertEquals(2, grid.getSelectedElement());
    }

    @Test
    public void aRowWithAnEmptyColumnTakesItsChange() {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        ContentValues cv = new ContentValues();
        cv.put("Codigo", "9");
        cv.putNull("Nombre");
        assertTrue(ds.Insert("tm_Prueba", cv));
        ds.setQuery("SELECT * FROM tm_Prueba WHERE Codigo = '9'");
        pCursor c = ds.GetCursor();
        assertTrue(c.moveToFirst());
        // as a grid toggles a row: the whole record first, then the changed column
        ContentValues nuevos = new ContentValues();
        nuevos.put("Nombre", "Postres");
        c.UpdateRecord(pBasics.getRecord(c.getCursor()), nuevos);
        assertEquals("Postres", ds.getRecord("tm_Prueba", "Codigo = ?", new String[]{"9"}).getAsString("Nombre"));
    }

    @Test
    public void regionSettingsFollowTheSelectedRegionWithTheCommonRowAsFallback() {
        gsGenericDataConnections.AddConnection("reg", "regiones.sqlite");
        gsGenericDataSource reg = new gsGenericDataSource(null);
        reg.setConnectionId("reg");
        reg.ActivateDataConnection();
        reg.setQuery("CREATE TABLE IF NOT EXISTS t0_ParametrosByRegion (REGION TEXT, PARAMETRO TEXT, VALOR TEXT)");
        assertTrue(reg.ExecuteSQL());
        String[][] rows = {{"*", "NIF", "S"}, {"18", "NIF", "N"}, {"18", "TIPS", "S"}};
        for (String[] r : rows) {
            ContentValues cv = new ContentValues();
            cv.put("REGION", r[0]);
            cv.put("PARAMETRO", r[1]);
            cv.put("VALOR", r[2]);
            assertTrue(reg.Insert("t0_ParametrosByRegion", cv));
        }

        gsRegionData.setSelectedRegion("1");
        assertEquals("1", gsRegionData.getSelectedRegion());
        assertTrue(gsRegionData.GetConfigBoolean("NIF"));      // from the '*' row
        assertEquals(false, gsRegionData.GetConfigBoolean("TIPS"));

        // a new region forgets what was read for the old one; its own row wins over '*'
        gsRegionData.setSelectedRegion("18");
        assertEquals(false, gsRegionData.GetConfigBoolean("NIF"));
        assertTrue(gsRegionData.GetConfigBoolean("TIPS"));
    }

    @Test(expected = java.io.IOException.class)
    public void anExcelImportOfAMissingFileFails() throws Exception {
        com.zenvatix.siobase.components.cIOExcel.Import(new java.io.File(activity.getCacheDir(), "falta.csv").getAbsolutePath());
    }

    @Test
    public void exportedRowsImportBackByColumnName() throws Exception {
        java.util.ArrayList<ContentValues> out = new java.util.ArrayList<>();
        ContentValues a = new ContentValues();
        a.put("Codigo", "7");
        a.put("Nombre", "Pan; integral \"grande\"");
        a.putNull("Color");
        out.add(a);
        java.io.File f = new java.io.File(activity.getCacheDir(), "familias.csv");
        assertTrue(gsGenericImportExport.Export(out, f.getAbsolutePath()));

        java.util.ArrayList<ContentValues> in = gsGenericImportExport.Import(f.getAbsolutePath());
        assertEquals(1, in.size());
        assertEquals("7", in.get(0).getAsString("Codigo"));
        assertEquals("Pan; integral \"grande\"", in.get(0).getAsString("Nombre"));
        assertEquals("", in.get(0).getAsString("Color"));
    }
}
