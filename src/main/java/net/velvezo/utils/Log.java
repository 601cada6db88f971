package net.velvezo.utils;

/**
 * Log of the card reader libraries: android.util.Log under the library's tag. A call with only a
 * message logs it under the "velvezo" tag.
 */
public final class Log {
    private static final String DEFAULT_TAG = "velvezo";

    private Log() {
    }

    public static int d(String tag, String message) {
        return android.util.Log.d(tag, String.valueOf(message));
    }

    public static int d(String message) {
        return d(DEFAULT_TAG, message);
    }

    public static int i(String tag, String message) {
        return android.util.Log.i(tag, String.valueOf(message));
    }

    public static int i(String message) {
        return i(DEFAULT_TAG, message);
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

    public static int e(String message) {
        return e(DEFAULT_TAG, message);
    }
}
