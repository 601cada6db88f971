package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsCompliantDeviceData;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDeviceModels;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.components.cPrintParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A saved ticket printed through cPrintParser on the receipt printer slot (PRT), a network ESC/POS
 * printer that is a loopback server opened by the test. And from a fresh install in Alemania: the
 * 58 mm network printer chosen on the devices page and a picture picked for the logo on the company
 * page (a colour, then the gallery's picture); a cash sale's receipt prints at 32 columns, with that picture as its logo,
 * and so does the next one; once the picture is deleted on the company page, a receipt prints none.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTicketPrintTest {

    private ServerSocket server;
    private ExecutorService executor;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(20000);
        executor = Executors.newSingleThreadExecutor();
    }

    @After
    public void tearDown() throws Exception {
        executor.shutdownNow();
        server.close();
    }

    /** Runs an asset script the way the app's schema scripts are written ([CONNECTION], GO). */
    private static void runScript(String asset) throws Exception {
        String[][] sections = {{"[MAIN]", "main"}, {"[TRAINING]", "training"}, {"[LANGUAGE]", "language"},
                {"[CATALOG]", "catalog"}, {"[GLOBAL]", "glo"}, {"[DEVICES]", "dev"}, {"[LICENSES]", "licenses"},
                {"[REGIONS]", "reg"}, {"[LOG]", "log"}};
        InputStream in = cMain.context.getAssets().open(asset);
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String connection = "main";
        StringBuilder statement = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            boolean section = false;
            for (String[] s : sections) {
                if (line.contains(s[0])) {
                    connection = s[1];
                    section = true;
                }
            }
            if (section) continue;
            if (line.trim().equals("GO")) {
                gsGenericDataSource ds = new gsGenericDataSource(null);
                ds.setConnectionId(connection);
                ds.setQuery(statement.toString());
                ds.ExecuteSQL();
                ds.Destroy();
                statement.setLength(0);
            } else {
                statement.append(line).append(' ');
            }
        }
        r.close();
    }

    private static void insert(String connection, String table, ContentValues cv) {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId(connection);
        ds.Insert(table, cv);
        ds.Destroy();
    }

    private Future<byte[]> receiveUntilCut() {
        return executor.submit(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(20000);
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

    @Test
    public void savedTicketPrintsOnTheNetworkPrinter() throws Exception {
        cCore.FillDatabases(RuntimeEnvironment.getApplication(), null);
        runScript("SCHEMA_0000.txt");
        runScript("devices.txt");
        ContentValues slot = new ContentValues();
        slot.put("device_kind", "PRT");
        slot.put("device_codigo", "PRT00003");
        slot.put("device_port", "127.0.0.1:" + server.getLocalPort());
        slot.put("device_speed", 9600);
        slot.put("device_parity", 0);
        slot.put("device_bits", 1);
        slot.put("device_stopbits", 1);
        slot.put("device_kind_codigo", "PRT");
        // the device page's switch that prints the logo stored in the printer at the receipt's head
        slot.put("device_printcab", "S");
        insert("main", "t0_Dispositivos", slot);
        ContentValues empresa = new ContentValues();
        empresa.put("NombreComercial", "CAFE CENTRAL");
        empresa.put("NombreFiscal", "CAFE CENTRAL SL");
        empresa.put("UsaCabeceraLibre", "N");
        insert("main", "t0_Empresa", empresa);
        loadDevices();

        cTicket.zTicket zt = cTicket.getzTicket(false);
        sdTicket ticket = new sdTicket();
        ticket.GetCabecera().setCaja("001");
        ticket.GetCabecera().setCajaFiscal("001");
        ticket.GetCabecera().setNumticket(42);
        ticket.GetCabecera().setNumfiscal(42);
        ticket.GetCabecera().setTipo("F");
        ticket.GetCabecera().setEstado("C");
        ticket.GetCabecera().setImpuestoIncluido("S");
        ticket.GetCabecera().setImporte(5.0f);
        sdTicketLinea linea = ticket.AddLineaTicket();
        linea.setLinea(1);
        linea.setCodigoArticulo("CAF");
        linea.setNombreArticulo("CAFE SOLO");
        linea.setUnidades(2f);
        linea.setImporteArticulo(2.5f);
        linea.setImporteTotal(5.0f);
        zt.SaveTicket(ticket, false, false);

        Future<byte[]> received = receiveUntilCut();
        cPrintParser.PrintTicket(zt, ticket, 1, true);

        String printed = new String(received.get(30, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.contains("CAFE CENTRAL"));
        assertTrue(printed, printed.contains("CAFE SOLO"));
        assertTrue(printed, printed.contains("TOTAL"));
        assertTrue(printed, printed.contains("5"));
        assertTrue(printed, printed.endsWith("\u001DV\u0001"));
        // no picture: no image defined, the header's stored logo still asked for (FS p 1)
        assertTrue(printed, !printed.contains("\u001D*") && printed.contains("\u001Cp\u0001\u0000"));
    }

    /** The data-protection notice fills its receipt with no ticket: in Honduras (region 25) the settings give its fiscal lines. */
    @Test
    public void theDataProtectionNoticeFillsItsHondurasLinesWithNoTicket() throws Exception {
        cCore.FillDatabases(RuntimeEnvironment.getApplication(), null);
        runScript("SCHEMA_0000.txt");
        com.zenvatix.siobase.common.psCommon.context = org.robolectric.Robolectric.setupActivity(android.app.Activity.class);
        String region = com.zenvatix.siobase.data.gsRegionData.getSelectedRegion();
        com.zenvatix.siobase.data.gsRegionData.setSelectedRegion("25");
        com.zenvatix.siodroid.commons.structs.TicketData receipt = new com.zenvatix.siodroid.commons.structs.TicketData();
        cTicket.getzTicket(false).FillTicketWithLocalData(receipt, null);
        com.zenvatix.siobase.data.gsRegionData.setSelectedRegion(region);
        assertTrue(receipt.HONDURAS_RANGO_HASTA, receipt.HONDURAS_RANGO_HASTA.endsWith("-00000000") && "No".equals(receipt.ISHONDURASSUCURSAL));
    }

    /** A ticket saved with no print count loads as never printed, and its first print counts 1. */
    @Test
    public void aTicketSavedWithNoPrintCountLoadsAndCountsItsFirstPrint() throws Exception {
        cCore.FillDatabases(RuntimeEnvironment.getApplication(), null);
        runScript("SCHEMA_0000.txt");
        cTicket.zTicket zt = cTicket.getzTicket(false);
        sdTicket ticket = new sdTicket();
        ticket.GetCabecera().setCaja("001");
        ticket.GetCabecera().setNumticket(7);
        ticket.GetCabecera().setNumImpresiones(null);
        zt.SaveTicket(ticket, false, false);
        new AppStart.Screens(System.out).answerModals();
        assertEquals(0f, zt.GetTicketByCodigo("001", 7).GetCabecera().getNumImpresiones(), 0f);
        zt.IncNumImpresiones("001", 7);
        assertEquals(1f, zt.GetTicketByCodigo("001", 7).GetCabecera().getNumImpresiones(), 0f);
    }

    /** Prices without tax, 10% off at the foot, two VAT rates: the preview's discount counts both rates' tax. */
    @Test
    public void footerDiscountPreviewCountsTheTaxOfEveryVatRate() throws Exception {
        // 200 - (207.90 - 27.90) = 20 off, 180 with the discount
        ReportsXZTest.has(previewOfTwoVatRates("1"), "-20[.,]00", "\\b180[.,]00");
    }

    /** The same ticket under the equivalence surcharge (tax kind 3): the preview lists both VAT rates. */
    @Test
    public void surchargePreviewListsEveryVatRate() throws Exception {
        ReportsXZTest.has(previewOfTwoVatRates("3"), "21[.,]000% +90[.,]00 +18[.,]90", "10[.,]000% +90[.,]00 +9[.,]00");
    }

    /** Two lines of 100 without tax, 21% and 10%, 10% off at the foot (207.90 to pay): the preview's text. */
    private static String previewOfTwoVatRates(String tipoImpuesto) throws Exception {
        cCore.FillDatabases(RuntimeEnvironment.getApplication(), null);
        runScript("SCHEMA_0000.txt");
        runScript("devices.txt");
        loadDevices();
        com.zenvatix.siobase.common.psCommon.context = org.robolectric.Robolectric.setupActivity(android.app.Activity.class);
        sdTicket ticket = new sdTicket();
        ticket.GetCabecera().setImpuestoIncluido("N");
        ticket.GetCabecera().setTipoImpuesto(tipoImpuesto);
        ticket.GetCabecera().setImporte(207.9f);
        float[][] rates = {{21f, 121f, 18.9f, 5.2f}, {10f, 110f, 9f, 1.4f}};
        for (float[] rate : rates) {
            sdTicketLinea linea = ticket.AddLineaTicket();
            linea.setCodigoArticulo("A" + (int) rate[0]);
            linea.setNombreArticulo("ART " + (int) rate[0]);
            linea.setUnidades(1f);
            linea.setImporteArticulo(rate[1]);
            linea.setImporteTotal(rate[1]);
            linea.ImporteArticuloBase = 100f;
            linea.ImporteTotalBase = 100f;
        }
        for (float[] rate : rates) {
            com.zenvatix.siodroid.commons.persistence.sdTicketImpuesto vat = ticket.AddLineaImpuesto();
            vat.setTipo("N");
            vat.setPorcentaje(rate[0]);
            vat.setBase_Imponible(90f);
            vat.setCuota(rate[2]);
            vat.setPorcentajeRECARGO(rate[3]);
            vat.setRecargo(90f * rate[3] / 100f);
        }
        ticket.AddLineaDto().setDescuento_Nombre("DTO 10%");

        StringBuilder shown = new StringBuilder();
        for (com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem item : cTicket.getzTicket(false).PreviewTicket(null, ticket, 1, 0))
            shown.append(item._AccessText.getText()).append('\n');
        return shown.toString();
    }

    /** The catalogue lists, as the start sequence (cSecuence.InitializeDevices) builds them. */
    private static void loadDevices() {
        gsCore.DeviceModels_PRINTER = new gsDeviceModels(pEnum.DeviceKindEnum.PRT);
        gsCore.DeviceModels_VFD = new gsDeviceModels(pEnum.DeviceKindEnum.VFD);
        gsCore.DeviceModels_CASHDRAWER = new gsDeviceModels(pEnum.DeviceKindEnum.DRA);
        gsCore.DeviceModels_SCANNER = new gsDeviceModels(pEnum.DeviceKindEnum.SCN);
        gsCore.DeviceModels_TEF = new gsDeviceModels(pEnum.DeviceKindEnum.TEF);
        gsCore.DeviceModels_SCALE = new gsDeviceModels(pEnum.DeviceKindEnum.SCA);
        gsCore.DeviceModels_WAND = new gsDeviceModels(pEnum.DeviceKindEnum.WAN);
        gsCore.DeviceModels_NANO = new gsDeviceModels(pEnum.DeviceKindEnum.NNO);
        gsCore.DeviceModels_PROXIMITY = new gsDeviceModels(pEnum.DeviceKindEnum.PRX);
        gsCore.DeviceModels_VMACHINE = new gsDeviceModels(pEnum.DeviceKindEnum.VMA);
        gsDevicesData.LoadDevices();
    }

    @Test
    public void aPrinterSwitchedOnForEveryTerminalIsOffered() throws Exception {
        cCore.FillDatabases(RuntimeEnvironment.getApplication(), null);
        runScript("SCHEMA_0000.txt");
        runScript("devices.txt");
        ContentValues on = new ContentValues();
        on.put("COMPLIANT", "*");
        on.put("DISPOSITIVO", "PRT00003");
        on.put("VALOR", "S");
        insert("dev", "t0_ParametrosByDevice", on);
        // the values read by an earlier start of this process are kept in memory: forget them
        Field pairs = gsCompliantDeviceData.class.getDeclaredField("Pairs");
        pairs.setAccessible(true);
        pairs.set(null, null);
        loadDevices();

        assertTrue(gsCore.DeviceModels_PRINTER.GetModelByCode("PRT00003") != null);
    }

    // the app starts once a process: this start gets a class loader of its own (a package list of its own)
    @Test
    @Config(instrumentedPackages = "devicesTicketPrint.ownClassLoader")
    public void a58mmPrinterInGermanyPrintsTheReceiptAt32ColumnsWithThePicturePickedForTheCompany() throws Exception {
        AppStart.Screens s = new AppStart.Screens(System.out);
        s.region = "Alemania";
        s.install();
        // the devices page: the receipt printer, the 58 mm network model at this machine's port
        s.slot(1);
        s.button("DIS");
        ReportsXZTest.pick(s, "Ed_Tipo_PRT", "CONEXION_RED");
        ReportsXZTest.pick(s, "Ed_Device_PRT", "Impresora ESC/POS 58 mm (red)");
        ReportsXZTest.find(ReportsXZTest.control(s.top().getWindow().getDecorView(), "Ed_PortFree_PRT"), android.widget.EditText.class).setText("127.0.0.1:" + server.getLocalPort());
        ReportsXZTest.backKey(s);
        // the company page: its logo tapped, Colores in the menu that opens, a colour, Aceptar
        s.button("EMP");
        s.tap(cCore.getMasterLanguageString("Pulse para seleccionar una imagen"));
        imageMenu(s, "IMAGEN_COLORES");
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        android.view.View shade = ReportsXZTest.shown(picker.getWindow().getDecorView(), "#FFF44336"), shades = shade;
        while (!(shades instanceof android.widget.AbsListView)) shades = (android.view.View) shades.getParent();
        int at = ((android.widget.AbsListView) shades).getPositionForView(shade);
        ((android.widget.AbsListView) shades).performItemClick(shade, at, at);
        SellTest.press(s, picker, "ACEPTAR");
        // then Galería's picture; saved with back
        galleryPicture(s);
        ReportsXZTest.backKey(s);
        s.tap("Continuar");
        s.until(pMenu.class);
        // the shop with Agua; a sale of it charged in cash
        SellScreensTest.shop(s, "101", "Agua", "2.20");
        s.slot(2);
        String printed = cashSale(s);
        // 32 columns: its rules and its total line
        ReportsXZTest.has(printed, "\\n-{32}\\r?\\n", "\\nTOTAL {23}2\\.20");
        assertTrue(printed, !printed.contains("---------------------------------"));
        // the picture is defined (GS * and its raster) before the header's logo and the header
        int image = printed.indexOf("\u001D*"), logo = printed.indexOf("\u001Cp\u0001\u0000");
        assertTrue(printed, image >= 0 && image + 4 < logo && logo < printed.indexOf("Bar Ana"));
        // the gallery's picture, not the colour: 96x48 dots, 12 by 6 bytes
        assertTrue(printed, printed.charAt(image + 2) == 12 && printed.charAt(image + 3) == 6);
        // and printed there (GS /) before the header's logo
        assertTrue(printed, picture(printed) >= 0 && picture(printed) < logo);
        // the next sale's receipt prints it too: the printer keeps it
        printed = cashSale(s);
        assertTrue(printed, picture(printed) >= 0 && picture(printed) < printed.indexOf("Bar Ana"));
        // the picture deleted on the company page (its menu's Eliminar, confirmed), saved: a receipt prints no picture
        SellTest.toMenu(s);
        s.slot(1);
        s.button("EMP");
        s.tap(cCore.getMasterLanguageString("Pulse para seleccionar una imagen"));
        imageMenu(s, "IMAGEN_ELIMINAR");
        ShadowDialog.getLatestDialog().findViewById(R.id.common_button_ok).performClick();
        s.settle();
        ReportsXZTest.backKey(s);
        s.tap("Continuar");
        s.until(pMenu.class);
        s.slot(2);
        printed = cashSale(s);
        assertTrue(printed, printed.contains("Bar Ana") && picture(printed) < 0 && !printed.contains("\u001D*"));
    }

    /** On the sale: Agua tapped, Cash, charged in cash; what the receipt printer gets. */
    private String cashSale(AppStart.Screens s) throws Exception {
        s.tap("Agua");
        SellScreensTest.key(s, "Cash");
        s.until(pCobro.class);
        Future<byte[]> receipt = SellTest.printer(server);
        SellTest.chargeInCash(s);
        return ReportsXZTest.printed(s, receipt);
    }

    /** On the company page: its logo tapped, Galería; the gallery answers with a 96x48 picture, Aceptar. */
    static void galleryPicture(AppStart.Screens s) throws Exception {
        s.tap(cCore.getMasterLanguageString("Pulse para seleccionar una imagen"));
        imageMenu(s, "IMAGEN_GALERIA");
        android.app.Activity page = s.top();
        android.content.Intent gallery = org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        assertTrue(gallery.toString(), android.content.Intent.ACTION_GET_CONTENT.equals(gallery.getAction()));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(96, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/7");
        org.robolectric.Shadows.shadowOf(page.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
        org.robolectric.Shadows.shadowOf(page).receiveResult(gallery, android.app.Activity.RESULT_OK, new android.content.Intent().setData(uri));
        s.settle();
        SellTest.press(s, ShadowDialog.getLatestDialog(), "ACEPTAR");
    }

    /** Where the receipt prints the picture the printer keeps (GS /, past a definition's raster), or -1. */
    static int picture(String printed) {
        int defined = printed.indexOf("\u001D*");
        return printed.indexOf("\u001D/", defined < 0 ? 0 : defined + 4 + printed.charAt(defined + 2) * printed.charAt(defined + 3) * 8);
    }

    /** The picture menu that the company page's logo opens: the item with that language key. */
    private static void imageMenu(AppStart.Screens s, String key) {
        android.widget.ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (cCore.getMasterLanguageString(key).contentEquals(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle()))
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
        s.settle();
    }
}
