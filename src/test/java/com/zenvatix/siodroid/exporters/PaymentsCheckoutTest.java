package com.zenvatix.siodroid.exporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.zenvatix.siodroid.AppStart.Screens.count;
import static com.zenvatix.siodroid.AppStart.Screens.field;
import static com.zenvatix.siodroid.AppStart.Screens.find;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.EditText;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aMediosPago;
import com.zenvatix.siodroid.pCobro;
import com.zenvatix.siodroid.pVenta;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Card terminals from a sale's checkout, after a fresh install: a shop model, an
 * article made on the articles page, the terminal chosen on the devices page (and its gateway on
 * the payment-gateway page), then a sale charged by card. A CCV terminal on a loopback socket
 * stands in for the terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsCheckoutTest extends PaymentsScreens {

    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket ccv;

    @After
    public void stop() throws Exception {
        if (ccv != null) ccv.close();
    }

    /** The CCV peer: acknowledges each request frame and answers approved or, with a non-zero code, declined. */
    void ccvPeer(final char[] result) throws Exception {
        ccv = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!ccv.isClosed()) {
                try (Socket s = ccv.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder frame = new StringBuilder();
                    int b;
                    while ((b = in.read()) >= 0) {
                        frame.append((char) b);
                        if (b == 3) break;
                    }
                    in.read(); // the frame's check byte
                    received.add(frame.toString());
                    OutputStream out = s.getOutputStream();
                    out.write(6);
                    out.write(("000000000000000000000000000" + result[0] + "00").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    in.read();
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void ccvTerminalApprovesAndDeclinesFromCheckout() throws Exception {
        shop(null);
        char[] result = {'0'};
        ccvPeer(result);
        terminal("3", "TEF00011", "127.0.0.1:" + ccv.getLocalPort());
        screens.back();

        sell(1);
        screens.step();
        assertTrue(told("Operación de cobro realizada CORRECTAMENTE."));
        assertEquals(1, paidTickets());
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("\u000200C1") && received.get(0).contains("00000000250"));

        result[0] = '5';
        sell(1);
        screens.step();
        assertTrue(told("Operación de cobro NO ACEPTADA."));
        assertEquals(2, received.size());
        assertEquals(1, paidTickets());
    }

    @Test
    @Config(instrumentedPackages = "paymentsCheckout.declined")
    public void aDeclinedCardSaleIsChargedOnTheNextFinalizar() throws Exception {
        shop(null);
        char[] result = {'5'};
        ccvPeer(result);
        terminal("3", "TEF00011", "127.0.0.1:" + ccv.getLocalPort());
        screens.back();

        sell(1);
        screens.step();
        assertTrue(told("Operación de cobro NO ACEPTADA."));
        // the checkout stays open with the card line: Finalizar again charges it
        result[0] = '0';
        pCobro p = (pCobro) screens.top();
        p.OALIST.onDoAction(p.CreateAction("Finalizar", "Finalizar", "aa_finalizar"), null, null);
        screens.step();
        assertEquals(2, received.size());
        assertEquals(1, paidTickets());
    }

    @Test
    @Config(instrumentedPackages = "paymentsCheckout.tip")
    public void aTipIsLeftOutOfTheChange() throws Exception {
        shop(null);
        // tips switched on (the tips page's setting) and a tip payment method (type P) made on the payment methods' page
        gsConfigData.SetConfig("CLNT", "TIPS_ACTIVATED", "S");
        screens.button("MED");
        aMediosPago page = (aMediosPago) field(screens.top(), "aMED");
        aMediosPago.aMediosPago_Card card = page.new aMediosPago_Card(page.getWindowParent(), screens.top());
        card.setCardKind(pEnum.CardKind.Insert);
        card.setCardParent(page.getWindowParent());
        card.setDataSources(page.getDataSources());
        card.CreateLayout("main");
        screens.settle();
        for (String[] v : new String[][] {{"Ed_Codigo", "3"}, {"Ed_Nombre", "Propina"}, {"Ed_Tipo", "P"}})
            card.GetDataViewFindById("main").EditorCollectionFindByName(v[0]).SetCurrentValue(v[1]);
        gsEditor ok = card.GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK");
        ok.onEditorControlClickListener.onClick(null, ok);
        screens.settle();

        // D1 at 2.50, a tip of 1 and 10 in cash: 6.50 back
        menu();
        pVenta v = (pVenta) screens.slot(2);
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("D1".toCharArray())) v.dispatchKeyEvent(e);
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        screens.settle();
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("2.50");
        screens.step();
        ((gsKeyboardPanel) field(v, "cMV")).SimulateKeyPress("Cash");
        pCobro p = (pCobro) screens.until(pCobro.class);
        pay(p, "1", "3");
        pay(p, "10", "1");
        p.OALIST.onDoAction(p.CreateAction("Finalizar", "Finalizar", "aa_finalizar"), null, null);
        screens.step();
        assertEquals(1, paidTickets());
        assertEquals(1, count("SELECT * FROM td_CobrosTicket WHERE MedioPago = '1' AND round(Importe, 2) = -6.5"));
    }

    /** Types the amount on the checkout's keypad and taps the payment method with the code. */
    void pay(pCobro p, String amount, String code) throws Exception {
        for (char c : amount.toCharArray()) ((gsKeyboardPanel) field(p, "CBOTONERACOBRO")).SimulateKeyPress(String.valueOf(c));
        AbsListView medios = (AbsListView) find(p.findViewById(R.id.cobro_lymedios), AbsListView.class);
        for (int i = 0; i < medios.getAdapter().getCount(); i++)
            if (code.equals(medios.getAdapter().getItem(i)))
                medios.performItemClick(medios.getAdapter().getView(i, null, medios), i, medios.getAdapter().getItemId(i));
        screens.settle();
    }
}
