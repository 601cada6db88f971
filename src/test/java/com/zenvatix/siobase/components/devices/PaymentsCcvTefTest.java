package com.zenvatix.siobase.components.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsDeviceCommand;
import com.zenvatix.siobase.persistence.gsDeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The TEF device's CCV Systems protocol: the payment frame gsDeviceTEF builds, checked by a
 * terminal stand-in on a loopback socket, and the terminal's answer parsed back.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsCcvTefTest {

    private ServerSocket server;

    @After
    public void close() throws Exception {
        if (server != null) server.close();
    }

    /** A CCV terminal stand-in: reads one frame, acknowledges it and answers with resultCode. */
    private Thread terminal(final char resultCode, final AtomicReference<byte[]> frame, final AtomicReference<String> hostAck) {
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                int b;
                boolean etx = false;
                while ((b = in.read()) >= 0) {
                    got.write(b);
                    if (etx) break;          // the byte after ETX is the LRC
                    if (b == 0x03) etx = true;
                }
                frame.set(got.toByteArray());
                out.write(0x06);
                out.flush();
                StringBuilder answer = new StringBuilder("00C1000000000000000000000000000");
                answer.setCharAt(27, resultCode);
                out.write(answer.substring(0, 30).getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                int ack = in.read();
                hostAck.set(ack < 0 ? "" : String.valueOf((char) ack));
            } catch (Exception e) {
                frame.compareAndSet(null, new byte[0]);
            }
        });
        t.start();
        return t;
    }

    private gsDeviceTEF ccvDevice() {
        gsDeviceModel model = new gsDeviceModel("CCV", pEnum.DeviceKindEnum.TEF);
        model.setDeviceCode("TEF00001");
        model.setDeviceKind(pEnum.DeviceKindEnum.TEF);
        model.setDeviceModelConnectionKind(pEnum.DeviceConnectionKindEnum.Network);
        model.LoadCommands();
        model.getDeviceCommands().getCommands().add(
                new gsDeviceCommand(pEnum.DeviceKindEnum.TEF, "TEF00001", "PROTOCOL", "CCVSYSTEMSBV"));
        gsDeviceTEF device = new gsDeviceTEF();
        device.setDeviceKind(pEnum.DeviceKindEnum.TEF);
        device.setDeviceModel(model);
        device.setPort("127.0.0.1:" + server.getLocalPort());
        return device;
    }

    @Test
    public void approvedPaymentFrameAndAnswer() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        AtomicReference<byte[]> frame = new AtomicReference<>();
        AtomicReference<String> hostAck = new AtomicReference<>();
        Thread t = terminal('0', frame, hostAck);

        gsDeviceTEF device = ccvDevice();
        int result = device.CommitTransaction(12.5f, false);
        t.join(10000);
        device.ClosePort();

        assertEquals(0, result);
        byte[] f = frame.get();
        String text = new String(f, 0, f.length - 1, StandardCharsets.ISO_8859_1);
        assertEquals("\u000200C1" + "00000000" + "0" + "00000001250" + "                    " + "000000" + "00" + "\u0003", text);
        int lrc = 0;
        for (int i = 1; i < f.length - 1; i++) lrc ^= f[i];
        assertEquals(lrc, f[f.length - 1]);
        assertEquals("\u0006", hostAck.get());
        assertEquals(30, device.getReadedValue().length());
    }

    @Test
    public void terminalErrorCodeGivesMinusTwo() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        AtomicReference<byte[]> frame = new AtomicReference<>();
        AtomicReference<String> hostAck = new AtomicReference<>();
        Thread t = terminal('5', frame, hostAck);

        gsDeviceTEF device = ccvDevice();
        int result = device.CommitTransaction(3f, false);
        t.join(10000);
        device.ClosePort();

        assertEquals(-2, result);
        assertTrue(new String(frame.get(), StandardCharsets.ISO_8859_1).contains("00000000300"));
        assertEquals("", device.getReadedValue());
    }

    @Test
    public void otherProtocolIsRefused() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        gsDeviceTEF device = ccvDevice();
        device.getDeviceModel().getDeviceCommands().getCommands().get(0).setValue("OTHER");
        device.setDeviceModel(device.getDeviceModel());
        assertEquals(-3, device.CommitTransaction(1f, false));
    }
}
