package com.lanritec.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanritec.sdk.api.merchant.MerchantData;
import com.lanritec.sdk.api.transaction.CardData;
import com.lanritec.sdk.api.transaction.CardType;
import com.lanritec.sdk.api.transaction.CustomerPresence;
import com.lanritec.sdk.api.transaction.IndustryType;
import com.lanritec.sdk.api.transaction.PaymentEntryMode;
import com.lanritec.sdk.api.transaction.TenderData;
import com.lanritec.sdk.api.transaction.TransactionData;
import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.api.transaction.TransactionStatus;
import com.lanritec.sdk.api.transaction.management.AddressInfo;
import com.lanritec.sdk.api.transaction.auth.BankCardTransaction;
import com.lanritec.sdk.api.transaction.auth.BankCardTransactionRequest;
import com.lanritec.sdk.api.transaction.auth.BankCardTransactionResponse;
import com.lanritec.sdk.utils.iM3CreditCardHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lanritec.sdk.api.user.SignOnRequest;
import com.lanritec.sdk.api.user.SignOnResponse;
import com.sun.net.httpserver.HttpServer;

import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The EVO (LanriTec) SDK: the JSON of a sale request as LanriTecApi.authorizeTransaction sends it,
 * and the reading of the gateway's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsEvoSdkTest {

    private static BankCardTransactionRequest saleRequest() {
        TransactionData data = new TransactionData();
        data.setAmount(new BigDecimal("12.50"));
        data.setCurrencyCode("EUR");
        data.setCustomerPresence(CustomerPresence.PRESENT);
        data.setPaymentEntryMode(PaymentEntryMode.TRACK_DATA_FROM_MSR);
        data.setIndustryType(IndustryType.RETAIL);
        data.setDate(new Date(0L));

        CardData card = new CardData();
        card.setPan("476173******0119");
        card.setCardType(iM3CreditCardHelper.getCardType(card.getPan()));
        card.setExpirationDate("1229");
        TenderData tender = new TenderData();
        tender.setCardData(card);
        tender.setSecurePaymentAccountData("ENCRYPTEDTRACK2");

        BankCardTransaction transaction = new BankCardTransaction();
        transaction.setTransactionData(data);
        transaction.setTenderData(tender);

        BankCardTransactionRequest request = new BankCardTransactionRequest();
        request.setType(BankCardTransactionRequest.Type.AUTHORIZE_AND_CAPTURE.getTypeString());
        request.setApplicationProfileId("APP1");
        request.setMerchantProfileId("MERCH1");
        request.setTransaction(transaction);
        return request;
    }

    @Test
    public void saleRequestBody() {
        String body = saleRequest().getBody();
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();

        assertEquals(BankCardTransactionRequest.Type.AUTHORIZE_AND_CAPTURE.getTypeString(), json.get("$type").getAsString());
        assertEquals("APP1", json.get("ApplicationProfileId").getAsString());
        assertEquals("MERCH1", json.get("MerchantProfileId").getAsString());

        JsonObject transactionData = json.getAsJsonObject("Transaction").getAsJsonObject("TransactionData");
        assertEquals(new BigDecimal("12.50"), transactionData.get("Amount").getAsBigDecimal());
        assertEquals("EUR", transactionData.get("CurrencyCode").getAsString());
        assertEquals("Present", transactionData.get("CustomerPresent").getAsString());
        assertEquals("TrackDataFromMSR", transactionData.get("EntryMode").getAsString());
        assertEquals("Retail", transactionData.get("IndustryType").getAsString());
        assertEquals("1970-01-01T00:00:00.0+00:00", transactionData.get("TransactionDateTime").getAsString());
        // a time a few milliseconds past the second keeps them as milliseconds
        BankCardTransactionRequest later = saleRequest();
        later.getTransaction().getTransactionData().setDate(new Date(5L));
        assertEquals("1970-01-01T00:00:00.005+00:00", JsonParser.parseString(later.getBody()).getAsJsonObject()
                .getAsJsonObject("Transaction").getAsJsonObject("TransactionData").get("TransactionDateTime").getAsString());

        JsonObject cardData = json.getAsJsonObject("Transaction").getAsJsonObject("TenderData").getAsJsonObject("CardData");
        assertEquals("Visa", cardData.get("CardType").getAsString());
        assertEquals("476173******0119", cardData.get("PAN").getAsString());

        // the ordered serializer writes the keys sorted, ignoring case
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, ?> e : transactionData.entrySet()) keys.add(e.getKey());
        List<String> sorted = new ArrayList<>(keys);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, keys);
    }

    @Test
    public void cardBrandFromPan() {
        assertEquals(CardType.MASTER_CARD, iM3CreditCardHelper.getCardType("5413********0011"));
        assertEquals(CardType.AMERICAN_EXPRESS, iM3CreditCardHelper.getCardType("3714*******8431"));
        assertEquals(CardType.NOT_SET, iM3CreditCardHelper.getCardType(null));
    }

    @Test
    public void declinedAnswerIsRead() {
        String answer = "{\"Status\":\"Failure\",\"StatusCode\":\"05\",\"StatusMessage\":\"Do not honor\","
                + "\"TransactionState\":\"Declined\",\"TransactionId\":\"T42\",\"Amount\":12.50}";
        BankCardTransactionResponse response = BankCardTransactionResponse.create(new ConnectionResponse(201, answer));

        assertTrue(response.isSuccessful());
        assertEquals(TransactionStatus.FAILURE, response.getStatus());
        assertEquals(TransactionState.DECLINED, response.getTransactionState());
        assertEquals("T42", response.getTransactionId());
        assertNull(response.getError());
        assertTrue(response.isTokenValid());
    }

    @Test
    public void expiredTokenAnswerAsksForRenewal() {
        String answer = "{\"ErrorId\":5005,\"Messages\":[\"token expired\"]}";
        BankCardTransactionResponse response = BankCardTransactionResponse.create(new ConnectionResponse(401, answer));

        assertFalse(response.isSuccessful());
        assertEquals("token expired", response.getErrorMessage());
        assertFalse(response.isTokenValid());
    }

    /** A merchant profile passed between components keeps its address and the fields after it. */
    @Test
    public void merchantDataParcelKeepsTheAddress() {
        AddressInfo address = new AddressInfo();
        address.setCity("Lyon");
        MerchantData merchant = new MerchantData();
        merchant.setAddressInfo(address);
        merchant.setName("Shop");
        Parcel parcel = Parcel.obtain();
        merchant.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MerchantData back = MerchantData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("Lyon", back.getAddressInfo().getCity());
        assertEquals("Shop", back.getName());
    }

    private HttpServer gateway;

    @After
    public void stopGateway() {
        if (gateway != null) gateway.stop(0);
        System.clearProperty("lanritec.api.url");
    }

    /** Sign-on (what cExporterEVOPAYMENTS does before each sale) against a gateway stand-in that refuses it. */
    @Test
    public void signOnRefusedByTheGateway() throws Exception {
        final String[] seen = new String[2];
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            seen[0] = exchange.getRequestURI().toString();
            seen[1] = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] body = "{\"ErrorId\":5005,\"Messages\":[\"Invalid credentials\"]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(401, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        gateway.start();
        System.setProperty("lanritec.api.url", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/REST");

        ApiConfiguration configuration = new ApiConfiguration(false);
        configuration.setServiceKey("KEY1");
        LanriTecApi.init(RuntimeEnvironment.getApplication(), configuration);
        SignOnResponse response = LanriTecApi.signOn(new SignOnRequest("user", "pass"));

        assertFalse(response.isSuccessful());
        assertEquals(401, response.getStatusCode());
        assertEquals("Invalid credentials", response.getErrorMessage());
        assertEquals("/REST/SIS.svc/user?serviceKey=KEY1", seen[0]);
        assertEquals("Basic dXNlcjpwYXNz", seen[1]);
        assertNull(LanriTecApi.getUserIdentityToken());
    }
}
