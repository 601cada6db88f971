package com.zenvatix.siobase.components.printerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Looper;


import com.zenvatix.compliant.api.printerDevice;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.forms.gsCardDevicePRT;
import com.zenvatix.siobase.persistence.gsDeviceModel;
import com.zenvatix.siodroid.commons.structs.TicketData;

import ibz.techconsulting.posprinterdriver.api.PrinterConfiguration;
import jp.co.dradania.vx.framework.device.BuiltinPrinter200;
import jp.co.dradania.vx.framework.device.lineprintertools.PrinterDeviceBuiltin200;
import jp.co.dradania.vx.framework.device.lineprintertools.PrinterDeviceEscPos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * A receipt rendered from the ticket template by the ESC/POS driver, and the printer card's test
 * page, sent through the print queue to a network printer that is a loopback server opened by the
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesPrintTest {

    private ServerSocket server;
    private ExecutorService executor;

    @Before
    public void setUp() throws Exception {
        psCommon.siodroidDecimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        psCommon.InitializeConverters("#,##0.00", 2, "EUR", true);
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(15000);
        executor = Executors.newSingleThreadExecutor();
    }

    @After
    public void tearDown() throws Exception {
        executor.shutdownNow();
        server.close();
    }

    /** Bytes received on one connection until the cut command (GS V 1) has come. */
    private Future<byte[]> receiveUntilCut() {
        return executor.submit(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(15000);
                    InputStream in = s.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int b;
                    while ((b = in.read()) >= 0) {
                        out.write(b);
                        byte[] got = out.toByteArray();
                        int n = got.length;
                        if (n >= 3 && got[n - 3] == 0x1D && got[n - 2] == 0x56 && got[n - 1] == 0x01) break;
                    }
                    return out.toByteArray();
                }
            }
        });
    }

    private gsDevicePRT networkPrinter() {
        gsDeviceModel m = new gsDeviceModel("PRT00001", pEnum.DeviceKindEnum.PRT);
        m.setDeviceCode("PRT00001");
        m.setDeviceModelConnectionKind(pEnum.DeviceConnectionKindEnum.Network);
        m.LoadCommands();
        gsDevicePRT prt = new gsDevicePRT();
        prt.setDeviceKind(pEnum.DeviceKindEnum.PRT);
        prt.setDeviceModel(m);
        prt.setPort("127.0.0.1:" + server.getLocalPort());
        return prt;
    }

    @Test
    public void receiptReachesTheNetworkPrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        gsDevicePRT prt = networkPrinter();
        TemplateManager tm = new TemplateManager();
        tm.Init(app.getAssets().open("xml/InternationalChars.xml"));
        tm.DevicePRT = prt;
        tm.LoadTemplate(app.getAssets().open(gsDevicePRT.constructPath(prt, "Ticket1.xml", null)), "ES", "Receipt");

        TicketData data = new TicketData();
        data.ISCABECERALIBRE = "No";
        data.ISNOTCABECERALIBRE = "Yes";
        data.NombreEmpresa = "CAFE CENTRAL";
        data.NumFactura = "1/000042";
        data.Fecha = "14/12/2026";
        data.Hora = "10:30";
        data.Empleado = "ANA";
        data.cortar_papel = "Yes";
        TicketData.ReceiptLegData leg = data.new ReceiptLegData();
        leg.Unidades = 2f;
        leg.Nombre_Articulo = "CAFÉ";
        leg.Precio_Total = 3.5f;
        data.AddLeg(leg);
        data.Total = 3.5f;

        CustomPrinterEngine engine = new CustomPrinterEngine(prt.getResolvedPort(), 9600, prt);
        engine.setDataToPrint(data);
        Future<byte[]> received = receiveUntilCut();
        engine.Print(tm, "ES", "Receipt", null);

        String printed = new String(received.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.contains("CAFE CENTRAL\r\n"));
        assertTrue(printed, printed.contains("1/000042"));
        // the É goes out as the printer's PC437 byte 0x90
        assertTrue(printed, printed.contains("CAF\u0090"));
        assertTrue(printed, printed.contains("TOTAL"));
        assertTrue(printed, printed.contains("3.50"));
        assertTrue(printed, printed.endsWith("\u001DV\u0001"));
    }

    /** A serial printer that never answers the paper status query: the query gives up with an error. */
    @Test
    public void aSilentSerialPrinterEndsThePaperStatusQuery() throws Exception {
        final File port = File.createTempFile("ttyS", ".dev");
        port.deleteOnExit();
        Future<Object> status = executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    return new CustomPrinterEngine(port.getPath(), 9600, null).getPaperStatus();
                } catch (IOException e) {
                    return e;
                }
            }
        });
        assertTrue(status.get(10, TimeUnit.SECONDS) instanceof IOException);
    }

    @Test
    public void theDeviceCardsTestCommandPrintsTheTestPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        cComponentsCommon.context = activity;
        psCommon.context = activity;
        gsDevicePRT prt = networkPrinter();
        gsCardDevicePRT card = new gsCardDevicePRT(activity, prt);

        Future<byte[]> received = receiveUntilCut();
        card.NetworkPanelButtonTestClick(null);
        shadowOf(Looper.getMainLooper()).idle();

        String printed = new String(received.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.contains("TEST"));
        assertTrue(printed, printed.contains("ABCDEFGHIJKLMNOPQRSTUVWXYZ\r\n"));
        // the n with tilde in the printer's PC437 table
        assertTrue(printed, printed.contains("\u00A4"));
        assertTrue(printed, printed.endsWith("\u001DV\u0001"));
    }

    @Test
    public void theBuiltInPrinterServiceIsReleasedAfterEachPrint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        psCommon.context = app;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // in place of the built-in printer's service: it keeps the raw data it gets
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("", ""), new IWoyouService.Stub() {
            public void sendRAWData(byte[] data, ICallback callback) { printed.write(data, 0, data.length); }
            public void printBitmap(Bitmap bitmap, ICallback callback) { }
            public void setAlignment(int alignment, ICallback callback) { }
            public void lineWrap(int n, ICallback callback) { }
            public void openDrawer(ICallback callback) { }
        });

        new printerDevice().print(pCompliant.InternalDeviceEnum.CitaqV1, "ONE\n".getBytes(StandardCharsets.US_ASCII));
        new printerDevice().print(pCompliant.InternalDeviceEnum.CitaqV1, "TWO\n".getBytes(StandardCharsets.US_ASCII));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ONE\nTWO\n", printed.toString("US-ASCII"));
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void theCharMapSavedIsReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cComponentsCommon.context = app;
        new StringConverterHelper().Create();
        StringConverterHelper.CharMapper back = new StringConverterHelper().new CharMapper()
                .getCharMapper(app.openFileInput("AInternationalChars.xml"));
        assertEquals(23, back.size());
        assertEquals('\u00F1', back.get(0).OrigChar);
    }

    @Test
    public void aCharMapGoesThroughAnObjectStream() throws Exception {
        StringConverterHelper.CharMapper map = new StringConverterHelper().new CharMapper();
        map.add('\u00F1', new char[]{'n'});
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(map);
        StringConverterHelper.CharMapper back = (StringConverterHelper.CharMapper) new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals('\u00F1', back.get(0).OrigChar);
        assertEquals("n", new String(back.get(0).InternationalChar));
    }

    @Test
    public void thePrinterConfigurationReadsItsPreferencesFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USBPrinter", Context.MODE_PRIVATE).edit().putInt("setPrinterWidth", 383).commit();
        assertEquals(383, new PrinterConfiguration(app, "USBPrinter").printerWidth);
    }

    @Test
    public void theBuiltinPrinterFlushesOnCloseAfterPrintData() throws Exception {
        final List<Integer> writes = new ArrayList<>();
        PrinterDeviceBuiltin200 prt = new PrinterDeviceBuiltin200() {
            @Override
            protected BuiltinPrinter200 getDeviceInstance() {
                return new BuiltinPrinter200() {
                    @Override public int open() { return 0; }
                    @Override public int write(byte[] buffer) { writes.add(buffer.length); return 0; }
                    @Override public int close() { return 0; }
                };
            }
        };
        assertEquals(0, prt.open());
        prt.write("TOTAL 3.50".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(0, prt.close());
        assertEquals(Arrays.asList(10, 0), writes);
    }

    /** A network ESC/POS printer read before it is opened answers "not open", as the serial one does. */
    @Test
    public void aNetworkEscPosPrinterReadBeforeOpenIsNotOpen() throws Exception {
        PrinterDeviceEscPos prt = new PrinterDeviceEscPos(InetAddress.getLoopbackAddress(), server.getLocalPort());
        assertEquals(-2, prt.read(new byte[4]));
    }

    @Test
    public void theNetworkEscPosPrinterKeepsWhatTheReadBufferCannotTake() throws Exception {
        Future<Void> peer = executor.submit(() -> {
            try (Socket s = server.accept()) {
                s.getOutputStream().write("ABCDEFGH".getBytes(StandardCharsets.ISO_8859_1));
                s.getInputStream().read();
                return null;
            }
        });
        PrinterDeviceEscPos prt = new PrinterDeviceEscPos(InetAddress.getLoopbackAddress(), server.getLocalPort());
        assertEquals(0, prt.open());
        Thread.sleep(500);
        byte[] first = new byte[4];
        byte[] second = new byte[4];
        assertEquals(4, prt.read(first));
        assertEquals(4, prt.read(second));
        prt.close();
        peer.get(10, TimeUnit.SECONDS);
        assertEquals("ABCDEFGH", new String(first, StandardCharsets.ISO_8859_1) + new String(second, StandardCharsets.ISO_8859_1));
    }
}
