package com.zenvatix.siobase.components.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Looper;

import com.belvinia.rs232lib.Peripherals.Printer;
import com.belvinia.rs232lib.Peripherals.PrinterEsc;
import com.belvinia.rs232lib.Peripherals.Ports.SerialPortConfig;
import com.belvinia.rs232lib.Peripherals.Ports.SerialPortEsc;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.persistence.gsDeviceCommand;
import com.zenvatix.siobase.persistence.gsDeviceModel;

import net.velvezo.cardreader.manager.ICardReader;
import net.velvezo.cardreader.nomad.CardReaderNomadBTDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Drawer, customer display and scale on network ports, each talking to a loopback server that the
 * test opens in place of the hardware, and a barcode scanner on a serial port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DevicesPeripheralsTest {

    private ServerSocket server;
    private ExecutorService executor;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
        executor = Executors.newSingleThreadExecutor();
    }

    @After
    public void tearDown() throws Exception {
        executor.shutdownNow();
        server.close();
    }

    private String loopbackPort() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    private static gsDeviceModel model(String code, pEnum.DeviceKindEnum kind, String... commands) {
        return model(pEnum.DeviceConnectionKindEnum.Network, code, kind, commands);
    }

    private static gsDeviceModel model(pEnum.DeviceConnectionKindEnum connection, String code, pEnum.DeviceKindEnum kind, String... commands) {
        gsDeviceModel m = new gsDeviceModel(code, kind);
        m.setDeviceCode(code);
        m.setDeviceModelConnectionKind(connection);
        m.LoadCommands();
        for (int i = 0; i < commands.length; i += 2) {
            gsDeviceCommand c = new gsDeviceCommand();
            c.setDeviceKind(kind);
            c.setDeviceCode(code);
            c.setCommand(commands[i]);
            c.setValue(commands[i + 1]);
            m.getDeviceCommands().getCommands().add(c);
        }
        return m;
    }

    /** Accepts one connection and returns everything read from it until the peer closes. */
    private Future<byte[]> receiveAll() {
        return executor.submit(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(10000);
                    InputStream in = s.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int n;
                    while ((n = in.read(buf)) >= 0) out.write(buf, 0, n);
                    return out.toByteArray();
                }
            }
        });
    }

    /** Accepts one connection, reads n bytes and then answers reply. */
    private Future<byte[]> answer(final int n, final String reply) {
        return executor.submit(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(10000);
                    InputStream in = s.getInputStream();
                    byte[] got = new byte[n];
                    int read = 0;
                    while (read < n) {
                        int r = in.read(got, read, n - read);
                        if (r < 0) break;
                        read += r;
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    Thread.sleep(500);
                    return got;
                }
            }
        });
    }

    @Test
    public void lprJobEndsItsDataFileWithAZeroByte() throws Exception {
        CustomPrinterEngine.PrinterDefinition printer = new CustomPrinterEngine.PrinterDefinition();
        printer.compoundStruct("lpr://127.0.0.1/TICKETS");
        printer.port = server.getLocalPort();
        byte[] ticket = "TICKET 1\n".getBytes(StandardCharsets.ISO_8859_1);

        Future<byte[]> received = receiveAll();
        gsDeviceQManager.addJob(ticket, printer, null, gsDeviceQManager.QueueItemDocumentKind.Unknown, null);

        byte[] got = received.get(15, TimeUnit.SECONDS);
        byte[] expectedEnd = Arrays.copyOf(ticket, ticket.length + 1);
        assertArrayEquals(expectedEnd, Arrays.copyOfRange(got, got.length - expectedEnd.length, got.length));
    }

    @Test
    public void drawerOpensThroughThePrintQueue() throws Exception {
        gsDeviceDRA drawer = new gsDeviceDRA();
        drawer.setDeviceKind(pEnum.DeviceKindEnum.DRA);
        drawer.setDeviceModel(model("DRA00001", pEnum.DeviceKindEnum.DRA, "OPEN", "1B 70 00 19 FA"));
        drawer.setPort(loopbackPort());

        Future<byte[]> received = executor.submit(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(10000);
                    byte[] got = new byte[5];
                    int read = 0;
                    while (read < 5) {
                        int r = s.getInputStream().read(got, read, 5 - read);
                        if (r < 0) break;
                        read += r;
                    }
                    return got;
                }
            }
        });
        drawer.Command_OpenDrawer();

        assertArrayEquals(new byte[]{0x1B, 0x70, 0x00, 0x19, (byte) 0xFA}, received.get(15, TimeUnit.SECONDS));
    }

    @Test
    public void builtInDrawerServiceIsReleasedAfterEachOpening() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        psCommon.context = app;
        final int[] opened = {0};
        // in place of the built-in drawer's service: it counts the openings
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("", ""), new IWoyouService.Stub() {
            public void sendRAWData(byte[] data, ICallback callback) { }
            public void printBitmap(Bitmap bitmap, ICallback callback) { }
            public void setAlignment(int alignment, ICallback callback) { }
            public void lineWrap(int n, ICallback callback) { }
            public void openDrawer(ICallback callback) { opened[0]++; }
        });

        new com.zenvatix.compliant.api.drawerDevice(pCompliant.InternalDeviceEnum.SunmiT1).openDrawer(app);
        new com.zenvatix.compliant.api.drawerDevice(pCompliant.InternalDeviceEnum.SunmiT1).openDrawer(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, opened[0]);
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void escPrinterAsksForItsStatusAndReadsOk() throws Exception {
        final LinkedBlockingQueue<Printer.Status> statuses = new LinkedBlockingQueue<>();
        PrinterEsc printer = new PrinterEsc(new Printer.Listener() {
            @Override
            public void onStatusRead(Printer.Status status) {
                statuses.add(status);
            }
        });
        // in place of the RS232 port: a printer that answers "online, no error" to DLE EOT 2
        SerialPortEsc port = new SerialPortEsc("", new SerialPortConfig(), 0) {
            private boolean asked;

            @Override
            public void SendData(byte[] data) {
                asked = Arrays.equals(new byte[]{0x10, 0x04, 0x02}, data);
            }

            @Override
            public void ClearReceiveBuffer() {
            }

            @Override
            public int ReceiveWithTimeout(byte[] buffer, int timeoutMs) {
                if (!asked) return 0;
                buffer[0] = 0x12;
                return 1;
            }
        };
        Field field = PrinterEsc.class.getDeclaredField("mSerialPort");
        field.setAccessible(true);
        field.set(printer, port);

        printer.initialize();

        assertEquals(Printer.Status.OK, statuses.poll());
    }

    /** A line of over 32 characters appended to an ESC printer's document ends with a line feed, as a short one does. */
    @Test
    public void escPrinterEndsALongLineWithALineFeed() throws Exception {
        PrinterEsc printer = new PrinterEsc(new Printer.Listener() {
            @Override
            public void onStatusRead(Printer.Status status) {
            }
        });
        printer.documentStart();
        printer.documentAppend(Printer.TextHeight.NORMAL, "TOTAL A PAGAR .................. 12,10");
        Field field = PrinterEsc.class.getDeclaredField("mJob");
        field.setAccessible(true);
        byte[] line = ((java.util.List<byte[]>) field.get(printer)).get(0);
        assertEquals('\n', line[line.length - 1]);
    }

    /** A second Nomad Bluetooth reader made while the first one still stands: its calls reach its own receiver. */
    @Test
    public void aSecondNomadReaderAnswersItsOwnReceiver() throws Exception {
        final java.util.List<String> heard = new java.util.ArrayList<>();
        ICardReader[] receivers = new ICardReader[2];
        for (int i = 0; i < 2; i++) {
            final String name = "receiver " + i;
            receivers[i] = (ICardReader) Proxy.newProxyInstance(ICardReader.class.getClassLoader(), new Class<?>[] {ICardReader.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("onError")) heard.add(name);
                        return null;
                    });
        }
        Application app = RuntimeEnvironment.getApplication();
        new CardReaderNomadBTDevice(331, app, receivers[0], "WisePad");
        CardReaderNomadBTDevice second = new CardReaderNomadBTDevice(331, app, receivers[1], "WisePad");

        // the reader is not linked, so the request comes back as an error to the receiver
        second.ICC_SelectApplication(0);

        assertEquals(Arrays.asList("receiver 1"), heard);
    }

    @Test
    public void citaqPortThatStillWritesAfterTheWaitsReportsNoSuccess() throws Exception {
        File port = File.createTempFile("ttyS", ".dev");
        port.deleteOnExit();
        com.zenvatix.compliant.citaq.serialDevice device = new com.zenvatix.compliant.citaq.serialDevice(port, 9600,
                pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_1);
        final CountDownLatch freed = new CountDownLatch(1);
        // a port whose write does not come back, interrupted or not, until the test is over
        OutputStream stalled = new OutputStream() {
            @Override
            public void write(int b) {
                while (freed.getCount() > 0) {
                    try {
                        freed.await();
                    } catch (InterruptedException e) {
                        // still stalled
                    }
                }
            }
        };
        try {
            assertFalse(device.sendToOutputStream(stalled, new byte[]{0x1B, 0x40}, 100));
        } finally {
            freed.countDown();
        }
    }

    @Test
    public void aBlockTheCitaqPortFailsToWriteThreeTimesEndsTheSendWithItsError() throws Exception {
        File port = File.createTempFile("ttyS", ".dev");
        port.deleteOnExit();
        com.zenvatix.compliant.citaq.serialDevice device = new com.zenvatix.compliant.citaq.serialDevice(port, 9600,
                pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_1);
        // a port that refuses every write
        OutputStream failing = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("write failed");
            }
        };
        assertThrows(IOException.class, () -> device.sendToOutputStream(failing, new byte[]{0x1B, 0x40}, 1000));
    }

    @Test
    public void aSendTheCitaqPortDidNotFinishIsReportedAsFailed() throws Exception {
        File port = File.createTempFile("ttyS", ".dev");
        port.deleteOnExit();
        gsDeviceSCN device = new gsDeviceSCN();
        device.setDeviceKind(pEnum.DeviceKindEnum.SCN);
        device.setDeviceModel(model(pEnum.DeviceConnectionKindEnum.Serial, "SCN00001", pEnum.DeviceKindEnum.SCN));
        device.setPort(port.getAbsolutePath());
        // the Citaq port's own send, telling that its writer had not finished
        Field field = gsBaseDevice.class.getDeclaredField("serialPort");
        field.setAccessible(true);
        field.set(device, new com.zenvatix.compliant.api.serialDevice(pCompliant.InternalDeviceEnum.Citaq, port, 9600,
                pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_1) {
            @Override
            public boolean sendToOutputStream(OutputStream out, byte[] message, long timeout) {
                return false;
            }
        });

        assertEquals(-1, device.SendText(new byte[]{0x1B, 0x40}));
        device.ClosePort();
    }

    @Test
    public void displayShowsTheSaleLine() throws Exception {
        gsDeviceVFD display = new gsDeviceVFD();
        display.setDeviceKind(pEnum.DeviceKindEnum.VFD);
        display.setDeviceModel(model("VFD00001", pEnum.DeviceKindEnum.VFD,
                "CLEAR", "0C", "POSITION", "1F 24", "COLS", "20", "ROWS", "2"));
        display.setPort(loopbackPort());
        DecimalFormat units = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        DecimalFormat money = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        Future<byte[]> received = receiveAll();
        display.Command_ShowSaleLine(1, 2f, "COFFEE", 1.25f, 2.5f, "A1", 2.5f, true, units, money);
        shadowOf(Looper.getMainLooper()).idle();

        String shown = new String(received.get(15, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        // clear, then line 1 at column 1 row 1 and line 2 at column 1 row 2, each 20 wide
        assertTrue(shown, shown.startsWith("\u000C"));
        assertTrue(shown, shown.contains("\u001F\u0024\u0001\u0001" + "2 x 1.25            "));
        assertTrue(shown, shown.contains("\u001F\u0024\u0001\u0002" + "COFFEE          2.50"));
    }

    @Test
    public void fourRowDisplayShowsAllFourSaleLines() throws Exception {
        gsDeviceVFD display = new gsDeviceVFD();
        display.setDeviceKind(pEnum.DeviceKindEnum.VFD);
        display.setDeviceModel(model("VFD00001", pEnum.DeviceKindEnum.VFD,
                "CLEAR", "0C", "POSITION", "1F 24", "COLS", "20", "ROWS", "4"));
        display.setPort(loopbackPort());
        DecimalFormat units = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        DecimalFormat money = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        Future<byte[]> received = receiveAll();
        display.Command_ShowSaleLine(1, 2f, "COFFEE", 1.25f, 2.5f, "A1", 7.5f, true, units, money);
        shadowOf(Looper.getMainLooper()).idle();

        String shown = new String(received.get(15, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        // line 3 at row 3 ends with the line amount, line 4 at row 4 with the ticket total
        assertTrue(shown, shown.contains("\u001F\u0024\u0001\u0002" + "COFFEE              "));
        assertTrue(shown, shown.matches("(?s).*\\x1F\\x24\\x01\\x03.{12}    2\\.50.*"));
        assertTrue(shown, shown.matches("(?s).*\\x1F\\x24\\x01\\x04.{12}    7\\.50.*"));
    }

    @Test
    public void scaleReadsTheWeightFromItsReply() throws Exception {
        gsDeviceSCA scale = new gsDeviceSCA();
        scale.setDeviceKind(pEnum.DeviceKindEnum.SCA);
        scale.setDeviceModel(model("SCA00001", pEnum.DeviceKindEnum.SCA,
                "READVALUE", "05", "PARSERFROM", "3", "PARSERLENGTH", "9", "PARSERDEC", "1000"));
        scale.setPort(loopbackPort());

        Future<byte[]> asked = answer(1, "ST,01.250kg\r\n");
        int result = scale.Command_ReadValue();

        assertEquals(0, result);
        assertArrayEquals(new byte[]{0x05}, asked.get(15, TimeUnit.SECONDS));
        assertEquals("01250", scale.getReadedValueString());
        assertEquals(1.25f, scale.getReadedValueDecimal(), 0.0001f);
        scale.ClosePort();
    }

    @Test
    public void scaleWithoutAnswerGivesNoWeight() throws Exception {
        gsDeviceSCA scale = new gsDeviceSCA();
        scale.setDeviceKind(pEnum.DeviceKindEnum.SCA);
        scale.setDeviceModel(model("SCA00001", pEnum.DeviceKindEnum.SCA,
                "READVALUE", "05", "PARSERFROM", "3", "PARSERLENGTH", "9", "PARSERDEC", "1000"));
        scale.setPort(loopbackPort());

        Future<byte[]> asked = answer(1, "");
        int result = scale.Command_ReadValue();

        assertEquals(-1, result);
        assertEquals("", scale.getReadedValue());
        assertEquals(0f, scale.getReadedValueDecimal(), 0f);
        asked.get(15, TimeUnit.SECONDS);
        scale.ClosePort();
    }

    @Test
    public void scannerReadsABarcodeFromItsSerialPort() throws Exception {
        // the serial port is a file holding what the scanner sent
        File port = File.createTempFile("ttyS", ".dev");
        port.deleteOnExit();
        Files.write(port.toPath(), "8412345678901\r\n".getBytes(StandardCharsets.ISO_8859_1));
        gsDeviceSCN scanner = new gsDeviceSCN();
        scanner.setDeviceKind(pEnum.DeviceKindEnum.SCN);
        scanner.setDeviceModel(model(pEnum.DeviceConnectionKindEnum.Serial, "SCN00001", pEnum.DeviceKindEnum.SCN));
        scanner.setPort(port.getAbsolutePath());
        final LinkedBlockingQueue<String> readings = new LinkedBlockingQueue<>();
        scanner.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
            @Override
            public void onSerialReceived(String CADENA) {
                readings.add(CADENA);
            }
        });

        scanner.InitAsync();
        String code = readings.poll(10, TimeUnit.SECONDS);
        scanner.CloseAsync();

        assertEquals("8412345678901", code);
    }
}
