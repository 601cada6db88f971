package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.AppStart.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.helpers.cCajaMovimientos;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.database.cCreateStruct;

import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cash box: the list of cash reports of the till, a cash movement recorded in the
 * open report, and the report closed (a new one opens).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigCashBoxTest {

    private volatile boolean answering;
    private Thread answerer;

    /**
     * The app's modal messages (pMessage.ShowMessageModal) wait on their own thread for the OK
     * button, as a user would press it; this presses it for each message that appears.
     */
    private void answerModalMessages() {
        answering = true;
        answerer = new Thread() {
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
        // what the start sequence does before any screen: the connections, the domains, the schema
        // and the open cash report of the till
        cCore.FillDatabases(cMain.context, null);
        cDominios.Initialize();
        assertTrue(cCreateStruct.ConvertDatabase());
        cTicket.Create_Parte_Caja(false);
        // a user with the cash-box permissions, as the assistant's users page stores them
        insert("ts_Usuarios", new String[][]{{"Codigo", "1"}, {"Nombre", "Ana"}, {"Password", "1234"}, {"TipoAcceso", "N"}, {"Estado", "A"}});
        for (String permiso : new String[]{"1", "12", "18", "19"})
            insert("ts_PermisosUsuario", new String[][]{{"Codigo_Usuario", "1"}, {"Codigo_Permiso", permiso}, {"Estado", "A"}});
        cMain.USUARIO = "1";
        cMain.USUARIO_NOMBRE = "Ana";
    }

    private static void insert(String table, String[][] row) {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        ContentValues cv = new ContentValues();
        for (String[] c : row) cv.put(c[0], c[1]);
        assertTrue(ds.Insert(table, cv));
        ds.CloseDataConnection();
    }

    private static ContentValues openReport() {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        ContentValues row = ds.getRecord("td_CabecerasParte", "(FechaCierre is null or FechaCierre = '')", null);
        ds.CloseDataConnection();
        return row;
    }

    @Test
    public void theCashBoxListsTheOpenReportOfTheTill() {
        assertEquals(1, count("SELECT * FROM td_CabecerasParte where (FechaCierre is null or FechaCierre = '')"));
        Intent caja = new Intent(cMain.context, pCaja.class).putExtra("LAUNCH", cCommon.CajaPagesEnum.Caja.value());
        pCaja screen = Robolectric.buildActivity(pCaja.class, caja).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.findViewById(R.id.assistpagebody));
    }

    @Test
    public void aCashMovementIsRecordedInTheOpenReport() throws Exception {
        ContentValues parte = openReport();
        assertNotNull(parte);
        String caja = parte.getAsString("Caja");
        int codigo = parte.getAsInteger("Codigo");
        Intent movimientos = new Intent(cMain.context, pCaja.class)
                .putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value())
                .putExtra("CAJA", caja).putExtra("CODIGO", codigo);
        pCaja screen = Robolectric.buildActivity(pCaja.class, movimientos).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field f = pCaja.class.getDeclaredField("cCMO");
        f.setAccessible(true);
        cCajaMovimientos page = (cCajaMovimientos) f.get(screen);
        assertNotNull(page);

        // the new-line card, as the page's Insert action opens it: a payment out of 25 for change
        cCajaMovimientos.cCajaMovimientos_Ficha card = page.new cCajaMovimientos_Ficha(page.getWindowParent(), screen);
        card.setCardKind(pEnum.CardKind.Insert);
        card.setCardParent(page.getWindowParent());
        card.setDataSources(page.getDataSources());
        card.setCodigo_Usuario("1");
        card.setNombre_Usuario("Ana");
        card.CajaParte = caja;
        card.CodigoParte = codigo;
        card.CreateLayout("main");
        shadowOf(Looper.getMainLooper()).idle();
        card.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").SetCurrentValue("P");
        card.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").SetCurrentValue("Cambio");
        card.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").SetCurrentValue("25");
        gsEditor ok = card.GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK");
        ok.onEditorControlClickListener.onClick(null, ok);
        shadowOf(Looper.getMainLooper()).idle();

        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        ContentValues linea = ds.getRecord("td_LineasParte", "CodigoCaja = ? and CodigoParte = ? and Tipo = ? and Nombre = ? and Estado = ?",
                new String[]{caja, String.valueOf(codigo), "P", "Cambio", "A"});
        ds.CloseDataConnection();
        assertNotNull(linea);
        assertEquals(25f, linea.getAsFloat("ImporteTotal"), 0.001f);
    }

    @Test
    public void closingTheCashBoxStoresTheClosingDateAndOpensANewReport() {
        ContentValues parte = openReport();
        assertNotNull(parte);
        String caja = parte.getAsString("Caja");
        int codigo = parte.getAsInteger("Codigo");
        // the closing screen as the cash-report list's close action opens it (request 31)
        Intent cierre = new Intent(cMain.context, com.zenvatix.siodroid.helpers.cCajaCierre.class)
                .putExtra("CAJA", caja).putExtra("CODIGO", codigo);
        com.zenvatix.siodroid.helpers.cCajaCierre screen =
                Robolectric.buildActivity(com.zenvatix.siodroid.helpers.cCajaCierre.class, cierre).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.Finalizar();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("CERRADO", false));
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        ContentValues cerrado = ds.getRecord("td_CabecerasParte", "Caja = ? and Codigo = ?", new String[]{caja, String.valueOf(codigo)});
        ds.CloseDataConnection();
        assertNotNull(cerrado);
        assertTrue(com.zenvatix.siobase.common.pBasics.isNotNullAndEmpty(cerrado.getAsString("FechaCierre")));
        ContentValues nuevo = openReport();
        assertNotNull(nuevo);
        assertTrue(nuevo.getAsInteger("Codigo") != codigo);
    }
    @Test
    public void aClosedReportPrintsForAUserWhoMayNotSeeTheCount() throws Exception {
        ContentValues parte = openReport();
        String caja = parte.getAsString("Caja");
        int codigo = parte.getAsInteger("Codigo");
        Intent cierre = new Intent(cMain.context, com.zenvatix.siodroid.helpers.cCajaCierre.class)
                .putExtra("CAJA", caja).putExtra("CODIGO", codigo);
        Robolectric.buildActivity(com.zenvatix.siodroid.helpers.cCajaCierre.class, cierre).setup().get().Finalizar();
        shadowOf(Looper.getMainLooper()).idle();
        // a cashier who sees closed reports (22) but not the count (12)
        insert("ts_Usuarios", new String[][]{{"Codigo", "2"}, {"Nombre", "Luis"}, {"Password", "1234"}, {"TipoAcceso", "N"}, {"Estado", "A"}});
        for (String permiso : new String[]{"1", "18", "19", "22"})
            insert("ts_PermisosUsuario", new String[][]{{"Codigo_Usuario", "2"}, {"Codigo_Permiso", permiso}, {"Estado", "A"}});
        cMain.USUARIO = "2";
        cMain.USUARIO_NOMBRE = "Luis";
        Intent lista = new Intent(cMain.context, pCaja.class).putExtra("LAUNCH", cCommon.CajaPagesEnum.Caja.value());
        pCaja screen = Robolectric.buildActivity(pCaja.class, lista).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        com.zenvatix.siodroid.helpers.cCaja page = (com.zenvatix.siodroid.helpers.cCaja) AppStart.Screens.field(screen, "cCAJ");
        com.zenvatix.siobase.common.pCursor rows = page.GetDataSourceFindById("main").GetCursor();
        rows.moveToFirst();
        while (rows.getInt("Codigo") != codigo) rows.moveToNext();
        page.ODAEL.OnDataActionExecute(page.GetDataActionFindById("main").ActionCollectionFindByName("Imprimir"));
        shadowOf(Looper.getMainLooper()).idle();
        // the refusal is for open reports only
        String refusal = cCommon.getLanguageString(R.string.No_tiene_permisos_para_imprimir_un_parte_de_caja_abierto_);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.widget.TextView body = d.findViewById(R.id.common_question_body);
            assertTrue(refusal, body == null || !refusal.contentEquals(body.getText()));
        }
    }
}
