// Stand-in for the Sunmi dual-screen SDK (sunmi.ds), which no registry serves.
package sunmi.ds.callback;

public interface ICheckFileCallback {
    void onCheckFail();

    void onResult(boolean exist);
}
