package es.lorlavan.paysys.Utils;

/**
 * Log of the payment library: android.util.Log with the library's own entry points.
 */
public final class Log {

    private Log() {
    }

    public static int i(String tag, String message) {
        return android.util.Log.i(tag, String.valueOf(message));
    }

    public static int w(String tag, String message) {
        return android.util.Log.w(tag, String.valueOf(message));
    }

    public static int e(String tag, String message) {
        return android.util.Log.e(tag, String.valueOf(message));
    }

    public static int e(String tag, String message, Throwable throwable) {
        return android.util.Log.e(tag, String.valueOf(message), throwable);
    }
}
