// Stand-in for the Sunmi dual-screen SDK (sunmi.ds), which no registry serves.
package sunmi.ds.callback;

public interface ISendCallback {
    void onSendSuccess(long taskId);

    void onSendFail(int errorCode, String errorInfo);

    void onSendProcess(long total, long bytesWritten);
}
