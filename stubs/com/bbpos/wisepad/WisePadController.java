package com.bbpos.wisepad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

/**
 * Stand-in for the BBPOS WisePad (Bluetooth) reader SDK (no registry serves it). It looks for a
 * paired reader with one of the given names, but has none of the reader's protocol: a reader that
 * is found is reported detected and then not reachable (onBTv2DeviceNotFound), so no reader is
 * ever present, and requests fail with Error.COMM_LINK_UNINITIALIZED. The amount handed over is
 * kept.
 */
public class WisePadController {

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
        UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CRC_ERROR, COMM_ERROR, DEVICE_RESET, COMM_LINK_UNINITIALIZED, BTV2_ALREADY_STARTED, FAIL_TO_START_BTV2, CASHBACK_NOT_SUPPORTED, INVALID_FUNCTION_IN_CURRENT_MODE
    }
    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, CARD_BLOCKED, INVALID_ICC_DATA, NO_EMV_APPS
    }
    public enum PinEntryResult {
        ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, NO_PIN
    }

    public interface WisePadControllerListener {
        void onBTv2Connected(BluetoothDevice btDevice);
        void onBTv2Detected();
        void onBTv2DeviceNotFound();
        void onBTv2Disconnected();
        void onBatteryLow(BatteryStatus batteryStatus);
        void onError(Error error);
        void onRequestAdviceProcess(String tlv);
        void onRequestCheckServerConnectivity();
        void onRequestClearDisplay();
        void onRequestDisplayText(DisplayText displayText);
        void onRequestFinalConfirm();
        void onRequestInsertCard();
        void onRequestOnlineProcess(String tlv);
        void onRequestPinEntry();
        void onRequestReferProcess(String pan);
        void onRequestSelectApplication(ArrayList<String> appList);
        void onRequestSetAmount();
        void onRequestTerminalTime();
        void onReturnAmountConfirmResult(boolean isSuccess);
        void onReturnBatchData(String tlv);
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);
        void onReturnPinEntryResult(PinEntryResult pinEntryResult, String ePin, String ksn);
        void onReturnReversalData(String tlv);
        void onReturnStartEmvResult(StartEmvResult startEmvResult, String ksn);
        void onReturnTransactionLog(String tlv);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onWaitingForCard();
    }

    private final Context context;
    private final WisePadControllerListener listener;
    private boolean started;
    private String amount;
    private String cashbackAmount;
    private String currencyCode;
    private TransactionType transactionType;

    public WisePadController(Context context, WisePadControllerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isDevicePresent() {
        return false;
    }

    public void startBTv2(String[] names) {
        if (started) {
            listener.onError(Error.BTV2_ALREADY_STARTED);
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            listener.onError(Error.FAIL_TO_START_BTV2);
            return;
        }
        started = true;
        boolean found = false;
        try {
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            for (BluetoothDevice d : bonded) {
                for (String n : names) {
                    if (n != null && n.equals(d.getName())) found = true;
                }
            }
        } catch (SecurityException e) {
            found = false;
        }
        if (found) listener.onBTv2Detected();
        listener.onBTv2DeviceNotFound();
        started = false;
    }

    public void stopBTv2() {
        started = false;
    }

    private void request() {
        listener.onError(Error.COMM_LINK_UNINITIALIZED);
    }

    public void checkCard() { request(); }
    public void startEmv(EmvOption option) { request(); }
    public void startPinEntry() { request(); }
    public void getDeviceInfo() { request(); }
    public void selectApplication(int index) { request(); }
    public void cancelSelectApplication() { request(); }
    public void sendFinalConfirmResult(boolean confirmed) { request(); }
    public void sendServerConnectivity(boolean connected) { request(); }
    public void sendOnlineProcessResult(String tlv) { request(); }
    public void sendReferProcessResult(ReferralResult result) { request(); }

    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType) {
        this.amount = amount;
        this.cashbackAmount = cashbackAmount;
        this.currencyCode = currencyCode;
        this.transactionType = transactionType;
    }
}
