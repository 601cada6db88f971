package com.zenvatix.siodroid;

import android.os.Looper;
import android.widget.Button;

import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.sioges.SiogesServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Master-data sync from the back office (the Sioges stand-in on loopback, its address the
 * setting CAJA/SERVIDORSIOGES) into an empty database, through pSincronizar and the sy* classes.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest extends BackgroundTestBase {

    private final SiogesServer sioges = new SiogesServer();

    @After
    public void stopServer() {
        sioges.stop();
    }

    private static JSONObject row(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject backOfficeArticle(String codigo, String nombre, String orden) throws Exception {
        return row("Codigo", codigo, "Nombre", nombre, "Familia", "F1", "IVA", "1", "Tipo", "1", "Estado", "A",
                "Visible", "S", "Orden", orden, "Color", "", "StMax", "", "StMin", "", "UVendidas", "", "UnidadValor", "");
    }

    @Test
    public void pSincronizarDownloadsTheArticlesOfTheBackOffice() throws Exception {
        // the back office sends every field as text, "" when empty
        sioges.addRow("familias", row("Codigo", "F1", "Nombre", "Bebidas", "Visible", "S", "Orden", "1", "Color", ""));
        sioges.addRow("articulos", backOfficeArticle("A1", "Cafe", "2"));
        sioges.addRow("articulos", backOfficeArticle("A2", "Agua", "1"));
        sioges.addRow("articulos", backOfficeArticle("A3", "Zumo", "3"));
        sioges.addRow("tarifas", row("Codigo", "1", "Nombre", "General"));
        sioges.addRow("tarifasarticulos", row("Codigo_Tarifa", "1", "Codigo_Articulo", "A1", "Importe", "1.5"));
        sioges.addRow("tarifasarticulos", row("Codigo_Tarifa", "1", "Codigo_Articulo", "A2", "Importe", "2.25"));
        String url = sioges.start(0);

        assertEquals(0, count("main", "SELECT count(*) FROM tm_Articulos"));

        // the till is set up as an on-line till of the back office (aSiogesServer does the same)
        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "2");
        gsConfigData.SetConfig("CAJA", "SERVIDORSIOGES", url);
        cCore.InitializeTickets();

        ActivityController<pSincronizar> c = Robolectric.buildActivity(pSincronizar.class).setup();
        Button go = c.get().findViewById(R.id.sincronizar_aceptar);
        assertNotNull(go);
        go.performClick();
        for (int i = 0; i < 300 && c.get().CSIN.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pSincronizar.cSincronizarResult.crOK, c.get().CSIN.get());

        assertEquals(3, count("main", "SELECT count(*) FROM tm_Articulos"));
        assertEquals(1, count("main", "SELECT count(*) FROM tm_Articulos where Codigo = 'A2' and Nombre = 'Agua' and Familia = 'F1'"));
        assertEquals(1, count("main", "SELECT count(*) FROM tm_Familias where Codigo = 'F1'"));
        assertEquals(2, count("main", "SELECT count(*) FROM tm_TarifasArticulos"));
    }

    @Test
    public void aBlankPriceFromTheBackOfficeIsStoredEmptyAndTheSyncEndsWell() throws Exception {
        sioges.addRow("familias", row("Codigo", "F1", "Nombre", "Bebidas", "Visible", "S", "Orden", "1", "Color", ""));
        sioges.addRow("articulos", backOfficeArticle("A1", "Cafe", "1"));
        sioges.addRow("tarifas", row("Codigo", "1", "Nombre", "General"));
        sioges.addRow("tarifasarticulos", row("Codigo_Tarifa", "1", "Codigo_Articulo", "A1", "Importe", " "));
        String url = sioges.start(0);

        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "2");
        gsConfigData.SetConfig("CAJA", "SERVIDORSIOGES", url);
        cCore.InitializeTickets();

        ActivityController<pSincronizar> c = Robolectric.buildActivity(pSincronizar.class).setup();
        c.get().findViewById(R.id.sincronizar_aceptar).performClick();
        for (int i = 0; i < 300 && c.get().CSIN.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pSincronizar.cSincronizarResult.crOK, c.get().CSIN.get(30, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(1, count("main", "SELECT count(*) FROM tm_TarifasArticulos where Codigo_Articulo = 'A1' and Importe is null"));
    }

    @Test
    public void anUnreachableBackOfficeEndsInAConnectionErrorAndChangesNothing() throws Exception {
        String url = sioges.start(0);
        sioges.stop();

        gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "2");
        gsConfigData.SetConfig("CAJA", "SERVIDORSIOGES", url);
        cCore.InitializeTickets();

        ActivityController<pSincronizar> c = Robolectric.buildActivity(pSincronizar.class).setup();
        c.get().findViewById(R.id.sincronizar_aceptar).performClick();
        for (int i = 0; i < 300 && c.get().CSIN.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pSincronizar.cSincronizarResult.crIOERROR, c.get().CSIN.get());
        assertEquals(0, count("main", "SELECT count(*) FROM tm_Articulos"));
    }
}
