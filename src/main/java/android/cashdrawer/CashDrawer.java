/*
 * Wraps a native library, loaded once when the class initializes, to pulse the drawer open and
 * report its state, mapping native status 0 to "Opened" and any other value to "Closed".
 */
package android.cashdrawer;

public class CashDrawer {
    private static final String TAG = "CashDrawer";

    static {
        System.loadLibrary("cash_drawer");
    }

    public CashDrawer() throws SecurityException {

    }

    public void openCashDrawer() {
        open();
    }

    public String getCashDrawerStatus() {
        int status = status();
        if (status == 0) {
            return "Opened";
        } else {
            return "Closed";
        }
    }

    /**
     * Native open cash drawer.
     */
    private static native void open();

    /**
     * Native get status of drawer.
     */
    public native int status();
}
