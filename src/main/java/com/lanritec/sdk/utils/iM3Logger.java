package com.lanritec.sdk.utils;

import android.util.Log;

/**
 * Logger of the SDK. Nothing is written unless logging was enabled with setEnabled.
 */
public final class iM3Logger {
    private static final String DEFAULT_TAG = "LanriTecSdk";
    private static boolean sEnabled = false;

    private iM3Logger() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String tag, String message) {
        if (sEnabled) Log.d(tag, String.valueOf(message));
    }

    public static void d(String message) {
        d(DEFAULT_TAG, message);
    }

    public static void d(Throwable throwable) {
        if (sEnabled) Log.d(DEFAULT_TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void i(String tag, String message) {
        if (sEnabled) Log.i(tag, String.valueOf(message));
    }

    public static void i(String message) {
        i(DEFAULT_TAG, message);
    }

    public static void w(String tag, String message) {
        if (sEnabled) Log.w(tag, String.valueOf(message));
    }

    public static void w(String message) {
        w(DEFAULT_TAG, message);
    }

    public static void e(String tag, String message) {
        if (sEnabled) Log.e(tag, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        if (sEnabled) Log.e(DEFAULT_TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
