package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.AppStart.Screens.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.database.cCreateStruct;
import com.zenvatix.siodroid.documents.pDocumento;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/**
 * The documents module (JOBS §9): pDocumento opened as aDocumentosSeleccion opens it for a new
 * purchase order (PC), a supplier picked, two articles added from the product grid and the order
 * saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsDocumentTest {

    private volatile boolean running;

    private void databases() throws InterruptedException {
        cCore.FillDatabases(cMain.context, null);
        cDominios.Initialize();
        // The "database created" notice is modal: press its OK button as a user would.
        running = true;
        Thread clicker = new Thread() {
            public void run() {
                while (running) {
                    Dialog D = ShadowDialog.getLatestDialog();
                    if (D != null && D.isShowing()) {
                        Button OK = D.findViewById(R.id.common_button_ok);
                        if (OK != null) OK.performClick();
                    }
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
            }
        };
        clicker.start();
        assertTrue(cCreateStruct.ConvertDatabase());
        running = false;
        clicker.join(2000);
        cTicket.Create_Parte_Caja(false);
        cMain.USUARIO = "ADMIN";
    }

    @After
    public void endLoopers() throws InterruptedException {
        AppStart.Screens.endLoopers();
    }

    static void exec(String sql, Object... args) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        DS.ConnectionStuff.Database.execSQL(sql, args);
        DS.CloseDataConnection();
        DS.Destroy();
    }

    static int count(String sql, String... args) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        Cursor C = DS.ConnectionStuff.Database.rawQuery(sql, args);
        C.moveToFirst();
        int n = C.getInt(0);
        C.close();
        DS.CloseDataConnection();
        DS.Destroy();
        return n;
    }

    static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(30); } catch (InterruptedException e) { }
        }
    }

    @Test
    public void aPurchaseOrderWithTwoLinesIsSaved() throws Exception {
        databases();
        exec("INSERT INTO tm_Familias (Codigo, Nombre) VALUES (?, ?)", "F1", "Bebidas");
        exec("INSERT INTO tm_Articulos (Codigo, Nombre, Familia) VALUES (?, ?, ?)", "A1", "Cafe", "F1");
        exec("INSERT INTO tm_Articulos (Codigo, Nombre, Familia) VALUES (?, ?, ?)", "A2", "Agua", "F1");
        exec("INSERT INTO tm_Proveedores (Codigo, Nombre) VALUES (?, ?)", "P1", "Cafes del Sur");

        Intent I = new Intent(cMain.context, pDocumento.class);
        I.putExtra("CLASE", "PC");
        I.putExtra("CODIGO", -1);
        I.putExtra("AUTOCREATE", true);
        pDocumento P = Robolectric.buildActivity(pDocumento.class, I).setup().get();
        idle();

        // The new order has no supplier yet, so the supplier picker opens (request 102).
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(P).getNextStartedActivityForResult();
        assertNotNull("no supplier picker", picker);
        assertEquals(102, picker.requestCode);
        assertEquals(cCommon.AssistPagesEnum.Proveedores.value(), picker.intent.getIntExtra("LAUNCH", -1));

        ContentValues record = cDocumento.GetProveedorByCodigo("P1");
        Intent answer = new Intent();
        answer.putExtra("CurrentRecord", record);
        shadowOf(P).receiveResult(picker.intent, 1, answer);
        idle();

        sdDocumento D = (sdDocumento) field(P, "DOCUMENTO");
        assertNotNull(D);
        assertEquals("PC", D.GetCabecera().getClase());
        assertEquals("P1", D.GetCabecera().getAnalitica());

        // Two taps on the product grid.
        Method add = pDocumento.class.getDeclaredMethod("AddProducto", String.class, cPersistDocArticulos.cArticulo.class);
        add.setAccessible(true);
        add.invoke(P, "A1", cPersistDocArticulos.generateArticulo("A1", "PC"));
        idle();
        add.invoke(P, "A2", cPersistDocArticulos.generateArticulo("A2", "PC"));
        idle();
        assertEquals(2, D.GetActiveLinesCount());
        assertEquals("Cafe", D.GetLineasDocumento().get(0).getNombreArticulo());

        // The keyboard's Save key closes the screen through CerrarPantalla("P").
        Method save = pDocumento.class.getDeclaredMethod("CerrarPantalla", String.class);
        save.setAccessible(true);
        save.invoke(P, "P");
        for (int i = 0; i < 5 && !P.isFinishing(); i++) idle();
        assertTrue(P.isFinishing());
        assertEquals(1, shadowOf(P).getResultCode());
        Integer numero = D.GetCabecera().getNumDocumento();
        assertEquals("P", shadowOf(P).getResultIntent().getStringExtra("LASTACTION"));

        assertEquals(1, count("SELECT count(*) FROM td_CabecerasDocumento WHERE Clase = 'PC' AND Codigo = ?", String.valueOf(numero)));
        assertEquals(2, count("SELECT count(*) FROM td_LineasDocumento WHERE CodigoClase = 'PC' AND CodigoDocumento = ?", String.valueOf(numero)));
        sdDocumento R = cDocumento.GetDocumentoByCodigo("PC", numero);
        assertNotNull(R);
        assertEquals("P1", R.GetCabecera().getAnalitica());
        assertEquals(2, R.GetLineasDocumento().size());
    }

    @Test
    public void theStockOfAnArticleWithSizesIsTheSumOfItsSizes() throws Exception {
        databases();
        exec("INSERT INTO tm_Articulos (Codigo, Nombre, HasChildren) VALUES (?, ?, ?)", "C1", "Camiseta", "S");
        exec("INSERT INTO tm_Articulos (Codigo, Nombre, PerteneceA) VALUES (?, ?, ?)", "C1M", "Camiseta M", "C1");
        exec("INSERT INTO tm_Articulos (Codigo, Nombre, PerteneceA) VALUES (?, ?, ?)", "C1L", "Camiseta L", "C1");
        exec("INSERT INTO tm_Articulos (Codigo, Nombre) VALUES (?, ?)", "A1", "Cafe");
        exec("INSERT INTO td_Stocks (Articulo, Unidades) VALUES (?, ?)", "C1M", 3);
        exec("INSERT INTO td_Stocks (Articulo, Unidades) VALUES (?, ?)", "C1L", 4);
        exec("INSERT INTO td_Stocks (Articulo, Unidades) VALUES (?, ?)", "A1", 5);
        assertEquals(7f, cDocumento.GetArticuloStock("C1", "main"), 0.001f);
        assertEquals(5f, cDocumento.GetArticuloStock("A1", "main"), 0.001f);
    }

    @Test
    public void aNewPurchaseOrderIsSavedByContinue() throws Exception {
        databases();
        exec("INSERT INTO tm_Familias (Codigo, Nombre) VALUES (?, ?)", "F1", "Bebidas");
        exec("INSERT INTO tm_Articulos (Codigo, Nombre, Familia) VALUES (?, ?, ?)", "A1", "Cafe", "F1");
        exec("INSERT INTO tm_Proveedores (Codigo, Nombre) VALUES (?, ?)", "P1", "Cafes del Sur");

        Intent I = new Intent(cMain.context, pDocumento.class);
        I.putExtra("CLASE", "PC");
        I.putExtra("CODIGO", -1);
        I.putExtra("AUTOCREATE", true);
        pDocumento P = Robolectric.buildActivity(pDocumento.class, I).setup().get();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(P).getNextStartedActivityForResult();
        Intent answer = new Intent();
        answer.putExtra("CurrentRecord", cDocumento.GetProveedorByCodigo("P1"));
        shadowOf(P).receiveResult(picker.intent, 1, answer);
        idle();
        sdDocumento D = (sdDocumento) field(P, "DOCUMENTO");
        Method add = pDocumento.class.getDeclaredMethod("AddProducto", String.class, cPersistDocArticulos.cArticulo.class);
        add.setAccessible(true);
        add.invoke(P, "A1", cPersistDocArticulos.generateArticulo("A1", "PC"));
        idle();
        assertEquals(1, D.GetActiveLinesCount());

        // On a phone the toolbar's Continue ends the new order: it is kept, not deleted.
        gsAction continuar = P.CreateAction("Continuar", "Continuar", "aa_continuar");
        continuar.DoAction(continuar);
        for (int i = 0; i < 5 && !P.isFinishing(); i++) idle();
        assertTrue(P.isFinishing());
        assertEquals("P", shadowOf(P).getResultIntent().getStringExtra("LASTACTION"));
        Integer numero = D.GetCabecera().getNumDocumento();
        assertEquals(1, count("SELECT count(*) FROM td_LineasDocumento WHERE CodigoClase = 'PC' AND CodigoDocumento = ?", String.valueOf(numero)));
    }

    @Test
    public void generatingOrdersKeepsEveryUnpricedLine() throws Exception {
        databases();
        exec("INSERT INTO tm_Familias (Codigo, Nombre) VALUES (?, ?)", "F1", "Bebidas");
        for (String A : new String[]{"A1", "A2", "A3"})
            exec("INSERT INTO tm_Articulos (Codigo, Nombre, Familia) VALUES (?, ?, ?)", A, "Art " + A, "F1");
        exec("INSERT INTO tm_Tarifas (Codigo, Nombre, Tipo, Estado) VALUES (?, ?, ?, ?)", "T9", "Compras", "2", "A");
        exec("INSERT INTO tm_TarifasArticulos (Codigo_Tarifa, Codigo_Articulo, Importe) VALUES (?, ?, ?)", "T9", "A1", 2.5);
        exec("INSERT INTO tm_Proveedores (Codigo, Nombre, Tarifa) VALUES (?, ?, ?)", "P1", "Cafes del Sur", "T9");

        // A proposal (PP) with A1, which P1 prices, and A2 and A3, which no supplier prices.
        Intent I = new Intent(cMain.context, pDocumento.class);
        I.putExtra("CLASE", "PP");
        I.putExtra("CODIGO", -1);
        I.putExtra("AUTOCREATE", true);
        pDocumento P = Robolectric.buildActivity(pDocumento.class, I).setup().get();
        idle();
        Method add = pDocumento.class.getDeclaredMethod("AddProducto", String.class, cPersistDocArticulos.cArticulo.class);
        add.setAccessible(true);
        for (String A : new String[]{"A1", "A2", "A3"}) {
            add.invoke(P, A, cPersistDocArticulos.generateArticulo(A, "PP"));
            idle();
        }
        assertEquals(3, ((sdDocumento) field(P, "DOCUMENTO")).GetActiveLinesCount());

        P.DoGenerarDocumentoPedidos();
        idle();
        Dialog Q = ShadowDialog.getLatestDialog();
        assertNotNull(Q);
        Q.findViewById(R.id.common_button_ok).performClick();
        for (int i = 0; i < 5 && !P.isFinishing(); i++) idle();
        assertTrue(P.isFinishing());

        // All three lines land in P1's order: A1 priced, A2 and A3 as leftovers.
        assertEquals(1, count("SELECT count(*) FROM td_CabecerasDocumento WHERE Clase = 'PC'"));
        assertEquals(3, count("SELECT count(*) FROM td_LineasDocumento WHERE CodigoClase = 'PC'"));
    }
}
