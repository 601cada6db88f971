package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.ReportsXZTest.has;
import static com.zenvatix.siodroid.SellTest.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * The cash report list (main menu slot 4) as its administrator (the assistant's Ana) sees it after a fresh install: its options
 * menu offers Editar, Cerrar, Imprimir and email, and each runs from its item: the open report prints on the
 * network receipt printer with the full header, the printer's logos and no difference, its movements page takes two
 * movements (the cards' footer spacers paint nothing; the customer's income prints its receipt, cut), the report is closed with the counted
 * cash, and the closed report prints (movements, count, difference, closing time) and is handed on by
 * e-mail as a PDF.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ConfigCashReportsTest {

    static String shown(Menu menu) {
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible() && menu.getItem(i).getIcon() != null)
                items.add(menu.getItem(i).getTitle() + (menu.getItem(i).isEnabled() ? "" : " (off)"));
        return items.toString();
    }

    /** The text shows on the top screen, laid out with a size. */
    static void shows(AppStart.Screens screens, String text) {
        SellScreensTest.shown(text, AppStart.Screens.find(screens.top().getWindow().getDecorView(), text));
    }

    /** On the movements page: its + button, the new line's card filled (type, description, customer where given, amount) and accepted. */
    static void movement(AppStart.Screens screens, String tipo, String nombre, String cliente, String importe) throws Exception {
        ConfigToolbarTest.shown(AppStart.Screens.find(screens.top().getWindow().getDecorView(), FloatingActionButton.class), "+").performClick();
        screens.settle();
        Dialog card = ShadowDialog.getLatestDialog();
        // the card's footer: its three DUMMY spacers paint nothing, its real buttons show and read
        int spacers = 0;
        for (android.widget.Button b : SellScreensTest.all(card.findViewById(R.id.lsiopopup_piegrid), android.widget.Button.class, new ArrayList<android.widget.Button>()))
            if ("DUMMY".contentEquals(b.getText())) {
                spacers++;
                assertEquals("a spacer paints", 0, android.graphics.Color.alpha(SellScreensTest.colour(b)));
            } else SellScreensTest.readable("card's " + b.getText(), b);
        assertEquals(3, spacers);
        SellTest.pick(screens, SellTest.control(card, "Ed_Tipo"), tipo);
        SellTest.type(SellTest.control(card, "Ed_Nombre"), nombre);
        if (cliente != null) SellTest.pick(screens, SellTest.control(card, "Ed_Cliente"), cliente);
        SellTest.type(SellTest.control(card, "Ed_Importe"), importe);
        SellTest.press(screens, card, "ACEPTAR");
    }

    /** On the configuration menu: the company page's "Cabecera libre" switched on, its two free lines typed, saved with back. */
    static void freeHeader(AppStart.Screens screens) {
        screens.button("EMP");
        SellScreensTest.shown("Cabecera libre", (android.widget.Button) AppStart.Screens.find(SellTest.control(screens.top(), "Sw_UsaCabeceraLibre"), android.widget.Button.class)).performClick();
        SellTest.type(SellTest.control(screens.top(), "Ed_CabeceraLibre"), "BAR ANA TERRAZA\nAbierto de 8 a 23");
        ReportsXZTest.backKey(screens);
    }

    /** The free header's two lines, then on the next line what follows the header: no company field and no empty line where they were. */
    static final String FREE_HEADER = "BAR ANA TERRAZA\r?\nAbierto de 8 a 23\r?\n[^\n]*";

    /** What the closed report prints: its closing time, its movements (50 in, 12.50 out) and their total, the cash expected, the count of 50 and its total. */
    static final String[] CLOSED = {"CIERRE \\S+ \\d\\d:\\d\\d", "MOVIMIENTOS", "Ingreso +Fondo +50\\.00", "Pago +Compra +-12\\.50",
            "TOTAL MOVIMIENTOS +37\\.50",
            "CAJA +37\\.50", "ARQUEO", "Efectivo +50\\.00", "TOTAL ARQUEO +50\\.00"};

    @Test
    public void theListsMenuEditsPrintsClosesWithACountAndMailsAReport() throws Exception {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        AppStart.Screens screens = new AppStart.Screens(System.out);
        screens.install();
        screens.slot(1);
        ReportsXZTest.networkPrinter(screens, "PRT", socket.getLocalPort());
        freeHeader(screens);
        // a customer, whose income gets a printed receipt
        Dialog customer = SellTest.action(screens, (com.zenvatix.siobase.data.gsGenericData) AppStart.Screens.field(screens.button("CLI"), "aCLI"), "main", "Insert");
        SellTest.type(SellTest.control(customer, "Ed_Nombre"), "Luisa Gil");
        SellTest.press(screens, customer, "ACEPTAR");
        SellTest.close(screens);
        screens.tap("Continuar");
        screens.until(pMenu.class);

        // the list with the till's open report picked: its menu
        Activity list = screens.slot(4);
        assertTrue(list instanceof pCaja);
        SellScreensTest.readable("cash list's footer", list.findViewById(R.id.assist_footer));
        SellScreensTest.readable("cash list's grid header", SellTest.control(list, "Gr_Partes").findViewById(12001));
        assertEquals("[Editar, Cerrar, Imprimir, email (off)]", shown(shadowOf(list).getOptionsMenu()));

        Future<byte[]> receipt = SellTest.printer(socket);
        screens.menu("Imprimir");
        String open = ReportsXZTest.printed(screens, receipt);
        has(open, "000001", "CAJA +0\\.00");
        // the free header between the logo stored in the printer for the head (FS p 1) and the one for the foot (FS p 2), both on, and no company field
        has(open, "(?s)\u001Cp\u0001\u0000.*" + FREE_HEADER + "-{32}.*\u001Cp\u0002\u0000");
        assertFalse(open, open.contains("Ana SL") || open.contains("B12345678"));
        // nothing is counted yet: no count, no difference and no label of one
        assertFalse(open, open.contains("ARQUEO") || open.contains("Cuadrada") || open.contains("de Caja"));

        screens.menu("Editar");
        screens.step();
        assertEquals(cCommon.CajaPagesEnum.Movimientos.value(), screens.top().getIntent().getIntExtra("LAUNCH", 0));
        assertEquals(1, screens.top().getIntent().getIntExtra("CODIGO", 0));
        shows(screens, "Movimientos Parte de Caja");
        // a person enters two movements: 50 in from the customer, whose receipt is printed and cut, and 12.50 out
        movement(screens, "I", "Fondo", SellTest.one("SELECT Codigo FROM tm_Clientes where Nombre = ?", "Luisa Gil"), "50");
        receipt = SellTest.printer(socket);
        SellTest.press(screens, ShadowDialog.getLatestDialog(), "Aceptar");
        String recibo = ReportsXZTest.printed(screens, receipt);
        has(recibo, "Luisa Gil", "TOTAL +50\\.00");
        assertTrue(recibo, recibo.endsWith("\u001DV\u0001"));
        movement(screens, "P", "Compra", null, "12.50");
        shows(screens, "Menu");
        screens.tap("Menu");
        screens.step();
        assertTrue(screens.top() == list);

        // closed with 50 counted in cash; its print, offered at once, is left for the list's Imprimir below
        screens.menu("Cerrar");
        screens.until(com.zenvatix.siodroid.helpers.cCajaCierre.class);
        for (String key : new String[]{"5", "0", "Efectivo", "Finalizar"}) shows(screens, key);
        SellScreensTest.readable("Caja Cuadrada", screens.top().findViewById(R.id.ll_totalpendiente));
        // the closing's Finalizar wears the checkout's green under its white text
        SellScreensTest.readable("closing's Finalizar", screens.top().findViewById(R.id.buttonFinalizar));
        // each button that shows says what it does
        for (android.widget.Button b : SellScreensTest.all(screens.top().getWindow().getDecorView(), android.widget.Button.class, new ArrayList<android.widget.Button>()))
            assertTrue("a blank button shows", !b.isShown() || b.getText().length() > 0);
        SellScreensTest.apart(screens.top(), R.id.cobro_lylineas, R.id.cobro_preview, R.id.cobro_botonera);
        // a cash line typed on its keypad shows its " X ", which removes it (its question answered Aceptar)
        screens.tap("5");
        screens.tap("0");
        SellTest.pay(screens, "Efectivo");
        GridView lines = (GridView) AppStart.Screens.find(screens.top().findViewById(R.id.cobro_lineascobro), GridView.class);
        assertEquals(1, lines.getChildCount());
        android.widget.Button x = SellScreensTest.shown("line's X", (android.widget.Button) lines.getChildAt(0).findViewById(R.id.vistaticket_item_button_cancel));
        assertEquals("X", x.getText().toString().trim());
        SellScreensTest.readable("line's X", x);
        x.performClick();
        screens.settle();
        SellTest.press(screens, ShadowDialog.getLatestDialog(), "Aceptar");
        assertTrue("the line is removed", lines.getChildCount() == 0 || !lines.getChildAt(0).isShown() || lines.getChildAt(0).getHeight() == 0);
        screens.tap("5");
        screens.tap("0");
        SellTest.chargeInCash(screens);
        screens.until(pCaja.class);
        SellTest.press(screens, ShadowDialog.getLatestDialog(), "Cancelar");
        assertEquals("A", one("SELECT Estado FROM td_CabecerasParte where Codigo = 1 and FechaCierre <> ''"));
        assertEquals(50.0, Double.parseDouble(one("SELECT sum(Importe) FROM td_MediosParte where CodigoParte = 1 and Estado = 'A'")), 0.001);
        assertEquals("P", one("SELECT Estado FROM td_CabecerasParte where Codigo = 2"));

        // the closed report picked in the list, sent by e-mail
        GridView rows = (GridView) ((ViewGroup) AppStart.Screens.find(SellTest.control(list, "Gr_Partes"), GridView.class).getParent()).getChildAt(2);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (AppStart.Screens.find(rows.getChildAt(i), "Cerrado") != null && rows.getChildAt(i).getHeight() > 0)
                rows.performItemClick(rows.getChildAt(i), i, rows.getAdapter().getItemId(i));
        screens.settle();
        assertEquals("[Editar (off), Cerrar (off), Imprimir, email]", shown(shadowOf(list).getOptionsMenu()));
        // printed by its administrator: all of it, with the count's surplus over the 37.50 expected
        receipt = SellTest.printer(socket);
        screens.menu("Imprimir");
        String closed = ReportsXZTest.printed(screens, receipt);
        has(closed, CLOSED);
        has(closed, FREE_HEADER + "-{32}");
        has(closed, "Super.vit de Caja +12\\.50");
        while (shadowOf(list).getNextStartedActivity() != null) { }
        screens.menu("email");
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String stream = String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(stream, stream.endsWith(".pdf"));
        String pdf = ReportsXZTest.pdf(screens, new File(list.getCacheDir(), stream.substring(stream.lastIndexOf('/') + 1)));
        has(pdf, "000001");
        has(pdf, CLOSED);
        // the PDF (cParte.PreviewParte) leaves the blind-closing switch unset: no difference in it
        assertFalse(pdf, pdf.contains("de Caja"));
        socket.close();
    }
}
