// Stand-in for the Sunmi dual-screen SDK (sunmi.ds), which no registry serves.
package sunmi.ds.data;

import sunmi.ds.callback.ISendCallback;

/** A message ready to send to a package on the other screen, with the callback for its result. */
public class DataPacket {

    private final String recPackageName;
    private final DSData data;
    private final ISendCallback callback;

    public DataPacket(String recPackageName, DSData data, ISendCallback callback) {
        this.recPackageName = recPackageName;
        this.data = data;
        this.callback = callback;
    }

    public String getRecPackageName() {
        return recPackageName;
    }

    public DSData getData() {
        return data;
    }

    public ISendCallback getCallback() {
        return callback;
    }
}
