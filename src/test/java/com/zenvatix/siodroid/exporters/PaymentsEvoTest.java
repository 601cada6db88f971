package com.zenvatix.siodroid.exporters;

import static com.zenvatix.siodroid.AppStart.Screens.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.pLoginNew;
import com.zenvatix.siodroid.pMantenimientos;
import com.zenvatix.siodroid.pMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The EVO Payments gateway (TEF00017) from a sale's checkout: the terminal chosen on the
 * devices page (the payment-gateway page is offered for it), its merchant,
 * terminal and device ids typed on that page, the app started again (its start sets the gateway
 * SDK up for this terminal), then a sale charged by card. A gateway on this machine signs the user
 * on and declines the sale; the sale request it receives carries the ids and the amount.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsEvoTest extends PaymentsScreens {

    private HttpServer gateway;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void stop() {
        if (gateway != null) gateway.stop(0);
        System.clearProperty("lanritec.api.url");
        System.clearProperty("siodroid.evopayments.host");
    }

    /** Sign-on answers a session (a token with no merchant profile); a sale is declined. */
    void gateway() throws Exception {
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            requests.add(exchange.getRequestURI() + " " + body.toString("UTF-8"));
            byte[] answer = (exchange.getRequestURI().getPath().endsWith("/user")
                    ? "{\"UserAccessToken\":\"U1\",\"SessionToken\":\"PHgvPg==\"}"
                    : "{\"RStream\":{\"CmdStatus\":\"Declined\",\"TextResponse\":\"DECLINED\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        gateway.start();
        String host = "http://127.0.0.1:" + gateway.getAddress().getPort();
        System.setProperty("lanritec.api.url", host + "/REST");
        System.setProperty("siodroid.evopayments.host", host + "/ProcessEMVTransaction/");
    }

    @Test
    public void evoGatewayReceivesTheSaleFromCheckout() throws Exception {
        gateway();
        shop(null);
        assertFalse(offers("PAYMENT"));
        terminal("3", "TEF00017", "127.0.0.1:1");
        assertTrue("the payment-gateway page is offered", offers("PAYMENT"));

        screens.button("PAYMENT");
        gsGenericData page = (gsGenericData) field(screens.top(), "aPAEXP");
        String[][] values = {{"gatewayUser", "ana"}, {"gatewayPassword", "secret"}, {"merchantID", "M100"}, {"terminalID", "T200"}, {"trandeviceID", "D300"}};
        for (String[] v : values) page.GetDataViewFindById("main").EditorCollectionFindByName(v[0]).SetCurrentValue(v[1]);
        backKey();
        screens.until(pMantenimientos.class);

        // the app started again, as a person does after choosing the terminal: its start sets the
        // gateway SDK up for a TEF00017 terminal (cSecuence.InitializeDevices), and only its start
        ((cMain) cMain.context.getApplicationContext()).RestartApp(screens.top());
        screens.until(pLoginNew.class);
        screens.login("Ana", "1234");
        screens.until(pMenu.class);

        sell(1);
        String denied = cCore.getMasterLanguageString("PAYMENT_DENIED");
        for (int i = 0; i < 60 && !told(denied); i++) screens.settle();
        assertTrue(told(denied));
        assertEquals(0, paidTickets());
        String sale = null;
        for (String r : requests) if (r.startsWith("/ProcessEMVTransaction/")) sale = r;
        assertTrue(String.valueOf(requests), sale != null && sale.contains("\"MerchantID\":\"M100\"") && sale.contains("\"TerminalID\":\"T200\"")
                && sale.contains("\"TranDeviceID\":\"D300\"") && sale.contains("\"Purchase\":\"2.50\""));
    }
}
