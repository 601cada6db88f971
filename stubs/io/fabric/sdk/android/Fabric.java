/*
 * Stand-in for the Fabric crash-reporting SDK, which no package registry serves. Crash reporting is an
 * outside service and is not rebuilt: this keeps the kits that the app starts and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, Kit... kits) {
        this.context = context.getApplicationContext();
        this.kits = new ArrayList<Kit>(Arrays.asList(kits));
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric(context, kits);
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    /** Base of the SDK's kits. */
    public abstract static class Kit {
    }
}
