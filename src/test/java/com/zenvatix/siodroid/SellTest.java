package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.AppStart.Screens.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.persistence.gsDataDomainLookUpValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Selling from a fresh install (AppStart.Screens), at a phone's size (Robolectric's 320x470): the
 * catalogue, the tables and the receipt printer set on the configuration pages; a table on the plan opens its
 * sale of two lines, the checkout adds a customer, prints a proforma, splits the bill and charges it in cash
 * with change (the amount typed on the checkout's keys), and the printer gets each of these on the receipt. Then
 * at 360x640 a ticket is split (the split screen's action bar says Continuar and Cobrar), the new one charged in
 * cash and the rest by card and cash; a sale's line strip: its buttons' words and room, a line raised, lowered
 * and deleted; and the cash closing from the main menu: its keys' words, its Finalizar key on screen, its action
 * bar's titles.
 */
@RunWith(RobolectricTestRunner.class)
public class SellTest {

    static String one(String sql, String... args) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        Cursor C = DS.ConnectionStuff.Database.rawQuery(sql, args);
        String r = C.moveToFirst() ? C.getString(0) : null;
        C.close();
        DS.CloseDataConnection();
        DS.Destroy();
        return r;
    }

    /** The control of a page or card that edits the named field. */
    static View control(View v, String editor) {
        if (v instanceof gsEditBaseControl && ((gsEditBaseControl) v).getEditor() != null && editor.equals(((gsEditBaseControl) v).getEditor().getEditorName()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = control(((ViewGroup) v).getChildAt(i), editor);
                if (c != null) return c;
            }
        return null;
    }

    static View control(Dialog card, String editor) {
        return control(card.getWindow().getDecorView(), editor);
    }

    static View control(Activity screen, String editor) {
        return control(screen.getWindow().getDecorView(), editor);
    }

    /** Picks the entry with the code in a combo's list, as a person taps it. */
    static void pick(AppStart.Screens screens, View combo, String code) {
        Spinner s = (Spinner) AppStart.Screens.find(combo, Spinner.class);
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (code.equals(code(s.getAdapter().getItem(i)))) s.setSelection(i);
        screens.settle();
    }

    static String code(Object it) {
        return it instanceof pCommonClases.ComboBoxData ? ((pCommonClases.ComboBoxData) it).getItemCodigo()
                : it instanceof gsDataDomainLookUpValue ? ((gsDataDomainLookUpValue) it).getKey() : String.valueOf(it);
    }

    /** The codes a combo's list offers, in order. */
    static String codes(View combo) {
        Spinner s = (Spinner) AppStart.Screens.find(combo, Spinner.class);
        String codes = "";
        for (int i = 0; i < s.getAdapter().getCount(); i++) codes += code(s.getAdapter().getItem(i));
        return codes;
    }

    /** Types into the text field inside the view. */
    static void type(View v, String text) {
        ((EditText) AppStart.Screens.find(v, EditText.class)).setText(text);
    }

    /** Taps the button with the caption on a card. */
    static void press(AppStart.Screens screens, Dialog card, String caption) {
        View b = AppStart.Screens.find(card.getWindow().getDecorView(), caption);
        while (!b.hasOnClickListeners()) b = (View) b.getParent();
        b.performClick();
        screens.settle();
    }

    /** Runs a page's toolbar action (Insert, Edit) on one of its lists and returns the card it opens. */
    static Dialog action(AppStart.Screens screens, gsGenericData page, String actions, String name) {
        page.ODAEL.OnDataActionExecute(page.GetDataActionFindById(actions).ActionCollectionFindByName(name));
        screens.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Closes a configuration page with its Menu button and follows back to the configuration menu. */
    static void close(AppStart.Screens screens) {
        screens.top().findViewById(101).performClick();
        screens.step();
    }

    /** On the configuration menu: a family and articles in it (code, name, price) priced in the sale tariff (page ART). */
    static void article(AppStart.Screens screens, String... codeNamePrice) throws Exception {
        gsGenericData page = (gsGenericData) field(screens.button("ART"), "aART");
        Dialog card = action(screens, page, "mainfamilias", "Insert");
        type(control(card, "Ed_Nombre"), "Bebidas");
        press(screens, card, "ACEPTAR");
        for (int a = 0; a < codeNamePrice.length; a += 3) article(screens, page, codeNamePrice[a], codeNamePrice[a + 1], codeNamePrice[a + 2], null);
        close(screens);
    }

    /** On the article page: an article of the family, priced in the sale tariff, with the tax where one is given (1 IVA 21%, 2 IVA 10%). */
    static void article(AppStart.Screens screens, gsGenericData page, String code, String name, String price, String iva) {
        Dialog card = action(screens, page, "mainarticulos", "Insert");
        type(control(card, "Ed_Codigo"), code);
        type(control(card, "Ed_Nombre"), name);
        if (iva != null) pick(screens, SellScreensTest.shown("tax", control(card, "Ed_Iva")), iva);
        pick(screens, control(card, "Ed_PrecioLibre"), "N");
        // the price: the first row (the sale tariff) of its tariffs list, its edit button
        GridView rows = (GridView) ((ViewGroup) card.findViewById(12001).getParent()).getChildAt(2);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        screens.settle();
        rows.getChildAt(0).findViewById(30005).performClick();
        screens.settle();
        Dialog importe = ShadowDialog.getLatestDialog();
        type(control(importe, "Ed_Importe_EDITVALUESNOW"), price);
        press(screens, importe, "ACEPTAR");
        press(screens, card, "ACEPTAR");
    }

    /** The selected region's own value of a parameter (none, so the common row's, where null). */
    static void regionParameter(String parametro, String valor) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("reg");
        DS.ActivateDataConnection();
        String region = com.zenvatix.siobase.data.gsRegionData.getSelectedRegion();
        DS.ConnectionStuff.Database.execSQL("DELETE FROM t0_ParametrosByRegion where REGION = ? and PARAMETRO = ?", new Object[] {region, parametro});
        if (valor != null)
            DS.ConnectionStuff.Database.execSQL("INSERT INTO t0_ParametrosByRegion (REGION, PARAMETRO, VALOR) VALUES (?, ?, ?)", new Object[] {region, parametro, valor});
        DS.CloseDataConnection();
        DS.Destroy();
        com.zenvatix.siobase.data.gsRegionData.setSelectedRegion(region);
    }

    /** Taps the checkout's key, turning its keypad to the page that has it (Cambiar teclado) where needed. */
    static void key(AppStart.Screens screens, String code, String page) {
        for (com.zenvatix.siobase.components.gsKeyboardPanelKey k : SellScreensTest.all(screens.top().getWindow().getDecorView(), com.zenvatix.siobase.components.gsKeyboardPanelKey.class, new java.util.ArrayList<com.zenvatix.siobase.components.gsKeyboardPanelKey>()))
            if (code.equals(k.getCode()) && k.isShown()) page = null;
        if (page != null) SellScreensTest.key(screens, page);
        SellScreensTest.key(screens, code);
    }

    /** On the checkout: a selector (customers), its key, where a new record is made on its card and applied. */
    static void select(AppStart.Screens screens, String key, String page, String... editorValue) throws Exception {
        key(screens, key, "Alternate1");
        Activity selector = screens.until(pMantenimientosSelector.class);
        Dialog card = action(screens, (gsGenericData) field(selector, page), "main", "Insert");
        for (int i = 0; i < editorValue.length; i += 2)
            type(control(card, editorValue[i]), editorValue[i + 1]);
        press(screens, card, "ACEPTAR");
        // the new record tapped in its list, then Aplicar (an icon alone on a phone)
        for (int i = 0; i < editorValue.length; i += 2)
            if (editorValue[i].equals("Ed_Nombre")) ConfigDomainsTest.tapItem(screens, editorValue[i + 1]);
        ((View) ((pMantenimientosSelector) selector).btAplicar).performClick();
        screens.until(pCobro.class);
    }

    static String text(Future<byte[]> printed) throws Exception {
        return new String(printed.get(30, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
    }

    /** From the sale screen: back, past the open tickets with Continuar, to the main menu. */
    static void toMenu(AppStart.Screens screens) {
        screens.back();
        screens.until(pPlano.class);
        screens.tap("Continuar");
        screens.until(pMenu.class);
    }

    /** Taps the payment method's tile on the open checkout, where it shows. */
    static void pay(AppStart.Screens screens, String medio) {
        GridView medios = (GridView) AppStart.Screens.find(screens.top().findViewById(R.id.cobro_lymedios), GridView.class);
        for (int i = 0; i < medios.getChildCount(); i++)
            if (AppStart.Screens.find(medios.getChildAt(i), medio) != null)
                medios.performItemClick(SellScreensTest.shown(medio, medios.getChildAt(i)), i, medios.getAdapter().getItemId(i));
        screens.settle();
    }

    /** Charges the open checkout in cash: the cash tile, then Finalizar. */
    static void chargeInCash(AppStart.Screens screens) {
        pay(screens, "Efectivo");
        screens.tap("Finalizar");
        screens.step();
    }

    /** What the open checkout shows as due (or to give back). */
    static String due(AppStart.Screens screens) {
        android.widget.TextView due = SellScreensTest.shown("due", (android.widget.TextView) screens.top().findViewById(R.id.cobro_ed_totalpendiente));
        return ((android.widget.TextView) screens.top().findViewById(R.id.cobro_lb_totalpendiente)).getText() + " " + due.getText();
    }

    /** The payments of a ticket: method and amount, in their order. */
    static String payments(String codigo) {
        return one("SELECT group_concat(MedioPago || ' ' || printf('%.2f', Importe), '; ') FROM (SELECT * FROM td_CobrosTicket where CodigoTicket = ? order by LineaCobro)", codigo);
    }

    static long lastCut;

    /** What a network receipt printer at the socket receives, up to its cut (a connection of its own: the app
     * keeps one for 6 s after a print). */
    static Future<byte[]> printer(final ServerSocket socket) throws InterruptedException {
        Thread.sleep(Math.max(0, lastCut + 6500 - System.currentTimeMillis()));
        return Executors.newSingleThreadExecutor().submit(new Callable<byte[]>() {
            public byte[] call() throws Exception {
                try (Socket s = socket.accept()) {
                    s.setSoTimeout(30000);
                    InputStream in = s.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (int b; (b = in.read()) >= 0; ) {
                        out.write(b);
                        byte[] got = out.toByteArray();
                        int n = got.length;
                        if (n >= 3 && got[n - 3] == 0x1D && got[n - 2] == 'V' && got[n - 1] == 1) break;
                    }
                    lastCut = System.currentTimeMillis();
                    return out.toByteArray();
                }
            }
        });
    }

    /** Types text on the keyboard wedge, as a barcode scanner does, ending with Enter. */
    static void scan(Activity a, String code) {
        for (char ch : code.toCharArray())
            for (android.view.KeyEvent e : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] {ch})) a.dispatchKeyEvent(e);
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** A finger's tap at the point of the view. */
    static void tap(View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The list that shows the adapter's items. */
    static android.widget.AbsListView listOf(View v, Object adapter) {
        if (v instanceof android.widget.AbsListView && ((android.widget.AbsListView) v).getAdapter() == adapter)
            return (android.widget.AbsListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.AbsListView r = listOf(((ViewGroup) v).getChildAt(i), adapter);
                if (r != null) return r;
            }
        return null;
    }

    /** On the plan: the first place of its grid (cells of 110 dp), the sale there. */
    static pVenta theFirstTable(AppStart.Screens screens) throws Exception {
        pPlano plano = (pPlano) screens.until(pPlano.class);
        float cell = 110 * plano.getResources().getDisplayMetrics().density;
        tap(AppStart.Screens.find(plano.getWindow().getDecorView(), com.zenvatix.siodroid.components.dPlano.class), cell / 2, cell / 2);
        pVenta venta = (pVenta) screens.until(pVenta.class);
        assertEquals("1", venta.getIntent().getStringExtra("PUESTO"));
        return venta;
    }

    /** The sale at the plan's first place with two waters, its checkout. */
    static pCobro twoWatersAtTheFirstTable(AppStart.Screens screens) throws Exception {
        theFirstTable(screens);
        screens.tap("Agua");
        screens.tap("Agua");
        SellScreensTest.key(screens, "Cash");
        return (pCobro) screens.until(pCobro.class);
    }

    static double amount(String column, String codigo) {
        return Double.parseDouble(one("SELECT " + column + " FROM td_CabecerasTicket where Codigo = ?", codigo));
    }

    /** The screen's action bar shows the words as its items' titles (not an icon alone), and they read. */
    static void titles(String what, Activity screen, String... words) throws Exception {
        View bar = cSiodroidActivity.findActionBar(screen);
        String titles = "";
        for (android.widget.TextView t : SellScreensTest.all(bar, android.widget.TextView.class, new java.util.ArrayList<android.widget.TextView>()))
            if (t.isShown() && t.getWidth() > 0) titles += t.getText() + ";";
        for (String word : words) assertTrue(what + " lacks " + word + ": " + titles, titles.contains(word + ";"));
        SellScreensTest.readable(what, bar);
    }

    @Test
    public void aTableIsSoldAndChargedWithItsTaxAndReceiptAndTheNextTicketIsSplit() throws Exception {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        AppStart.Screens screens = new AppStart.Screens(System.out);
        screens.install();
        // the configuration: the receipt printer (network, this machine), an article, a zone with one table
        screens.slot(1);
        Activity devices = screens.button("DIS");
        pick(screens, control(devices, "Ed_Tipo_PRT"), "3");
        pick(screens, control(devices, "Ed_Device_PRT"), "PRT00003");
        type(control(devices, "Ed_PortFree_PRT"), "127.0.0.1:" + socket.getLocalPort());
        close(screens);
        article(screens, "101", "Agua", "2.20", "102", "Zumo", "1.80");
        // a supplement, Hielo 1.00 (type Suplemento), given to Agua on its card's Suplementos tab: Modificar, Hielo, OK
        gsGenericData articulos = (gsGenericData) field(screens.button("ART"), "aART");
        ReportsXZTest.add(screens, articulos, "mainarticulos", "1.00", "Ed_Codigo", "103", "Ed_Nombre", "Hielo", "Ed_PrecioLibre", "N", "Ed_TipoArticulo", "3");
        DevicesKitchenTicketTest.tapFirst(screens, screens.top().getWindow().getDecorView(), "Grv_Familias");
        DevicesKitchenTicketTest.tapFirst(screens, screens.top().getWindow().getDecorView(), "Grv_Articulos");
        Dialog agua = action(screens, articulos, "mainarticulos", "Edit");
        ReportsXZTest.shown(agua.getWindow().getDecorView(), "Suplementos").performClick();
        screens.settle();
        DevicesKitchenTicketTest.tapOn(screens, agua, "Ed_Button_Modificar_Suplementos");
        DevicesKitchenTicketTest.pickFirst(screens, "BTOK");
        DevicesKitchenTicketTest.tapOn(screens, agua, "BTOK");
        close(screens);
        Dialog zone = action(screens, (gsGenericData) field(screens.button("PUE"), "aPUE"), "mainzonas", "Insert");
        type(control(zone, "Ed_Nombre"), "Terraza");
        pick(screens, control(zone, "Ed_Tarifa"), "1");
        type(control(zone, "Ed_Referencia"), "1");
        press(screens, zone, "ACEPTAR");
        close(screens);
        screens.tap("Continuar");
        screens.step();

        // the plan (the assistant's model 1): the zone in a grid, its table, two waters charged in cash
        pPlano plano = (pPlano) screens.slot(2);
        // the header strip's title reads on its light grey at the phone's size
        SellScreensTest.readable("plan's header strip", plano.findViewById(R.id.plano_cabecera));
        pick(screens, plano.findViewById(R.id.plano_toolbar_zona), "1");
        screens.tap("CUADRICULA");
        // at the first table: Agua with the supplement Hielo, and Zumo
        pVenta mesa = theFirstTable(screens);
        screens.tap("Agua");
        // Agua's line, the line keypad's Suplementos, Hielo picked, OK
        DevicesKitchenTicketTest.tapLineAndKey(screens, mesa, "Suplementos");
        DevicesKitchenTicketTest.pickFirst(screens, "BTOK");
        screens.tap("Zumo");
        SellScreensTest.key(screens, "Cash");
        pCobro checkout = (pCobro) screens.until(pCobro.class);
        // the checkout's keys and its action bar's Continuar and Finalizar say what they do
        SellScreensTest.words("checkout keys", checkout.getWindow().getDecorView());
        titles("checkout's action bar", checkout, "Continuar", "Finalizar");
        // its Cliente: a customer with an address, made on its selector and applied
        select(screens, "Customer", "aCLI", "Ed_Nombre", "Luisa Gil", "Ed_Direccion", "Calle Mayor 5", "Ed_CPostal", "28001", "Ed_Poblacion", "Madrid");
        // its Proforma: printed with the table, the customer and address, the lines with their codes
        Future<byte[]> proforma = printer(socket);
        key(screens, "Proforma", "Alternate2");
        screens.step();
        String printed = text(proforma);
        assertTrue(printed, printed.matches("(?s).*PROFORMA.*MESA: 1\r\n.*Luisa Gil\r\nCalle Mayor 5\r\n28001 Madrid.*Agua +2\\.20.*101 +2\\.20.*Zumo.*TOTAL +5\\.00.*"));
        // and no amount given or change: the ticket is not paid
        assertTrue(printed, !printed.matches("(?s).*(ENTREGADO|CAMBIO).*"));
        // a 10 % ticket discount made and applied on its Descuento selector: 4.50
        select(screens, "Discount", "aDES", "Ed_Nombre", "Diez", "Ed_Descuento", "10");
        // split by 2 (Dividir with 2 typed), 20 typed and cash: 15.50 to give back
        Future<byte[]> receipt = printer(socket);
        key(screens, "2", "Alternate2");
        SellScreensTest.key(screens, "Dividir");
        SellScreensTest.key(screens, "2");
        SellScreensTest.key(screens, "0");
        pay(screens, "Efectivo");
        assertEquals("Total a Devolver 15.50€", due(screens));
        screens.tap("Finalizar");
        screens.step();
        String first = one("SELECT Codigo FROM td_CabecerasTicket where Zona = ? and Puesto = ? and FechaCobro <> ''", "1", "1");
        assertEquals(4.50, amount("Importe", first), 0.001);
        assertEquals("1 20.00; 1 -15.50", payments(first));
        // the receipt: table, customer and address, each line's code and unit price, the supplement, the discount, the split, the tax, the amount
        // given and the change
        printed = text(receipt);
        assertTrue(printed, printed.matches("(?s).*ORIGINAL.*MESA: 1\r\n.*Luisa Gil\r\nCalle Mayor 5\r\n28001 Madrid.*Agua +2\\.20.*101 +2\\.20.*\\+ +1 +Hielo +1\\.00.*Zumo +1\\.80.*102 +1\\.80"
                + ".*SUBTOTAL +5\\.00\r\nDiez +-0\\.50\r\nSUBTOTAL CON DESCUENTO +4\\.50\r\n.*TOTAL +4\\.50\r\nDIVIDIDO ENTRE +2\r\nIMPORTE POR PERSONA +2\\.25"
                + ".*IVA 10% .* 4\\.09 +0\\.41.*Efectivo +20\\.00.*ENTREGADO .*CAMBIO +15\\.50.*"));

        // the next ticket there, on a phone of 360x640 (the screens opened from now on): Fraccionar (the keypad's
        // other page), one line to a new ticket, charged
        org.robolectric.RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        pCobro cobro = twoWatersAtTheFirstTable(screens);
        printer(socket); // takes the new ticket's receipt
        SellScreensTest.key(screens, "Alternate1");
        SellScreensTest.words("checkout's other keys", cobro.getWindow().getDecorView());
        SellScreensTest.key(screens, "Fraccionar");
        Activity split = screens.until(pCobroDividirTicket.class);
        Object lines = ((com.zenvatix.siodroid.components.cTicketVista) field(split, "CTICKETACTUAL")).GetAdapter();
        SellScreensTest.shown("the line to move", listOf(split.getWindow().getDecorView(), lines).getChildAt(0)).performClick();
        screens.settle();
        // a phone's split screen shows its action bar's Continuar and Cobrar as words, and Cobrar charges the moved part
        titles("split screen's action bar", split, "Continuar", "Cobrar");
        screens.tap("Cobrar");
        pCobro nuevo = (pCobro) screens.until(pCobro.class);
        assertEquals("2.20€", ((android.widget.TextView) nuevo.findViewById(R.id.cobro_ed_totalpendiente)).getText().toString());
        chargeInCash(screens);
        // the new ticket: one line of 2.20 (base 2.00, tax 0.20); the first checkout has 2.20 left
        String second = one("SELECT Codigo FROM td_CabecerasTicket where FechaCobro <> '' and Codigo <> ?", first);
        assertEquals(2.20, amount("Importe", second), 0.001);
        assertEquals(2.00, amount("BaseImponible", second), 0.001);
        assertEquals(0.20, amount("Impuestos", second), 0.001);
        assertEquals("1", one("SELECT count(*) FROM td_LineasTicket where CodigoTicket = ?", second));
        assertEquals("1 2.20", payments(second));
        pCobro resto = (pCobro) screens.until(pCobro.class);
        assertTrue(resto == cobro);
        assertEquals("2.20€", ((android.widget.TextView) resto.findViewById(R.id.cobro_ed_totalpendiente)).getText().toString());

        // the rest: back to the numbers, 1 typed and card, then cash for what is left
        SellScreensTest.key(screens, "Alternate2");
        SellScreensTest.key(screens, "1");
        pay(screens, "Tarjeta");
        assertEquals("Falta por Pagar 1.20€", due(screens));
        pay(screens, "Efectivo");
        screens.tap("Finalizar");
        screens.step();
        // what is left of the split ticket, its other line: 1.00 by card (method 2), 1.20 in cash
        String rest = one("SELECT Codigo FROM td_CabecerasTicket where FechaCobro <> '' and Codigo not in (?, ?)", first, second);
        assertEquals(2.20, amount("Importe", rest), 0.001);
        assertEquals("2 1.00; 1 1.20", payments(rest));

        // the line strip of a phone's sale at 360x640: Agua and Zumo; Zumo's line raised with +, lowered with −, deleted
        pVenta venta = theFirstTable(screens);
        screens.tap("Agua");
        screens.tap("Zumo");
        // a swipe to the right shows the ticket: Zumo's line tapped stands out from Agua's, its texts read; a swipe back to the products
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) AppStart.Screens.find(venta.findViewById(R.id.venta_lyticket), android.support.v4.view.ViewPager.class);
        SellScreensTest.swipe(screens, SellScreensTest.shown("sale's pages", pages), true);
        assertEquals(0, pages.getCurrentItem());
        android.widget.AbsListView ticket = listOf(venta.getWindow().getDecorView(), ((com.zenvatix.siodroid.components.cTicketVista) field(venta, "CTICKET")).GetAdapter());
        SellScreensTest.shown("Zumo's line", ticket.getChildAt(1)).performClick();
        screens.settle();
        assertTrue("the picked line looks like the others", SellScreensTest.lineColour("picked line", ticket, 1) != SellScreensTest.lineColour("other line", ticket, 0));
        SellScreensTest.swipe(screens, pages, false);
        assertEquals(1, pages.getCurrentItem());
        android.widget.TextView line = venta.findViewById(R.id.pad_linea_textoproducto);
        assertEquals("1.000 x\nZumo", line.getText().toString());
        View strip = SellScreensTest.shown("line strip", venta.findViewById(R.id.productos_linea));
        SellScreensTest.apart(venta, R.id.pad_linea_button_cancel, R.id.pad_linea_button_minus, R.id.pad_linea_textoproducto, R.id.pad_linea_button_plus);
        String words = "";
        for (int id : new int[] {R.id.pad_linea_button_cancel, R.id.pad_linea_button_minus, R.id.pad_linea_button_plus, R.id.pad_linea_button_acciones}) {
            android.widget.TextView b = venta.findViewById(id);
            System.out.println("  " + b.getText() + " [" + b.getLeft() + "," + b.getRight() + "] of " + strip.getWidth());
            assertTrue(b.getText() + " lies outside the strip", b.getLeft() >= 0 && b.getRight() <= strip.getWidth() && b.getTop() >= 0 && b.getBottom() <= strip.getHeight());
            words += b.getText() + " ";
        }
        assertEquals("Eliminar − + Acciones ", words);
        screens.tap("+");
        assertEquals("2.000 x\nZumo", line.getText().toString());
        screens.tap("−");
        assertEquals("1.000 x\nZumo", line.getText().toString());
        // Invitar on Zumo's line asks first; Agua's line picked while it asks, OK invites Zumo's line and not Agua's
        java.util.List<com.zenvatix.siodroid.commons.persistence.sdTicketLinea> lineas = ((com.zenvatix.siodroid.components.cTicketVista) field(venta, "CTICKET")).TICKET.GetLineasTicket();
        ((com.zenvatix.siobase.components.gsKeyboardPanel) field(venta, "cMV")).SimulateKeyPress("Invitar");
        screens.settle();
        Dialog invitar = ShadowDialog.getLatestDialog();
        ticket.getChildAt(0).performClick();
        screens.settle();
        invitar.findViewById(R.id.common_button_ok).performClick();
        screens.settle();
        assertEquals("S", lineas.get(1).getInvitacion());
        assertTrue(!"S".equals(lineas.get(0).getInvitacion()));
        // Zumo's line picked again, Invitar takes its invitation back at once
        ticket.getChildAt(1).performClick();
        screens.settle();
        ((com.zenvatix.siobase.components.gsKeyboardPanel) field(venta, "cMV")).SimulateKeyPress("Invitar");
        screens.settle();
        assertEquals("", lineas.get(1).getInvitacion());
        screens.tap("Eliminar");
        screens.step();
        assertEquals("", line.getText().toString());
        assertEquals("2.20€", ((android.widget.TextView) venta.findViewById(R.id.cabecera_importe)).getText().toString());
        // with the region's PLUS_MINUS off, Agua's line lowered by 2 is refused (only positive lines, its message
        // answered): the refusal gives back no add permit it did not take, so the next adds still go one at a time
        com.zenvatix.siodroid.components.cTicketVista vista = (com.zenvatix.siodroid.components.cTicketVista) field(venta, "CTICKET");
        regionParameter("PLUS_MINUS", "N");
        vista.IncProducto(vista.TICKET.GetLineasTicket().get(0), -2F);
        screens.step();
        screens.settle();
        assertEquals(1f, vista.TICKET.GetLineasTicket().get(0).getUnidades(), 0.001f);
        assertEquals(1, ((java.util.concurrent.Semaphore) field(vista, "ADD_PRODUCT_THREAD_SEMAPHORE")).availablePermits());
        regionParameter("PLUS_MINUS", null);
        // with stocks on (a stock row), Agua's line of one unit lowered by one is discarded; the row gone, Agua tapped again
        ReportsDocumentTest.exec("INSERT INTO td_Stocks (Articulo, Unidades) VALUES (?, ?)", "101", 5);
        cCommon.LAST_STOCKS_AVAILABLE = null;
        vista.IncProducto(vista.TICKET.GetLineasTicket().get(0), -1F);
        screens.step();
        screens.settle();
        assertEquals("D", vista.TICKET.GetLineasTicket().get(0).getEstado());
        ReportsDocumentTest.exec("DELETE FROM td_Stocks");
        cCommon.LAST_STOCKS_AVAILABLE = null;
        screens.tap("Agua");
        // Zumo again: 4.00 at IVA 10 %, the checkout's Diez picked on its selector: 10 % off, 3.60 charged, IVA 3.27 / 0.33
        screens.tap("Zumo");
        SellScreensTest.key(screens, "Cash");
        pCobro diez = (pCobro) screens.until(pCobro.class);
        key(screens, "Discount", "Alternate1");
        Activity descuentos = screens.until(pMantenimientosSelector.class);
        ConfigDomainsTest.tapItem(screens, "Diez");
        ((View) ((pMantenimientosSelector) descuentos).btAplicar).performClick();
        screens.until(pCobro.class);
        assertEquals("3.60€", ((android.widget.TextView) diez.findViewById(R.id.cobro_ed_totalpendiente)).getText().toString());
        chargeInCash(screens);
        String cuarto = one("SELECT Codigo FROM td_CabecerasTicket where FechaCobro <> '' and Codigo not in (?, ?, ?)", first, second, rest);
        assertEquals(3.60, amount("Importe", cuarto), 0.001);
        assertEquals(3.27, amount("BaseImponible", cuarto), 0.001);
        assertEquals(0.33, amount("Impuestos", cuarto), 0.001);

        // the cash closing on the phone, as the main menu's cash slot opens it: each key and the action bar's titles say what they do
        screens.until(pPlano.class);
        screens.tap("Continuar");
        screens.until(pMenu.class);
        // the main menu, opened at 320x470, lays its window out at the screen's new size
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(screens.top().getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        screens.settle();
        screens.slot(4);
        screens.menu("Cerrar");
        Activity cierre = screens.until(com.zenvatix.siodroid.helpers.cCajaCierre.class);
        // a phone's closing shows its keypad on the slider's page
        SellScreensTest.words("closing keys", cierre.findViewById(R.id.cobro_slider));
        // its Finalizar key whole on the screen
        View fin = SellScreensTest.shown("closing's Finalizar key", (View) AppStart.Screens.find(cierre.findViewById(R.id.cobro_slider), "Finalizar").getParent());
        int[] at = new int[2];
        fin.getLocationOnScreen(at);
        View screen = cierre.getWindow().getDecorView();
        assertTrue("Finalizar at " + at[0] + "," + at[1] + " off a screen of " + screen.getWidth() + "x" + screen.getHeight(),
                at[0] >= 0 && at[1] >= 0 && at[0] + fin.getWidth() <= screen.getWidth() && at[1] + fin.getHeight() <= screen.getHeight());
        titles("closing's action bar", cierre, "Continuar", "Finalizar");
    }
}
