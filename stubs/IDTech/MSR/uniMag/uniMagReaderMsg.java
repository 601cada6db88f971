package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * Stand-in for the IDTech UniMag SDK (no registry serves it): what the reader reports to the app.
 */
public interface uniMagReaderMsg {
    boolean getUserGrant(int messageType, String message);
    void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);
    void onReceiveMsgAutoConfigProgress(int progressValue);
    void onReceiveMsgAutoConfigProgress(int progressValue, double milliseconds, String message);
    void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData);
    void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn);
    void onReceiveMsgConnected();
    void onReceiveMsgDisconnected();
    void onReceiveMsgFailureInfo(int info, String failureInfo);
    void onReceiveMsgSDCardDFailed(String message);
    void onReceiveMsgTimeout(String timeoutMsg);
    void onReceiveMsgToConnect();
    void onReceiveMsgToSwipeCard();
    void onReceiveMsgProcessingCardData();
}
