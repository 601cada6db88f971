/*
 * Connects an Android app to a payment gateway's REST services and to a card reader, with all
 * state held in static fields. init stores the configuration, picks the base URL and certificate,
 * and builds the swiper controller around one shared EvoSwiperCallbacks instance. signOn stores
 * the user and session tokens, and the merchant profile ID is pulled out of the session token.
 * Each gateway call sends the session token as Basic credentials; when the parsed response reports
 * an invalid token, the session is renewed and the request is sent one more time. startTransaction
 * stores the sale and starts the reader, and EvoSwiperCallbacks then authorizes the swiped or chip
 * card on an AsyncTask, returns chip results to the reader, and reports the outcome through
 * TransactionCallbacks.
 */
package com.lanritec.sdk.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.lanritec.sdk.BuildConfig;
import com.lanritec.sdk.api.config.ApplicationConfigurationData;
import com.lanritec.sdk.api.config.ApplicationLocation;
import com.lanritec.sdk.api.config.HardwareType;
import com.lanritec.sdk.api.config.PinCapability;
import com.lanritec.sdk.api.config.ReadCapability;
import com.lanritec.sdk.api.merchant.MerchantProfileResponse;
import com.lanritec.sdk.api.serviceinfo.ServiceInformationResponse;
import com.lanritec.sdk.api.transaction.BankCardCapture;
import com.lanritec.sdk.api.transaction.BankCardCaptureType;
import com.lanritec.sdk.api.transaction.CardData;
import com.lanritec.sdk.api.transaction.CardSecurityData;
import com.lanritec.sdk.api.transaction.CardholderAuthenticationEntity;
import com.lanritec.sdk.api.transaction.ChipConditionCode;
import com.lanritec.sdk.api.transaction.CustomerPresence;
import com.lanritec.sdk.api.transaction.CvDataProvided;
import com.lanritec.sdk.api.transaction.EmvDataResponse;
import com.lanritec.sdk.api.transaction.PaymentEntryMode;
import com.lanritec.sdk.api.transaction.SendReceiptRequest;
import com.lanritec.sdk.api.transaction.SendReceiptResponse;
import com.lanritec.sdk.api.transaction.TenderData;
import com.lanritec.sdk.api.transaction.TransactionCode;
import com.lanritec.sdk.api.transaction.TransactionData;
import com.lanritec.sdk.api.transaction.TransactionStatus;
import com.lanritec.sdk.api.transaction.auth.BankCardTransaction;
import com.lanritec.sdk.api.transaction.auth.BankCardTransactionRequest;
import com.lanritec.sdk.api.transaction.auth.BankCardTransactionResponse;
import com.lanritec.sdk.api.transaction.capture.BankCardCaptureRequest;
import com.lanritec.sdk.api.transaction.capture.BankCardCaptureResponse;
import com.lanritec.sdk.api.transaction.management.CancelTransactionRequest;
import com.lanritec.sdk.api.transaction.management.ReturnByIdRequest;
import com.lanritec.sdk.api.transaction.management.TransactionDetailsRequest;
import com.lanritec.sdk.api.transaction.management.TransactionDetailsResponse;
import com.lanritec.sdk.api.transaction.management.TransactionsFamilyRequest;
import com.lanritec.sdk.api.transaction.management.TransactionsFamilyResponse;
import com.lanritec.sdk.api.user.ChangePasswordRequest;
import com.lanritec.sdk.api.user.SessionTokenResponse;
import com.lanritec.sdk.api.user.SignOnRequest;
import com.lanritec.sdk.api.user.SignOnResponse;
import com.lanritec.sdk.api.util.NetworkUtils;
import com.lanritec.sdk.swiper.ICardSwipeData;
import com.lanritec.sdk.swiper.ISwiperController;
import com.lanritec.sdk.swiper.LoggedSwiperCallbacks;
import com.lanritec.sdk.swiper.SwiperController;
import com.lanritec.sdk.swiper.enums.CaptureMode;
import com.lanritec.sdk.swiper.enums.CaptureType;
import com.lanritec.sdk.swiper.enums.CurrencyCode;
import com.lanritec.sdk.swiper.enums.DisplayText;
import com.lanritec.sdk.swiper.enums.SwiperError;
import com.lanritec.sdk.swiper.enums.TransactionResult;
import com.lanritec.sdk.swiper.enums.TransactionType;
import com.lanritec.sdk.utils.iM3CreditCardHelper;
import com.lanritec.sdk.utils.iM3Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The public API is made of static methods. The inherited callback methods are not used on this
 * outer class; reader events reach the nested EvoSwiperCallbacks instance that init passes to the
 * SwiperController.
 */
public class LanriTecApi extends LoggedSwiperCallbacks {
    /**
     * Transaction error related to the reader.
     */
    public enum TransactionError {
        /**
         * onError maps each SwiperError it handles to one of these values. TERMINAL_ERROR is both
         * its starting default and the value for UNKNOWN, so a reader error with no matching case
         * is reported as TERMINAL_ERROR.
         */
        TERMINAL_ERROR, TERMINAL_BAD_READ, TERMINAL_TIMEOUT, TERMINAL_USE_ICC, TERMINAL_OPERATION_NOT_SUPPORTED, TERMINAL_BUSY, TERMINAL_INVALID_INPUT,
        TERMINAL_CONNECTION_ERROR, TERMINAL_COMMUNICATION_ERROR, TERMINAL_NOT_ICC, TERMINAL_INVALID_PIN, TERMINAL_SWIPE_CARD
    }

    /**
     * These paths are appended to sBaseUrl. The service-information path serves sign-on, tokens
     * and merchant profiles, and the processing path serves authorize, capture, cancel, return and
     * receipts. The last two constants are only used after TRANSACTION_MANAGEMENT_PATH.
     */
    private static final String SERVICE_INFO_PATH = "/SIS.svc";
    private static final String TRANSACTION_PROCESSING_PATH = "/TPS.svc";
    private static final String TRANSACTION_MANAGEMENT_PATH = "/DataServices/TMS.svc";
    private static final String TRANSACTION_DETAIL_PATH = "/transactionsDetail";
    private static final String TRANSACTIONS_FAMILY_PATH = "/transactionsFamily";

    /**
     * Set once by init. signOn, changePassword, the profile lookups and the processing calls all
     * dereference it, so those calls throw if init has not run first.
     */
    private static ApiConfiguration sConfiguration;
    private static String sBaseUrl;
    /**
     * The user token is sent only when renewing the session. The session token is the username on
     * every other authenticated call. The merchant profile ID is parsed from the session token by
     * setSessionIdentityToken, and removeAuthorizationInfo clears all three.
     */
    private static String sUserIdentityToken;
    private static String sSessionIdentityToken;
    private static String sMerchantProfileId;

    /**
     * Per-transaction state shared by the static API methods and EvoSwiperCallbacks.
     * startTransaction sets the transaction, capture settings and callbacks, and resetTransaction
     * clears all of them except the callbacks. Because the fields are static, a second
     * startTransaction replaces the first one's state.
     */
    private static ISwiperController sSwiperController;
    private static TransactionCallbacks sTransactionCallbacks;
    private static BankCardTransaction sTransaction;
    private static EvoSwiperCallbacks sSwiperCallbacks;
    private static CaptureType sCaptureType;
    private static CaptureMode sCaptureMode;
    private static CurrencyCode sCurrencyCode;

