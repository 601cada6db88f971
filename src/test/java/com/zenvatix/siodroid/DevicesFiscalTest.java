package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.AppStart.Screens.field;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A fiscal printer (J36): the MP-4000 TH FI (Bematech box) on the network, set up in the assistant
 * with region Panamá and its payment mapping, answers the status query before payment and gets the
 * ticket's commands when a cash sale is charged at checkout. The printer is a loopback server that
 * answers every command with ACK and a clear status.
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

    @Test
    public void aCashSaleChargedAtCheckoutReachesTheFiscalPrinter() throws Exception {
        final ServerSocket box = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        Thread printer = new Thread() {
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
                                s.getOutputStream().write(new byte[] {0x06, 0x00, 0x00});
                            }
                        }
                    }
                } catch (Exception e) { /* test over */ }
            }
        };
        printer.setDaemon(true);
        printer.start();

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
    }
}
