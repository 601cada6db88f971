package com.zenvatix.siobase.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Small Android helpers.
 */
public class pUtils {

    /**
     * True when some installed application answers the given intent action (e.g. a payment
     * application that the program hands payments to).
     */
    public static boolean isIntentAvailable(Context context, String action) {
        if (context == null || action == null) return false;
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        return !packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
