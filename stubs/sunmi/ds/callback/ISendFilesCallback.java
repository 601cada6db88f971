// Stand-in for the Sunmi dual-screen SDK (sunmi.ds), which no registry serves.
package sunmi.ds.callback;

public interface ISendFilesCallback {
    void onSendProcess(String name, long total, long progress);

    void onSendSuccess(String name, long taskId);

    void onAllSendSuccess(long taskId);

    void onSendFaile(int totalTasks, String errors);

    void onSendFileFaile(String name, int errorCode, String errorInfo);
}
