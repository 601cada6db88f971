package com.zenvatix.siodroid.exporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvatix.siodroid.commons.persistence.cCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The iPay terminal on a serial port (TEF00014) from a sale's checkout: the port is a plain
 * file that the app and the terminal's peer here take turns on. Each request frame (a two-byte
 * length that counts itself, then KEY=VALUE lines, as MPOSCommunication frames it) is answered
 * with the frames its stages read (StageHandler), all with status 0; the sale's last stage comes
 * back declined (APPROVAL other than 00).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsIpayTest extends PaymentsScreens {

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean over;

    @After
    public void stop() {
        over = true;
        System.clearProperty("serialport.path.ttyS0");
    }

    void ipayPeer(final File port) {
        Thread t = new Thread(() -> {
            try (RandomAccessFile f = new RandomAccessFile(port, "rw")) {
                long pos = 0;
                while (!over) {
                    f.seek(pos);
                    int size = f.length() >= pos + 2 ? f.readUnsignedShort() : Integer.MAX_VALUE;
                    if (f.length() < pos + size) {
                        Thread.sleep(20);
                        continue;
                    }
                    byte[] frame = new byte[size - 2];
                    f.readFully(frame);
                    String request = new String(frame, StandardCharsets.US_ASCII);
                    requests.add(request);
                    String method = request.replaceAll("(?s).*METHOD=([A-Z_]+).*", "$1");
                    // a status query is read twice (its answer, the last transaction's state); a sale in four stages
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (int i = method.equals("PURCHASE") ? 4 : 2; i > 0; i--) {
                        byte[] body = ("METHOD=" + method + "\r\nSTATUS=0\r\nTIMEOUT=30\r\nSTAGE=5\r\nAPPROVAL=05\r\n").getBytes(StandardCharsets.US_ASCII);
                        out.write((body.length + 2) >> 8);
                        out.write(body.length + 2);
                        out.write(body);
                    }
                    f.seek(f.length());
                    f.write(out.toByteArray());
                    pos = f.getFilePointer();
                }
            } catch (Exception e) {
                // test over
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void ipayTerminalDeclinesASaleFromCheckout() throws Exception {
        File port = File.createTempFile("ipay", ".tty");
        port.deleteOnExit();
        System.setProperty("serialport.path.ttyS0", port.getPath());
        ipayPeer(port);

        shop(null);
        assertFalse(offers("PAYMENT"));
        terminal("0", "TEF00014", "/dev/ttyS0");
        assertTrue("the payment-gateway page is offered", offers("PAYMENT"));

        sell(1);
        String denied = cCore.getMasterLanguageString("PAYMENT_DENIED");
        for (int i = 0; i < 60 && !told(denied); i++) screens.settle();
        assertTrue(told(denied));
        assertEquals(0, paidTickets());
        String sale = null;
        for (String r : requests) if (r.contains("METHOD=PURCHASE")) sale = r;
        assertTrue(String.valueOf(requests), sale != null && sale.contains("AMOUNT=2.50\r\n"));
    }
}
