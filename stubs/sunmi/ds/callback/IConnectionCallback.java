// Stand-in for the Sunmi dual-screen SDK (sunmi.ds), which no registry serves.
package sunmi.ds.callback;

public interface IConnectionCallback {

    /** AIDL_CONN: bound to the local service; VICE_APP_CONN: the second screen's app answers. */
    enum ConnState {
        AIDL_CONN,
        VICE_APP_CONN
    }

    void onDisConnect();

    void onConnected(ConnState connState);
}
