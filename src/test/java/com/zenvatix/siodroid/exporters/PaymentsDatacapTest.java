package com.zenvatix.siodroid.exporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A card payment through the DATACAP terminal (TEF00016), driven the way checkout
 * (cCobroRapido) drives it, against a gateway stand-in on this machine that declines every sale:
 * the decline comes back, the user is told, and the payment line stays unpaid. And a sale the
 * gateway approves at a fresh install's checkout: signed on the pad, its voucher e-mailed, the
 * checkout closed.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsDatacapTest extends PaymentsScreens {

    private HttpServer gateway;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** The databases as the program's start leaves them (schema script of the main database). */
    void databases() throws Exception {
        cCore.FillDatabases(RuntimeEnvironment.getApplication(), null);
        String[][] sections = {{"[MAIN]", "main"}, {"[TRAINING]", "training"}, {"[LANGUAGE]", "language"},
                {"[CATALOG]", "catalog"}, {"[GLOBAL]", "glo"}, {"[DEVICES]", "dev"}, {"[LICENSES]", "licenses"},
                {"[REGIONS]", "reg"}, {"[LOG]", "log"}};
        BufferedReader r = new BufferedReader(new InputStreamReader(cMain.context.getAssets().open("SCHEMA_0000.txt"), StandardCharsets.UTF_8));
        String connection = "main";
        StringBuilder statement = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            boolean section = false;
            for (String[] sc : sections) {
                if (line.contains(sc[0])) {
                    connection = sc[1];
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

    @After
    public void stop() {
        if (gateway != null) gateway.stop(0);
        System.clearProperty("siodroid.datacap.host");
    }

    /** The gateway stand-in: a pad reset succeeds, every transaction gets the answer. */
    private void startGateway(String sale) throws Exception {
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
            String request = body.toString("UTF-8");
            requests.add(request);
            String answer = request.contains("\"Admin\"")
                    ? "{\"RStream\":{\"CmdStatus\":\"Success\",\"TextResponse\":\"Reset Successful\"}}"
                    : sale;
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        gateway.start();
        System.setProperty("siodroid.datacap.host", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/");
    }

    @Test
    public void declinedSaleLeavesTheLineUnpaidAndTellsTheUser() throws Exception {
        databases();
        startGateway("{\"RStream\":{\"CmdStatus\":\"Declined\",\"DSIXReturnCode\":\"000000\",\"TextResponse\":\"DECLINED\"}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final AtomicReference<cExporterPaymentSkeleton.PaymentResult> result = new AtomicReference<>();
        sdTicketPago line = new sdTicketPago();

        // as cCobroRapido.CobroTefPartial: instantiate from the TEF model, start, listen, charge
        cExporterPaymentSkeleton ske = cExporterPaymentSkeleton.instantiatePayment("TEF00016", "");
        assertTrue(ske instanceof cExporterDATACAP);
        ske.startPaymentProcedure(activity);
        ske.setOnExporterPaymentCallBack((sender, resultado, texto, errorCode, paymentinfo, tpago) -> {
            result.set(resultado);
            if (resultado == cExporterPaymentSkeleton.PaymentResult.Success)
                cTicket.SaveInfoPaymentToPago(paymentinfo, tpago);
        });

        // the cashier: closes the message the payment shows
        final AtomicReference<String> told = new AtomicReference<>();
        Thread user = new Thread(() -> {
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end && told.get() == null) {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                if (d != null && d.isShowing()) {
                    TextView body = d.findViewById(R.id.common_question_body);
                    if (body != null && body.getText().length() > 0) {
                        told.set(body.getText().toString());
                        ((Button) d.findViewById(R.id.common_button_ok)).performClick();
                        break;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        user.start();

        ske.doAutoPayment(activity, 12.5, null, -1, false, "000100000101", line);

        long end = System.currentTimeMillis() + 30000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        user.join(5000);

        assertEquals(cExporterPaymentSkeleton.PaymentResult.Denied, result.get());
        assertNotNull("the user is told", told.get());
        assertTrue(told.get().startsWith(cCore.getMasterLanguageString("PAYMENT_DENIED")));
        // the sale reached the gateway with its amount and reference
        boolean saleSent = false;
        for (String r : requests) saleSent |= r.contains("\"Purchase\":\"12.50\"") && r.contains("000100000101");
        assertTrue(saleSent);
        // nothing was stored on the payment line: it stays unpaid
        assertNull(line.getPAYMENT_PREAUTH());
        assertNull(line.getPAYMENT_ID());
    }

    @Test
    public void preAuthClosedWithoutTipIsApproved() throws Exception {
        databases();
        startGateway("{\"RStream\":{\"CmdStatus\":\"Declined\"}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // a pre-authorised card payment, stored on its line as the sale stored it
        cTicket.PaymentStructCommon authorised = new cTicket.PaymentStructCommon();
        authorised.transactionAmount = "12.50";
        authorised.referenceNumber = "R77";
        authorised.authCode = "A1";
        authorised.transactionTime = new java.util.Date();
        authorised.infoExtra = "{\"AcqRefData\":\"K1\",\"RecordNo\":\"N1\",\"Gratuity\":\"0.00\"}";
        sdTicketPago line = new sdTicketPago();
        cTicket.SaveInfoPaymentToPago(authorised, line);

        // as cBusqueda's "close all": the line is closed with a tip of 0.0
        final AtomicReference<cExporterPaymentSkeleton.PaymentResult> result = new AtomicReference<>();
        cExporterPaymentSkeleton ske = cExporterPaymentSkeleton.instantiatePayment("TEF00016", "");
        ske.startPaymentProcedure(activity);
        ske.setOnExporterPaymentCallBack((sender, resultado, texto, errorCode, paymentinfo, tpago) -> result.set(resultado));
        // the cashier closes any message the payment shows
        Thread user = new Thread(() -> {
            long stop = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < stop && result.get() == null) {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                if (d != null && d.isShowing()) ((Button) d.findViewById(R.id.common_button_ok)).performClick();
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        user.start();
        ske.doPostAuth(activity, 12.5, 0.0, -1, "000100000101", cTicket.GetPaymentInfoFromPago(line), line);

        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(cExporterPaymentSkeleton.PaymentResult.Success, result.get());
        // no tip to adjust: nothing goes to the gateway
        for (String r : requests) assertFalse(r, r.contains("12.50"));
    }

    // the app starts once a process: this start gets a class loader of its own (a package list of its own)
    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "paymentsDatacap.ownClassLoader")
    public void approvedSaleEmailsItsVoucherAndClosesTheCheckout() throws Exception {
        startGateway("{\"RStream\":{\"CmdStatus\":\"Approved\",\"AcctNo\":\"XXXXXXXXXXXX4242\",\"RefNo\":\"R77\",\"Purchase\":\"2.50\"}}");
        shop(null);
        terminal("3", "TEF00016", "127.0.0.1:" + gateway.getAddress().getPort());
        sell(1);
        // the card holder signs on the pad the checkout shows, and accepts
        android.app.Dialog pad = null;
        for (int i = 0; i < 30 && (pad == null || !pad.isShowing()); i++) {
            screens.settle();
            pad = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        }
        android.view.View sign = pad.findViewById(R.id.cCaptureSignature1);
        long t = android.os.SystemClock.uptimeMillis();
        sign.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        sign.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 60, 40, 0));
        pad.findViewById(R.id.saveButton).performClick();
        screens.settle();
        // the voucher is handed to the mail program as text; once it is back, the checkout closes
        Activity checkout = screens.top();
        org.robolectric.shadows.ShadowActivity.IntentForResult mail = shadowOf(checkout).getNextStartedActivityForResult();
        assertNotNull("the voucher goes to the mail program", mail);
        android.content.Intent send = mail.intent.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        String voucher = send.getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(voucher, voucher.contains("REFERENCIA  R77") && voucher.contains("NUMERO      XXXXXXXXXXXX4242"));
        // no line reads "null": the body ends with the voucher's last lines, the total and the company's footer (empty)
        assertFalse(voucher, java.util.Arrays.asList(voucher.split("\n")).contains("null"));
        assertTrue(voucher, voucher.endsWith("\nTOTAL                                 2.50\n\n"));
        shadowOf(checkout).receiveResult(mail.intent, Activity.RESULT_OK, null);
        screens.step();
        assertTrue(checkout.isFinishing());
        assertEquals(1, paidTickets());
    }
}
