/*
 * Drives a payment terminal through the RBA_API library and turns its message callbacks into calls
 * on a SwiperCallbacks listener. The constructor initializes the library, registers this object
 * for message and log callbacks, and starts a background connect that reads, and if needed writes,
 * one configuration entry before reporting onDeviceConnected. startSwiper sends a card-read
 * request. A swiped card is parsed from the returned tracks and reported at once. A card read from
 * source "S" starts an EMV sequence: its 33.x callbacks collect tags into mEmvBlob, ask the
 * listener for online processing, take the host reply through sendOnlineProcessingResult and then
 * report the final result. The caller's methods and PinPadMessageCallBack share the capture mode
 * and type, the amount, the dip counter, the fallback flag and the gateway-approval flag, so
 * setAmount must come before a chip read reaches its amount step.
 */
package com.lanritec.sdk.swiper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lanritec.sdk.swiper.enums.CaptureMode;
import com.lanritec.sdk.swiper.enums.CaptureType;
import com.lanritec.sdk.swiper.enums.CurrencyCode;
import com.lanritec.sdk.swiper.enums.SwiperError;
import com.lanritec.sdk.swiper.enums.TransactionResult;
import com.lanritec.sdk.swiper.enums.TransactionType;
import com.lanritec.sdk.utils.iM3Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Set;

import quavilin.BatteryEventHandlerInterface;
import quavilin.Comm_Settings;
import quavilin.Comm_Timeout;
import quavilin.ConnectedHandlerInterface;
import quavilin.DisconnectedHandlerInterface;
import quavilin.ERROR_ID;
import quavilin.EventHandlerInterface;
import quavilin.LogTraceInterface;
import quavilin.MESSAGE_ID;
import quavilin.PARAMETER_ID;
import quavilin.RBA_API;

/**
 * Implements several library handler interfaces, but registerHandlers registers this object only
 * as the log and message callback; the battery, connected and disconnected methods below have
 * empty bodies.
 */
