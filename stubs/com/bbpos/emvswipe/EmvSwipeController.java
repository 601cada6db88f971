package com.bbpos.emvswipe;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Stand-in for the BBPOS EMV swipe (audio jack) reader SDK (no registry serves it). It keeps the
 * controller's state and looks for a reader on the headset jack, but has no audio modem: with no
 * reader plugged in every request reports onNoDeviceDetected; with one plugged in, requests that
 * need the reader fail with Error.COMM_ERROR, as nothing can be decoded. Amount, terminal time and
 * the last values handed over are kept.
 */
public class EmvSwipeController {

    public enum BatteryStatus {
        LOW, CRITICALLY_LOW
    }
    public enum CheckCardResult {
        NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY
    }
    public enum DisplayText {
        AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED, PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY
    }
    public enum EmvOption {
        START, START_WITH_FORCE_ONLINE
    }
    public enum ReferralResult {
        APPROVED, DECLINED
    }
    public enum StartEmvResult {
        SUCCESS, FAIL
    }
    public enum TransactionType {
        GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND
    }
    public enum Error {
        UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CRC_ERROR, COMM_ERROR, DEVICE_RESET
    }
    public enum NfcDataExchangeStatus {
        SUCCESS, FAIL
    }
    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, CARD_BLOCKED, INVALID_ICC_DATA, NO_EMV_APPS
    }

    public interface EmvSwipeControllerListener {
        void onWaitingForCard();
        void onRequestDisplayText(DisplayText displayText);
        void onRequestClearDisplay();
        void onBatteryLow(BatteryStatus batteryStatus);
        void onNoDeviceDetected();
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onError(Error error);
        void onPowerDown();
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnStartEmvResult(StartEmvResult startEmvResult, String ksn);
        void onRequestSelectApplication(ArrayList<String> appList);
        void onRequestSetAmount();
        void onRequestReferProcess(String pan);
        void onRequestAdviceProcess(String tlv);
        void onRequestPinEntry();
        void onRequestFinalConfirm();
        void onRequestTerminalTime();
        void onReturnBatchData(String tlv);
        void onReturnReversalData(String tlv);
        void onReturnTransactionLog(String tlv);
        void onRequestCheckServerConnectivity();
        void onRequestOnlineProcess(String tlv);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onReturnKsn(Hashtable<String, String> ksnDict);
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);
        void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnPowerOnNfcResult(boolean isSuccess, String atr, int atrLength);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
        void onReturnPowerOffNfcResult(boolean isSuccess);
        void onReturnNfcDataResult(NfcDataExchangeStatus status, String apdu, int apduLength);
        void onReturnEmvCardDataResult(boolean isSuccess, String emvCardDataResult);
        void onDeviceHere(boolean isHere);
        void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String response);
        void onReturnEncryptDataResult(String encryptedData, String ksn);
        void onReturnEncryptPinResult(String encryptedPin, String ksn);
        void onReturnCancelCheckCardResult(boolean isSuccess);
    }

    private final Context context;
    private final EmvSwipeControllerListener listener;
    private boolean audioStarted;
    private String amount;
    private String cashbackAmount;
    private String currencyCode;
    private TransactionType transactionType;
    private String terminalTime;

    public EmvSwipeController(Context context, EmvSwipeControllerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    private boolean readerPlugged() {
        AudioManager am = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isWiredHeadsetOn();
    }

    /** Every request goes through here: no reader, or a reader this stand-in cannot talk to. */
    private void request() {
        if (!audioStarted || !readerPlugged()) {
            listener.onNoDeviceDetected();
        } else {
            listener.onError(Error.COMM_ERROR);
        }
    }

    public void startAudio() {
        audioStarted = true;
        if (readerPlugged()) listener.onDevicePlugged();
        else listener.onNoDeviceDetected();
    }

    public void stopAudio() {
        audioStarted = false;
    }

    public void checkCard() { request(); }
    public void startEmv(EmvOption option) { request(); }
    public void getKsn() { request(); }
    public void getDeviceInfo() { request(); }
    public void selectApplication(int index) { request(); }
    public void cancelSelectApplication() { request(); }
    public void sendFinalConfirmResult(boolean confirmed) { request(); }
    public void sendServerConnectivity(boolean connected) { request(); }
    public void sendOnlineProcessResult(String tlv) { request(); }
    public void sendReferProcessResult(ReferralResult result) { request(); }
    public void sendPinEntryResult(String pin) { request(); }
    public void bypassPinEntry() { request(); }
    public void cancelPinEntry() { request(); }

    public void sendTerminalTime(String time) {
        terminalTime = time;
    }

    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType) {
        this.amount = amount;
        this.cashbackAmount = cashbackAmount;
        this.currencyCode = currencyCode;
        this.transactionType = transactionType;
    }
}
