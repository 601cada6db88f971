package com.zenvatix.siodroid;

import static org.junit.Assert.assertTrue;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Future;

/**
 * A kitchen ticket from a fresh install, set up through the configuration pages: kitchen printer 1
 * a loopback network printer, a production group printing on it, a dish of that group, a zone with
 * a table. The dish ordered at the table prints its kitchen ticket with the ticket's header.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesKitchenTicketTest {

    @Test
    public void aDishOrderedAtATablePrintsItsKitchenTicketWithTheTableAndTheTicketNumber() throws Exception {
        AppStart.Screens s = new AppStart.Screens(System.out);
        s.install();
        ServerSocket kitchen = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        kitchen.setSoTimeout(30000);
        s.slot(1);
        ReportsXZTest.networkPrinter(s, "CO1", kitchen.getLocalPort());
        s.button("GP0");
        s.out.println("  [taps: there are production printers]");
        ((com.zenvatix.siobase.gateway.gsAbstractEditGridView) AppStart.Screens.field(ReportsXZTest.page(s.top(), "aASN"), "eGV")).setSelectedElement(0);
        ReportsXZTest.backKey(s);
        s.button("GP1");
        ReportsXZTest.add(s, ReportsXZTest.page(s.top(), "aIPP"), "mainpropiedades", null, "Ed_Codigo", "1", "Ed_Nombre", "Cocina", "Ed_Cocina1", "A");
        ReportsXZTest.backKey(s);
        s.button("ART");
        gsGenericData articulos = ReportsXZTest.page(s.top(), "aART");
        ReportsXZTest.add(s, articulos, "mainfamilias", null, "Ed_Codigo", "1", "Ed_Nombre", "Platos");
        ReportsXZTest.add(s, articulos, "mainarticulos", "9.90", "Ed_Codigo", "201", "Ed_Nombre", "Paella", "Ed_Familia", "1", "Ed_Iva", "2", "tab", "Grupos de Produccion", "Ed_GrupProd", "1");
        ReportsXZTest.backKey(s);
        s.button("PUE");
        ReportsXZTest.add(s, ReportsXZTest.page(s.top(), "aPUE"), "mainzonas", null, "Ed_Codigo", "1", "Ed_Nombre", "Terraza", "Ed_Tarifa", "1", "Ed_Referencia", "1");
        ReportsXZTest.backKey(s);
        s.tap("Continuar");
        s.until(pMenu.class);

        // the dish ordered at the table; leaving the table sends it to the kitchen
        ReportsXZTest.order(s, "201");
        Future<byte[]> printed = ReportsXZTest.printer(kitchen);
        ReportsXZTest.backKey(s);
        String ticket = ReportsXZTest.printed(s, printed);
        kitchen.close();
        // the ticket the table holds
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        android.database.Cursor c = ds.ConnectionStuff.Database.rawQuery("SELECT Caja, Codigo FROM td_CabecerasTicket", null);
        assertTrue(c.moveToFirst());
        ReportsXZTest.has(ticket, java.util.regex.Pattern.quote(c.getString(0)) + "/0*" + c.getInt(1) + "\r", "Ana", "Terraza 1", "Paella");
        c.close();
        ds.CloseDataConnection();
    }
}
