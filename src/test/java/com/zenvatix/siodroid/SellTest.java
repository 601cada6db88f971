package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.database.cCreateStruct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Selling (J10-J15): the sale screen as the main menu opens it, checkout in cash, the table plan
 * and the split ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class SellTest {

    private Thread clicker;
    private volatile boolean running;

    @Before
    public void databases() {
        // the modal notices (database created, questions) are answered OK as a user would
        running = true;
        clicker = new Thread() {
            public void run() {
                while (running) {
                    Dialog D = ShadowDialog.getLatestDialog();
                    if (D != null && D.isShowing()) {
                        Button OK = D.findViewById(R.id.common_button_ok);
                        if (OK != null) OK.performClick();
                        else D.dismiss();
                    }
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
            }
        };
        clicker.start();
        cSecuence.FillDatabases(cMain.context, null);
        cDominios.Initialize();
        assertTrue(cCreateStruct.ConvertDatabase());
        cTicket.Create_Parte_Caja(false);
        cTicket.getzTicket(false);
        cMain.USUARIO = "ADMIN";
    }

    @After
    public void stop() throws InterruptedException {
        running = false;
        clicker.join(2000);
    }

    static void exec(String sql, Object... args) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        DS.ConnectionStuff.Database.execSQL(sql, args);
        DS.CloseDataConnection();
        DS.Destroy();
    }

    static void idle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
    }

    static int count(String sql) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        Cursor C = DS.ConnectionStuff.Database.rawQuery(sql, null);
        C.moveToFirst();
        int n = C.getInt(0);
        C.close();
        DS.CloseDataConnection();
        DS.Destroy();
        return n;
    }

    static String one(String sql) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        Cursor C = DS.ConnectionStuff.Database.rawQuery(sql, null);
        String r = C.moveToFirst() ? C.getString(0) : null;
        C.close();
        DS.CloseDataConnection();
        DS.Destroy();
        return r;
    }

    /** A family with two articles priced in every tariff, and cash as a payment method. */
    static void catalogue() {
        exec("INSERT INTO tm_Familias (Codigo, Nombre, Visible, Orden) VALUES ('F1', 'Bebidas', 'S', 1)");
        exec("INSERT INTO tm_Articulos (Codigo, Nombre, Estado, Visible, Tipo, Familia, IVA, Favorito) VALUES ('101', 'Cafe', 'A', 'S', '1', 'F1', '1', 'S')");
        exec("INSERT INTO tm_Articulos (Codigo, Nombre, Estado, Visible, Tipo, Familia, IVA, Favorito) VALUES ('102', 'Zumo', 'A', 'S', '1', 'F1', '1', 'S')");
        if (count("SELECT count(*) FROM tm_Tarifas where Tipo = '1' and Estado = 'A'") == 0)
            exec("INSERT INTO tm_Tarifas (Codigo, Nombre, Estado, Tipo, ImpuestoIncluido) VALUES ('1', 'General', 'A', '1', 'S')");
        exec("INSERT INTO tm_TarifasArticulos (Codigo_Tarifa, Codigo_Articulo, Importe) SELECT Codigo, '101', 1.5 FROM tm_Tarifas");
        exec("INSERT INTO tm_TarifasArticulos (Codigo_Tarifa, Codigo_Articulo, Importe) SELECT Codigo, '102', 2.25 FROM tm_Tarifas");
        // the logged-in user (ADMIN) holds every permission
        for (int p = 1; p <= com.zenvatix.siodroid.database.cDBUsuarios.UserPermissionsEnum.GetCount(); p++)
            exec("INSERT INTO ts_PermisosUsuario (Codigo_Usuario, Codigo_Permiso, Estado) VALUES ('ADMIN', ?, 'A')", p);
        if (count("SELECT count(*) FROM tm_MediosPago where Tipo = 'C'") == 0)
            exec("INSERT INTO tm_MediosPago (Codigo, Nombre, Tipo, Valor, Imprimir, Estado) VALUES ('1', 'Efectivo', 'C', 0, 'S', 'A')");
    }

    /** Types text on the keyboard wedge, as a barcode scanner does, ending with Enter. */
    static void scan(android.app.Activity a, String code) {
        for (char ch : code.toCharArray()) {
            android.view.KeyEvent[] evs = android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] {ch});
            for (android.view.KeyEvent e : evs) a.dispatchKeyEvent(e);
        }
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        idle();
    }

    static Object field2(Object o, Class<?> k, String name) throws Exception {
        java.lang.reflect.Field f = k.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * The main menu as a logged-in user sees it after the start sequence; its Sell slot (position 2)
     * opens the sale or, for the tables model (MODELO 1), the plan (pMenu.ShowVenta), which is followed.
     */
    static android.app.Activity sellFromMenu(Class<? extends android.app.Activity> expected) {
        cSecuence.isInitialized = true;
        cMain.isFirstExecution = false;
        AppStart.Screens screens = new AppStart.Screens(new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
        pMenu menu = screens.launch();
        android.widget.GridView grid = menu.findViewById(R.id.menu_grid);
        assertNotNull(grid);
        assertTrue(grid.getAdapter().isEnabled(2));
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, grid.getAdapter().getItemId(2));
        android.app.Activity a = screens.until(expected);
        assertTrue(a.getClass().getName(), expected.isInstance(a));
        return a;
    }

    @Test
    public void sellTwoArticlesAndChargeInCash() throws Exception {
        catalogue();
        pVenta v = (pVenta) sellFromMenu(pVenta.class);
        scan(v, "101");
        scan(v, "102");
        com.zenvatix.siodroid.commons.persistence.sdTicket T = (com.zenvatix.siodroid.commons.persistence.sdTicket) field(v, "TICKET");
        assertNotNull(T);
        assertEquals(2, T.GetLineasTicket().size());
        String caja = T.GetCabecera().getCaja();
        Integer numero = T.GetCabecera().getNumticket();

        // the Cash key of the ticket keypad opens the checkout
        com.zenvatix.siobase.components.gsKeyboardPanel keypad = (com.zenvatix.siobase.components.gsKeyboardPanel) field(v, "cMV");
        keypad.SimulateKeyPress("Cash");
        idle();
        Intent cobro = shadowOf(v).getNextStartedActivity();
        assertNotNull(cobro);
        assertEquals(pCobro.class.getName(), cobro.getComponent().getClassName());
        ActivityController<pCobro> cc = Robolectric.buildActivity(pCobro.class, cobro).setup();
        idle();
        pCobro p = cc.get();
        // tap cash among the payment methods, then Finalizar
        android.widget.AbsListView medios = (android.widget.AbsListView) find(p.findViewById(R.id.cobro_lymedios), android.widget.AbsListView.class);
        assertNotNull(medios);
        for (int i = 0; i < medios.getAdapter().getCount(); i++) {
            if (String.valueOf(medios.getAdapter().getItem(i)).contains("1") || i == medios.getAdapter().getCount() - 1) {
                medios.performItemClick(medios.getAdapter().getView(i, null, medios), i, medios.getAdapter().getItemId(i));
                break;
            }
        }
        idle();
        p.OALIST.onDoAction(p.CreateAction("Finalizar", "Finalizar", "aa_finalizar"), null, null);
        idle();
        assertEquals(1, count("SELECT count(*) FROM td_CabecerasTicket where Caja = '" + caja + "' and Codigo = " + numero + " and FechaCobro is not null and FechaCobro <> ''"));
        assertEquals(3.75f, Float.parseFloat(one("SELECT Importe FROM td_CabecerasTicket where Caja = '" + caja + "' and Codigo = " + numero)), 0.001f);
        assertEquals(2, count("SELECT count(*) FROM td_LineasTicket where CodigoCaja = '" + caja + "' and CodigoTicket = " + numero));
    }

    static android.view.View find(android.view.View v, Class<?> k) {
        if (k.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View r = find(g.getChildAt(i), k);
                if (r != null) return r;
            }
        }
        return null;
    }

    static void tap(android.view.View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aFreeTableOnThePlanOpensANewSaleThere() throws Exception {
        catalogue();
        exec("INSERT INTO tm_Zonas (Codigo, Nombre, Tarifa) VALUES ('Z1', 'Terraza', '1')");
        exec("INSERT INTO tm_PuestosConsumo (Zona_Codigo, Codigo, Nombre, Tipo, XPOS, YPOS, WIDTH, HEIGHT, Codigo_Grafico) VALUES ('Z1', '7', 'Mesa 7', 'MES', 10.0, 10.0, 100.0, 100.0, 'MESA.01')");
        com.zenvatix.siobase.data.gsConfigData.SetConfig("CLNT", "MODELO", "1");
        pPlano p = (pPlano) sellFromMenu(pPlano.class);
        com.zenvatix.siodroid.components.dPlano plan = (com.zenvatix.siodroid.components.dPlano) find(p.getWindow().getDecorView(), com.zenvatix.siodroid.components.dPlano.class);
        assertNotNull(plan);
        // the plan opens on the list of tickets; its button switches to the plan of the zone
        ((Button) p.findViewById(R.id.plano_toolbar_viewbutton)).performClick();
        idle();
        // pick the zone (entry 0 is "no zone")
        ((android.widget.Spinner) p.findViewById(R.id.plano_toolbar_zona)).setSelection(1);
        idle();
        assertEquals("Z1", p.ZONA);
        assertEquals(android.view.View.VISIBLE, plan.getVisibility());
        tap(plan, 50, 50);
        idle();
        Intent next = shadowOf(p).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(pVenta.class.getName(), next.getComponent().getClassName());
        assertEquals("Z1", next.getStringExtra("ZONA"));
        assertEquals("7", next.getStringExtra("PUESTO"));
        assertEquals(-1, next.getIntExtra("CODIGO", 0));
    }

    static android.widget.AbsListView listOf(android.view.View v, Object adapter) {
        if (v instanceof android.widget.AbsListView && ((android.widget.AbsListView) v).getAdapter() == adapter)
            return (android.widget.AbsListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.AbsListView r = listOf(g.getChildAt(i), adapter);
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void splittingATicketMovesOneUnitToANewTicketAndChargesIt() throws Exception {
        catalogue();
        cTicket.zTicket Z = cTicket.getzTicket(false);
        com.zenvatix.siodroid.commons.persistence.sdTicket T = Z.CrearNuevoTicket("1", "");
        com.zenvatix.siodroid.commons.persistence.sdTicketLinea L = T.AddLineaTicket();
        L.setLinea(T.GetNextLineaCode());
        L.setTipo("1");
        L.setEstado("A");
        L.setCodigoArticulo("101");
        L.setNombre("Cafe");
        L.setUnidades(2f);
        L.setImporteArticulo(1.5f);
        assertTrue(Z.SaveTicket(T, false, false));
        // what pCobro hands over when the user splits the ticket (KB_SPLITRECEIPT)
        cMain.TICKET_COBRO = T;
        Intent split = new Intent(cMain.context, pCobroDividirTicket.class)
                .putExtra("CAJA", T.GetCabecera().getCaja()).putExtra("CODIGO", T.GetCabecera().getNumticket())
                .putExtra("ZONA", "").putExtra("PUESTO", "");
        ActivityController<pCobroDividirTicket> c = Robolectric.buildActivity(pCobroDividirTicket.class, split).setup();
        idle();
        pCobroDividirTicket d = c.get();
        com.zenvatix.siodroid.components.cTicketVista left = (com.zenvatix.siodroid.components.cTicketVista) field(d, "CTICKETACTUAL");
        android.widget.AbsListView lines = listOf(d.getWindow().getDecorView(), left.GetAdapter());
        assertNotNull(lines);
        assertTrue(lines.getChildCount() > 0);
        lines.getChildAt(0).performClick();
        idle();
        com.zenvatix.siodroid.commons.persistence.sdTicket nuevo = (com.zenvatix.siodroid.commons.persistence.sdTicket) field(d, "TicketNuevo");
        com.zenvatix.siodroid.commons.persistence.sdTicket actual = (com.zenvatix.siodroid.commons.persistence.sdTicket) field(d, "TicketActual");
        assertNotNull(nuevo);
        assertEquals(1f, nuevo.GetLineasTicket().get(0).getUnidades(), 0.001f);
        assertEquals(1f, actual.GetLineasTicket().get(0).getUnidades(), 0.001f);
        // Cobrar: the new ticket goes to checkout in place of the original
        d.OALIST.onDoAction(d.CreateAction("Cobrar", "Cobrar", "aa_finalizar"), null, null);
        assertEquals(1, cMain.TICKET_COBRO.GetLineasTicket().size());
        assertEquals(1f, cMain.TICKET_COBRO.GetLineasTicket().get(0).getUnidades(), 0.001f);
        Intent next = shadowOf(d).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(pCobro.class.getName(), next.getComponent().getClassName());
    }
}
