// Stand-in for the Sunmi dual-screen SDK (sunmi.ds.DSKernel), which no registry serves. There is
// no second screen here: the kernel is connected only when the system property
// "sunmi.ds.connected" is "true", and then it keeps what it is sent (getSent) and reports every
// send as done with a new task id; otherwise sends fail.
package sunmi.ds;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sunmi.ds.callback.ICheckFileCallback;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.callback.ISendCallback;
import sunmi.ds.callback.ISendFilesCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DataPacket;

public class DSKernel {

    private static final String DSD_PACKAGE = "com.sunmi.hcservice";

    private final List<DSData> sent = new ArrayList<>();
    private final Set<Long> files = new HashSet<>();
    private final List<IReceiveCallback> receivers = new ArrayList<>();
    private long nextTaskId = 1;
    private boolean connected = false;

    public static DSKernel newInstance() {
        return new DSKernel();
    }

    /** The package of the display app on the other screen. */
    public static String getDSDPackageName() {
        return DSD_PACKAGE;
    }

    public void init(Context context, IConnectionCallback callback) {
        connected = "true".equals(System.getProperty("sunmi.ds.connected"));
        if (callback != null) {
            callback.onConnected(IConnectionCallback.ConnState.AIDL_CONN);
            if (connected) callback.onConnected(IConnectionCallback.ConnState.VICE_APP_CONN);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void addReceiveCallback(IReceiveCallback callback) {
        if (callback != null) receivers.add(callback);
    }

    /** What was sent so far. */
    public synchronized List<DSData> getSent() {
        return new ArrayList<>(sent);
    }

    private synchronized long keep(DSData data) {
        sent.add(data);
        return nextTaskId++;
    }

    public void sendData(DataPacket packet) {
        ISendCallback cb = packet.getCallback();
        if (!connected) {
            if (cb != null) cb.onSendFail(-1, "not connected");
            return;
        }
        long id = keep(packet.getData());
        if (cb != null) cb.onSendSuccess(id);
    }

    public void sendCMD(String recPackageName, String json, long fileId, ISendCallback callback) {
        if (!connected) {
            if (callback != null) callback.onSendFail(-1, "not connected");
            return;
        }
        long id = keep(new DSData(DSData.DataType.CMD, json, fileId));
        if (callback != null) callback.onSendSuccess(id);
    }

    public void sendFile(String recPackageName, String path, ISendCallback callback) {
        sendFile(recPackageName, null, path, callback);
    }

    /** The file with its JSON parameters (kept with the file's path). */
    public void sendFile(String recPackageName, String json, String path, ISendCallback callback) {
        File f = new File(path);
        if (!connected || !f.isFile()) {
            if (callback != null) callback.onSendFail(-1, connected ? "no file " + path : "not connected");
            return;
        }
        long id = keep(new DSData(DSData.DataType.FILE, json == null ? path : json + "\n" + path, 0));
        synchronized (this) {
            files.add(id);
        }
        if (callback != null) {
            callback.onSendProcess(f.length(), f.length());
            callback.onSendSuccess(id);
        }
    }

    public void sendFiles(String recPackageName, String json, List<String> paths, ISendFilesCallback callback) {
        if (!connected) {
            if (callback != null) callback.onSendFaile(paths == null ? 0 : paths.size(), "not connected");
            return;
        }
        long id = keep(new DSData(DSData.DataType.FILES, json, 0));
        for (String p : paths) {
            File f = new File(p);
            if (!f.isFile()) {
                if (callback != null) callback.onSendFileFaile(p, -1, "no file " + p);
                continue;
            }
            if (callback != null) callback.onSendSuccess(p, id);
        }
        synchronized (this) {
            files.add(id);
        }
        if (callback != null) callback.onAllSendSuccess(id);
    }

    public void checkFileExist(long fileId, ICheckFileCallback callback) {
        if (callback == null) return;
        if (!connected) {
            callback.onCheckFail();
            return;
        }
        boolean exist;
        synchronized (this) {
            exist = files.contains(fileId);
        }
        callback.onResult(exist);
    }
}