public class SwiperController implements ISwiperController, EventHandlerInterface, BatteryEventHandlerInterface, DisconnectedHandlerInterface,
        ConnectedHandlerInterface,
        LogTraceInterface {

    public static final String VENDOR_ID_DEBUG = "A180CBECE1";
    public static final String VENDOR_ID_PROD = "A180CBECE1";
    public static final String DEVICE_MODEL = "iCMP";
    private final static String TAG = SwiperController.class.getSimpleName();
    /**
     * Receives every outcome; each use below calls it without a null check, so the code needs a
     * non-null listener for any path that reports a result or error.
     */
    private SwiperCallbacks mCallbacks;
    /**
     * Hex-formatted EMV tag string: replaced with the selected 33.02 tags, extended with the 33.03
     * tags that are not dropped there, and handed to the listener as the TLV of an inserted card.
     */
    private String mEmvBlob;
    /**
     * Set from the host's decision in sendOnlineProcessingResult and read in the 33.05 handler,
     * where a card decline after host approval yields REVERSAL_REQUIRED; most terminal outcomes
     * reset it to false.
     */
    private boolean mGatewayApproved;
    /**
     * Reset by startSwiper and set in the 33.05 handler to whether the terminal's result code
     * equals "A", ignoring case.
     */
    private boolean mStatusApproved;
    /**
     * Kept from startSwiper for the card-read prompt, for the chip-first check on swipes, and for
     * restarting the read after a decline.
     */
    private CaptureMode mCaptureMode;
    /**
     * RETURN_UNLINKED makes a chip read send transaction type "03", and it suppresses the 33.05
     * result callback and stopSwiper when the result is neither "A" nor "E".
     */
    private CaptureType mCaptureType;
    /**
     * Most recent worker thread; each connect, read or stop call replaces it with a new thread,
     * and none is joined or interrupted in this class.
     */
    private Thread mThread;
    /**
     * Expiry taken from tag 5F24 in the 33.02 response and copied into the card data built when
     * 33.03 ends.
     */
    private String mExpiryMonth;
    private String mExpiryYear;
    /**
     * Sent to the device as a whole number of minor units after rounding to two decimals; see the
     * amount steps in the M23 and 33.02 handlers.
     */
    private BigDecimal mTransactionAmount;
    private CurrencyCode mCurrencyCode;
    /**
     * Lets one swipe of a chip card through the chip-first check without any failed dips; cleared
     * once that swipe is accepted.
     */
    private boolean mForcedFallback = false;
    /**
     * Counts failed chip reads since the last accepted swipe, stopSwiper or releaseSwiper; at 3 or
     * more a chip card swipe is accepted and marked as fallback. The 33.05 handler also sets it to
     * 3 directly when D1010 is CNSUP.
     */
    private int mDipCount;

    /**
     * Library initialization runs synchronously on the calling thread, while the Bluetooth connect
     * runs on its own thread. tryConnect is called even when Initialize fails, so the listener can
     * get onNoDeviceFound from here and again from the connect thread.
     */
    public SwiperController(@NonNull Context context, @Nullable SwiperCallbacks callbacks) {
        mCallbacks = callbacks;
        mDipCount = 0;
        ERROR_ID RetCode = RBA_API.Initialize();
        if (RetCode != ERROR_ID.RESULT_SUCCESS) {
            Log.i(TAG, "Failed to Initialize RBA SDK!");
            mCallbacks.onNoDeviceFound();
        } else {
            registerHandlers();
            logConnectedDevices();
        }
        tryConnect();
    }

    /**
     * Attempt to setup a bluetooth connection with the Ingenico.
     */
    private void tryConnect() {
        // Runs the whole connect-and-configure sequence on a new thread, so the caller returns at
        // once and every outcome reaches the listener from that thread.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                /* Setting Comm Type: Bluetooth */
                Comm_Settings MyComm_Settings = new Comm_Settings();
                // RBA_API::Connect() will call the appropriate connect method according to the Interface_id
                iM3Logger.d(TAG, "Connecting Over Bluetooth");
                MyComm_Settings.Interface_id = 3;
                // Stays empty when no bonded device matches the name prefix below; Connect is
                // still attempted with that empty name.
                String bt_name = "";

                final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                        .getDefaultAdapter();
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                        .getBondedDevices();

                if (pairedDevices.size() > 0) {

                    // Loop through paired devices
                    for (BluetoothDevice device : pairedDevices) {
                        String sub_bt_name = device.getName();
                        // The first paired device whose name has this prefix wins; when several
                        // match, the set's iteration order decides which one.
                        if (sub_bt_name.startsWith("iCM122")) {
                            bt_name = sub_bt_name;
                            break;
                        }
                    }
                }

                iM3Logger.d(TAG, "Connecting...");
                MyComm_Settings.BT_Name = bt_name;

                // Set Timeouts
                iM3Logger.d(TAG, "Set Comm Time Outs");
                Comm_Timeout myComm_Timeouts = new Comm_Timeout();
                // All three timeouts use the same value, 5000; a failure to apply them is only
                // logged and the connect goes ahead.
                myComm_Timeouts.connectTimeOut = Integer.parseInt("5000");
                myComm_Timeouts.receiveTimeOut = Integer.parseInt("5000");
                myComm_Timeouts.sendTimeOut = Integer.parseInt("5000");
                if (RBA_API.SetCommTimeouts(myComm_Timeouts) != ERROR_ID.RESULT_SUCCESS) {
                    iM3Logger.w(TAG, "SetCommTimeOuts :: Error");
                } else {
                    iM3Logger.d(TAG, "SetCommTimeOuts :: No Error");
                }
                // Only a successful connect leads on to configuration and onDeviceConnected; any
                // other result reports onNoDeviceFound.
                ERROR_ID setup = RBA_API.Connect(MyComm_Settings);
                if (setup != ERROR_ID.RESULT_SUCCESS) {
                    mCallbacks.onNoDeviceFound();
                } else {
                    enableExtraGroupConfig();
                }
            }
        });
        mThread.start();
    }

    private void logConnectedDevices() {
        // Logs the names of bonded (paired) devices, which the adapter lists whether or not they
        // are currently connected; nothing is logged when the adapter is null.
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> list = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice myDevice : list) {
                String deviceName = myDevice.getName();
                iM3Logger.d(TAG, "Connected Device :: " + deviceName);
            }
        }
    }

    private void registerHandlers() {
        // Trace-level logging makes the library send its detailed output to Log at the end of this
        // class, which forwards each message to the platform log.
        RBA_API.SetDefaultLogLevel(quavilin.RBA_API.LOG_LEVEL.LTL_TRACE);
        RBA_API.SetLogCallBack(this);
        RBA_API.SetMessageCallBack(this);
    }

    /**
     * Reads configuration group 13, index 14 and, when its value is "0", writes "1" to it.
     * onDeviceConnected fires only after a successful read with status "2" followed by either a
     * value other than "0" or a successful write; every other path reports COMMUNICATION_ERROR. It
     * runs on the connect thread right after Connect succeeds.
     */
    private void enableExtraGroupConfig() {
        iM3Logger.d(TAG, "enableExtraGroupConfig");
        //Read ExtraGroup configuration
        RBA_API.SetParam(PARAMETER_ID.P61_REQ_GROUP_NUM, "13"); //0x0D
        RBA_API.SetParam(PARAMETER_ID.P61_REQ_INDEX_NUM, "14"); //0x0E
        ERROR_ID errorId = RBA_API.ProcessMessage(MESSAGE_ID.M61_CONFIGURATION_READ);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            if (RBA_API.GetParam(PARAMETER_ID.P61_RES_STATUS).equals("2")) {
                iM3Logger.d(TAG, "ExtraGroup Read successful");

                if (RBA_API.GetParam(PARAMETER_ID.P61_RES_DATA_CONFIG_PARAMETER).equals("0")) {
                    iM3Logger.d(TAG, "ExtraGroup not enabled. Enabling...");
                    //Write ExtraGroup configuration to device
                    RBA_API.SetParam(PARAMETER_ID.P60_REQ_GROUP_NUM, "13"); //0x0D
                    RBA_API.SetParam(PARAMETER_ID.P60_REQ_INDEX_NUM, "14"); //0x0E
                    RBA_API.SetParam(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, "1"); //0x01

                    errorId = RBA_API.ProcessMessage(MESSAGE_ID.M60_CONFIGURATION_WRITE);
                    if (errorId != ERROR_ID.RESULT_SUCCESS) {
                        iM3Logger.d(TAG, "ExtraGroup enabling failed");
                        mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
                    } else {
                        iM3Logger.d(TAG, "ExtraGroup enabling successful");
                        mCallbacks.onDeviceConnected();
                    }
                } else {
                    mCallbacks.onDeviceConnected();
                }
            } else {
                mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
            }
        } else {
            mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
        }
    }

    /**
     * Fills in the card-read request and sends it on a new thread. The card itself arrives later
     * as an M23_CARD_READ callback, so onReadyForCard only means the request was accepted. A
     * NOT_CONNECTED result starts tryConnect, but the read request is not resent here.
     */
    @Override
    public void startSwiper(@Nullable CaptureMode captureMode, CaptureType captureType) {
        mCaptureMode = captureMode;
        mCaptureType = captureType;
        mStatusApproved = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RBA_API.SetParam(PARAMETER_ID.P23_REQ_FORM_NAME, "CCOD.K3Z");
                RBA_API.SetParam(PARAMETER_ID.P23_REQ_OPTIONS, "1");
                switch (mCaptureMode) {
                    case SWIPE: {
                        RBA_API.SetParam(PARAMETER_ID.P23_REQ_ENABLE_DEVICES, "M");
                        RBA_API.SetParam(PARAMETER_ID.P23_REQ_PROMPT_INDEX, "Swipe Card");
                    }
                    break;
                    case TAP: {
                        RBA_API.SetParam(PARAMETER_ID.P23_REQ_ENABLE_DEVICES, "C");
                        RBA_API.SetParam(PARAMETER_ID.P23_REQ_PROMPT_INDEX, "Tap Card");
                    }
                    break;
                    case SWIPE_OR_INSERT: {
                        RBA_API.SetParam(PARAMETER_ID.P23_REQ_ENABLE_DEVICES, "MS");
                        RBA_API.SetParam(PARAMETER_ID.P23_REQ_PROMPT_INDEX, "Swipe or Insert Card");
                    }
                }
                ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M23_CARD_READ);
                if (result == ERROR_ID.RESULT_SUCCESS) {
                    iM3Logger.d(TAG, "Successfully Sent Ad Hoc Card Read Request (23) Message");
                    mCallbacks.onReadyForCard();
                } else if (result == ERROR_ID.RESULT_ERROR_NOT_CONNECTED) {
                    iM3Logger.d(TAG, "Could not connect to iCMP device. Attempting to connect...");
                    tryConnect();
                } else {
                    iM3Logger.w(TAG, "Failed to Send Ad Hoc Card Read Request (23) Message with Error = " + result);
                    mCallbacks.onError(SwiperError.BUSY);
                }
            }
        });
        mThread.start();
    }

    /**
     * Reports the connection state the library holds at call time, on the calling thread; no
     * message is sent to the device.
     */
    @Override
    public void checkForSwiper() {
        //just check if the device is connected
        mCallbacks.onDeviceHere(RBA_API.GetConnectionStatus() == RBA_API.ConnectionStatus.CONNECTED);
    }

    @Override
    public boolean isEmvSwiper() {
        return false;
    }

    @Override
    public boolean isContactlessSupported() {
        return false;
    }

    /**
     * Only the amount and currency are kept; cashBackAmount and transactionType are not stored.
     * The amount must be set before a chip read reaches the amount step in the M23 or 33.02
     * handler, both of which dereference it.
     */
    @Override
    public void setAmount(BigDecimal transactionAmount, BigDecimal cashBackAmount, CurrencyCode currencyCode,
                          TransactionType transactionType) {
        mTransactionAmount = transactionAmount;
        mCurrencyCode = currencyCode;
    }

    /**
     * Applies to the next swipe of a chip card; see the chip-first check in the M23 handler.
     */
    @Override
    public void setForcedFallback(boolean forceFallback) {
        mForcedFallback = forceFallback;
    }

    /**
     * The application-selection, confirmation, PIN and ID methods here all report NOT_SUPPORTED
     * immediately on the calling thread and send nothing to the device.
     */
    @Override
    public void sendApplicationSelection(int index) {
        mCallbacks.onError(SwiperError.NOT_SUPPORTED);

    }

    @Override
    public void sendFinalConfirmationResult(boolean confirmed) {
        mCallbacks.onError(SwiperError.NOT_SUPPORTED);
    }

    @Override
    public void sendPinEntryResult(String pin, String pan) {
        mCallbacks.onError(SwiperError.NOT_SUPPORTED);
    }

    @Override
    public void sendVerifyIdResult(boolean verified) {
        mCallbacks.onError(SwiperError.NOT_SUPPORTED);

    }

    /**
     * Packs the host's reply into a 33.04 message and sends it synchronously on the calling
     * thread; the terminal then answers with 33.05, handled in PinPadMessageCallBack. Tags 8A, 91,
     * 71 and 72 are added in that order: 8A always, the others only when non-null. gatewayApproved
     * is stored first because the 33.05 handler compares it with the card's decision.
     */
    @Override
    public void sendOnlineProcessingResult(@Nullable String issuerAuthorizationResponseCode,
                                           @Nullable String issuerScriptTemplate1, @Nullable String issuerScriptTemplate2,
                                           @Nullable String issuerAuthenticationData,
                                           boolean gatewayApproved) {
        mGatewayApproved = gatewayApproved;
        if (!TextUtils.isEmpty(issuerAuthorizationResponseCode)) {
            // A value given as a full tag-length-value has its tag and length removed. Example:
            // "8A023030" becomes "023030" after the replace, then "3030" after dropping the two
            // length digits, which the next step turns into the bytes 0x30 0x30.
            if (issuerAuthorizationResponseCode.startsWith("8A")) {
                issuerAuthorizationResponseCode = issuerAuthorizationResponseCode.replace("8A", "");
                if (issuerAuthorizationResponseCode.length() > 2) {
                    issuerAuthorizationResponseCode = issuerAuthorizationResponseCode.substring(2);
                }
            }
            byte[] code;
            // Four characters are read as two hex bytes; any other length is sent as the bytes of
            // its characters, so "00" becomes 0x30 0x30, the same bytes as the hex form "3030".
            if (issuerAuthorizationResponseCode.length() == 4) {
                code = hexStringToBytes(issuerAuthorizationResponseCode);
            } else {
                code = issuerAuthorizationResponseCode.getBytes();
            }
            RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x8A, code);
        } else {
            // An empty or null code still adds tag 8A, with zero bytes of data.
            byte[] code;
            code = "".getBytes();
            RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x8A, code);
        }
        // These three values are read as hex; an odd length makes hexStringToBytes return null,
        // and that null is what is passed on as the tag data.
        if (issuerAuthenticationData != null) {
            RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x91,
                    hexStringToBytes(issuerAuthenticationData));
        }
        if (issuerScriptTemplate1 != null) {
            RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x71,
                    hexStringToBytes(issuerScriptTemplate1));
        }
        if (issuerScriptTemplate2 != null) {
            RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x72,
                    hexStringToBytes(issuerScriptTemplate2));
        }

        RBA_API.SetParam(PARAMETER_ID.P33_04_RES_STATUS, "00");
        RBA_API.SetParam(PARAMETER_ID.P33_04_RES_EMVH_CURRENT_PACKET_NBR, "0");
        RBA_API.SetParam(PARAMETER_ID.P33_04_RES_EMVH_PACKET_TYPE, "0");

        // A send failure is only logged; this method makes no listener call in either case.
        ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE);
        if (result != ERROR_ID.RESULT_SUCCESS) {
            iM3Logger.w(TAG, "Failed to Send EMV Authorization Response (33.04) Message with Error = " + result);
        } else {
            iM3Logger.d(TAG, "Successfully Sent EMV Authorization Response (33.04) Message");
        }
    }

    /**
     * Converts a hex string to bytes; returns null for an odd-length string.
     */
    private byte[] hexStringToBytes(String hexString) {
        byte[] allBytes = null;
        int len = hexString.length();
        if (len % 2 == 0) {
            allBytes = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                // Each pair of characters becomes one byte, high nibble first, so "0A1F" gives
                // 0x0A and 0x1F.
                allBytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                        + Character.digit(hexString.charAt(i + 1), 16));
            }
        }
        return allBytes;
    }

    /**
     * Resets the dip counter so the next card starts with no failed dips, then sends the offline
     * (00) message with reason "0000" on a new thread; the device's reply is logged in the
     * M00_OFFLINE callback.
     */
    @Override
    public void stopSwiper() {
        iM3Logger.d(TAG, "Swiper stopped.");
        mDipCount = 0;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RBA_API.SetParam(PARAMETER_ID.P00_REQ_REASON_CODE, "0000");
                ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M00_OFFLINE);
                if (result != ERROR_ID.RESULT_SUCCESS) {
                    iM3Logger.d(TAG, "Failed to Send Close (00) Message with Error " + result);
                } else {
                    iM3Logger.d(TAG, "Successfully Sent Close (00) Message");
                }
            }
        });
        mThread.start();
    }

    /**
     * Disconnects synchronously on the calling thread and resets the dip counter. A NOT_CONNECTED
     * result starts a new connect attempt instead of just returning, so the listener may later get
     * onDeviceConnected or onNoDeviceFound.
     */
    @Override
    public void releaseSwiper() {
        mDipCount = 0;
        ERROR_ID result = RBA_API.Disconnect();
        switch (result) {
            case RESULT_SUCCESS: {
                iM3Logger.d(TAG, "Successfully Disconnected");
            }
            break;
            case RESULT_ERROR_NOT_CONNECTED: {
                iM3Logger.d(TAG, "Not Connected");
                tryConnect();
            }
            break;
            default: {
                iM3Logger.d(TAG, "Error During Disconnect");
            }
            break;
        }
    }

    /**
     * Single entry point for device messages. For the message named by msgID it reads that
     * message's response parameters from the library, then logs them, sends a follow-up message,
     * or calls the listener. Several branches call ProcessMessage from inside this callback, and a
     * return inside any case leaves the whole method.
     */
    @Override
    public void PinPadMessageCallBack(MESSAGE_ID msgID) {
        switch (msgID) {
            case M00_OFFLINE: {
                iM3Logger.d(TAG, "******************** M00_OFFLINE Callback ********************");
                String reasonCode = RBA_API.GetParam(PARAMETER_ID.P00_RES_REASON_CODE);
                iM3Logger.d(TAG, "Close (00) :: Reason Code = " + reasonCode);
                if (!TextUtils.isEmpty(reasonCode)) {
                    // The reason code is parsed as a number, so "0000" matches case 0; codes
                    // without a case are only logged above.
                    switch (Integer.parseInt(reasonCode)) {
                        case 0: {
                            iM3Logger.d(TAG, "Close (00) :: Successful");
                        }
                        break;
                        case 2000: {
                            iM3Logger.d(TAG, "Close (00) :: Request Not Valid");
                        }
                        break;
                        case 4000: {
                            iM3Logger.d(TAG, "Close (00) :: Missing Parameter File");
                        }
                        break;
                        case 9000: {
                            iM3Logger.d(TAG, "Close (00) :: MSR Encryption Failure");
                        }
                        break;
                    }
                }
            }
            break;
            case M21_NUMERIC_INPUT: {
                iM3Logger.d(TAG, "******************** M21_NUMERIC_INPUT Callback ********************");
                String exitType = RBA_API.GetParam(PARAMETER_ID.P21_RES_EXIT_TYPE);
                iM3Logger.d(TAG, "Numeric Input Request (21) :: Exit Type = " + exitType);
                // Every exit type is only logged; none of them reaches the listener.
                switch (Integer.parseInt(exitType)) {
                    case 0: {
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Successful");
                        String retData = RBA_API.GetParam(PARAMETER_ID.P21_RES_INPUT_DATA);
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Entered Data Length = "
                                + (retData == null ? 0 : retData.length()));
                    }
                    break;
                    case 1: {
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Cancelled");
                    }
                    break;
                    case 2: {
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Button Pressed");
                    }
                    break;
                    case 4: {
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Invalid Form");
                    }
                    break;
                    case 5: {
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Invalid Forms");
                    }
                    break;
                    case 6: {
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Invalid Prompt");
                    }
                    break;
                    case 9: {
                        iM3Logger.d(TAG, "Numeric Input Request (21) :: Declined/Rejected");
                    }
                    break;
                }
            }
            break;
            // Result of the card read sent by startSwiper. Exit type 0 with source "S" starts the
            // EMV sequence, and with "M" the tracks are parsed and reported as a swipe. Exit type
            // 1 drives the dip counter, 2 and 7 end the transaction, and 9 restarts the read.
            case M23_CARD_READ: {
                iM3Logger.d(TAG, "******************** M23_CARD_READ Callback ********************");
                String exitType = RBA_API.GetParam(PARAMETER_ID.P23_RES_EXIT_TYPE);
                iM3Logger.d(TAG, "Card Read Request (23) :: Exit Type = " + exitType);
                String cardSource = RBA_API.GetParam(PARAMETER_ID.P23_RES_CARD_SOURCE);
                // Exit types without a case, such as 4, 5 or 8, produce only the log above.
                switch (Integer.parseInt(exitType)) {
                    case 0: {
                        // Source "S" is handled as an inserted chip card. The code sends 33.00,
                        // then the 14 message for RETURN_UNLINKED, then the 13 amount. Any failed
                        // send reports COMMUNICATION_ERROR and stops, so onCardDetected follows
                        // only when every send succeeded.
                        if (cardSource.equals("S")) {
                            // Now that we have card data, call EMV Transaction Initiation (33.00) Message
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_STATUS, "00");
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_EMVH_CURRENT_PACKET_NBR, "0");
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_EMVH_PACKET_TYPE, "0");
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_UPDATE_STEP_LIST, null);
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_SUSPEND_STEP_LIST, null);
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_RESEND_TIMER, "2000");
                            RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_EMV_TAG, null);
                            ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION);
                            if (result != ERROR_ID.RESULT_SUCCESS) {
                                mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
                                return;
                            }
                            if (mCaptureType == CaptureType.RETURN_UNLINKED) {
                                RBA_API.SetParam(PARAMETER_ID.P14_REQ_TXN_TYPE, "03"); //refund
                                result = RBA_API.ProcessMessage(MESSAGE_ID.M14_SET_TXN_TYPE);
                                if (result != ERROR_ID.RESULT_SUCCESS) {
                                    mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
                                    return;
                                }
                            }
                            // Amount in minor units: setScale(2, HALF_UP) and then the decimal
                            // point removed, so 12.345 becomes "12.35" and then "1235", and 5
                            // becomes "5.00" and then "500".
                            RBA_API.SetParam(PARAMETER_ID.P13_REQ_AMOUNT, mTransactionAmount.setScale(2, RoundingMode.HALF_UP).toString().replace(".", ""));
                            result = RBA_API.ProcessMessage(MESSAGE_ID.M13_AMOUNT);
                            if (result != ERROR_ID.RESULT_SUCCESS) {
                                iM3Logger.d(TAG, "Failed to Send Amount (13) Message with Error = " + result);
                                mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
                                return;
                            }
                            mCallbacks.onCardDetected();
                        } else if (cardSource.equals("M")) {
                            String track1 = RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK1);
                            String track2 = RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK2);
                            String encryptedTrack = RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK3);
                            CardSwipeData cardSwipeData = new CardSwipeData();
                            // The cardholder name is the text between the first and last '^' of
                            // track 1, so "A^B C^D" gives "B C".
                            if (!TextUtils.isEmpty(track1)) {
                                try {
                                    String cardHolderName = track1.substring(track1.indexOf("^") + 1,
                                            track1.lastIndexOf("^"));
                                    cardSwipeData.setCardholderName(cardHolderName);
                                } catch (Exception ex) {
                                    //track1 without the expected '^' separators has no cardholder name
                                }
                            }
                            // Track 2 is split at '=', and the part after it must start with a
                            // four-digit expiry and a three-digit service code. Example:
                            // "2512201..." gives expiry "2512" and service code "201", and later
                            // year "25" and month "12". This needs an '=' and at least seven
                            // characters after it.
                            String[] data = track2.split("=");
                            String maskedPan = data[0];
                            String expirationDate = data[1].substring(0, 4);
                            String serviceCode = data[1].substring(4, 7);
                            // A service code starting with "2" or "6" marks a chip card, so "201"
                            // sets ICC and "101" does not.
                            cardSwipeData.setIsIcc(serviceCode.startsWith("2") || serviceCode.startsWith("6"));
                            // Chip-first check: a chip card swiped while insert or tap was offered
                            // is refused with USE_ICC until three failed dips are counted or a
                            // forced fallback is set. In SWIPE mode it is accepted at once.
                            if (cardSwipeData.isIcc() && mCaptureMode != CaptureMode.SWIPE && mDipCount < 3 && !mForcedFallback) {
                                mCallbacks.onError(SwiperError.USE_ICC);
                                return;
                            }
                            // Fallback is recorded only when the dip count reached 3, not for a
                            // forced fallback; both counters are then cleared so the next card
                            // starts fresh.
                            cardSwipeData.setIsFallback(mDipCount >= 3);
                            mDipCount = 0;
                            mForcedFallback = false;
                            //encrypted track fields: ksn at index 0, encrypted track 2 at index 3
                            String ksn = encryptedTrack.split(":")[0];
                            String[] securePaymentData = encryptedTrack.split(":");
                            cardSwipeData.setKsn(ksn);
                            cardSwipeData.setEncTracks2(securePaymentData[3]);
                            cardSwipeData.setDeviceSerialNumber(IngenicoUtils.extractDeviceSerialNumber(ksn));
                            cardSwipeData.setTrack2(securePaymentData[3]);
                            cardSwipeData.setExpirationMonth(expirationDate.substring(2, 4));
                            cardSwipeData.setExpirationYear(expirationDate.substring(0, 2));
                            // The first character of the track 2 PAN field is dropped before the
                            // value is stored as the masked PAN.
                            cardSwipeData.setMaskedPan(maskedPan.substring(1));
                            mCallbacks.onSwipeDetected(cardSwipeData);
                        }
                    }
                    break;
                    case 1: {
                        iM3Logger.d(TAG, "Card Read Request (23) :: Bad Read");
                        // A bad read from source "S" counts as a failed dip. Counts 1 and 2 report
                        // NOT_ICC and the third reports SWIPE_CARD, after which a swipe of the
                        // chip card is accepted as fallback. Bad reads from any other source
                        // report BAD_READ and leave the count unchanged.
                        boolean isChipCard = cardSource.equals("S");
                        if (isChipCard) {
                            mDipCount++;
                            if (mDipCount < 3) {
                                mCallbacks.onError(SwiperError.NOT_ICC);
                            } else {
                                mCallbacks.onError(SwiperError.SWIPE_CARD);
                            }
                        } else {
                            mCallbacks.onError(SwiperError.BAD_READ);
                        }
                    }
                    break;
                    case 2: {
                        iM3Logger.d(TAG, "Card Read Request (23) :: MSR Cancelled");
                        mCallbacks.onReturnEmvTransactionResult(TransactionResult.CANCEL, null);
                        mGatewayApproved = false;
                    }
                    break;
                    case 3: {
                        iM3Logger.d(TAG, "Card Read Request (23) :: Button Pressed");
                    }
                    break;
                    case 6: {
                        iM3Logger.d(TAG, "Card Read Request (23) :: Invalid Prompt");
                    }
                    break;
                    case 7: {
                        iM3Logger.d(TAG, "Card Read Request (23) :: Encryption Failed");
                        mCallbacks.onReturnEmvTransactionResult(TransactionResult.DEVICE_ERROR, null);
                        mGatewayApproved = false;
                    }
                    break;
                    // A decline restarts the same card read with the stored mode and type on a new
                    // thread.
                    case 9: {
                        iM3Logger.d(TAG, "Card Read Request (23) :: Declined");
                        startSwiper(mCaptureMode, mCaptureType);
                        mGatewayApproved = false;
                    }
                    break;
                }
            }
            break;
            // Case 0 splits the PIN data at character 16 into a block and a serial number and only
            // logs that it arrived; statuses 1, 2, 3, 6 and 9 lead to listener calls.
            case M31_PIN_ENTRY: {
                iM3Logger.d(TAG, "******************** M31_PIN_ENTRY Callback ********************");
                String status = RBA_API.GetParam(PARAMETER_ID.P31_RES_STATUS);
                iM3Logger.d(TAG, "PIN Entry (31) :: Status = " + status);
                switch (Integer.parseInt(status)) {
                    case 0: {
                        String pinData = RBA_API.GetParam(PARAMETER_ID.P31_RES_PIN_DATA);
                        String encPINBlock = pinData.substring(0, 16); //Encrypted PIN Block
                        String keySerialNum = pinData.substring(16); //Key Serial Number
                        iM3Logger.d(TAG, "PIN Entry (31) :: PIN Data Received");
                    }
                    break;
                    case 1: {
                        iM3Logger.d(TAG, "PIN Entry (31) :: Cancelled");
                        mCallbacks.onReturnEmvTransactionResult(TransactionResult.CANCEL, null);
                        mGatewayApproved = false;
                    }
                    break;
                    case 2: {
                        iM3Logger.d(TAG, "PIN Entry (31) :: Invalid Length");
                        mCallbacks.onError(SwiperError.INVALID_PIN);
                    }
                    break;
                    case 3: {
                        iM3Logger.d(TAG, "PIN Entry (31) :: Invalid Index");
                        mCallbacks.onError(SwiperError.INVALID_INPUT);
                    }
                    break;
                    case 4: {
                        iM3Logger.d(TAG, "PIN Entry (31) :: PIN Key Pressed");
                    }
                    break;
                    case 6: {
                        iM3Logger.d(TAG, "PIN Entry (31) :: Invalid Prompt");
                        mCallbacks.onError(SwiperError.INVALID_INPUT);
                    }
                    break;
                    case 9: {
                        iM3Logger.d(TAG, "PIN Entry (31) :: Request Declined");
                        mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
                    }
                    break;
                }
            }
            break;
            // Any non-zero initiation status reports COMMUNICATION_ERROR; success is only logged,
            // because the sequence continues with later 33.x messages from the device.
            case M33_00_EMV_TRANSACTION_INITIATION: {
                iM3Logger.d(TAG, "****************** M33_00_EMV_TRANSACTION_INITIATION Callback ******************");
                String status = RBA_API.GetParam(PARAMETER_ID.P33_00_RES_STATUS);
                iM3Logger.d(TAG, "EMV Transaction Initiation (33.00) :: Status = " + status);
                switch (Integer.parseInt(status)) {
                    case 0: {
                        iM3Logger.d(TAG, "EMV Transaction Initiation (33.00) :: Successful");
                    }
                    break;
                    default: {
                        iM3Logger.d(TAG, "EMV Transaction Initiation (33.00) :: ERROR");
                        mCallbacks.onError(SwiperError.COMMUNICATION_ERROR);
                    }
                }
            }
            break;
            case M33_01_EMV_STATUS: {
                iM3Logger.d(TAG, "******************** M33_01_EMV_STATUS Callback ********************");
                String status = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_STATUS);
                iM3Logger.d(TAG, "EMV Status Request (33.01) :: Status = " + status);
                switch (Integer.parseInt(status)) {
                    case 0: {
                        iM3Logger.d(TAG, "EMV Status Request (33.01) :: Successful");
                        //Read Current Step and Send EMV Set Data (33.09) Message if Applicable
                        String step = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F28_CURRENT_EMV_STEP);
                        iM3Logger.d(TAG, "****************************** Step = " + step);
                        // At current step "I" the handler sends a 33.09 request with command type
                        // "R" and an empty tag; every other step is only logged.
                        if (step.equals("I")) {
                            RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_STATUS, "00");
                            RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_EMVH_CURRENT_PACKET_NBR, "0");
                            RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_EMVH_PACKET_TYPE, "0");
                            RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_COMMAND_TYPE, "R");
                            RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_EMV_TAG, "");
                            ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M33_09_EMV_SET_DATA);
                            if (result != ERROR_ID.RESULT_SUCCESS) {
                                iM3Logger.d(TAG, "Failed to Send Set EMV Data (33.09) Message with Error = " + result);
                            } else {
                                iM3Logger.d(TAG, "Successfully Sent Set EMV Data (33.09) Message");
                            }
                        }
                    }
                    break;
                    default: {
                        iM3Logger.d(TAG, "EMV Status Request (33.01) :: ERROR");
                    }
                }
            }
            break;
            // Collects card tags for the EMV blob, then sends the 04 payment-type message with
            // fixed values and the 13 amount message. The 04 and 13 sends run whatever the 33.02
            // status was.
            case M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE: {
                iM3Logger.d(TAG, "*********** M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE Callback **********");
                String status = RBA_API.GetParam(PARAMETER_ID.P33_02_RES_STATUS);
                iM3Logger.d(TAG, "EMV Track 2 Data (33.02) :: Status = " + status);
                switch (Integer.parseInt(status)) {
                    case 0: {
                        iM3Logger.d(TAG, "EMV Track 2 Data (33.02) :: Successful");
                        StringBuilder emvTagsSb = new StringBuilder();
                        // GetParam returns the next tag entry on each call, and an empty string
                        // marks the end; only then is mEmvBlob replaced with the collected tags.
                        // An entry is used only when it has three ':'-separated fields, the first
                        // being a one-character prefix followed by the tag.
                        while (true) {
                            String tagData = RBA_API.GetParam(PARAMETER_ID.P33_02_RES_EMV_TAG);
                            Integer tagDataLength = tagData.length();
                            if (tagDataLength > 0) {
                                String[] emvdata = tagData.split(":");
                                if (emvdata.length == 3) {
                                    String tag = emvdata[0].substring(1);
                                    if (tag.equals("5A") ||
                                            tag.equals("5F20") ||
                                            tag.equals("5F28") ||
                                            tag.equals("5F24") ||
                                            tag.equals("5F2D") ||
                                            tag.equals("5F30") ||
                                            tag.equals("9F07") ||
                                            tag.equals("9F0E") ||
                                            tag.equals("9F0D") ||
                                            tag.equals("9F0F")) {
                                        // Only this fixed list of tags is kept, and each one is
                                        // reformatted by the helper before it is appended.
                                        emvTagsSb.append(IngenicoUtils.formattedTagForData(tagData));
                                    }
                                    // The expiry is read from the data field with its first
                                    // character skipped: if the rest is "251231", the year is "25"
                                    // and the month is "12".
                                    if (tag.equals("5F24")) {
                                        mExpiryMonth = emvdata[2].substring(3, 5);
                                        mExpiryYear = emvdata[2].substring(1, 3);
                                    }
                                }
                            } else {
                                mEmvBlob = emvTagsSb.toString();
                                break;
                            }
                        }
                    }
                    break;
                    default:
                        iM3Logger.d(TAG, "EMV Track 2 Data (33.02) :: ERROR");
                        break;
                }
                // Payment type "B" and amount "1000" are fixed values, not taken from the
                // transaction; the transaction amount goes out afterwards in the 13 message.
                RBA_API.SetParam(PARAMETER_ID.P04_REQ_FORCE_PAYMENT_TYPE, "0");
                RBA_API.SetParam(PARAMETER_ID.P04_REQ_PAYMENT_TYPE, "B");
                RBA_API.SetParam(PARAMETER_ID.P04_REQ_AMOUNT, "1000");
                ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M04_SET_PAYMENT_TYPE);
                if (result != ERROR_ID.RESULT_SUCCESS) {
                    iM3Logger.d(TAG, "Failed to Send Set Payment Type (04) Message with Error = " + result);
                } else {
                    iM3Logger.d(TAG, "Successfully Sent Set Payment Type (04) Message");
                    String pay_status = RBA_API.GetParam(PARAMETER_ID.P04_RES_FORCE_PAYMENT_TYPE);
                    iM3Logger.d(TAG, "Set Payment Type (04) :: Force Payment Type = " + pay_status);
                    // Only the force-payment-type result is interpreted, and every case is only
                    // logged.
                    switch (Integer.parseInt(pay_status)) {
                        case 0: {
                            String paymentType = RBA_API.GetParam(PARAMETER_ID.P04_RES_PAYMENT_TYPE);
                            String amt = RBA_API.GetParam(PARAMETER_ID.P04_RES_AMOUNT);
                            iM3Logger.d(TAG, "Set Payment Type (04) :: Payment Type" + paymentType);
                            iM3Logger.d(TAG, "Set Payment Type (04) :: Amount = " + amt);
                        }
                        break;
                        case 1: {
                            iM3Logger.d(TAG, "Set Payment Type (04) :: Failed");
                        }
                        break;
                        case 2: {
                            iM3Logger.d(TAG, "Set Payment Type (04) :: Changed Customer Selection");
                        }
                        break;
                        default: {
                            iM3Logger.d(TAG, "Set Payment Type (04) :: ERROR");
                        }
                    }
                }
                RBA_API.SetParam(PARAMETER_ID.P13_REQ_AMOUNT, mTransactionAmount.setScale(2, RoundingMode.HALF_UP).toString().replace(".", ""));
                result = RBA_API.ProcessMessage(MESSAGE_ID.M13_AMOUNT);
                if (result != ERROR_ID.RESULT_SUCCESS) {
                    iM3Logger.d(TAG, "Failed to Send Amount (13) Message with Error = " + result);
                }
            }
            break;
            // Builds the card data for online authorization. Every tag goes into a map, and the
            // tags not dropped below are appended to the blob from 33.02. When the list ends, the
            // masked PAN, name, sequence number and encrypted track are taken from the map and
            // onRequestOnlineProcessing is called, which leads the host to
            // sendOnlineProcessingResult.
            case M33_03_EMV_AUTHORIZATION_REQUEST: {
                iM3Logger.d(TAG, "******************** M33_03_EMV_AUTHORIZATION_REQUEST Callback ********************");
                String status = RBA_API.GetParam(PARAMETER_ID.P33_03_REQ_STATUS);
                iM3Logger.d(TAG, "EMV Authorization Request (33.03) :: Status = " + status);
                switch (Integer.parseInt(status)) {
                    case 0: {
                        iM3Logger.d(TAG, "EMV Authorization Request (33.03) :: Successful");
                        StringBuilder emvTagsSb = new StringBuilder();
                        HashMap<String, String> hashmap = new HashMap<String, String>();
                        // Loop Through Each EMV Tag
                        while (true) {
                            String tagData = RBA_API.GetParam(PARAMETER_ID.P33_03_REQ_EMV_TAG);
                            Integer tagDataLength = tagData.length();
                            if (tagDataLength > 0) {
                                //Parse Each TAG: Len: ASCII DATA
                                hashmap.putAll(IngenicoUtils.hashmapForTagData(tagData));
                                String[] emvdata = tagData.split(":");
                                if (emvdata.length == 3) {
                                    // Dropped from the blob are entries with prefix 'D', tags
                                    // starting with FF or 57, and the listed tags that the 33.02
                                    // handler already collects.
                                    if (emvdata[0].charAt(0) == 'D') {
                                        // Do Nothing
                                    } else if (emvdata[0].substring(1).startsWith("FF")
                                            || (emvdata[0].substring(1).startsWith("57"))) {
                                        // Do Nothing
                                    } else {
                                        String tag = emvdata[0].substring(1);
                                        if (tag.equals("5A") ||
                                                tag.equals("5F20") ||
                                                tag.equals("5F24") ||
                                                tag.equals("5F28") ||
                                                tag.equals("5F2D") ||
                                                tag.equals("5F30") ||
                                                tag.equals("9F07")) {
                                            // Duplicate Tag! Not Needed
                                        } else {
                                            emvTagsSb.append(IngenicoUtils.formattedTagForData(tagData));
                                        }
                                    }
                                }
                            } else {
                                iM3Logger.d(TAG, "AC2 tag looping stopped");
                                // Appends to the blob set in 33.02, so the result holds the 33.02
                                // tags followed by these 33.03 tags only when 33.02 arrived first
                                // in the same transaction.
                                mEmvBlob += emvTagsSb.toString();
                                CardSwipeData cardSwipeData = new CardSwipeData();
                                cardSwipeData.setExpirationMonth(mExpiryMonth);
                                cardSwipeData.setExpirationYear(mExpiryYear);
                                // The masked PAN comes from FF1F: the part before '=', with its
                                // first character removed, is then masked by the helper.
                                if (!TextUtils.isEmpty(hashmap.get("FF1F"))) {
                                    String[] data = hashmap.get("FF1F").split("=");
                                    String maskedPan = data[0];
                                    cardSwipeData.setMaskedPan(IngenicoUtils.maskedPan(maskedPan.substring(1)));
                                }
                                if (!TextUtils.isEmpty(hashmap.get("5F20"))) {
                                    String[] data = hashmap.get("5F20").split("=");
                                    String cardHolderName = data[0];
                                    cardSwipeData.setCardholderName(cardHolderName);
                                }
                                if (!TextUtils.isEmpty(hashmap.get("5F34"))) {
                                    String cardSequenceNumber = hashmap.get("5F34");
                                    cardSwipeData.setCardSequenceNumber(cardSequenceNumber);
                                }
                                // The KSN and encrypted track come from the ':'-separated FF21
                                // value at indexes 0 and 3, as in the swipe path. The
                                // inserted-card flag and the TLV blob are set only when FF21 is
                                // present.
                                if (!TextUtils.isEmpty(hashmap.get("FF21"))) {
                                    String[] tlvData = hashmap.get("FF21").split(":");
                                    String ksn = tlvData[0];
                                    cardSwipeData.setTrack2(tlvData[3]);
                                    cardSwipeData.setKsn(ksn);
                                    cardSwipeData.setDeviceSerialNumber(IngenicoUtils.extractDeviceSerialNumber(ksn));
                                    cardSwipeData.setIsCardInserted(true);
                                    cardSwipeData.setTlv(mEmvBlob);
                                }
                                // The expiry fields carry whatever the latest 33.02 response
                                // stored, or null if none arrived.
                                mCallbacks.onRequestOnlineProcessing(cardSwipeData);
                                break;
                            }
                        }
                    }
                    break;
                    default: {
                        iM3Logger.d(TAG, "EMV Authorization Request (33.03) :: ERROR");
                    }
                }
            }
            break;
            case M33_04_EMV_AUTHORIZATION_RESPONSE: {
                iM3Logger.d(TAG, "************* M33_04_EMV_AUTHORIZATION_RESPONSE Callback ********************");
                String status = RBA_API.GetParam(PARAMETER_ID.P33_04_RES_STATUS);
                String emvtag = RBA_API.GetParam(PARAMETER_ID.P33_04_RES_EMV_TAG);
                iM3Logger.d(TAG, "status :: " + status);
            }
            break;
            // Final card decision after the host reply. When the tag list ends, the first
            // ':'-field of tag D1003 decides: "A" reports APPROVED, "E" is resolved through D1010,
            // and anything else reports DECLINED, or REVERSAL_REQUIRED with all 33.05 tags when
            // the host had approved. Without D1003 nothing is reported.
            case M33_05_EMV_AUTHORIZATION_CONFIRMATION: {
                iM3Logger.d(TAG, "***************** M33_05_EMV_AUTHORIZATION_CONFIRMATION Callback *****************");
                String status = RBA_API.GetParam(PARAMETER_ID.P33_05_RES_STATUS);
                iM3Logger.d(TAG, "EMV Authorization Confirmation (33.05) :: Status = " + status);
                switch (Integer.parseInt(status)) {
                    case 0: {
                        iM3Logger.d(TAG, "EMV Authorization Confirmation (33.05) :: Successful");
                        StringBuilder emvTagsSb = new StringBuilder();
                        HashMap<String, String> hashmap = new HashMap<String, String>();
                        // Loop Through Each EMV Tag
                        while (true) {
                            // Each 33.05 tag is both formatted into the string returned with
                            // REVERSAL_REQUIRED and put into the map used for the decision.
                            String tagData = RBA_API.GetParam(PARAMETER_ID.P33_05_RES_EMV_TAG);
                            Integer tagDataLength = tagData.length();
                            if (tagDataLength > 0) {
                                emvTagsSb.append(IngenicoUtils.formattedTagForData(tagData));
                                hashmap.putAll(IngenicoUtils.hashmapForTagData(tagData));
                            } else {
                                if (!TextUtils.isEmpty(hashmap.get("D1003"))) {
                                    String[] data = hashmap.get("D1003").split(":");
                                    String responseResult = data[0];
                                    mStatusApproved = responseResult.equalsIgnoreCase("A");
                                    if (mStatusApproved) {
                                        mCallbacks.onReturnEmvTransactionResult(TransactionResult.APPROVED, null);
                                        mGatewayApproved = false;
                                    } else if (responseResult.equals("E")) {
                                        //CNSUP
                                        if (!TextUtils.isEmpty(hashmap.get("D1010"))) {
                                            // An "E" result with D1010 maps CNSUP to SWIPE_CARD
                                            // and CABLK, CAN and CRPRE to transaction results,
                                            // then returns before stopSwiper. Without D1010 it
                                            // reports BAD_READ and goes on to stopSwiper.
                                            if (hashmap.get("D1010").equals("CNSUP")) {
                                                // Setting the count to 3 makes the next swipe of
                                                // this chip card pass the chip-first check and be
                                                // marked as fallback.
                                                mDipCount = 3; //force MSR
                                                mCallbacks.onError(SwiperError.SWIPE_CARD);
                                            } else if (hashmap.get("D1010").equals("CABLK")) { //CABLK
                                                mCallbacks.onReturnEmvTransactionResult(TransactionResult.APPLICATION_BLOCKED, null);
                                            } else if (hashmap.get("D1010").equals("CAN")) { //CAN
                                                mCallbacks.onReturnEmvTransactionResult(TransactionResult.CANCEL, null);
                                            } else if (hashmap.get("D1010").equals("CRPRE")) { //CRPRE

                                                mCallbacks.onReturnEmvTransactionResult(TransactionResult.ICC_CARD_REMOVED, null);
                                            } else if (hashmap.get("D1010").equals("CAN")) {
                                                mCallbacks.onReturnEmvTransactionResult(TransactionResult.CARD_NOT_SUPPORTED, null);
                                            }
                                            return;
                                        } else {
                                            mCallbacks.onError(SwiperError.BAD_READ);
                                            mGatewayApproved = false;
                                        }
                                    } else {
                                        // For RETURN_UNLINKED, a result other than "A" or "E"
                                        // returns with no listener call and no stopSwiper.
                                        if (mCaptureType == CaptureType.RETURN_UNLINKED) {
                                            return;
                                        }
                                        if (mGatewayApproved) {
                                            mCallbacks.onReturnEmvTransactionResult(TransactionResult.REVERSAL_REQUIRED,
                                                    emvTagsSb.toString());
                                            mGatewayApproved = false;
                                        } else {
                                            mCallbacks.onReturnEmvTransactionResult(TransactionResult.DECLINED, null);
                                            mGatewayApproved = false;
                                        }
                                    }
                                    // Reached after APPROVED, DECLINED, REVERSAL_REQUIRED and the
                                    // BAD_READ case; sends the close message on a new thread and
                                    // resets the dip count.
                                    stopSwiper();
                                }
                                return;
                            }
                        }
                    }
                    default: {
                        iM3Logger.d(TAG, "EMV Authorization Confirmation (33.05) :: ERROR");
                    }
                }
            }
            break;
            case M33_06_EMV_TERMINATE: {
                iM3Logger.d(TAG, "******************** M33_06_EMV_TERMINATE Callback ********************");
            }
            break;
            // Terminal capability tags are only logged, each with the helper's description, until
            // GetParam returns an empty string.
            case M33_07_EMV_TERMINAL_CAPABILITIES: {
                iM3Logger.d(TAG, "******************** M33_07_EMV_TERMINAL_CAPABILITIES_REQ Callback ********************");
                String status = RBA_API.GetParam(PARAMETER_ID.P33_07_REQ_STATUS);
                iM3Logger.d(TAG, "EMV Terminal Capabilities (33.07) :: Status = " + status);
                switch (Integer.parseInt(status)) {
                    case 0: {
                        iM3Logger.d(TAG, "EMV Terminal Capabilities (33.07) :: Successful");
                        // Loop Through Each EMV Tag
                        while (true) {
                            String tagData = RBA_API.GetParam(PARAMETER_ID.P33_07_REQ_EMV_TAG);
                            Integer tagDataLength = tagData.length();
                            if (tagDataLength > 0) {
                                String[] emvdata = tagData.split(":");
                                String tagDescription = IngenicoUtils.findTAG(emvdata[0]);
                                iM3Logger.d(TAG, "EMV (33.07) Description = " + tagDescription + " :: TAG Data = " + tagData);
                            } else {
                                break;
                            }
                        }
                    }
                    default:
                        break;
                }
            }
            // falls through to the "not in handler" log

            default:
                // Messages without their own case are only logged; nothing reaches the listener
                // from here.
                iM3Logger.d(TAG, "RBA Message Not in Handler " + msgID);
        }
    }

    @Override
    public void BatteryCallBack(int level, BATTERY_STATE batteryState,
                                BATTERY_LEVEL_STATE batteryLevelState) {

    }

    @Override
    public void ConnectedCallBack() {

    }

    @Override
    public void DisconnectedCallBack() {

    }

    @Override
    public void Log(String message) {
        // Newlines are flattened so each library message appears as one platform log entry.
        message = message.replace("\n", " ");
        Log.i(TAG, message);
    }


}
