package com.zenvatix.siodroid;

import static org.junit.Assert.assertTrue;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Future;

/**
 * A kitchen ticket from a fresh install, set up through the configuration pages: kitchen printer 1
 * a loopback network printer, a production group printing on it, a dish of that group with a
 * modifier, a zone with a table. The dish ordered at the table with the modifier picked prints its
 * kitchen ticket with the ticket's header and the modifier; its line deleted at the table later
 * sends the kitchen the line marked cancelled.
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
        // the articles have modifiers: the modifier Punto with its value Poco hecho
        s.button("MO0");
        ((com.zenvatix.siobase.gateway.gsAbstractEditGridView) AppStart.Screens.field(ReportsXZTest.page(s.top(), "aMSN"), "eGV")).setSelectedElement(0);
        ReportsXZTest.backKey(s);
        s.button("MO1");
        gsGenericData modificadores = ReportsXZTest.page(s.top(), "aMDF");
        ReportsXZTest.add(s, modificadores, "mainpropiedades", null, "Ed_Codigo", "1", "Ed_Nombre", "Punto");
        ReportsXZTest.add(s, modificadores, "mainvalores", null, "Ed_Codigo", "1", "Ed_Nombre", "Poco hecho", "Ed_Propiedad", "1");
        ReportsXZTest.backKey(s);
        s.button("ART");
        gsGenericData articulos = ReportsXZTest.page(s.top(), "aART");
        ReportsXZTest.add(s, articulos, "mainfamilias", null, "Ed_Codigo", "1", "Ed_Nombre", "Platos");
        ReportsXZTest.add(s, articulos, "mainarticulos", "9.90", "Ed_Codigo", "201", "Ed_Nombre", "Paella", "Ed_Familia", "1", "Ed_Iva", "2", "tab", "Grupos de Produccion", "Ed_GrupProd", "1");
        // the family and the dish tapped, its card again: on the tab of modifiers, Modificar, Punto picked, OK, and the card's OK
        tapFirst(s, s.top().getWindow().getDecorView(), "Grv_Familias");
        tapFirst(s, s.top().getWindow().getDecorView(), "Grv_Articulos");
        android.app.Dialog card = SellTest.action(s, articulos, "mainarticulos", "Edit");
        ReportsXZTest.shown(card.getWindow().getDecorView(), "Modificadores y Grupos").performClick();
        s.settle();
        tapOn(s, card, "Ed_Button_Modificar_Modificadores");
        pickFirst(s, "BTOK");
        tapOn(s, card, "BTOK");
        ReportsXZTest.backKey(s);
        s.button("PUE");
        ReportsXZTest.add(s, ReportsXZTest.page(s.top(), "aPUE"), "mainzonas", null, "Ed_Codigo", "1", "Ed_Nombre", "Terraza", "Ed_Tarifa", "1", "Ed_Referencia", "1");
        ReportsXZTest.backKey(s);
        s.tap("Continuar");
        s.until(pMenu.class);

        // the dish ordered at the table, its line tapped, Modificadores, Poco hecho picked, OK;
        // leaving the table sends it to the kitchen
        pVenta venta = ReportsXZTest.order(s, "201");
        tapLineAndKey(s, venta, "Modificadores");
        pickFirst(s, "BTOK");
        Future<byte[]> printed = ReportsXZTest.printer(kitchen);
        ReportsXZTest.backKey(s);
        String ticket = ReportsXZTest.printed(s, printed);
        ReportsXZTest.has(ticket, "1 201 Paella\r?\n *> Poco hecho");
        assertTrue(ticket, !ticket.contains("ANULADO"));
        // back at the table (its ticket in the open tickets' list, Recuperar): the dish's line tapped,
        // its Delete key, the question's OK; leaving the table sends the kitchen the line marked
        // cancelled, with its modifier
        s.tap("LISTA");
        com.zenvatix.siodroid.components.dListaTickets lista = (com.zenvatix.siodroid.components.dListaTickets) AppStart.Screens.find(s.top().findViewById(R.id.plano_center), com.zenvatix.siodroid.components.dListaTickets.class);
        int row = 0;
        while (lista.getItemAtPosition(row) == null) row++;
        lista.performItemClick(lista.getChildAt(row), row, lista.getAdapter().getItemId(row));
        s.settle();
        android.widget.AbsListView actions = org.robolectric.Shadows.shadowOf(s.top().getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_testpop);
        for (int i = 0; i < actions.getChildCount(); i++)
            if (AppStart.Screens.find(actions.getChildAt(i), "Recuperar") != null) actions.performItemClick(actions.getChildAt(i), i, actions.getAdapter().getItemId(i));
        s.step();
        venta = (pVenta) s.until(pVenta.class);
        tapLineAndKey(s, venta, "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.common_button_ok).performClick();
        s.settle();
        printed = ReportsXZTest.printer(kitchen);
        ReportsXZTest.backKey(s);
        String again = ReportsXZTest.printed(s, printed);
        kitchen.close();
        ReportsXZTest.has(again, "\\*\\*\\* ANULADO \\*\\*\\*\r?\n *1 201 Paella\r?\n *> Poco hecho");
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

    /** Taps the card's button (its editor's click). */
    static void tapOn(AppStart.Screens s, android.app.Dialog card, String name) {
        com.zenvatix.siobase.persistence.gsEditor e = ReportsXZTest.control(card.getWindow().getDecorView(), name).getEditor();
        s.out.println("  [taps " + name + "]");
        e.onEditorControlClickListener.onClick(null, e);
        s.settle();
    }

    /** The first tile of the grid (the named one, or the first found) tapped. */
    static void tapFirst(AppStart.Screens s, android.view.View v, String name) {
        android.widget.AbsListView grid = ReportsXZTest.find(name == null ? v : ReportsXZTest.control(v, name), android.widget.AbsListView.class);
        s.out.println("  [taps " + ReportsXZTest.text(grid.getAdapter(), 0, grid) + "]");
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        s.settle();
    }

    /** On the card that shows: the first entry of its grid tapped, then the button. */
    static void pickFirst(AppStart.Screens s, String button) {
        android.app.Dialog card = ShadowDialog.getLatestDialog();
        tapFirst(s, card.getWindow().getDecorView(), null);
        tapOn(s, card, button);
    }

    /** On the sale screen: the ticket's first line tapped, then the key of the line's keypad. */
    static void tapLineAndKey(AppStart.Screens s, pVenta venta, String key) throws Exception {
        s.out.println("  [taps the line, then " + key + "]");
        ReportsXZTest.find(venta.findViewById(R.id.venta_lyticket), com.zenvatix.siodroid.components.cTicketAdapterItemV2.class).performClick();
        s.settle();
        ((com.zenvatix.siobase.components.gsKeyboardPanel) AppStart.Screens.field(venta, "cMV")).SimulateKeyPress(key);
        s.settle();
    }
}
