package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.AppStart.Screens.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cCreateStruct;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Reports: the statistics menu pInformes as the main menu opens it, the sales-by-family
 * report over a date range, its CSV and PDF exports, the X report, and, from a fresh install, the ticket list's
 * totals row, which shows whole on a tablet and on a 360x640 phone.
 */
@RunWith(RobolectricTestRunner.class)
// the walk from a fresh install first: the launcher's first-run chain runs once in the process the tests share
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReportsTest {

    private Thread clicker;
    private volatile boolean running;
    @Rule
    public TestName test = new TestName();

    @Before
    public void databases() {
        if (test.getMethodName().startsWith("afterAFreshInstall")) return; // no data but what the walk makes
        cCore.FillDatabases(cMain.context, null);
        cDominios.Initialize();
        // The "database created" notice is modal: press its OK button as a user would.
        running = true;
        clicker = new Thread() {
            public void run() {
                while (running) {
                    Dialog D = ShadowDialog.getLatestDialog();
                    if (D != null && D.isShowing()) {
                        Button OK = D.findViewById(R.id.common_button_ok);
                        if (OK != null) OK.performClick();
                    }
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
            }
        };
        clicker.start();
        assertTrue(cCreateStruct.ConvertDatabase());
        running = false;
        cTicket.Create_Parte_Caja(false);
        cMain.USUARIO = "ADMIN";

        exec("INSERT INTO tm_Familias (Codigo, Nombre) VALUES (?, ?)", "F1", "Bebidas");
        exec("INSERT INTO tm_Familias (Codigo, Nombre) VALUES (?, ?)", "F2", "Comidas");
        exec("INSERT INTO tm_Articulos (Codigo, Nombre, Familia) VALUES (?, ?, ?)", "A1", "Cafe", "F1");
        exec("INSERT INTO tm_Articulos (Codigo, Nombre, Familia) VALUES (?, ?, ?)", "A2", "Agua", "F1");
        exec("INSERT INTO tm_Articulos (Codigo, Nombre, Familia) VALUES (?, ?, ?)", "A3", "Tostada", "F2");

        // Two sales on 10 March 2026 and one on 20 March 2026.
        sale("20260310101500", "A1", 2f, 1.5f, "A3", 1f, 3f);
        sale("20260310123000", "A2", 1f, 2.25f, null, 0f, 0f);
        sale("20260320090000", "A1", 4f, 1.5f, "A3", 2f, 3f);
    }

    @After
    public void stopClicker() throws InterruptedException {
        running = false;
        if (clicker != null) clicker.join(2000);
        AppStart.Screens.endLoopers();
    }

    static void exec(String sql, Object... args) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        DS.ConnectionStuff.Database.execSQL(sql, args);
        DS.CloseDataConnection();
        DS.Destroy();
    }

    private static void sale(String fecha, String a1, float u1, float p1, String a2, float u2, float p2) {
        cTicket.zTicket Z = cTicket.getzTicket(false);
        sdTicket T = Z.CrearNuevoTicket("1", "");
        T.GetCabecera().setFechaCobro(fecha);
        line(T, a1, u1, p1);
        if (a2 != null) line(T, a2, u2, p2);
        assertTrue(Z.SaveTicket(T, false, false));
        exec("UPDATE td_CabecerasTicket SET FechaCobro = ?, Estado = 'A' WHERE Caja = ? AND Codigo = ?", fecha, T.GetCabecera().getCaja(), T.GetCabecera().getNumticket());
    }

    private static void line(sdTicket T, String articulo, float unidades, float precio) {
        sdTicketLinea L = T.AddLineaTicket();
        L.setLinea(T.GetNextLineaCode());
        L.setTipo("1");
        L.setCodigoArticulo(articulo);
        L.setNombre(articulo);
        L.setUnidades(unidades);
        L.setImporteArticulo(precio);
    }

    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
    }

    private static Date date(int y, int m, int d, int h, int mi, int s) {
        Calendar C = Calendar.getInstance();
        C.set(y, m - 1, d, h, mi, s);
        C.set(Calendar.MILLISECOND, 0);
        return C.getTime();
    }

    /** pMenu's Statistics slot starts pInformes; its button opens the launcher with the page. */
    private pInformesLauncher openReport(cCommon.InformePagesEnum page, String code) {
        // The state the start sequence leaves: set up, a user logged in, statistics allowed.
        cMain.isFirstExecution = false;
        cPreferences.setIsFirstTime(false);
        com.zenvatix.siobase.data.gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
        exec("INSERT INTO ts_Usuarios (Codigo, Nombre, Password, TipoAcceso, Estado) VALUES (?, ?, ?, ?, ?)", "ADMIN", "Admin", "", "A", "A");
        com.zenvatix.siodroid.database.cDBUsuarios.CheckPermissionTable();
        pMenu main = new AppStart.Screens(System.out).launch();
        GridView grid = main.findViewById(R.id.menu_grid);
        assertNotNull("the main menu shows no grid", grid);
        View slot = grid.getAdapter().getView(3, null, grid);
        assertTrue("the Statistics slot is disabled", slot.isEnabled());
        grid.performItemClick(slot, 3, grid.getAdapter().getItemId(3));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull("the Statistics slot starts no screen", open);
        assertEquals(pInformes.class.getName(), open.getComponent().getClassName());
        pInformes menu = Robolectric.buildActivity(pInformes.class, open).setup().get();
        idle();
        menu.OECCL.onSelect(null, code, false, 0);
        ShadowActivity.IntentForResult next = shadowOf(menu).getNextStartedActivityForResult();
        assertNotNull("the report button starts no screen", next);
        assertEquals(40, next.requestCode);
        assertEquals(page.value(), next.intent.getIntExtra("LAUNCH", -1));
        ActivityController<pInformesLauncher> c = Robolectric.buildActivity(pInformesLauncher.class, next.intent).setup();
        idle();
        return c.get();
    }

    /** Sets the range on the page's date picker and presses its Filter button. */
    private static void filter(gsGenericData page, Date from, Date to) {
        // The picker's Period page with the two days, as a person sets it.
        com.zenvatix.siobase.gateway.gsAbstractEditDateRange VV = (com.zenvatix.siobase.gateway.gsAbstractEditDateRange)
                page.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        VV.setFromDate(from);
        VV.setToDate(to);
        VV.setDateRangeMode(pEnum.DateRangeModeEnum.Period);
        ((com.zenvatix.siobase.data.gsGenericDataAction.OnDataActionExecuteListener) fieldOrNull(page, "ODAEL_MODULE"))
                .OnDataActionExecute(page.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        idle();
    }

    private static Object fieldOrNull(Object o, String name) {
        try {
            return o.getClass().getField(name).get(o);
        } catch (Exception e) {
            return null;
        }
    }

    private static String rows(gsGenericDataSource DS) {
        StringBuilder sb = new StringBuilder();
        // the rows of the report's result table, as its grid binds them
        android.database.Cursor C = DS.ConnectionStuff.Database.rawQuery("SELECT * FROM TMP_LVF ORDER BY Codigo", null);
        for (C.moveToFirst(); !C.isAfterLast(); C.moveToNext()) {
            sb.append(C.getString(C.getColumnIndex("Codigo"))).append(' ')
              .append(C.getString(C.getColumnIndex("Nombre"))).append(' ')
              .append(C.getDouble(C.getColumnIndex("Unidades"))).append(' ')
              .append(C.getDouble(C.getColumnIndex("Importe"))).append(';');
        }
        C.close();
        return sb.toString();
    }

    @Test
    public void salesByFamilyForADateRangeAndAnEmptyRange() throws Exception {
        pInformesLauncher L = openReport(cCommon.InformePagesEnum.VentasFamilias, "VFA");
        gsGenericData page = (gsGenericData) field(L, "aLI_VFA");
        assertNotNull(page);

        // 1-15 March: the two sales of the 10th. Bebidas: 2 cafes (3.00) + 1 water (2.25);
        // Comidas: 1 toast (3.00).
        filter(page, date(2026, 3, 1, 0, 0, 0), date(2026, 3, 15, 23, 59, 59));
        assertEquals("F1 Bebidas 3.0 5.25;F2 Comidas 1.0 3.0;", rows(page.GetDataSourceFindById("resultado")));

        // The whole month adds the sale of the 20th.
        filter(page, date(2026, 3, 1, 0, 0, 0), date(2026, 3, 31, 23, 59, 59));
        assertEquals("F1 Bebidas 7.0 11.25;F2 Comidas 3.0 9.0;", rows(page.GetDataSourceFindById("resultado")));

        // A range without sales shows nothing.
        filter(page, date(2025, 1, 1, 0, 0, 0), date(2025, 1, 31, 23, 59, 59));
        assertEquals("", rows(page.GetDataSourceFindById("resultado")));
    }

    @Test
    public void theDailyMailsDaySalesLeaveItsRangeForTheNextFigures() throws Exception {
        // The Z day starts at 06:00: 10 March's day holds its two sales (6.00 and 2.25), asked twice with one range.
        com.zenvatix.siobase.data.gsConfigData.SetConfig("CLNT", "USE_INFORMEZHORA", "0600");
        pDateRange DR = new pDateRange();
        DR.FromDate = date(2026, 3, 10, 0, 0, 0);
        DR.ToDate = date(2026, 3, 10, 23, 59, 59);
        assertEquals(8.25, com.zenvatix.siodroid.reports.aListadoZClosed_Addendum_Body.GetTodaySales(DR), 0.001);
        assertEquals(date(2026, 3, 10, 0, 0, 0), DR.FromDate);
        assertEquals(8.25, com.zenvatix.siodroid.reports.aListadoZClosed_Addendum_Body.GetTodaySales(DR), 0.001);
    }

    @Test
    public void fiscalSalesShowTheStoredBaseOfATaxLineWithASurcharge() throws Exception {
        // 15 March: one ticket at 21% with base 100.00, cuota 21.00 and a 5.20 surcharge.
        exec("INSERT INTO tm_Impuestos (Codigo, Nombre, PorImpuesto) VALUES ('TSR', 'IVA RE', 21)");
        exec("INSERT INTO td_CabecerasTicket (Caja, Codigo, Estado, FechaCobro) VALUES ('1', 900, 'A', '20260315120000')");
        exec("INSERT INTO td_ImpuestosTicket (CodigoCaja, CodigoTicket, LineaImpuesto, Impuesto, BaseCalculo, ImporteCuota, ImporteRecargo) VALUES ('1', 900, 1, 'TSR', 100, 21, 5.2)");
        pInformesLauncher L = openReport(cCommon.InformePagesEnum.VentasFiscales, "VFI");
        gsGenericData page = (gsGenericData) field(L, "aLI_VFI");
        filter(page, date(2026, 3, 15, 0, 0, 0), date(2026, 3, 15, 23, 59, 59));
        com.zenvatix.siobase.common.pCursor C = page.GetDataSourceFindById("main").GetCursor();
        assertEquals(1, C.getCount());
        C.moveToFirst();
        assertEquals(100.0, C.getDouble("BASE"), 0.001);
        assertEquals(21.0, C.getDouble("CUOTA"), 0.001);
        assertEquals(126.2, C.getDouble("TOTAL"), 0.001);
    }

    @Test
    public void presenceReportPrintsToTheTicketPrinter() throws Exception {
        // ADMIN clocks in at 09:00 and out at 17:30 on 10 March 2026.
        exec("INSERT INTO tm_Presence (Codigo_Usuario, Fecha_Evento, Tipo_Evento) VALUES ('ADMIN', '20260310090000', 'I')");
        exec("INSERT INTO tm_Presence (Codigo_Usuario, Fecha_Evento, Tipo_Evento) VALUES ('ADMIN', '20260310173000', 'O')");
        pInformesLauncher L = openReport(cCommon.InformePagesEnum.EntradasSalidasEmpleados, "WWE");
        gsGenericData page = (gsGenericData) field(L, "aLI_WIWO");
        page.GetDataViewFindById("main").EditorCollectionFindByName("Cb_Usuario").SetCurrentValue("ADMIN");
        filter(page, date(2026, 3, 10, 0, 0, 0), date(2026, 3, 10, 23, 59, 59));
        com.zenvatix.siobase.common.pCursor C = page.GetDataSourceFindById("main").GetCursor();
        assertEquals(1, C.getCount());
        C.moveToFirst();
        assertEquals("08:30:00", C.getString("HOURS"));
        // the page's print to the ticket printer
        L.ShowPrint(cCommon.InformePagesEnum.EntradasSalidasEmpleados, pEnum.PrintAction.DirectPrint);
        idle();
    }

    private static double amount(gsGenericDataSource DS, String sql) {
        android.database.Cursor C = DS.ConnectionStuff.Database.rawQuery(sql, null);
        double d = C.moveToFirst() ? C.getDouble(0) : Double.NaN;
        C.close();
        return d;
    }

    @Test
    public void monthlyComparisonLeavesDaysPastTheMonthsEndEmpty() throws Exception {
        // A sale on 1 March 2026: February has no 29th, so it must not show up there.
        sale("20260301100000", "A1", 1f, 1.5f, null, 0f, 0f);
        pInformesLauncher L = openReport(cCommon.InformePagesEnum.EvolucionMensual, "CME");
        // the launcher opens it on its grid view
        gsGenericData page = (gsGenericData) field(L, "aLI_LEM");
        com.zenvatix.siobase.gateway.gsAbstractEditDateRange V1 = (com.zenvatix.siobase.gateway.gsAbstractEditDateRange)
                page.GetDataViewFindById("grid").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        com.zenvatix.siobase.gateway.gsAbstractEditDateRange V2 = (com.zenvatix.siobase.gateway.gsAbstractEditDateRange)
                page.GetDataViewFindById("grid").EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference();
        V1.setFromDate(date(2026, 2, 1, 0, 0, 0));
        V1.setToDate(date(2026, 2, 28, 23, 59, 59));
        V1.setDateRangeMode(pEnum.DateRangeModeEnum.Period);
        V2.setFromDate(date(2026, 3, 1, 0, 0, 0));
        V2.setToDate(date(2026, 3, 31, 23, 59, 59));
        V2.setDateRangeMode(pEnum.DateRangeModeEnum.Period);
        ((com.zenvatix.siobase.data.gsGenericDataAction.OnDataActionExecuteListener) fieldOrNull(page, "ODAEL_MODULE"))
                .OnDataActionExecute(page.GetDataActionFindById("grid").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        idle();
        gsGenericDataSource DS = page.GetDataSourceFindById("comp_any");
        assertEquals(1.5, amount(DS, "SELECT Importe2 FROM TMP_COMPMES WHERE Dia = '1'"), 0.001);
        assertEquals(0.0, amount(DS, "SELECT Importe FROM TMP_COMPMES WHERE Dia = '29'"), 0.001);
        assertEquals(0.0, amount(DS, "SELECT Importe FROM TMP_COMPMES WHERE Dia = '30'"), 0.001);
    }

    @Test
    public void clientDebtsAddTwoDeferredPaymentMethodsOfOneClient() throws Exception {
        // The first sale of the 10th (6.00) is paid 5.00 and 1.00 with two deferred methods by client C1.
        exec("INSERT INTO tm_MediosPago (Tipo, Codigo, Nombre, Estado) VALUES ('A', 'AP1', 'Credito', 'A')");
        exec("INSERT INTO tm_MediosPago (Tipo, Codigo, Nombre, Estado) VALUES ('A', 'AP2', 'Fiado', 'A')");
        exec("UPDATE td_CabecerasTicket SET Cliente = 'C1' WHERE FechaCobro = '20260310101500'");
        exec("INSERT INTO td_CobrosTicket (CodigoCaja, CodigoTicket, MedioPago, Importe, Estado) SELECT Caja, Codigo, 'AP1', 5, 'A' FROM td_CabecerasTicket WHERE FechaCobro = '20260310101500'");
        exec("INSERT INTO td_CobrosTicket (CodigoCaja, CodigoTicket, MedioPago, Importe, Estado) SELECT Caja, Codigo, 'AP2', 1, 'A' FROM td_CabecerasTicket WHERE FechaCobro = '20260310101500'");
        // an error message would be modal: OK is pressed as a person would
        running = true;
        clicker = new Thread() {
            public void run() {
                while (running) {
                    Dialog D = ShadowDialog.getLatestDialog();
                    if (D != null && D.isShowing()) {
                        Button OK = D.findViewById(R.id.common_button_ok);
                        if (OK != null) OK.performClick();
                    }
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
            }
        };
        clicker.start();
        pInformesLauncher L = openReport(cCommon.InformePagesEnum.DeudasClientes, "DCL");
        gsGenericData page = (gsGenericData) field(L, "aLI_DCL");
        gsGenericDataSource DS = page.GetDataSourceFindById("comp_any");
        assertEquals(6.0, amount(DS, "SELECT Aplazados FROM TMP_DEUDAS WHERE Cliente = 'C1'"), 0.001);
        assertEquals(6.0, amount(DS, "SELECT Diferencia FROM TMP_DEUDAS WHERE Cliente = 'C1'"), 0.001);
    }

    /** On the sale screen: the articles tapped, Cash, the payment method's tile and Finalizar. */
    private static void sell(AppStart.Screens screens, String medio, String... articles) {
        for (String a : articles) screens.tap(a);
        SellScreensTest.key(screens, "Cash");
        screens.until(pCobro.class);
        SellTest.pay(screens, medio);
        screens.tap("Finalizar");
        screens.step();
        screens.until(pVenta.class);
    }

    /** The ticket list's totals row: each of its cells shows whole on the page; what they read. */
    private static String totals(Activity list) {
        String seen = "";
        for (TextView t : SellScreensTest.all(SellScreensTest.shown("totals row", list.findViewById(12002)), TextView.class, new ArrayList<TextView>())) {
            if (!t.isShown() || t.getText().length() == 0) continue;
            Rect r = new Rect();
            boolean on = t.getGlobalVisibleRect(r);
            String cell = "totals " + t.getText() + ": " + (on ? r : "off the screen") + " of " + t.getWidth() + "x" + t.getHeight();
            System.out.println("  " + cell);
            assertTrue(cell, on && r.width() == t.getWidth() && r.height() == t.getHeight());
            seen += t.getText() + " ";
        }
        return seen;
    }

    /**
     * A fresh install: the shop's model, a Cafe at IVA 21% and a Bocadillo at IVA 10%, three sales in cash and by
     * card, then the ticket list from the statistics menu (this month) on the tablet and, opened again, on a 360x640
     * phone: its totals row shows whole (one install a process, so one walk for both sizes).
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void afterAFreshInstallThreeSalesShowTheirTotalsOnATabletAndAPhone() throws Exception {
        AppStart.Screens screens = new AppStart.Screens(System.out);
        screens.install();
        screens.slot(1);
        // the shop (the second model): the sale screen opens from the menu
        AbsListView tiles = (AbsListView) AppStart.Screens.find(screens.button("MOD").findViewById(R.id.assistpagebody), GridView.class);
        tiles.performItemClick(tiles.getChildAt(1), 1, tiles.getAdapter().getItemId(1));
        screens.back();
        screens.step();
        gsGenericData page = (gsGenericData) field(screens.button("ART"), "aART");
        Dialog card = SellTest.action(screens, page, "mainfamilias", "Insert");
        SellTest.type(SellTest.control(card, "Ed_Nombre"), "Bar");
        SellTest.press(screens, card, "ACEPTAR");
        SellTest.article(screens, page, "101", "Cafe", "12.10", "1");
        SellTest.article(screens, page, "102", "Bocadillo", "5.50", "2");
        SellTest.close(screens);
        screens.tap("Continuar");
        screens.step();
        screens.slot(2);
        sell(screens, "Efectivo", "Cafe");
        sell(screens, "Tarjeta", "Bocadillo");
        sell(screens, "Efectivo", "Cafe", "Bocadillo");
        // back from the sale, past the open tickets, to the menu
        SellTest.toMenu(screens);
        screens.slot(3);
        // 12.10 + 5.50 + 17.60: bases 10.00 + 5.00 + 15.00, taxes 2.10 + 0.50 + 2.60
        assertEquals("3 30.00€ 5.20€ 35.20€ ", totals(screens.button("TIK")));
        screens.tap("Menu");
        screens.step();
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        assertEquals("3 30.00€ 5.20€ 35.20€ ", totals(screens.button("TIK")));
    }

    /** Answers the file-name dialog of an export as a person would. */
    private void answerFileName(String name) {
        Dialog D = ShadowDialog.getLatestDialog();
        assertNotNull("no file-name dialog", D);
        EditText E = findEdit(D.getWindow().getDecorView());
        assertNotNull(E);
        E.setText(name);
        // Once written, the export asks (modally) whether to open the file: the person declines.
        running = true;
        clicker = new Thread() {
            public void run() {
                while (running) {
                    Dialog Q = ShadowDialog.getLatestDialog();
                    if (Q != null && Q.isShowing()) {
                        Button NO = Q.findViewById(R.id.common_button_cancel);
                        if (NO != null) NO.performClick();
                    }
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
            }
        };
        clicker.start();
        ((AlertDialog) D).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        running = false;
        try { clicker.join(2000); } catch (InterruptedException e) { }
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void salesByFamilyExportsAsCsvAndPdf() throws Exception {
        pInformesLauncher L = openReport(cCommon.InformePagesEnum.VentasFamilias, "VFA");
        gsGenericData page = (gsGenericData) field(L, "aLI_VFA");
        filter(page, date(2026, 3, 1, 0, 0, 0), date(2026, 3, 31, 23, 59, 59));

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();

        L.ShowPrint(cCommon.InformePagesEnum.VentasFamilias, pEnum.PrintAction.ExportCSV);
        idle();
        answerFileName("familias");
        File csv = new File(downloads, "familias.csv");
        assertTrue("no CSV written", csv.exists());
        String text = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        assertTrue(text, text.contains("Bebidas") && text.contains("Comidas"));
        assertTrue(text, text.contains("11.25") || text.contains("11,25"));

        L.ShowPrint(cCommon.InformePagesEnum.VentasFamilias, pEnum.PrintAction.ExportPDF);
        idle();
        answerFileName("familias");
        File pdf = new File(downloads, "familias.pdf");
        assertTrue("no PDF written", pdf.exists());
        byte[] b = Files.readAllBytes(pdf.toPath());
        assertEquals("%PDF", new String(b, 0, 4, "US-ASCII"));
        com.itextpdf.text.pdf.PdfReader R = new com.itextpdf.text.pdf.PdfReader(b);
        String page1 = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(R, 1);
        assertTrue(page1, page1.contains("Bebidas") && page1.contains("Comidas"));
    }

    @Test
    public void xReportListsTheTicketsOfTheRange() throws Exception {
        // The X report is offered with USE_INFORMEZ=A on a local connection.
        com.zenvatix.siobase.data.gsConfigData.SetConfig("CLNT", "USE_INFORMEZ", "A");
        pInformesLauncher L = openReport(cCommon.InformePagesEnum.InformeX_New, "INX");
        gsGenericData page = (gsGenericData) field(L, "aLI_INX");
        assertNotNull(page);

        filter(page, date(2026, 3, 10, 0, 0, 0), date(2026, 3, 10, 23, 59, 59));
        com.zenvatix.siobase.common.pCursor C = page.GetDataSourceFindById("main").GetCursor();
        assertEquals(2, C.getCount());
        double sum = 0;
        for (int i = 0; i < C.getCount(); i++) {
            C.moveToPosition(i);
            sum += C.getDouble("Importe");
        }
        assertEquals(8.25, sum, 0.001);
        assertTrue((Boolean) fieldAny(page, "CANPRINT"));
    }

    private static Object fieldAny(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) { }
        }
        throw new NoSuchFieldException(name);
    }
}
