package com.zenvatix.siodroid;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.server.Common;
import com.zenvatix.siodroid.server.Core;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own server. cSecuence starts Core (autostart on), Core listens on TCP 8080; the
 * app's client (RestClient in SIODROID mode, pointed at loopback) asks for the article list and saves
 * a ticket, which the server stores.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServerTest extends BackgroundTestBase {

    @Test
    public void coreAnswersTheArticleListAndSavesATicket() throws Exception {
        insert("tm_Articulos", article("A1", "Cafe", "1"));
        insert("tm_Articulos", article("A2", "Agua", "1"));

        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("ed_autostart", true).commit();
        cSecuence.Initialize(new cSecuence.RequestCallback() {
            public void onStep(String step) {
            }
        }, ctx.getResources());
        Intent started = shadowOf(RuntimeEnvironment_app()).getNextStartedService();
        assertNotNull(started);
        assertEquals(Core.class.getName(), started.getComponent().getClassName());

        // tests stay on loopback: holding the discovery port keeps Core's UDP broadcast (55128) off the network
        java.net.DatagramSocket discovery = new java.net.DatagramSocket(55128);
        Robolectric.buildService(Core.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 200 && (Common.serverSocket == null || !Common.serverSocket.isBound()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(Common.serverSocket);

        cCommon.SyncKind = cCommon.SyncKindEnum.SIODROID;
        cCommon.URL = "127.0.0.1/";

        // 1. the article list: the codes of tm_Articulos
        String list = RestClient.doGet(cCommon.URL + "articulos/getlist");
        JSONArray codes = new JSONArray(list);
        assertEquals(2, codes.length());
        assertEquals("A1", codes.getString(0));
        assertEquals("A2", codes.getString(1));

        // 2. a ticket save, sent as syTickets sends it
        cTicket.zTicket Z = cTicket.getzTicket(false);
        sdTicket T = Z.CrearNuevoTicket("1", "");
        String caja = T.GetCabecera().getCaja();
        Integer numero = T.GetCabecera().getNumticket();
        sdTicketLinea L = T.AddLineaTicket();
        L.setLinea(T.GetNextLineaCode());
        L.setTipo("1");
        L.setCodigoArticulo("A1");
        L.setNombre("Cafe");
        L.setUnidades(2f);
        L.setImporteArticulo(1.5f);
        assertEquals(0, count("main", "SELECT count(*) FROM td_LineasTicket"));

        JSONObject holder = new JSONObject();
        holder.put("Training", "N");
        holder.put("Ticket", new Gson().toJson(T, sdTicket.class));
        String reply = RestClient.doPost(cCommon.URL + "tickets/saveticket", holder, new String[]{"Training", "Ticket"});
        assertEquals("\"OK\"\n", reply);

        assertEquals(1, count("main", "SELECT count(*) FROM td_LineasTicket"));
        sdTicket R = cTicket.getzTicket(false).GetTicketByCodigo(caja, numero);
        assertNotNull(R);
        assertEquals(1, R.GetLineasTicket().size());
        assertEquals("A1", R.GetLineasTicket().get(0).getCodigoArticulo());
        assertEquals(3f, R.GetCabecera().getImporte(), 0.001f);

        // 3. a pad asks whether a table holds a parked ticket, as syTickets asks: the by-table handler answers
        assertEquals("0", RestClient.doGet(cCommon.URL + "tickets/gettickettablelistbyzonapuesto/N/1/9"));

        Common.serverSocket.close();
        discovery.close();
    }

    @Test
    public void stoppingTheServiceFreesTheDiscoveryPort() throws Exception {
        Common.serverSocket = new java.net.ServerSocket(0);
        org.robolectric.android.controller.ServiceController<Core> service = Robolectric.buildService(Core.class);
        Core.BroadcastSenderT sender = service.get().new BroadcastSenderT();
        java.lang.reflect.Field held = Core.class.getDeclaredField("Sender");
        held.setAccessible(true);
        held.set(service.get(), sender);
        Common.context = service.get();
        // stopped before its sender got going: the sender ends and lets the port go, sending nothing
        service.destroy();
        Common.serverSocket = null;
        Thread thread = new Thread(sender);
        thread.setDaemon(true);
        thread.start();
        thread.join(3000);
        new java.net.DatagramSocket(55128).close();
    }

    @Test
    public void aTicketThatDoesNotParseIsNotAnsweredOk() {
        String bad = android.util.Base64.encodeToString("not a ticket".getBytes(), android.util.Base64.DEFAULT);
        String reply = new com.zenvatix.siodroid.server.functions.fTicket().SaveTicket("", bad);
        assertTrue(!"\"OK\"\n".equals(reply));
    }

    @Test
    public void theBootReceiverStartsTheServerAndSetsTheDailyMailAlarm() {
        android.app.AlarmManager alarms = (android.app.AlarmManager) ctx.getSystemService(android.content.Context.ALARM_SERVICE);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("ed_autostart", true).commit();

        // another broadcast does nothing
        new com.zenvatix.siodroid.server.BootUpReceiver().onReceive(ctx, new Intent(Intent.ACTION_TIME_CHANGED));
        assertNull(shadowOf(RuntimeEnvironment_app()).getNextStartedService());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        new com.zenvatix.siodroid.server.BootUpReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(RuntimeEnvironment_app()).getNextStartedService();
        assertNotNull(started);
        assertEquals(Core.class.getName(), started.getComponent().getClassName());
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(android.app.AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        java.util.Calendar when = java.util.Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(23, when.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(50, when.get(java.util.Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }

    private static android.app.Application RuntimeEnvironment_app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