    /**
     * Must run before any other method. It chooses the production or test base URL and
     * certificate, hands the application context to NetworkUtils, and creates the single callbacks
     * object and controller that the transaction methods later use.
     */
    public static void init(@NonNull Context context, @NonNull ApiConfiguration configuration) {
        // Logging is switched on only for debug builds of the SDK.
        iM3Logger.setEnabled(BuildConfig.DEBUG);

        sConfiguration = configuration;

        if (configuration.isProductionEnabled()) {
            // The system property "lanritec.api.url" overrides the default base URL, so a custom
            // endpoint takes effect when it is set before init runs. Otherwise the built-in
            // default for the chosen environment is used.
            sBaseUrl = System.getProperty("lanritec.api.url", "https://api.gateway.example/2.1.25/REST");
            NetworkUtils.setCertificateFile("prod2019expiration.crt");
        } else {
            sBaseUrl = System.getProperty("lanritec.api.url", "https://api-test.gateway.example/2.1.25/REST");
            NetworkUtils.setCertificateFile("uat2019expiration.crt");
        }

        // Passing the application context means NetworkUtils holds the app-wide context rather
        // than the caller's own context object.
        NetworkUtils.setContext(context.getApplicationContext());
        // Calling init again replaces both objects. Any response or approval flag still held by
        // the previous callbacks instance is dropped with it.
        sSwiperCallbacks = new EvoSwiperCallbacks();
        sSwiperController = new SwiperController(context, sSwiperCallbacks);
    }

    /**
     * Authenticates with the username and password as Basic credentials in a GET to the user
     * endpoint, with the service key in the query. It does not retry, because no session exists
     * yet. An IOException is logged, and a null connection response is then passed to
     * SignOnResponse.create.
     */
    public static SignOnResponse signOn(@NonNull SignOnRequest request) {
        String url = sBaseUrl + SERVICE_INFO_PATH + "/user?serviceKey=" + sConfiguration.getServiceKey();
        Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(request.getUsername(), request.getPassword()));

        ConnectionResponse httpResponse = null;
        try {
            httpResponse = NetworkUtils.performSslRequest(url, headers, null, null, NetworkUtils.HttpMethod.GET);
        } catch (IOException e) {
            iM3Logger.e(e);
        }
        SignOnResponse response = SignOnResponse.create(httpResponse);

        if (response.isSuccessful()) {
            sUserIdentityToken = response.getUserAccessToken();
            // Stored through setSessionIdentityToken rather than by assigning the field directly,
            // because that setter also extracts and stores the merchant profile ID from the token.
            setSessionIdentityToken(response.getSessionToken());
        }

