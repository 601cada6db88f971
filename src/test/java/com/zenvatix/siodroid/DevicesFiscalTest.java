package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.AppStart.Screens.field;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.fiscalization.Fiscal;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.fiscalization.common.Command;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBox;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBoxBematech;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBoxVmax;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A fiscal printer: the MP-4000 TH FI (Bematech box) on the network, set up in the assistant
 * with region Panamá and its payment mapping, answers the status query before payment and gets the
 * ticket's commands when a cash sale is charged at checkout. The printer is a loopback server that
 * answers every command with ACK and a clear status. A card sale through a payment gateway prints its
 * card voucher on a network receipt printer.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesFiscalTest {

    /** Next through the assistant up to the page; region Panamá and the counter-sale model where asked. */
    static Object assistantTo(AppStart.Screens screens, pAssist assist, String page) throws Exception {
        for (int i = 0; i < 20 && !page.equals(String.valueOf(field(assist, "AssistPage"))); i++) {
            String before = String.valueOf(field(assist, "AssistPage"));
            assist.ClickSiguiente.onClick(null);
            screens.settle();
            if (!before.equals(String.valueOf(field(assist, "AssistPage")))) continue;
            Object current = AppStart.Screens.currentPage(assist);
            if (before.equals("Region") || before.equals("Modelo")) {
                gsAbstractEditGridView grid = (gsAbstractEditGridView) field(current, "eGV");
                for (int b = 0; b < grid.getButtons().size(); b++) {
                    pButtonSimple button = (pButtonSimple) grid.getButtons().get(b);
                    if (before.equals("Region") ? "Panamá".equals(button.Nombre) : "2".equals(button.Codigo)) grid.setSelectedElement(b);
                }
            } else {
                AppStart.Screens.choose(current, before);
            }
            assist.ClickSiguiente.onClick(null);
            screens.settle();
        }
        return AppStart.Screens.currentPage(assist);
    }

    static void ok(View card) {
        gsEditor ok = DevicesConfigTest.editor(card, "BTOK");
        ok.onEditorControlClickListener.onClick(null, ok);
    }

    /** A loopback device: what every connection sends it, each read answered with the reply (none where null). */
    static ByteArrayOutputStream peer(final ServerSocket box, final byte[] reply) {
        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        Thread device = new Thread() {
            public void run() {
                try {
                    while (true) {
                        try (Socket s = box.accept()) {
                            InputStream in = s.getInputStream();
                            byte[] buf = new byte[4096];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                Thread.sleep(30);
                                synchronized (got) { got.write(buf, 0, n); }
                                while (in.available() > 0 && (n = in.read(buf)) > 0) synchronized (got) { got.write(buf, 0, n); }
                                if (reply != null) s.getOutputStream().write(reply);
                            }
                        }
                    }
                } catch (Exception e) { /* test over */ }
            }
        };
        device.setDaemon(true);
        device.start();
        return got;
    }

    @Test
    public void aCashSaleChargedAtCheckoutReachesTheFiscalPrinter() throws Exception {
        final ServerSocket box = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final ByteArrayOutputStream got = peer(box, new byte[] {0x06, 0x00, 0x00});

        AppStart.Screens screens = new AppStart.Screens(System.out);
        screens.answerModals();
        screens.launch();
        screens.until(pIdioma.class);
        screens.tap("Español");
        screens.until(pPreferences.class);
        screens.back();
        pAssist assist = (pAssist) screens.until(pAssist.class);

        // the fiscal printer on the devices page, then its payment mapping: cash is the printer's payment 1
        gsGenericData devices = (gsGenericData) assistantTo(screens, assist, "DispositivosSimple");
        DevicesConfigTest.pick(screens, DevicesConfigTest.control(devices, "Ed_Tipo_PRT"), "3");
        DevicesConfigTest.pick(screens, DevicesConfigTest.control(devices, "Ed_Device_PRT"), "PRT00042");
        ((EditText) AppStart.Screens.find(DevicesConfigTest.control(devices, "Ed_PortFree_PRT"), EditText.class)).setText("127.0.0.1:" + box.getLocalPort());
        screens.settle();
        assist.ClickSiguiente.onClick(null);
        screens.settle();
        gsGenericData fiscal = (gsGenericData) field(field(assist, "aFIS"), "aBPAN");
        ContentValues cash = new ContentValues();
        cash.put("Secuencia", "1");
        // as the grid stores an edited cell: the row, then the list read again
        gsGenericDataSource tender = fiscal.GetDataSourceFindById("main_tendermedia");
        tender.Modify("TMP_FISCAL_TENDERMEDIA", cash, "Codigo=?", new String[] {"1"});
        tender.RefreshCursor();
        assist.ClickSiguiente.onClick(null);
        screens.settle();
        screens.assistant(assist);
        screens.until(pLoginNew.class);
        screens.login("Ana", "1234");
        screens.until(pMenu.class);

        // a family and an article priced 1.50 on the catalogue page
        screens.slot(1);
        gsGenericData catalogue = (gsGenericData) field(screens.button("ART"), "aART");
        catalogue.ODAEL.OnDataActionExecute(catalogue.GetDataActionFindById("mainfamilias").ActionCollectionFindByName("Insert"));
        screens.settle();
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        DevicesConfigTest.editor(card, "Ed_Nombre").SetCurrentValue("Bebidas");
        ok(card);
        screens.settle();
        catalogue.ODAEL.OnDataActionExecute(catalogue.GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Insert"));
        screens.settle();
        card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        DevicesConfigTest.editor(card, "Ed_Codigo").SetCurrentValue("101");
        DevicesConfigTest.editor(card, "Ed_Nombre").SetCurrentValue("Cafe");
        ContentValues price = new ContentValues();
        price.put("Importe", 1.5f);
        gsGenericDataSource prices = (gsGenericDataSource) DevicesConfigTest.editor(card, "Gr_Tarifas").getDataSource();
        prices.Modify("TMP_TARIFAS1", price, "Codigo=?", new String[] {"1"});
        prices.RefreshCursor();
        ok(card);
        screens.settle();
        DevicesConfigTest.toMenu(screens);

        // the sale, charged in cash at checkout
        screens.slot(2);
        screens.tap("Cafe");
        ((com.zenvatix.siobase.components.gsKeyboardPanel) field(screens.top(), "cMV")).SimulateKeyPress("Cash");
        pCobro checkout = (pCobro) screens.until(pCobro.class);
        AbsListView methods = (AbsListView) AppStart.Screens.find(checkout.findViewById(R.id.cobro_lymedios), AbsListView.class);
        methods.performItemClick(methods.getAdapter().getView(0, null, methods), 0, methods.getAdapter().getItemId(0));
        screens.settle();
        checkout.OALIST.onDoAction(checkout.CreateAction("Finalizar", "Finalizar", "aa_finalizar"), null, null);
        String sent = "";
        for (int i = 0; i < 20 && !(sent.contains("Cafe") && sent.contains("Efectivo")); i++) {
            screens.settle();
            synchronized (got) { sent = new String(got.toByteArray(), "ISO-8859-1"); }
        }
        assertTrue(sent.replaceAll("[^ -~]", "."), sent.contains("Cafe") && sent.contains("Efectivo"));

        // the day closed on the fiscal printer: it gets the Z report command
        String z = new String(new com.zenvatix.siodroid.fiscalization.lib.Bematech().getCmdZReport(), "ISO-8859-1");
        int before = sent.length();
        assertTrue(com.zenvatix.siodroid.components.cPrintParser.CloseZ());
        for (int i = 0; i < 20 && !sent.substring(before).contains(z); i++) {
            screens.settle();
            synchronized (got) { sent = new String(got.toByteArray(), "ISO-8859-1"); }
        }
        assertTrue(sent.substring(before).replaceAll("[^ -~]", "."), sent.substring(before).contains(z));
    }

    /** The Vmax box is not told to set its clock back: a moment earlier than now gets no command. */
    @Test
    public void theVmaxBoxGetsNoCommandToSetAPastDateTime() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertNull(new FiscalBoxVmax(RuntimeEnvironment.getApplication(), "PA").cmdDateTime(yesterday));
    }

    /** A run refused while the box is busy returns at once: its watchdog waits on a thread of its own, then frees the box. */
    @Test
    public void aRefusedRunDoesNotBlockItsCaller() throws Exception {
        Fiscal fiscal = new Fiscal(RuntimeEnvironment.getApplication(), "PA", "", "BEMATECH");
        fiscal.getFiscalBox().semaphore(FiscalBox.SemaphoreStatus.PAUSE);
        Transmission transmission = new Transmission(fiscal, null, null, new Transmission.OnTransmissionListener() {
            public boolean onWaitForCTS(Transmission t) { return true; }
            public void onOpenDevice(Transmission t) { }
            public void onCommandProcessed(Transmission t, Command command) { }
            public void onFinish(Transmission t, Transmission.Status status) { }
        });
        long start = System.currentTimeMillis();
        transmission.run();
        assertTrue(System.currentTimeMillis() - start < 1000);
        for (int i = 0; i < 100 && fiscal.getFiscalBox().semaphore() != FiscalBox.SemaphoreStatus.FINISH; i++) Thread.sleep(50);
        assertTrue(fiscal.getFiscalBox().semaphore() == FiscalBox.SemaphoreStatus.FINISH);
        fiscal.getFiscalBox().semaphore(FiscalBox.SemaphoreStatus.START);
    }

    /** Of three items, the first and then the third cancelled: the second cancel names the third printed item. */
    @Test
    public void theBematechBoxCancelsTheThirdItemAfterTheFirst() throws Exception {
        sdTicket ticket = new sdTicket();
        for (String[] l : new String[][] {{"A", "1"}, {"A", "2"}, {"A", "3"}, {"D", "1"}, {"D", "3"}}) {
            sdTicketLinea line = new sdTicketLinea();
            line.setCodigoArticulo(l[1]);
            line.setNombreArticulo("Item " + l[1]);
            line.setEstado(l[0]);
            ticket.GetLineasTicket().add(line);
        }
        ArrayList<byte[]> cancels = new ArrayList<>();
        for (Command c : new FiscalBoxBematech(RuntimeEnvironment.getApplication(), "PA").cmdTicket(ticket, null))
            if ("itemCancel".equals(c.getDescription())) cancels.add(c.getValue());
        com.zenvatix.siodroid.fiscalization.lib.Bematech bematech = new com.zenvatix.siodroid.fiscalization.lib.Bematech();
        assertTrue(cancels.size() == 2 && Arrays.equals(bematech.getCmdCancelItem(0), cancels.get(0))
                && Arrays.equals(bematech.getCmdCancelItem(2), cancels.get(1)));
    }

    /**
     * A card sale through the DATACAP gateway (TEF00016), chosen on the devices page beside a network
     * receipt printer, its on-screen signature turned off and its merchant and terminal ids typed on
     * the payment-gateway page: the gateway on this machine approves the sale, and the printer gets
     * the card voucher (its vouchers print on their own, as the gateway's page has it by default).
     */
    // the app starts once a process: this second start gets a class loader of its own (a package list of its own)
    @Test
    @Config(instrumentedPackages = "devicesFiscal.ownClassLoader")
    public void aCardSaleThroughTheTerminalPrintsItsVoucher() throws Exception {
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] answer = (new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().contains("\"Admin\"")
                    ? "{\"RStream\":{\"CmdStatus\":\"Success\"}}"
                    : "{\"RStream\":{\"CmdStatus\":\"Approved\",\"CardType\":\"VISA\",\"AcctNo\":\"XXXXXXXXXXXX4242\",\"AuthCode\":\"A7Q2\",\"Purchase\":\"12.10\",\"TranCode\":\"EMVSale\",\"EntryMethod\":\"CHIP\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) { out.write(answer); }
        });
        gateway.start();
        System.setProperty("siodroid.datacap.host", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/");
        ServerSocket printer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ByteArrayOutputStream got = peer(printer, null);
        try {
            AppStart.Screens s = new AppStart.Screens(System.out);
            s.install();
            s.slot(1);
            s.button("ART");
            gsGenericData articulos = ReportsXZTest.page(s.top(), "aART");
            ReportsXZTest.add(s, articulos, "mainfamilias", null, "Ed_Codigo", "1", "Ed_Nombre", "Cafeteria");
            ReportsXZTest.add(s, articulos, "mainarticulos", "12.10", "Ed_Codigo", "101", "Ed_Nombre", "Cafe", "Ed_Familia", "1", "Ed_Iva", "1");
            ReportsXZTest.backKey(s);
            s.button("PUE");
            ReportsXZTest.add(s, ReportsXZTest.page(s.top(), "aPUE"), "mainzonas", null, "Ed_Codigo", "1", "Ed_Nombre", "Terraza", "Ed_Tarifa", "1", "Ed_Referencia", "1");
            ReportsXZTest.backKey(s);
            ReportsXZTest.networkPrinter(s, "PRT", printer.getLocalPort());
            s.button("DIS");
            ReportsXZTest.pick(s, "Ed_Tipo_TEF", "CONEXION_RED");
            ReportsXZTest.pick(s, "Ed_Device_TEF", "DATACAP");
            ReportsXZTest.find(ReportsXZTest.control(s.top().getWindow().getDecorView(), "Ed_PortFree_TEF"), EditText.class).setText("127.0.0.1:" + gateway.getAddress().getPort());
            ReportsXZTest.backKey(s);
            s.button("PAYMENT");
            gsGenericData gatewayPage = ReportsXZTest.page(s.top(), "aPAEXP");
            String[][] values = {{"signOnScreen", "N"}, {"defaultCurrency", "978"}, {"gatewayUser", "ana"}, {"gatewayPassword", "secret"},
                    {"merchantID", "M100"}, {"terminalID", "T200"}, {"trandeviceID", "D300"}};
            for (String[] v : values) gatewayPage.GetDataViewFindById("main").EditorCollectionFindByName(v[0]).SetCurrentValue(v[1]);
            ReportsXZTest.backKey(s);
            s.tap("Continuar");
            s.until(pMenu.class);

            pVenta venta = ReportsXZTest.order(s, "101");
            ((com.zenvatix.siobase.components.gsKeyboardPanel) field(venta, "cMV")).SimulateKeyPress("Cash");
            pCobro checkout = (pCobro) s.until(pCobro.class);
            AbsListView methods = (AbsListView) AppStart.Screens.find(checkout.findViewById(R.id.cobro_lymedios), AbsListView.class);
            for (int i = 0; i < methods.getAdapter().getCount(); i++)
                if (ReportsXZTest.text(methods.getAdapter(), i, methods).contains("Tarjeta"))
                    methods.performItemClick(methods.getAdapter().getView(i, null, methods), i, methods.getAdapter().getItemId(i));
            s.settle();
            checkout.OALIST.onDoAction(checkout.CreateAction("Finalizar", "Finalizar", "aa_finalizar"), null, null);
            String sent = "";
            for (int i = 0; i < 30 && !sent.contains("A7Q2"); i++) {
                s.settle();
                synchronized (got) { sent = new String(got.toByteArray(), "ISO-8859-1"); }
            }
            ReportsXZTest.has(sent, "TARJETA +VISA", "NUMERO +XXXXXXXXXXXX4242", "AUTORIZ\\. +A7Q2", "IMPORTE +\\$ +12\\.10", "COMERCIO +M100", "TERMINAL +T200");
        } finally {
            gateway.stop(0);
            System.clearProperty("siodroid.datacap.host");
            printer.close();
        }
    }
}
