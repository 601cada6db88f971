package com.zenvatix.siodroid.exporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvatix.siodroid.pCobro;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
 * Card terminals from a sale's checkout (J14, J16, J53), after a fresh install: a shop model, an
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
}