        return response;
    }

    /**
     * Uses the caller's own username and password instead of the session token. It returns the raw
     * response body only when the HTTP status is exactly 200. Any other status, or an IOException
     * (which leaves httpResponse null), returns null.
     */
    public static String getPasswordExpirationForServiceKey(String userName, String password) {
        String result = null;
        String path = "/user/" + userName + "/expiration?serviceKey=";
        String url = sBaseUrl + SERVICE_INFO_PATH + path + sConfiguration.getServiceKey();
        Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(userName, password));
        ConnectionResponse httpResponse = null;
        try {
            httpResponse = NetworkUtils.performSslRequest(url, headers, null, null, NetworkUtils.HttpMethod.GET);
        } catch (IOException e) {
            iM3Logger.e(e);
        }
        if (httpResponse != null && httpResponse.getHttpStatusCode() == 200) {
            return httpResponse.getBody();
        } else {
            return result;
        }
    }

    /**
     * PUTs the request body to the user's endpoint, authenticated with the username and the old
     * password. If the response reports an invalid token, it renews the session and sends the same
     * request once more.
     */
    public static ApiResponse changePassword(@NonNull ChangePasswordRequest request) {
        String url = sBaseUrl + SERVICE_INFO_PATH + "/user/" + request.getUsername() + "?serviceKey=" + sConfiguration.getServiceKey();

        Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(request.getUsername(), request.getOldPassword()));

        boolean shouldRetry = false;
        ConnectionResponse httpResponse = null;
        ApiResponse response;
        do {
            try {
                httpResponse = NetworkUtils.performSslRequest(url, headers, null, request.getBody(), NetworkUtils.HttpMethod.PUT);
            } catch (IOException e) {
                iM3Logger.e(e);
            }

            response = ApiResponse.create(httpResponse, ApiResponse.class);

            // Caps the loop at two requests. First pass: shouldRetry is false, so it becomes
            // !tokenValid. If the token was invalid it is true, the session is renewed and the
            // loop runs again. Second pass: !true is false, so the loop ends whatever the second
            // response says.
            shouldRetry = !shouldRetry && !response.isTokenValid();

            if (shouldRetry) {
                renewSessionToken();
            }
        } while (shouldRetry);

        return response;
    }

    /**
     * Gets a new session token by sending the stored user token as the username with an empty
     * password. On success it replaces the session token and merchant profile ID. The callers in
     * this file ignore the returned response, so after a failed renewal the one retry still
     * happens and then the loop stops.
     */
    private static SessionTokenResponse renewSessionToken() {
        iM3Logger.i("Renewing session token.");
        String url = sBaseUrl + SERVICE_INFO_PATH + "/token?serviceKey=" + sConfiguration.getServiceKey();

        // Java string concatenation turns a null user token into the text "null", so before signOn
        // or after removeAuthorizationInfo the encoded credentials are "null:".
        Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sUserIdentityToken, ""));

        ConnectionResponse httpResponse = null;
        try {
            httpResponse = NetworkUtils.performSslRequest(url, headers, null, null, NetworkUtils.HttpMethod.GET);
        } catch (IOException e) {
            iM3Logger.e(e);
        }
        SessionTokenResponse response = SessionTokenResponse.create(httpResponse);

        if (response.isSuccessful()) {
            setSessionIdentityToken(response.getSessionToken());
        }

        return response;
    }

    /**
     * Forgets the sign-on state only. The configuration, swiper controller and any transaction
     * fields are left as they are, and later authenticated calls send "null:" credentials until
     * signOn succeeds again.
     */
    public static void removeAuthorizationInfo() {
        sUserIdentityToken = null;
        sMerchantProfileId = null;
        sSessionIdentityToken = null;
    }

    /**
     * GETs service information with the session token, using the same single-retry pattern as
     * changePassword.
     */
    public static ServiceInformationResponse getServiceInformation() {
        String url = sBaseUrl + SERVICE_INFO_PATH + "/serviceInformation";

        boolean shouldRetry = false;
        ConnectionResponse httpResponse = null;
        ServiceInformationResponse response;
        do {
            try {
                // The headers are rebuilt inside the loop, so the second attempt carries the
                // session token that renewSessionToken just stored.
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                httpResponse = NetworkUtils.performSslRequest(url, headers, null, null, NetworkUtils.HttpMethod.GET);
            } catch (IOException e) {
                iM3Logger.e(e);
            }
            response = ServiceInformationResponse.create(httpResponse);
            shouldRetry = !shouldRetry && !response.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            }
        } while (shouldRetry);

        return response;
    }

    /**
     * Uses the merchant profile ID taken from the session token. This is null before signOn and ""
     * when the token held no ID, and either value goes into the URL as it is.
     */
    public static MerchantProfileResponse getMerchantProfile() {
        return getMerchantProfile(sMerchantProfileId);
    }

    /**
     * Looks up one profile by ID, with the service ID from the configuration as the query
     * parameter. It retries once after a token renewal.
     */
    public static MerchantProfileResponse getMerchantProfile(String merchantProfileId) {
        String url = sBaseUrl + SERVICE_INFO_PATH + "/merchProfile/" + merchantProfileId + "?serviceId=" + sConfiguration.getServiceId();

        boolean shouldRetry = false;
        ConnectionResponse httpResponse = null;
        MerchantProfileResponse response;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                headers.put("Content-type", "application/json");
                httpResponse = NetworkUtils.performSslRequest(url, headers, null, null, NetworkUtils.HttpMethod.GET);
            } catch (IOException e) {
                iM3Logger.e(e);
            }
            response = MerchantProfileResponse.create(httpResponse);
            shouldRetry = !shouldRetry && !response.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            }
        } while (shouldRetry);

        return response;
    }

    /**
     * Lists merchant profiles for a service ID that the caller supplies, instead of the configured
     * one. The result type is the same as for a single profile.
     */
    public static MerchantProfileResponse getMerchantProfiles(String serviceId) {
        String url = sBaseUrl + SERVICE_INFO_PATH + "/merchProfile?serviceId=" + serviceId;

        boolean shouldRetry = false;
        ConnectionResponse httpResponse = null;
        MerchantProfileResponse response;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                headers.put("Content-type", "application/json");
                httpResponse = NetworkUtils.performSslRequest(url, headers, null, null, NetworkUtils.HttpMethod.GET);
            } catch (IOException e) {
                iM3Logger.e(e);
            }
            response = MerchantProfileResponse.create(httpResponse);
            shouldRetry = !shouldRetry && !response.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            }
        } while (shouldRetry);

        return response;
    }

    /**
     * POSTs the request body as the search filter to the management service's family endpoint. It
     * uses the session token and the single-retry pattern.
     */
    public static TransactionsFamilyResponse getTransactionsFamily(@NonNull TransactionsFamilyRequest request) {
        String url = sBaseUrl + TRANSACTION_MANAGEMENT_PATH + TRANSACTIONS_FAMILY_PATH;

        boolean shouldRetry = false;
        ConnectionResponse httpResponse = null;
        TransactionsFamilyResponse response;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                httpResponse = NetworkUtils.performSslRequest(url, headers, null, request.getBody(), NetworkUtils.HttpMethod.POST);
            } catch (IOException e) {
                iM3Logger.e(e);
            }
            response = TransactionsFamilyResponse.create(httpResponse);
            shouldRetry = !shouldRetry && !response.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            }
        } while (shouldRetry);

        return response;
    }

    /**
     * POSTs the request body to the management service's detail endpoint, with the same
     * authentication and single retry as the other management call.
     */
    public static TransactionDetailsResponse getTransactionDetails(@NonNull TransactionDetailsRequest request) {
        String url = sBaseUrl + TRANSACTION_MANAGEMENT_PATH + TRANSACTION_DETAIL_PATH;

        boolean shouldRetry = false;
        ConnectionResponse httpResponse = null;
        TransactionDetailsResponse response;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                httpResponse = NetworkUtils.performSslRequest(url, headers, null, request.getBody(), NetworkUtils.HttpMethod.POST);
            } catch (IOException e) {
                iM3Logger.e(e);
            }
            response = TransactionDetailsResponse.create(httpResponse);
            shouldRetry = !shouldRetry && !response.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            }
        } while (shouldRetry);

        return response;
    }

    /**
     * Stores the sale and capture settings in the static fields, then sets the amount on the
     * reader and starts it. The fields must be assigned before startSwiper, because reader
     * callbacks switch on sCaptureType and read sTransaction. The transaction type sent to the
     * reader is GOODS for every capture type.
     */
    public static void startTransaction(TransactionData transactionData, CaptureMode captureMode,
                                        CaptureType captureType, CurrencyCode currencyCode,
                                        ApplicationConfigurationData applicationConfigurationData,
                                        TransactionCallbacks callbacks) {
        BankCardTransaction bankCardTransaction = new BankCardTransaction();
        // This changes the caller's TransactionData object. The entity set here is later
        // overwritten with MERCH for swipes in getSwipeRequest and with ICC for chip cards in
        // getEmvRequest.
        transactionData.setCardholderAuthenticationEntity(CardholderAuthenticationEntity.NONE);
        bankCardTransaction.setTransactionData(transactionData);
        bankCardTransaction.setApplicationConfigurationData(applicationConfigurationData);
        sTransaction = bankCardTransaction;
        sCaptureType = captureType;
        sCaptureMode = captureMode;
        sCurrencyCode = currencyCode;
        sTransactionCallbacks = callbacks;
        sSwiperController.setAmount(transactionData.getAmount(), transactionData.getCashBackAmount(), currencyCode, TransactionType.GOODS);
        sSwiperController.startSwiper(sCaptureMode, sCaptureType);
    }

    /**
     * Sends authorize, authorize-and-capture and unlinked-return requests alike; the type is
     * carried inside the request body. A null application profile ID is filled in from the
     * configuration before the first attempt, so the retry sends the same body.
     */
    public static BankCardTransactionResponse authorizeTransaction(@NonNull BankCardTransactionRequest request) {
        String url = sBaseUrl + TRANSACTION_PROCESSING_PATH + "/" + sConfiguration.getServiceId();

        if (request.getApplicationProfileId() == null) {
            request.setApplicationProfileId(sConfiguration.getApplicationProfileId());
        }

        boolean shouldRetry = false;
        ConnectionResponse httpResponse = null;
        BankCardTransactionResponse response;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                httpResponse = NetworkUtils.performSslRequest(url, headers, null, request.getBody(), NetworkUtils.HttpMethod.POST);
            } catch (IOException e) {
                iM3Logger.e(e);
            }
            response = BankCardTransactionResponse.create(httpResponse);
            shouldRetry = !shouldRetry && !response.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            }
        } while (shouldRetry);

        return response;
    }

    /**
     * PUTs the capture body to the processing URL with the transaction ID appended. The request
     * must already carry the ID of an earlier authorization.
     */
    public static BankCardCaptureResponse captureTransaction(@NonNull BankCardCaptureRequest request) {
        String url = sBaseUrl + TRANSACTION_PROCESSING_PATH + "/" + sConfiguration.getServiceId() + "/" + request.getTransactionId();

        boolean shouldRetry = false;
        ConnectionResponse httpResponse = null;
        BankCardCaptureResponse response;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                httpResponse = NetworkUtils.performSslRequest(url, headers, null, request.getBody(), NetworkUtils.HttpMethod.PUT);
            } catch (IOException e) {
                iM3Logger.e(e);
            }
            response = BankCardCaptureResponse.create(httpResponse);
            shouldRetry = !shouldRetry && !response.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            }
        } while (shouldRetry);

        return response;
    }

    /**
     * PUTs the body to the URL of the transaction named in the request's difference data.
     * performReversal uses this with an UNDO capture, and the result is parsed as a transaction
     * response.
     */
    public static BankCardTransactionResponse cancelTransaction(@NonNull CancelTransactionRequest request) {
        String url = sBaseUrl + TRANSACTION_PROCESSING_PATH + "/" + sConfiguration.getServiceId() + "/" + request.getDifferenceData().getTransactionId();

        boolean shouldRetry = false;
        ConnectionResponse httpResponse = null;
        BankCardTransactionResponse response;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                httpResponse = NetworkUtils.performSslRequest(url, headers, null, request.getBody(), NetworkUtils.HttpMethod.PUT);
            } catch (IOException e) {
                iM3Logger.e(e);
            }
            response = BankCardTransactionResponse.create(httpResponse);
            shouldRetry = !shouldRetry && !response.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            }
        } while (shouldRetry);

        return response;
    }

    /**
     * POSTs to the same URL as authorizeTransaction, so the gateway tells the two apart only by
     * the body. Unlike authorizeTransaction, it does not fill in the application profile ID.
     */
    public static BankCardTransactionResponse returnTransactionById(@NonNull ReturnByIdRequest request) {
        String url = sBaseUrl + TRANSACTION_PROCESSING_PATH + "/" + sConfiguration.getServiceId();

        boolean shouldRetry = false;
        ConnectionResponse httpResponse = null;
        BankCardTransactionResponse response;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                httpResponse = NetworkUtils.performSslRequest(url, headers, null, request.getBody(), NetworkUtils.HttpMethod.POST);
            } catch (IOException e) {
                iM3Logger.e(e);
            }
            response = BankCardTransactionResponse.create(httpResponse);
            shouldRetry = !shouldRetry && !response.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            }
        } while (shouldRetry);

        return response;
    }

    /**
     * POSTs the receipt request to the processing service's receipt endpoint. request.getBody() is
     * called on the argument, so a null request throws.
     */
    public static SendReceiptResponse sendReceipt(SendReceiptRequest request) {
        String url = sBaseUrl + TRANSACTION_PROCESSING_PATH + "/sendReceipt";

        boolean shouldRetry = false;
        ConnectionResponse httpResponse = null;
        SendReceiptResponse response;
        do {
            try {
                Map<String, String> headers = getCommonAuthHeader(getEncodedAuthCredentials(sSessionIdentityToken, ""));
                httpResponse = NetworkUtils.performSslRequest(url, headers, null, request.getBody(), NetworkUtils.HttpMethod.POST);
            } catch (IOException e) {
                iM3Logger.e(e);
            }
            response = SendReceiptResponse.create(httpResponse);
            shouldRetry = !shouldRetry && !response.isTokenValid();
            if (shouldRetry) {
                renewSessionToken();
            }
        } while (shouldRetry);

        return response;
    }

    /**
     * Builds a new map on each call, so callers such as getMerchantProfile can add headers without
     * affecting other requests.
     */
    private static Map<String, String> getCommonAuthHeader(String encodedUserPassPair) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + encodedUserPassPair);
        headers.put("Content-Type", "application/json");
        headers.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322; .NET CLR 2.0.50215)");
        return headers;
    }

    /**
     * Builds the Basic-auth value from "username:password" in UTF-8. NO_WRAP keeps Base64 from
     * inserting line breaks, which would break the header value. UTF-8 is a charset Java platforms
     * must support, so the null result from the catch path is not expected in practice.
     */
    private static String getEncodedAuthCredentials(String username, String password) {
        String encoded = null;
        try {
            encoded = Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            iM3Logger.e(e);
        }
        return encoded;
    }

    /**
     * Stores the token and derives the merchant profile ID from it. The token is Base64-decoded
     * into SAML XML text, and the lazy .*? takes the first AttributeValue after the MPID
     * attribute. For example, "<saml:Attribute
     * AttributeName=\"MPID\"><saml:AttributeValue>ABC_1</saml:AttributeValue>" gives "ABC_1".
     * Without DOTALL, both parts must sit on one line.
     */
    private static void setSessionIdentityToken(String sessionIdentityToken) {
        sSessionIdentityToken = sessionIdentityToken;

        // Base64.decode throws IllegalArgumentException on malformed input, and the decoded bytes
        // are turned into a string with the platform's default charset.
        String xml = new String(Base64.decode(sessionIdentityToken, Base64.DEFAULT));
        String regex = "<saml:Attribute AttributeName=\"MPID\".*?<saml:AttributeValue>([a-zA-Z0-9_]+)</saml:AttributeValue>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(xml);

        if (matcher.find()) {
            sMerchantProfileId = matcher.group(1);
            iM3Logger.i("Found merchant profile ID: " + sMerchantProfileId);
        } else {
            // After a sign-on the ID is therefore "" rather than null when the token holds no MPID
            // value; only removeAuthorizationInfo sets it back to null.
            sMerchantProfileId = "";
            iM3Logger.w("Couldn't find merchant profile ID in session token.");
        }
    }

    public static String getMerchantProfileId() {
        return sMerchantProfileId;
    }

    public static String getUserIdentityToken() {
        return sUserIdentityToken;
    }

    public static String getSessionIdentityToken() {
        return sSessionIdentityToken;
    }

    public static ApiConfiguration getConfiguration() {
        return sConfiguration;
    }

    /**
     * Unlike the other getters, this one checks for a missing configuration and returns null
     * before init.
     */
    public static String getApplicationProfileId() {
        return sConfiguration != null ? sConfiguration.getApplicationProfileId() : null;
    }

    /**
     * Stops the reader and drops the callbacks, so EvoSwiperCallbacks stops forwarding events. The
     * transaction and capture fields stay set until resetTransaction runs.
     */
    public static void stopSwiper() {
        sSwiperController.stopSwiper();
        sTransactionCallbacks = null;
    }

    /**
     * Answers onRequestOverrideConfirmation. true resubmits the transaction as an override, and
     * false declines it as described in EvoSwiperCallbacks.retryTransaction.
     */
    public static void confirmOverride(boolean override) {
        sSwiperCallbacks.retryTransaction(override);
    }

    /**
     * Answers onRequestApplicationSelection with the index of the chosen entry in the list that
     * was passed there.
     */
    public static void selectApplication(int applicationIndex) {
        sSwiperController.sendApplicationSelection(applicationIndex);
    }

    public static void confirmAmount(boolean confirmed) {
        sSwiperController.sendFinalConfirmationResult(confirmed);
    }

    /**
     * Answers onRequestPinEntry. It reads the PAN from the tender data that getSwipeRequest or
     * getEmvRequest stored on sTransaction, and that value is the masked PAN from the reader. It
     * therefore needs a card read of the current transaction and a non-null sTransaction.
     */
    public static void sendPinEntry(String pin) {
        sSwiperController.sendPinEntryResult(pin, sTransaction.getTenderData().getCardData().getPan());
    }

    /**
     * Answers onRequestVerifyId with whether the cardholder's identity was confirmed.
     */
    public static void confimIdVerified(boolean verified) {
        sSwiperController.sendVerifyIdResult(verified);
    }

    /**
     * Forced fallback stays on until it is changed here or turned off by resetTransaction when a
     * transaction ends.
     */
    public static void setForceFallback(boolean forceFallback) {
        sSwiperController.setForcedFallback(forceFallback);
    }

    /**
     * Receives reader events, forwards most of them to sTransactionCallbacks, and drives gateway
     * authorization for swiped and chip cards. Each forward checks for null callbacks, so after
     * stopSwiper events reach only the superclass. Authorization runs in AsyncTasks, and the
     * results are handled in onPostExecute.
     */
    private static class EvoSwiperCallbacks extends LoggedSwiperCallbacks {
        /**
         * The last gateway response and whether it was approved. They are set when an
         * authorization finishes, read by the complete, failure, finish and reversal steps, and
         * cleared by resetTransaction. The flag is also sent to the reader with every
         * online-processing result.
         */
        private BankCardTransactionResponse mBankCardTransactionResponse;
        private boolean mGatewayApproved;

        /**
         * Handles the user's answer to a duplicate warning. Yes marks the transaction OVERRIDE and
         * resubmits it. No on a chip read, recognised by secure EMV data that only
         * getEmvTenderData sets, sends the reader a fixed response code and the current approval
         * flag. No on a swipe reports DECLINED with the stored response.
         */
        void retryTransaction(boolean retry) {
            if (retry) {
                sTransaction.getTransactionData().setTransactionCode(TransactionCode.OVERRIDE);
                retryTransaction(sTransaction);
            } else if (sTransaction.getTenderData().getSecureEmvData() != null) {
                sSwiperController.sendOnlineProcessingResult("8A023035", null, null, null, mGatewayApproved);
            } else if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onTransactionCompleted(TransactionResult.DECLINED, mBankCardTransactionResponse);
            }
        }

        /**
         * Builds a new request from only the stored transaction and tender data, without the
         * application configuration or a request type, and authorizes it in the background. On
         * success it stores the transaction ID and completes by entry mode; on failure it takes
         * the matching failure path. Entry modes other than the two checked do nothing.
         */
        private void retryTransaction(final BankCardTransaction transaction) {
            final BankCardTransactionRequest request = new BankCardTransactionRequest();
            BankCardTransaction bankCardTransaction = new BankCardTransaction();
            bankCardTransaction.setTransactionData(transaction.getTransactionData());
            bankCardTransaction.setTenderData(transaction.getTenderData());
            request.setTransaction(bankCardTransaction);

            // doInBackground runs the blocking network call off the main thread, and onPostExecute
            // then handles the result on the main thread.
            new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                @Override
                protected BankCardTransactionResponse doInBackground(Void... voids) {
                    return authorizeTransaction(request);
                }

                @Override
                protected void onPostExecute(BankCardTransactionResponse response) {
                    mBankCardTransactionResponse = response;
                    if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                        mGatewayApproved = true;
                        sTransaction.setTransactionId(mBankCardTransactionResponse.getTransactionId());
                        // The entry mode was set by getTransactionData when the first request was
                        // built, so it tells whether the resubmitted transaction came from a swipe
                        // or from a chip read.
                        if (transaction.getTransactionData().getPaymentEntryMode() == PaymentEntryMode.TRACK_DATA_FROM_MSR) {
                            completeSwipeTransaction();
                        } else if (transaction.getTransactionData().getPaymentEntryMode() == PaymentEntryMode.CHIP_RELIABLE) {
                            completeEmvTransaction();
                        }
                    } else {
                        mGatewayApproved = false;
                        if (transaction.getTransactionData().getPaymentEntryMode() == PaymentEntryMode.TRACK_DATA_FROM_MSR) {
                            handleSwipeFailure();
                        } else if (transaction.getTransactionData().getPaymentEntryMode() == PaymentEntryMode.CHIP_RELIABLE) {
                            handleEmvFailure();
                        }
                    }
                }
            }.execute();
        }

        @Override
        public void onDeviceConnected() {
            super.onDeviceConnected();
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onDeviceConnected();
            }
        }

        /**
         * Only a missing device is forwarded. onDeviceHere(true) reaches the superclass alone and
         * is not reported to the app.
         */
        @Override
        public void onDeviceHere(boolean here) {
            super.onDeviceHere(here);
            if (!here && sTransactionCallbacks != null) {
                sTransactionCallbacks.onNoDeviceFound();
            }
        }

        @Override
        public void onNoDeviceFound() {
            super.onNoDeviceFound();
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onNoDeviceFound();
            }
        }

        /**
         * The reader's ready-for-card event is reported to the app as onWaitingForCard.
         */
        @Override
        public void onReadyForCard() {
            super.onReadyForCard();
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onWaitingForCard();
            }
        }

        /**
         * A detected card is reported as onCardInserted, whether or not it is later swiped or read
         * by chip.
         */
        @Override
        public void onCardDetected() {
            super.onCardDetected();
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onCardInserted();
            }
        }

        /**
         * Called from doInBackground, so onCardSwiped reaches the app on a background thread. It
         * puts swipe tender data, MERCH authentication and MSR entry mode on sTransaction, and the
         * request carries that shared object. When the callbacks are null it returns an empty
         * request without a type or transaction, and that empty request is still sent.
         */
        private BankCardTransactionRequest getSwipeRequest(BankCardTransactionRequest.Type type, ICardSwipeData swipeData) {
            BankCardTransactionRequest request = new BankCardTransactionRequest();
            if (sTransactionCallbacks != null) {
                request.setType(type.getTypeString());
                TenderData tenderData = getSwipeTenderData(swipeData);
                tenderData.setCardholderIdType("NoEAuth");
                TransactionData transactionData = getTransactionData(PaymentEntryMode.TRACK_DATA_FROM_MSR);
                transactionData.setCardholderAuthenticationEntity(CardholderAuthenticationEntity.MERCH);
                sTransaction.setTenderData(tenderData);
                // Adjusts the application configuration stored by startTransaction: a chip card
                // that was swiped reports combined MSR and chip capability, and a magnetic-only
                // card reports MSR capability.
                if (swipeData.isIcc()) {
                    sTransaction.getApplicationConfigurationData().setReadCapability(ReadCapability.MSREMVICC);
                } else {
                    sTransaction.getApplicationConfigurationData().setReadCapability(ReadCapability.HAS_MSR);
                }
                sTransactionCallbacks.onCardSwiped(swipeData.getMaskedPan(), swipeData.getCardholderName(), swipeData.getExpirationMonth(), swipeData.getExpirationYear());
                sTransaction.setTenderData(tenderData);
                sTransaction.setTransactionData(transactionData);
                request.setTransaction(sTransaction);
            }
            return request;
        }

        /**
         * sCaptureType must be non-null here, because a switch on a null enum throws
         * NullPointerException. startTransaction sets it and resetTransaction clears it. The three
         * cases differ only in the request type; a success completes the swipe, and any other
         * status goes through handleSwipeFailure.
         */
        @Override
        public void onSwipeDetected(final ICardSwipeData swipeData) {
            super.onSwipeDetected(swipeData);

            switch (sCaptureType) {
                case AUTH_ONLY:
                    new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                        @Override
                        protected BankCardTransactionResponse doInBackground(Void... voids) {
                            return authorizeTransaction(getSwipeRequest(BankCardTransactionRequest.Type.AUTHORIZE, swipeData));
                        }

                        @Override
                        protected void onPostExecute(BankCardTransactionResponse response) {
                            mBankCardTransactionResponse = response;
                            if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                                completeSwipeTransaction();
                            } else {
                                handleSwipeFailure();
                            }
                        }
                    }.execute();
                    break;
                case AUTH_AND_CAPTURE:
                    new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                        @Override
                        protected BankCardTransactionResponse doInBackground(Void... voids) {
                            return authorizeTransaction(getSwipeRequest(BankCardTransactionRequest.Type.AUTHORIZE_AND_CAPTURE, swipeData));
                        }

                        @Override
                        protected void onPostExecute(BankCardTransactionResponse response) {
                            mBankCardTransactionResponse = response;
                            if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                                completeSwipeTransaction();
                            } else {
                                handleSwipeFailure();
                            }
                        }
                    }.execute();
                    break;
                case RETURN_UNLINKED:
                    new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                        @Override
                        protected BankCardTransactionResponse doInBackground(Void... voids) {
                            return authorizeTransaction(getSwipeRequest(BankCardTransactionRequest.Type.RETURN_UNLINKED, swipeData));
                        }

                        @Override
                        protected void onPostExecute(BankCardTransactionResponse response) {
                            mBankCardTransactionResponse = response;
                            if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                                completeSwipeTransaction();
                            } else {
                                handleSwipeFailure();
                            }
                        }
                    }.execute();
                    break;
            }

        }

        /**
         * Records the gateway transaction ID, reports APPROVED with the response, and resets. When
         * the callbacks are already null, none of this runs, including the reset.
         */
        private void completeSwipeTransaction() {
            if (sTransactionCallbacks != null) {
                sTransaction.setTransactionId(mBankCardTransactionResponse.getTransactionId());
                sTransactionCallbacks.onTransactionCompleted(TransactionResult.APPROVED, mBankCardTransactionResponse);
                resetTransaction();
            }
        }

        @NonNull
        private TenderData getSwipeTenderData(ICardSwipeData swipeData) {
            TenderData tenderData = new TenderData();
            if (sConfiguration.isProductionEnabled()) {
                tenderData.setVendorId("YOUR_VENDOR_ID");
            } else {
                tenderData.setVendorId("YOUR_VENDOR_ID");
            }
            tenderData.setEncryptionKeyId(swipeData.getKsn());
            tenderData.setDeviceSerialNumber(swipeData.getDeviceSerialNumber());
            tenderData.setSecureEmvData(null);
            tenderData.setSecurePaymentAccountData(swipeData.getTrack2());
            // Sets the chip condition code: a chip card swiped as fallback gives MSR_CHIP_FAILURE,
            // a chip card swiped without fallback gives MSE_CHIP_CARD_OVERRIDE, and a card without
            // a chip gives MSR_NOT_CHIP.
            if (swipeData.isIcc()) {
                if (swipeData.isFallback()) {
                    tenderData.setChipConditionCode(ChipConditionCode.MSR_CHIP_FAILURE);
                } else {
                    tenderData.setChipConditionCode(ChipConditionCode.MSE_CHIP_CARD_OVERRIDE);
                }
            } else {
                tenderData.setChipConditionCode(ChipConditionCode.MSR_NOT_CHIP);
            }

            CardData cardData = new CardData();
            cardData.setCardholderName(swipeData.getCardholderName());
            cardData.setExpirationDate(swipeData.getExpirationMonth() + swipeData.getExpirationYear());
            cardData.setCardType(iM3CreditCardHelper.getCardType(swipeData.getMaskedPan()));
            cardData.setPan(swipeData.getMaskedPan());
            tenderData.setCardData(cardData);

            CardSecurityData cardSecurityData = new CardSecurityData();
            cardSecurityData.setCvDataProvided(CvDataProvided.NOT_SET);
            tenderData.setCardSecurityData(cardSecurityData);
            return tenderData;
        }

        /**
         * A status message of exactly "AP DUPE" asks the app for override confirmation and keeps
         * the transaction for confirmOverride. Any other failure reports DECLINED and resets.
         */
        private void handleSwipeFailure() {
            if ("AP DUPE".equals(mBankCardTransactionResponse.getStatusMessage())) {
                if (sTransactionCallbacks != null) {
                    sTransactionCallbacks.onRequestOverrideConfirmation();
                }
            } else {
                if (sTransactionCallbacks != null) {
                    sTransactionCallbacks.onTransactionCompleted(TransactionResult.DECLINED, mBankCardTransactionResponse);
                    resetTransaction();
                }
            }
        }

        @Override
        public void onRequestSetAmount() {
            super.onRequestSetAmount();
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onRequestSetAmount();
            }
        }

        @Override
        public void onRequestApplicationSelection(ArrayList<String> applications) {
            super.onRequestApplicationSelection(applications);
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onRequestApplicationSelection(applications);
            }
        }

        @Override
        public void onRequestFinalConfirmation(BigDecimal amount) {
            super.onRequestFinalConfirmation(amount);
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onRequestAmountConfirmation(amount);
            }
        }

        @Override
        public void onRequestPinEntry() {
            super.onRequestPinEntry();
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onRequestPinEntry();
            }
        }

        /**
         * Only delegates to the superclass. The encrypted PIN and KSN are not added to the
         * transaction or the request here.
         */
        @Override
        public void onPinEncrypted(String pin, String ksn) {
            super.onPinEncrypted(pin, ksn);
        }

        @Override
        public void onRequestVerifyId(String data) {
            super.onRequestVerifyId(data);
            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onRequestVerifyId();
            }
        }

        /**
         * Runs when the reader needs gateway authorization for a chip read. The AUTH_ONLY case
         * goes through processTransactionResponse, which also copies the cardholder name onto the
         * response; the other two cases store the response directly. In every case a success
         * completes the EMV transaction and a failure goes through handleEmvFailure.
         */
        @Override
        public void onRequestOnlineProcessing(final ICardSwipeData cardSwipeData) {
            super.onRequestOnlineProcessing(cardSwipeData);

            switch (sCaptureType) {
                case AUTH_ONLY:
                    new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                        @Override
                        protected BankCardTransactionResponse doInBackground(Void... voids) {
                            return authorizeTransaction(getEmvRequest(BankCardTransactionRequest.Type.AUTHORIZE, cardSwipeData));
                        }

                        @Override
                        protected void onPostExecute(BankCardTransactionResponse response) {
                            processTransactionResponse(response, cardSwipeData);
                        }
                    }.execute();
                    break;
                case AUTH_AND_CAPTURE:
                    new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                        @Override
                        protected BankCardTransactionResponse doInBackground(Void... voids) {
                            return authorizeTransaction(getEmvRequest(BankCardTransactionRequest.Type.AUTHORIZE_AND_CAPTURE, cardSwipeData));
                        }

                        @Override
                        protected void onPostExecute(BankCardTransactionResponse response) {
                            mBankCardTransactionResponse = response;
                            if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                                completeEmvTransaction();
                            } else {
                                handleEmvFailure();
                            }
                        }
                    }.execute();
                    break;
                case RETURN_UNLINKED:
                    new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                        @Override
                        protected BankCardTransactionResponse doInBackground(Void... voids) {
                            return authorizeTransaction(getEmvRequest(BankCardTransactionRequest.Type.RETURN_UNLINKED, cardSwipeData));
                        }

                        @Override
                        protected void onPostExecute(BankCardTransactionResponse response) {
                            mBankCardTransactionResponse = response;
                            if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                                completeEmvTransaction();
                            } else {
                                handleEmvFailure();
                            }
                        }
                    }.execute();
                    break;
            }
        }

        /**
         * Copies the cardholder name from the card read onto the response before storing it, so
         * the app receives the name with the result.
         */
        private void processTransactionResponse(BankCardTransactionResponse response, ICardSwipeData cardSwipeData) {
            mBankCardTransactionResponse = response;
            mBankCardTransactionResponse.setCardholderName(cardSwipeData.getCardholderName());

            if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                completeEmvTransaction();
            } else {
                handleEmvFailure();
            }
        }

        @NonNull
        private BankCardTransactionRequest getEmvRequest(BankCardTransactionRequest.Type type, ICardSwipeData cardSwipeData) {
            TenderData tenderData = getEmvTenderData(cardSwipeData);
            // getEmvTenderData sets the cardholder ID type to "PIN", and this line overwrites it
            // with "NoEAuth".
            tenderData.setCardholderIdType("NoEAuth");

            TransactionData transactionData = getTransactionData(PaymentEntryMode.CHIP_RELIABLE);

            sTransaction.setTenderData(tenderData);

            transactionData.setCardholderAuthenticationEntity(CardholderAuthenticationEntity.ICC);
            sTransaction.setTransactionData(transactionData);

            ApplicationConfigurationData applicationConfigurationData = new ApplicationConfigurationData();

            applicationConfigurationData.setApplicationAttended(true);
            applicationConfigurationData.setApplicationLocation(ApplicationLocation.ON_PREMISES);
            applicationConfigurationData.setHardwareType(HardwareType.PC);
            applicationConfigurationData.setPinCapability(PinCapability.PIN_VERIFIED_BY_DEVICE);
            applicationConfigurationData.setReadCapability(ReadCapability.MSREMVICC);
            applicationConfigurationData.setEMVTerminalData(sTransaction.getApplicationConfigurationData().getEMVTerminalData());
            sTransaction.setApplicationConfigurationData(applicationConfigurationData);

            BankCardTransaction bankCardTransaction = new BankCardTransaction();
            bankCardTransaction.setTenderData(tenderData);
            bankCardTransaction.setTransactionData(transactionData);

            BankCardTransactionRequest request = new BankCardTransactionRequest();
            request.setTransaction(sTransaction);
            request.setType(type.getTypeString());
            return request;
        }

        @NonNull
        private TransactionData getTransactionData(PaymentEntryMode paymentEntryMode) {
            TransactionData transactionData = sTransaction.getTransactionData();
            if (transactionData == null) transactionData = new TransactionData();
            transactionData.setScoreThreshold("");
            transactionData.setCustomerPresence(CustomerPresence.PRESENT);
            transactionData.setPaymentEntryMode(paymentEntryMode);
            return transactionData;
        }

        @NonNull
        private TenderData getEmvTenderData(ICardSwipeData cardSwipeData) {
            TenderData tenderData = new TenderData();
            if (sConfiguration.isProductionEnabled()) {
                tenderData.setVendorId("YOUR_VENDOR_ID");
            } else {
                tenderData.setVendorId("YOUR_VENDOR_ID");
            }
            tenderData.setEncryptionKeyId(cardSwipeData.getKsn());
            tenderData.setDeviceSerialNumber(cardSwipeData.getDeviceSerialNumber());
            tenderData.setSecureEmvData(cardSwipeData.getTlvData());
            tenderData.setSecurePaymentAccountData(cardSwipeData.getTrack2());
            tenderData.setCardholderIdType("PIN");
            tenderData.setTenderType("NotSet");

            CardData cardData = new CardData();
            cardData.setExpirationDate(cardSwipeData.getExpirationMonth() + cardSwipeData.getExpirationYear());
            if (cardSwipeData.getMaskedPan() != null) {
                cardData.setCardType(iM3CreditCardHelper.getCardType(cardSwipeData.getMaskedPan()));
                cardData.setPan(cardSwipeData.getMaskedPan());
            }
            if (cardSwipeData.getCardholderName() != null)
                cardData.setCardholderName(cardSwipeData.getCardholderName());
            if (cardSwipeData.getCardSequenceNumber() != null)
                cardData.setCardSequenceNumber(cardSwipeData.getCardSequenceNumber());
            tenderData.setCardData(cardData);

            CardSecurityData cardSecurityData = new CardSecurityData();
            cardSecurityData.setCvDataProvided(CvDataProvided.NOT_SET);
            tenderData.setCardSecurityData(cardSecurityData);
            return tenderData;
        }

        /**
         * On "AP DUPE" it marks the transaction OVERRIDE and asks for confirmation. For any other
         * failure with a status, it sends the reader the gateway's authorization response code, or
         * "8A023035" when that code is missing or empty, plus any issuer data. With no status, it
         * sends all nulls. The current approval flag goes along in both cases.
         */
        private void handleEmvFailure() {
            if ("AP DUPE".equals(mBankCardTransactionResponse.getStatusMessage())) {
                if (sTransactionCallbacks != null) {
                    sTransaction.getTransactionData().setTransactionCode(TransactionCode.OVERRIDE);
                    sTransactionCallbacks.onRequestOverrideConfirmation();
                }
            } else {
                if (mBankCardTransactionResponse.getStatus() != null) {
                    EmvDataResponse emvDataResponse = mBankCardTransactionResponse.getEmvDataResponse();
                    String responseCode = emvDataResponse != null ? emvDataResponse.getAuthorizationResponseCode() : null;
                    if (TextUtils.isEmpty(responseCode)) {
                        responseCode = "8A023035";
                    }

                    String issuerAuthData = emvDataResponse != null ? emvDataResponse.getIssuerAuthenticationData() : null;
                    String template1 = emvDataResponse != null ? emvDataResponse.getIssuerScriptTemplate1() : null;
                    String template2 = emvDataResponse != null ? emvDataResponse.getIssuerScriptTemplate2() : null;
                    sSwiperController.sendOnlineProcessingResult(responseCode, template1, template2, issuerAuthData, mGatewayApproved);
                } else {
                    sSwiperController.sendOnlineProcessingResult(null, null, null, null, mGatewayApproved);
                }

            }
        }

        /**
         * Records the transaction ID and sets the approval flag from the status, then sends the
         * reader a response code. When the EMV response is missing, or its authorization code is
         * empty, the code comes from status and status code: success with "10" gives "8A023130",
         * other successes "8A023030", failure with "2" gives "8A023032", and any other failure
         * "8A023035".
         */
        private void completeEmvTransaction() {
            sTransaction.setTransactionId(mBankCardTransactionResponse.getTransactionId());
            EmvDataResponse emvDataResponse = mBankCardTransactionResponse.getEmvDataResponse();
            mGatewayApproved = mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL;

            if (emvDataResponse == null) {
                if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                    String responseCode;
                    // The status code must be non-null whenever this fallback is used, because
                    // equals is called on it directly.
                    if (mBankCardTransactionResponse.getTransactionStatusCode().equals("10")) {
                        responseCode = "8A023130";

                    } else {
                        responseCode = "8A023030";
                    }
                    sSwiperController.sendOnlineProcessingResult(responseCode, null, null, null, true);
                } else {
                    String responseCode;
                    if (mBankCardTransactionResponse.getTransactionStatusCode().equals("2")) {
                        responseCode = "8A023032";

                    } else {
                        responseCode = "8A023035";
                    }
                    sSwiperController.sendOnlineProcessingResult(responseCode, null, null, null, false);

                }
            } else {

                // A non-empty authorization code from the gateway is passed to the reader as it
                // is; the status-based codes apply only when it is empty.
                String responseCode = emvDataResponse.getAuthorizationResponseCode();
                if (TextUtils.isEmpty(responseCode)) {
                    if (mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                        if (mBankCardTransactionResponse.getTransactionStatusCode().equals("10")) {
                            responseCode = "8A023130";

                        } else {
                            responseCode = "8A023030";
                        }
                    } else {
                        if (mBankCardTransactionResponse.getTransactionStatusCode().equals("2")) {
                            responseCode = "8A023032";

                        } else {
                            responseCode = "8A023035";
                        }
                    }
                } else {
                    responseCode = emvDataResponse.getAuthorizationResponseCode();
                }

                String issuerAuthData = emvDataResponse.getIssuerAuthenticationData();
                if (!TextUtils.isEmpty(issuerAuthData)) {
                    issuerAuthData = emvDataResponse.getIssuerAuthenticationData();
                }
                String template1 = emvDataResponse.getIssuerScriptTemplate1();
                if (!TextUtils.isEmpty(template1)) {
                    template1 = emvDataResponse.getIssuerScriptTemplate1();
                }
                String template2 = emvDataResponse.getIssuerScriptTemplate2();
                if (!TextUtils.isEmpty(template2)) {
                    template2 = emvDataResponse.getIssuerScriptTemplate2();
                }
                // Issuer authentication data and both script templates go to the reader as the
                // gateway returned them, including nulls. The approval flag sent here is the one
                // set at the start of this method.
                sSwiperController.sendOnlineProcessingResult(responseCode, template1, template2, issuerAuthData, mGatewayApproved);
            }
        }

        @Override
        public void onRequestDisplayText(DisplayText text) {
            super.onRequestDisplayText(text);
        }

        /**
         * The reader's final chip result. When isReversalRequired holds, the gateway authorization
         * is undone; otherwise the result is reported and the transaction reset.
         */
        @Override
        public void onReturnEmvTransactionResult(TransactionResult transactionResult, String tlv) {
            super.onReturnEmvTransactionResult(transactionResult, tlv);

            if (isReversalRequired(transactionResult)) {
                performReversal(tlv);
            } else {
                finishEmvTransaction();
            }
        }

        /**
         * Works out the result reported to the app. A stored response with SUCCESSFUL status gives
         * APPROVED; no stored response or no transaction gives DECLINED. A stored response that is
         * not successful keeps the starting DEVICE_ERROR. The reset runs whether or not the
         * callbacks are still set.
         */
        private void finishEmvTransaction() {
            TransactionResult result = TransactionResult.DEVICE_ERROR;
            if (mBankCardTransactionResponse != null && sTransaction != null) {
                if (mBankCardTransactionResponse != null) {
                    if (sCaptureType == CaptureType.RETURN_UNLINKED && mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                        result = TransactionResult.APPROVED;
                    } else if (mBankCardTransactionResponse.getStatus() != null && mBankCardTransactionResponse.getStatus() == TransactionStatus.SUCCESSFUL) {
                        result = TransactionResult.APPROVED;
                    }
                } else {
                    if (sTransaction.getTenderData() != null && mBankCardTransactionResponse.getStatus() != null) {
                        EmvDataResponse emvDataResponse = new EmvDataResponse();
                        String strEmvData = sTransaction.getTenderData().getSecureEmvData();
                        int start = sTransaction.getTenderData().getSecureEmvData().indexOf("4F07") + 4;
                        int end = start + 14;
                        String aid = strEmvData.substring(start, end);
                        emvDataResponse.setApplicationId(aid);

                        start = sTransaction.getTenderData().getSecureEmvData().indexOf("9F2608") + 6;
                        end = start + 16;
                        if (start > 6) {
                            String cryptogram = sTransaction.getTenderData().getSecureEmvData().substring(start, end);
                            emvDataResponse.setCryptogram(cryptogram);
                        }

                        start = strEmvData.indexOf("9B02") + 4;
                        end = start + 2;
                        if (start > 4) {
                            String tsi = strEmvData.substring(start, end);
                            emvDataResponse.setTransactionStatusInformation(tsi);
                        }

                        start = strEmvData.indexOf("9C01") + 4;
                        end = start + 2;
                        if (start > 4) {
                            String transactionType = strEmvData.substring(start, end);
                            emvDataResponse.setTransactionType(transactionType);
                        }
                        mBankCardTransactionResponse.setEmvDataResponse(emvDataResponse);

                        result = TransactionResult.DECLINED;
                    } else {
                        result = TransactionResult.DECLINED;
                    }
                }
            } else {
                result = TransactionResult.DECLINED;
            }

            if (sTransactionCallbacks != null) {
                sTransactionCallbacks.onTransactionCompleted(result, mBankCardTransactionResponse);
            }

            resetTransaction();
        }

        /**
         * Undoes an approved chip authorization. An UNDO capture with the stored transaction ID,
         * plus the reader's TLV when it is non-empty, is sent through cancelTransaction in the
         * background. The app always receives DECLINED with the cancel response, whatever the
         * cancel outcome, and the reset then runs only if the callbacks are still set.
         */
        private void performReversal(final String tlv) {
            final CancelTransactionRequest request = new CancelTransactionRequest();
            BankCardCapture bankCardCapture = new BankCardCapture();
            bankCardCapture.setType(BankCardCaptureType.UNDO.getTypeString());
            bankCardCapture.setTransactionId(sTransaction.getTransactionId());

            if (!TextUtils.isEmpty(tlv)) {
                TenderData tenderData = new TenderData();
                tenderData.setSecureEmvData(tlv);
                if (sConfiguration.isProductionEnabled()) {
                    tenderData.setVendorId("YOUR_VENDOR_ID");
                } else {
                    tenderData.setVendorId("YOUR_VENDOR_ID");
                }
                bankCardCapture.setTenderData(tenderData);
            }
            request.setDifferenceData(bankCardCapture);

            new AsyncTask<Void, Void, BankCardTransactionResponse>() {
                @Override
                protected BankCardTransactionResponse doInBackground(Void... voids) {
                    return cancelTransaction(request);
                }

                @Override
                protected void onPostExecute(BankCardTransactionResponse response) {
                    if (sTransactionCallbacks != null) {
                        sTransactionCallbacks.onTransactionCompleted(TransactionResult.DECLINED, response);
                        resetTransaction();
                    }
                }
            }.execute();
        }

        /**
         * Example: the reader returns REVERSAL_REQUIRED, the capture type is AUTH_ONLY and the
         * gateway approved, so this returns true and the transaction is reversed. With
         * RETURN_UNLINKED, or without gateway approval, the same reader result goes to
         * finishEmvTransaction instead.
         */
        private boolean isReversalRequired(TransactionResult result) {
            return result == TransactionResult.REVERSAL_REQUIRED && sCaptureType != CaptureType.RETURN_UNLINKED && mGatewayApproved;
        }

        /**
         * USE_ICC, SWIPE_CARD and NOT_ICC report their error and restart the same transaction
         * after a delay, without a reset. The other handled errors map to a TransactionError and
         * reset the transaction, except INVALID_PIN, which keeps the state so a PIN can be sent
         * again. Nothing is reported or reset when the callbacks are null.
         */
        @Override
        public void onError(SwiperError message) {
            super.onError(message);
            TransactionError error = TransactionError.TERMINAL_ERROR;
            if (sTransactionCallbacks != null) {
                switch (message) {
                    case USE_ICC:
                        error = TransactionError.TERMINAL_USE_ICC;
                        sTransactionCallbacks.onTransactionError(error);
                        waitAndRestartTransaction();
                        return;
                    case SWIPE_CARD:
                        error = TransactionError.TERMINAL_SWIPE_CARD;
                        sTransactionCallbacks.onTransactionError(error);
                        waitAndRestartTransaction();
                        return;
                    case NOT_ICC:
                        error = TransactionError.TERMINAL_NOT_ICC;
                        sTransactionCallbacks.onTransactionError(error);
                        waitAndRestartTransaction();
                        return;
                    case BAD_READ:
                        error = TransactionError.TERMINAL_BAD_READ;
                        break;
                    case TIMEOUT:
                        error = TransactionError.TERMINAL_TIMEOUT;
                        break;
                    case NOT_SUPPORTED:
                        error = TransactionError.TERMINAL_OPERATION_NOT_SUPPORTED;
                        break;
                    case BUSY:
                        error = TransactionError.TERMINAL_BUSY;
                        break;
                    case INVALID_INPUT:
                        error = TransactionError.TERMINAL_INVALID_INPUT;
                        break;
                    case UNKNOWN:
                        error = TransactionError.TERMINAL_ERROR;
                        break;
                    case CONNECTION_ERROR:
                        error = TransactionError.TERMINAL_CONNECTION_ERROR;
                        break;
                    case COMMUNICATION_ERROR:
                        error = TransactionError.TERMINAL_COMMUNICATION_ERROR;
                        break;
                    case INVALID_PIN:
                        error = TransactionError.TERMINAL_INVALID_PIN;
                        break;
                }

                if (message != SwiperError.INVALID_PIN) {
                    resetTransaction();
                }

                if (sTransactionCallbacks != null) {
                    sTransactionCallbacks.onTransactionError(error);
                }
            }
        }

        /**
         * After 2000 ms on the main looper, it calls startTransaction again with the stored
         * transaction data, capture settings, configuration and callbacks, so the reader prompts
         * again for the same sale. The callbacks are checked when the restart is scheduled, not
         * when it runs.
         */
        private void waitAndRestartTransaction() {
            if (sTransactionCallbacks != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startTransaction(sTransaction.getTransactionData(), sCaptureMode, sCaptureType, sCurrencyCode, sTransaction.getApplicationConfigurationData(), sTransactionCallbacks);
                    }
                }, 2000);
            }
        }

        /**
         * Ends the current transaction: it clears the shared transaction and capture settings and
         * this object's response and approval flag, and turns forced fallback off. The app
         * callbacks are kept, and only stopSwiper drops them.
         */
        private void resetTransaction() {
            sTransaction = null;
            mBankCardTransactionResponse = null;
            mGatewayApproved = false;
            sCaptureType = null;
            sCaptureMode = null;
            sCurrencyCode = null;
            sSwiperController.setForcedFallback(false);
        }
    }
}
