/*
 * Callback contract a reader wrapper uses to report to its host: detection and plug state,
 * readiness, swipe results, errors, and the steps of an EMV chip payment. Methods prefixed ICC_
 * carry requests or results during a chip transaction. The others carry device events, or replies
 * typed by the imported API classes. The MagTek wrapper calls only onDeviceReady and
 * onReturnCardData, both from its Handler callback.
 */
package net.velvezo.cardreader.manager;

import com.obvolia.api.config.host.cLoadPrivateKey;
import com.obvolia.api.config.pos.cLoadParamsReply;
import com.obvolia.api.config.pos.cLoadPrivateKeyReply;
import com.obvolia.api.config.pos.cSetLanguageReply;
import com.obvolia.api.transaction.host.cPinpadAction;
import com.obvolia.api.transaction.pos.cEmvOnlineReply;
import com.obvolia.api.transaction.pos.cOnlinePinReply;
import com.obvolia.api.transaction.pos.cPinpadActionReply;
import com.obvolia.api.transaction.pos.cSelectDCCReply;
import com.obvolia.api.transaction.pos.cShowDataReply;
import com.obvolia.api.transaction.pos.cTransactionFeedback;
import com.obvolia.api.transaction.pos.cTransactionRequest;

import java.util.Hashtable;
import java.util.LinkedHashMap;

public interface ICardReader {

	void onDeviceDetecting(String message);
	
	void onDeviceDetected(String message);
	
	void onDeviceUndetected(String message, boolean booleanValue);
	
    void onDeviceReady();

    void onWaitingDevice();

    void onDevicePlugged();

    void onDeviceUnPlugged();    
    
    void onActionStart(String message);

    void onInterrupted();

    void onTransactionRequest(cTransactionRequest creq);

    void onTransactionFeedback(cTransactionFeedback cfeedback);

    void onSetLanguageReply(cSetLanguageReply reply);

    void onPrivateKeyUpdate(cLoadPrivateKey key);

    void onLoadParamsReply(cLoadParamsReply reply);

    void onDeviceInfo(String xserial, Hashtable<String,String>infotable);

    void onConfigAction(cPinpadAction paction);    

    /**
     * status takes a CardReaderConstants STATUS_ value. The MagTek wrapper sends 203 after a
     * successful parse and 205 after an exception, with both strings left empty in either case.
     */
    void onReturnCardData(int status, String checkerror, String track2);    
    
    void onShowDataReply(cShowDataReply reply);

    void onPinpadActionReply(cPinpadActionReply reply);

    void onOnlinePinReply(cOnlinePinReply reply);

    void onPrivateKeyUpdateReply(cLoadPrivateKeyReply reply);

    void onSelectDCCReply(cSelectDCCReply reply);

    void onEmvOnlineReply(cEmvOnlineReply reply);

    void onError(int status, String message);    
    
    void onPowerDown();

    void onTimeout();

    void onBatteryLow(String batterylevel);

    void ICC_RequestSetAmount();
    
    void ICC_RequestSelectApplication(String apps[]);
    
    void ICC_RequestDisplayMessage(int status, String message);

    void ICC_RequestFinalConfirm();

    void ICC_RequestPinEntry(boolean hasPinEntered);

    void ICC_RequestPinEntryRetry(boolean ispinok);

    void ICC_RequestCheckServerConnectivity();

    void ICC_RequestOnlineProcess(String data);

    void ICC_RequestAdviceProcess(String data);

    void ICC_RequestReferProcess(String data);

    void ICC_ReturnBatchData(String data);
    
    void ICC_ReturnTransactionResult(int result, String data);

    void ICC_ReturnReversalData(String data);

    void ICC_ReturnTLV(LinkedHashMap<String, String> TLV, boolean hasTLV);

    void ICC_ReturnPinEntry(String pin, boolean hasPinEntered);

    void ICC_ReturnStartEmvResult();

}
