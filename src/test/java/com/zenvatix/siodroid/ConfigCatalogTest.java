package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.AppStart.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import android.content.Intent;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.assist.aArticulos;

import java.lang.reflect.Field;
import com.zenvatix.siodroid.database.cCreateStruct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The catalogue page of the configuration menu: a family and an article added there are
 * stored in tm_Familias and tm_Articulos.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigCatalogTest {

    private volatile boolean answering;

    /** Presses OK on the app's modal messages (pMessage.ShowMessageModal), as a user would. */
    private void answerModalMessages() {
        answering = true;
        Thread answerer = new Thread() {
            @Override
            public void run() {
                Dialog last = null;
                while (answering) {
                    Dialog d = ShadowDialog.getLatestDialog();
                    if (d != null && d != last && d.isShowing()) {
                        View ok = d.findViewById(R.id.common_button_ok);
                        if (ok != null && ok.getVisibility() == View.VISIBLE) {
                            last = d;
                            ok.performClick();
                        }
                    }
                    try { Thread.sleep(20); } catch (InterruptedException e) { return; }
                }
            }
        };
        answerer.setDaemon(true);
        answerer.start();
    }

    @After
    public void stopAnswering() throws InterruptedException {
        answering = false;
        AppStart.Screens.endLoopers();
    }

    @Before
    public void databases() {
        answerModalMessages();
        // what the start sequence does before any screen: the connections, the domains and the schema
        cCore.FillDatabases(cMain.context, null);
        cDominios.Initialize();
        assertTrue(cCreateStruct.ConvertDatabase());
        cMain.USUARIO = "";
    }

    private static void pressOk(gsGenericData card, String view) {
        gsEditor ok = card.GetDataFooterFindByIdNoCreate(view).EditorCollectionFindByName("BTOK");
        ok.onEditorControlClickListener.onClick(null, ok);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDatabaseUpdatesProgressDialogEndsItsThreadOnceClosed() throws Exception {
        // the update in databases() showed its progress dialog and closed it: the dialog's thread ends with it
        com.zenvatix.siodroid.components.cProgressDialog.th.join(5000);
        assertFalse(com.zenvatix.siodroid.components.cProgressDialog.th.isAlive());
    }

    @Test
    public void aFamilyAddedFromTheConfigurationMenuReachesTheDatabase() throws Exception {
        Intent launch = new Intent(cMain.context, pMantenimientosLauncher.class)
                .putExtra("LAUNCH", cCommon.AssistPagesEnum.Articulos.value());
        pMantenimientosLauncher screen = Robolectric.buildActivity(pMantenimientosLauncher.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Field f = pMantenimientosLauncher.class.getDeclaredField("aART");
        f.setAccessible(true);
        aArticulos page = (aArticulos) f.get(screen);
        assertNotNull(page);

        // the new-family card, as the page's Insert action on the families list opens it
        aArticulos.aFamilias_Card familia = page.new aFamilias_Card(page.getWindowParent(), screen);
        familia.setCardKind(pEnum.CardKind.Insert);
        familia.setCardParent(page.getWindowParent());
        familia.setDataSources(page.getDataSources());
        familia.CreateLayout("main");
        shadowOf(Looper.getMainLooper()).idle();
        familia.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").SetCurrentValue("90");
        familia.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").SetCurrentValue("Bebidas");
        pressOk(familia, "main");
        assertEquals(1, count("SELECT * FROM tm_Familias where Codigo = '90' and Nombre = 'Bebidas'"));
    }

    @Test
    public void anArticleAddedFromTheConfigurationMenuReachesTheDatabase() throws Exception {
        // the tax the article needs, as the assistant's region step stores it, and a family
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        android.content.ContentValues iva = new android.content.ContentValues();
        iva.put("Codigo", "1");
        iva.put("Nombre", "IVA 21");
        assertTrue(ds.Insert("tm_Impuestos", iva));
        android.content.ContentValues fam = new android.content.ContentValues();
        fam.put("Codigo", "90");
        fam.put("Nombre", "Bebidas");
        assertTrue(ds.Insert("tm_Familias", fam));
        ds.CloseDataConnection();

        Intent launch = new Intent(cMain.context, pMantenimientosLauncher.class)
                .putExtra("LAUNCH", cCommon.AssistPagesEnum.Articulos.value());
        pMantenimientosLauncher screen = Robolectric.buildActivity(pMantenimientosLauncher.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Field f = pMantenimientosLauncher.class.getDeclaredField("aART");
        f.setAccessible(true);
        aArticulos page = (aArticulos) f.get(screen);

        // the new-article card, as the page's Insert action on the articles list opens it
        aArticulos.aArticulos_Card articulo = page.new aArticulos_Card(page.getWindowParent(), screen);
        articulo.setCardKind(pEnum.CardKind.Insert);
        articulo.setCardParent(page.getWindowParent());
        articulo.setDataSources(page.getDataSources());
        articulo.CreateLayout("articulos");
        shadowOf(Looper.getMainLooper()).idle();
        String[][] values = {{"Ed_Codigo", "9001"}, {"Ed_Nombre", "Agua"}, {"Ed_Familia", "90"}, {"Ed_Iva", "1"}, {"Ed_Iva2", "1"}};
        for (String[] v : values)
            articulo.GetDataViewFindById("articulos").EditorCollectionFindByName(v[0]).SetCurrentValue(v[1]);
        pressOk(articulo, "articulos");

        ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        android.content.ContentValues row = ds.getRecord("tm_Articulos", "Codigo = ?", new String[]{"9001"});
        ds.CloseDataConnection();
        assertNotNull(row);
        assertEquals("Agua", row.getAsString("Nombre"));
        assertEquals("90", row.getAsString("Familia"));
    }

    @Test
    public void anArticleWithoutAPriceForAnActiveTariffOpensWithEveryTariff() throws Exception {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        String[][][] rows = {
                {{"tm_Impuestos"}, {"Codigo", "1"}, {"Nombre", "IVA 21"}},
                {{"tm_Familias"}, {"Codigo", "90"}, {"Nombre", "Bebidas"}},
                {{"tm_Tarifas"}, {"Codigo", "T9"}, {"Nombre", "PVP"}, {"Tipo", "1"}, {"Estado", "A"}},
                // an article with no row in tm_TarifasArticulos, as after a new tariff or an import
                {{"tm_Articulos"}, {"Codigo", "9001"}, {"Nombre", "Agua"}, {"Familia", "90"}, {"IVA", "1"}, {"IVA2", "1"}, {"Estado", "A"}, {"Tipo", "1"}}};
        for (String[][] r : rows) {
            android.content.ContentValues cv = new android.content.ContentValues();
            for (int i = 1; i < r.length; i++) cv.put(r[i][0], r[i][1]);
            assertTrue(ds.Insert(r[0][0], cv));
        }
        ds.CloseDataConnection();

        Intent launch = new Intent(cMain.context, pMantenimientosLauncher.class)
                .putExtra("LAUNCH", cCommon.AssistPagesEnum.Articulos.value());
        pMantenimientosLauncher screen = Robolectric.buildActivity(pMantenimientosLauncher.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Field f = pMantenimientosLauncher.class.getDeclaredField("aART");
        f.setAccessible(true);
        aArticulos page = (aArticulos) f.get(screen);
        page.GetDataSourceFindById("articulos").RefreshCursor();
        page.GetDataSourceFindById("articulos").GetCursor().moveToFirst();

        // the edit card, as the page's Edit action on the articles list opens it
        aArticulos.aArticulos_Card articulo = page.new aArticulos_Card(page.getWindowParent(), screen);
        articulo.setCardKind(pEnum.CardKind.Edit);
        articulo.setCardParent(page.getWindowParent());
        articulo.setDataSources(page.getDataSources());
        articulo.CreateLayout("articulos");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count("SELECT * FROM tm_Tarifas where Estado = 'A'"),
                articulo.GetDataSourceFindById("tarifas").GetCursor().getCount());
    }

    @Test
    public void deletingAnArticleWhoseCodeHasAnApostropheRemovesItsRows() {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        android.content.ContentValues pack = new android.content.ContentValues();
        pack.put("Codigo_Articulo", "O'NEIL");
        pack.put("Codigo_Pack", "P1");
        pack.put("Grupo", "1");
        assertTrue(ds.Insert("tm_ArticulosPacks", pack));
        ds.CloseDataConnection();

        cQuestions.DeleteArticulo("O'NEIL", null);
        assertEquals(0, count("SELECT * FROM tm_ArticulosPacks where Codigo_Articulo = 'O''NEIL'"));
    }

    @Test
    public void savingTheTranslationsOfAnArticleWhoseCodeHasAnApostropheReplacesThem() {
        // what the article card's save stores each time, once with a name and once with a new one
        for (String nombre : new String[]{"Aigua", "Aigua fresca"}) {
            android.content.ContentValues tr = new android.content.ContentValues();
            tr.put("trClase", "ART");
            tr.put("trCodigo", "O'NEIL");
            tr.put("trIdioma", "CA");
            tr.put("Descripcion", nombre);
            java.util.ArrayList<android.content.ContentValues> values = new java.util.ArrayList<>();
            values.add(tr);
            cTranslations.SaveAllTranslations("ART", "O'NEIL", values);
        }
        assertEquals(1, count("SELECT * FROM tm_Traducciones where trCodigo = 'O''NEIL'"));
        assertEquals("Aigua fresca", cTranslations.GetTranslation("ART", "O'NEIL", "CA"));
    }

    @Test
    public void theTipsPageSavedWithTipsOffClosesWithoutAskingWhenNothingChanged() throws Exception {
        // what the tips page's save stores with tips off
        String[][] off = {{"TIPS_ACTIVATED", "N"}, {"TIPS_MANUALAUTO", "M"}, {"TIPS_CODIGOPAGO", ""}, {"TIPS_PORCENTAJE", ""},
                {"TIPS_SOLOMESAS", "N"}, {"TIPS_COMENSALES", "1"}, {"TIPS_ANTESTAX", ""}, {"TIPS_PORCENTAJEAVISO", ""}};
        for (String[] c : off) com.zenvatix.siobase.data.gsConfigData.SetConfig("CLNT", c[0], c[1]);
        Intent launch = new Intent(cMain.context, pMantenimientosLauncher.class)
                .putExtra("LAUNCH", cCommon.AssistPagesEnum.Propinas.value());
        pMantenimientosLauncher screen = Robolectric.buildActivity(pMantenimientosLauncher.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Field f = pMantenimientosLauncher.class.getDeclaredField("aTIP");
        f.setAccessible(true);
        gsGenericData page = (gsGenericData) f.get(screen);
        assertNotNull(page);
        int shown = ShadowDialog.getShownDialogs().size();
        assertTrue(page.CanClose());
        assertEquals("no question to save", shown, ShadowDialog.getShownDialogs().size());
    }
}
