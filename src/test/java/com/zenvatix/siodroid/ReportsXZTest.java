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
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.data.gsGenericData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The X and Z reports of a day with two sales, made from a fresh install through the app's own
 * screens: a coffee (IVA 21%, 12.10) paid in cash and a sandwich (IVA 10%, 5.50) paid by card. The
 * daily job leaves the day's Z PDF; the X report's page writes, e-mails and prints it, and the printed
 * X and closed Z carry the picture picked for the company.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsXZTest {

    // ---------------------------------------------------------------- a person's hands on the screens

    /** The control of a page or card that edits the named field. */
    static gsEditBaseControl control(View v, String name) {
        if (v instanceof gsEditBaseControl && ((gsEditBaseControl) v).getEditor() != null
                && name.equals(((gsEditBaseControl) v).getEditor().getEditorName())) return (gsEditBaseControl) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                gsEditBaseControl c = control(((ViewGroup) v).getChildAt(i), name);
                if (c != null) return c;
            }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View v, Class<T> kind) {
        if (kind.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T r = find(((ViewGroup) v).getChildAt(i), kind);
                if (r != null) return r;
            }
        return null;
    }

    /** The view that shows the text. */
    static View shown(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = shown(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }

    /** The text an adapter shows for its item. */
    static String text(android.widget.Adapter a, int i, ViewGroup parent) {
        TextView t = find(a.getView(i, null, parent), TextView.class);
        return t == null ? String.valueOf(a.getItem(i)) : t.getText().toString();
    }

    /** The page the configuration screen shows now (its field for the page). */
    static gsGenericData page(Activity a, String name) throws Exception {
        return (gsGenericData) field(a, name);
    }

    /** Types on the keyboard wedge, as a barcode scanner does, ending with Enter. */
    static void scan(Activity a, String code) {
        for (char ch : code.toCharArray())
            for (android.view.KeyEvent e : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] {ch})) a.dispatchKeyEvent(e);
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
    }

    /** A finger's tap at the point of the view. */
    static void touch(View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Taps the page's New button of a list (its Insert action), fills the card it opens and taps its
     * OK; "tab" taps the card's tab that shows the text; a price goes to tariff 1 in the card's tariff list.
     */
    static void add(AppStart.Screens s, gsGenericData page, String actions, String price, String... values) {
        page.ODAEL.OnDataActionExecute(page.GetDataActionFindById(actions).ActionCollectionFindByName("Insert"));
        s.settle();
        Dialog card = ShadowDialog.getLatestDialog();
        if (price != null) {
            // the tariffs list: the row of tariff 1, its price edited as the list's edit card saves it
            com.zenvatix.siobase.components.gsEditGrid grid = (com.zenvatix.siobase.components.gsEditGrid) control(card.getWindow().getDecorView(), "Gr_Tarifas");
            android.database.Cursor rows = grid.getDataCursor().getCursor();
            for (rows.moveToFirst(); !"1".equals(rows.getString(rows.getColumnIndex("Codigo"))); rows.moveToNext()) { }
            android.content.ContentValues importe = new android.content.ContentValues();
            importe.put("Importe", price);
            s.out.println("  [edits the price of tariff 1: " + price + "]");
            grid.onValueEditedListener.onValueEdited(null, grid.getEditor(), importe);
            s.settle();
        }
        for (int i = 0; i < values.length; i += 2) {
            if (values[i].equals("tab")) {
                // the card's tab that shows the text: tapped
                View t = shown(card.getWindow().getDecorView(), values[i + 1]);
                if (t == null) s.printTree(card.getWindow().getDecorView(), "    ");
                assertNotNull(values[i + 1], t);
                s.out.println("  [taps the tab " + values[i + 1] + "]");
                while (!t.hasOnClickListeners()) t = (View) t.getParent();
                t.performClick();
                s.settle();
                continue;
            }
            gsEditBaseControl c = control(card.getWindow().getDecorView(), values[i]);
            assertNotNull(values[i], c);
            c.getEditor().SetCurrentValue(values[i + 1]);
        }
        s.out.println("  [fills " + java.util.Arrays.toString(values) + ", taps OK]");
        com.zenvatix.siobase.persistence.gsEditor ok = control(card.getWindow().getDecorView(), "BTOK").getEditor();
        ok.onEditorControlClickListener.onClick(null, ok);
        s.settle();
    }

    /** Picks the entry that shows the text in the page's drop-down. */
    static void pick(AppStart.Screens s, String name, String shown) {
        Spinner sp = find(control(s.top().getWindow().getDecorView(), name), Spinner.class);
        for (int i = 0; i < sp.getAdapter().getCount(); i++)
            if (text(sp.getAdapter(), i, sp).contains(shown)) {
                s.out.println("  [picks " + shown + " in " + name + "]");
                sp.setSelection(i);
                s.settle();
                return;
            }
        throw new AssertionError(shown + " not offered in " + name);
    }

    /** A loopback network printer: the bytes of the next document, up to its paper cut. */
    static Future<byte[]> printer(final ServerSocket server) {
        return Executors.newSingleThreadExecutor().submit(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (Socket so = server.accept()) {
                    so.setSoTimeout(20000);
                    InputStream in = so.getInputStream();
                    for (int b; (b = in.read()) >= 0; ) {
                        out.write(b);
                        byte[] got = out.toByteArray();
                        int n = got.length;
                        if (n >= 3 && got[n - 3] == 0x1D && got[n - 2] == 0x56 && got[n - 1] == 0x01) break;
                    }
                }
                return out.toByteArray();
            }
        });
    }

    /** What the printer got, while the app goes on (the print runs on the main thread). */
    static String printed(AppStart.Screens s, Future<byte[]> f) throws Exception {
        for (int i = 0; i < 30 && !f.isDone(); i++) s.settle();
        return new String(f.get(1, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
    }

    /** On the configuration menu: the printer of the kind (PRT, CO1…) on the devices page, a network printer at the port. */
    static void networkPrinter(AppStart.Screens s, String kind, int port) throws Exception {
        s.button("DIS");
        pick(s, "Ed_Tipo_" + kind, "CONEXION_RED");
        pick(s, "Ed_Device_" + kind, "Impresora ESC/POS (red)");
        EditText port_ = find(control(s.top().getWindow().getDecorView(), "Ed_PortFree_" + kind), EditText.class);
        s.out.println("  [types 127.0.0.1:" + port + "]");
        port_.setText("127.0.0.1:" + port);
        s.settle();
        backKey(s);
    }

    /** The back key, as the device sends it (the screen saves its page on it), followed to the screen below. */
    static void backKey(AppStart.Screens s) {
        s.out.println("  [back key]");
        Activity a = s.top();
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        s.settle();
        s.step();
    }

    /** On the main menu: a sale at the first table of the plan, one article by its code, paid with the payment method (a named discount: a new 10 % one on the checkout's Descuento selector). */
    static void sell(AppStart.Screens s, String article, String medio, String... discount) throws Exception {
        pVenta venta = order(s, article);
        ((com.zenvatix.siobase.components.gsKeyboardPanel) field(venta, "cMV")).SimulateKeyPress("Cash");
        pCobro cobro = (pCobro) s.until(pCobro.class);
        for (String name : discount) SellTest.select(s, "Discount", "aDES", "Ed_Nombre", name, "Ed_Descuento", "10");
        AbsListView medios = find(cobro.findViewById(R.id.cobro_lymedios), AbsListView.class);
        for (int i = 0; i < medios.getAdapter().getCount(); i++)
            if (text(medios.getAdapter(), i, medios).contains(medio)) {
                s.out.println("  [taps " + medio + "]");
                medios.performItemClick(medios.getAdapter().getView(i, null, medios), i, medios.getAdapter().getItemId(i));
            }
        s.settle();
        cobro.OALIST.onDoAction(cobro.CreateAction("Finalizar", "Finalizar", "aa_finalizar"), null, null);
        s.until(pPlano.class);
        s.tap("Continuar");
        s.until(pMenu.class);
    }

    /** On the main menu: the sale screen of the first table of the plan, with one article by its code. */
    static pVenta order(AppStart.Screens s, String article) throws Exception {
        pPlano plano = (pPlano) s.slot(2);
        com.zenvatix.siodroid.components.dPlano plan = find(plano.getWindow().getDecorView(), com.zenvatix.siodroid.components.dPlano.class);
        // the zone's plan, its places in a grid
        if (((Button) plano.findViewById(R.id.plano_toolbar_viewbutton)).getText().toString().contains("PLANO"))
            s.tap(((Button) plano.findViewById(R.id.plano_toolbar_viewbutton)).getText().toString());
        ((Spinner) plano.findViewById(R.id.plano_toolbar_zona)).setSelection(1);
        s.settle();
        s.tap("CUADRICULA");
        java.lang.reflect.Method layout = plan.getClass().getDeclaredMethod("Layout");
        layout.setAccessible(true);
        layout.invoke(plan);
        java.lang.reflect.Field rects = plan.getClass().getDeclaredField("placeRects");
        rects.setAccessible(true);
        android.graphics.RectF table = ((android.graphics.RectF[]) rects.get(plan))[0];
        s.out.println("  [taps the table at " + table + "]");
        touch(plan, table.centerX(), table.centerY());
        pVenta venta = (pVenta) s.until(pVenta.class);
        scan(venta, article);
        // the article's free price: its tariff price, accepted
        s.step();
        return venta;
    }

    /** Each pattern is found in the text. */
    static void has(String text, String... patterns) {
        for (String p : patterns)
            assertTrue(p + " not in:\n" + text, java.util.regex.Pattern.compile(p).matcher(text).find());
    }

    static final String[] FIGURES_OF_THE_DAY = {"Efectivo +12\\.10", "Tarjeta +5\\.50", "TOTAL +17\\.60",
            "IVA 21% +10\\.00 +2\\.10", "IVA 10% +5\\.00 +0\\.50"};

    /** The third sale (a coffee in cash) with a 10 % ticket discount: 1.21 off. */
    static final String[] FIGURES_OF_THREE_SALES = {"Efectivo +22\\.99", "Tarjeta +5\\.50", "TOTAL +28\\.49",
            "IVA 21% +19\\.00 +3\\.99", "IVA 10% +5\\.00 +0\\.50", "Diez +1 +1\\.21"};

    /** The first second of the Z day of a moment, its day starting at 06:00. */
    static Calendar zDayStart(java.util.Date moment) {
        Calendar c = Calendar.getInstance();
        c.setTime(moment);
        if (c.get(Calendar.HOUR_OF_DAY) < 6) c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 6);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Taps what shows the text and answers OK to the questions it asks while the screen waits, each tap
     * reaching the question on its own thread, as a finger's does (a question asked from the answer to
     * another waits on that one's thread).
     */
    static void tapAnswering(final AppStart.Screens s, String text) {
        s.answering = false;
        final Thread main = Thread.currentThread();
        Thread answerer = new Thread(() -> {
            Dialog last = null;
            while (!s.answering) {
                Dialog d = ShadowDialog.getLatestDialog();
                // a dialog's views are looked up once it shows (its window is built on the main thread)
                View ok = d == null || !d.isShowing() ? null : d.findViewById(R.id.common_button_ok);
                if (d != last && ok != null && ok.getVisibility() == View.VISIBLE && main.getState() == Thread.State.WAITING) {
                    last = d;
                    s.out.println("--- question");
                    s.printTree(d.getWindow().getDecorView(), "  ");
                    s.out.println("  [taps OK]");
                    ok.post(ok::performClick);
                }
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            }
        });
        answerer.setDaemon(true);
        answerer.start();
        s.tap(text);
        s.answering = true;
    }

    /** Picks the option of the choice that shows and taps its Aceptar. */
    static void choose(AppStart.Screens s, int option) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        s.out.println("  [picks option " + option + ", taps Aceptar]");
        d.getListView().performItemClick(d.getListView().getChildAt(option), option, option);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.settle();
    }

    @Test
    public void theXAndZReportsOfADayWithTwoSales() throws Exception {
        AppStart.Screens s = new AppStart.Screens(System.out);
        s.install();
        s.slot(1);
        s.button("ART");
        gsGenericData articulos = page(s.top(), "aART");
        add(s, articulos, "mainfamilias", null, "Ed_Codigo", "1", "Ed_Nombre", "Cafeteria");
        add(s, articulos, "mainarticulos", "12.10", "Ed_Codigo", "101", "Ed_Nombre", "Cafe", "Ed_Familia", "1", "Ed_Iva", "1");
        add(s, articulos, "mainarticulos", "5.50", "Ed_Codigo", "102", "Ed_Nombre", "Bocadillo", "Ed_Familia", "1", "Ed_Iva", "2");
        backKey(s);
        s.button("PUE");
        add(s, page(s.top(), "aPUE"), "mainzonas", null, "Ed_Codigo", "1", "Ed_Nombre", "Terraza", "Ed_Tarifa", "1", "Ed_Referencia", "1");
        backKey(s);
        s.tap("Continuar");
        s.until(pMenu.class);
        sell(s, "101", "Efectivo");
        sell(s, "102", "Tarjeta");
        ServerSocket printer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        printer.setSoTimeout(60000);
        s.slot(1);
        networkPrinter(s, "PRT", printer.getLocalPort());
        // the company's picture, picked on its page from the gallery
        s.button("EMP");
        DevicesTicketPrintTest.galleryPicture(s);
        backKey(s);
        s.tap("Continuar");
        s.until(pMenu.class);

        // the daily alarm that the main menu set goes off: the day's Z report at the top of external storage
        android.app.AlarmManager am = (android.app.AlarmManager) cMain.context.getSystemService(android.content.Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
            if (alarm.operation != null && alarm.operation.isBroadcast()) {
                // as Android delivers it: to the receiver its intent names (Robolectric hands an
                // explicit broadcast only to receivers registered in code)
                Intent fired = shadowOf(alarm.operation).getSavedIntent();
                s.out.println("  [the daily alarm goes off: " + fired + "]");
                ((android.content.BroadcastReceiver) Class.forName(fired.getComponent().getClassName()).getDeclaredConstructor().newInstance())
                        .onReceive(cMain.context, fired);
            }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        String z = pdf(s, new File(Environment.getExternalStorageDirectory(), com.zenvatix.siobase.common.pBasics.getFieldFromDate(today.getTime()) + ".pdf"));
        has(z, "INFORME Z");
        has(z, FIGURES_OF_THE_DAY);
        has(z, "Cafe +1\\.00 +12\\.10", "Ana +2 +17\\.60");

        // the X report on the statistics page: its PDF (with articles and time slots), its e-mail, its print
        s.slot(3);
        pInformesLauncher x = (pInformesLauncher) s.button("INX");
        report(s, x, "PDF", 3);
        answerFileName(s, "x_del_dia");
        String xPdf = pdf(s, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "x_del_dia.pdf"));
        has(xPdf, FIGURES_OF_THE_DAY);
        has(xPdf, "Cafe +1\\.00 +12\\.10", "Bocadillo +1\\.00 +5\\.50", "Cafeteria +2\\.00 +17\\.60");
        // the per-seller part follows the report once
        has(xPdf, "(?s)INFORME X - VENDEDORES.*Ana\\s+Efectivo +12\\.10\\s+Tarjeta +5\\.50\\s+TICKETS +2\\s+TOTAL +17\\.60");
        assertEquals(xPdf, 1, xPdf.split("IVA 21%", -1).length - 1);

        while (shadowOf(x).getNextStartedActivity() != null) { }
        report(s, x, "EMAIL", 0);
        Intent mail = shadowOf(x).getNextStartedActivity();
        assertNotNull("no e-mail", mail);
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getExtras()), String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith(".pdf"));

        Future<byte[]> bytes = printer(printer);
        report(s, x, "PRINTER", 0);
        String printed = printed(s, bytes);
        has(printed, "INFORME X");
        has(printed, FIGURES_OF_THE_DAY);
        // the company's picture, defined (GS *) on this first printout since it was picked, and printed (GS /)
        assertTrue(printed, printed.contains("\u001D*") && DevicesTicketPrintTest.picture(printed) >= 0);
        // the company's header: its fields
        has(printed, "(?s)Bar Ana.*Ana SL.*Calle Mayor 1.*46001 Valencia.*Valencia.*960000000.*960000001.*bar@example\\.com.*B12345678.*INFORME X");
        report(s, x, "PREVIEW", 0);
        preview(s, "\\d+/\\d+/\\d+ - \\d+/\\d+/\\d+", FIGURES_OF_THE_DAY);

        // the Z day's hour as the setup assistant stored it (HHmm): the day runs from 06:00
        assertEquals("0600", com.zenvatix.siobase.data.gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA"));
        backKey(s);
        s.tap("Continuar");
        s.until(pMenu.class);
        // the company page's free header on, the Z is closed by hand (the parameters' Z tab: Manual), a third sale with a 10 % ticket discount, the X of the three
        s.slot(1);
        ConfigCashReportsTest.freeHeader(s);
        s.button("PAR");
        s.tap("WORK_Z");
        s.tap("Automatico");
        backKey(s);
        s.until(pMantenimientos.class);
        s.tap("Continuar");
        s.until(pMenu.class);
        sell(s, "101", "Efectivo", "Diez");
        Calendar from = zDayStart(new java.util.Date());
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.SECOND, -1);
        s.slot(3);
        x = (pInformesLauncher) s.button("INX");
        report(s, x, "PDF", 0);
        answerFileName(s, "x_de_tres");
        has(pdf(s, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "x_de_tres.pdf")), FIGURES_OF_THREE_SALES);
        backKey(s);
        // the Z list: Cerrar Informe Z, today's included, then every pending Z closed
        pInformesLauncher zs = (pInformesLauncher) s.button("INZN");
        tapAnswering(s, "Cerrar Informe Z");
        for (int i = 0; i < 5 && AppStart.Screens.count("SELECT * FROM td_InformesZ") == 0; i++) s.step();
        // the Z it stored runs from 06:00:00 of the sales' Z day to 05:59:59 of the next day
        assertEquals(1, AppStart.Screens.count("SELECT * FROM td_InformesZ"));
        assertEquals(com.zenvatix.siobase.common.pBasics.getFieldFromDate(from.getTime()), SellTest.one("SELECT DeFecha_Z FROM td_InformesZ"));
        assertEquals(com.zenvatix.siobase.common.pBasics.getFieldFromDate(to.getTime()), SellTest.one("SELECT AFecha_Z FROM td_InformesZ"));
        // its PDF (the listed Z's summary, plain): that period, the X's figures
        report(s, zs, "PDF", 1);
        choose(s, 0);
        answerFileName(s, "z_cerrada");
        String closed = pdf(s, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "z_cerrada.pdf"));
        has(closed, "INFORME Z", java.util.regex.Pattern.quote(com.zenvatix.siobase.common.pBasics.getStringFromDate(from.getTime())
                + " - " + com.zenvatix.siobase.common.pBasics.getStringFromDate(to.getTime())));
        has(closed, FIGURES_OF_THREE_SALES);
        report(s, zs, "PREVIEW", 1);
        choose(s, 0);
        preview(s, java.util.regex.Pattern.quote(com.zenvatix.siobase.common.pBasics.getStringFromDate(from.getTime())
                + " - " + com.zenvatix.siobase.common.pBasics.getStringFromDate(to.getTime())), FIGURES_OF_THREE_SALES);
        // printed (after the third sale's receipt, still waiting at the printer), with the free header the company page has now: its lines, no company field and no empty line
        report(s, zs, "PRINTER", 1);
        choose(s, 0);
        do printed = printed(s, printer(printer)); while (!printed.contains("INFORME Z"));
        has(printed, ConfigCashReportsTest.FREE_HEADER + "INFORME Z", "TOTAL +28\\.49");
        assertTrue(printed, !printed.contains("Ana SL") && DevicesTicketPrintTest.picture(printed) >= 0);
        printer.close();
    }

    /** On a report page: its print button, the action, then the report's options (0 plain, 3 with articles and time slots) and Aceptar. */
    static void report(AppStart.Screens s, pInformesLauncher page, String action, int option) {
        s.out.println("  [taps the print button, " + action + "]");
        page.ClickPrint.onClick(null);
        page.DoPopupAction(page.CreateAction(action, action, null, cCommon.InformePagesEnum.getByIndex(page.getIntent().getIntExtra("LAUNCH", 0))));
        s.settle();
        choose(s, option);
    }

    /** Answers the file-name question of an export. */
    static void answerFileName(AppStart.Screens s, String name) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), EditText.class).setText(name);
        s.out.println("  [types " + name + ", taps OK]");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.settle();
    }

    /** The text of a PDF once it is written. */
    static String pdf(AppStart.Screens s, File f) throws Exception {
        for (int i = 0; i < 60 && !(f.length() > 0); i++) s.settle();
        assertTrue("no PDF at " + f, f.length() > 0);
        com.itextpdf.text.pdf.PdfReader r = new com.itextpdf.text.pdf.PdfReader(f.getAbsolutePath());
        StringBuilder sb = new StringBuilder();
        for (int p = 1; p <= r.getNumberOfPages(); p++)
            sb.append(com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(r, p)).append('\n');
        return sb.toString();
    }

    /**
     * The report's preview that opened: its list reaches the bottom of the dialog's body with more
     * than a couple of rows; each line a person scrolls to reads whole in the dialog's window; Aceptar closes it.
     */
    static void preview(AppStart.Screens s, String period, String... figures) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 30 && !(d instanceof com.zenvatix.siobase.components.forms.sioDialogV3 && d.isShowing()); i++, d = ShadowDialog.getLatestDialog()) s.settle();
        s.out.println("--- preview");
        s.printTree(d.getWindow().getDecorView(), "  ");
        android.widget.ListView list = find(d.getWindow().getDecorView(), android.widget.ListView.class);
        View body = (View) d.findViewById(R.id.lsiopopup_cuerpo).getParent();
        android.graphics.Rect window = new android.graphics.Rect(), seen = new android.graphics.Rect(), rows = new android.graphics.Rect(), line = new android.graphics.Rect();
        d.getWindow().getDecorView().getGlobalVisibleRect(window);
        body.getGlobalVisibleRect(seen);
        list.getGlobalVisibleRect(rows);
        assertTrue("the preview's list ends at " + rows + " in the body " + seen + ", " + list.getChildCount() + " of " + list.getCount() + " rows", rows.bottom >= seen.bottom - 30 && SellScreensTest.rows("preview", list) > 2);
        java.util.ArrayList<String> wanted = new java.util.ArrayList<>(java.util.Arrays.asList(figures));
        wanted.add(0, period);
        for (String p : wanted) {
            TextView row = null;
            for (int i = 0; row == null; i++) {
                // the line that shows whole in the list
                for (int r = 0; r < list.getChildCount() && row == null; r++) {
                    TextView t = find(list.getChildAt(r), TextView.class);
                    if (t != null && java.util.regex.Pattern.compile(p).matcher(t.getText()).find() && t.getGlobalVisibleRect(line) && line.height() == t.getHeight()) row = t;
                }
                if (row != null) break;
                assertTrue(p + " not in the preview", i < 20 && list.getLastVisiblePosition() < list.getCount() - 1);
                // a finger drags the list up by half its height, slowly (no fling)
                s.out.println("  [drags the list up]");
                long t0 = android.os.SystemClock.uptimeMillis();
                float x = list.getWidth() / 2f, y = list.getHeight() * 0.75f, by = -list.getHeight() / 2f;
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                for (int k = 1; k <= 10; k++)
                    list.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + 100 * k, android.view.MotionEvent.ACTION_MOVE, x, y + by * k / 10, 0));
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + 1500, android.view.MotionEvent.ACTION_UP, x, y + by, 0));
                s.settle();
                s.printTree(list, "  ");
            }
            assertTrue(p + " outside the window " + window + ": " + line, line.width() == row.getWidth() && window.contains(line));
            SellScreensTest.readable("preview's line", row);
        }
        Button ok = AppStart.Screens.firstButton(d.getWindow().getDecorView());
        s.out.println("  [taps " + ok.getText() + "]");
        SellScreensTest.shown("preview's Aceptar", ok).performClick();
        s.settle();
        assertTrue("the preview stays open", !d.isShowing());
    }
}
