package com.zenvatix.siodroid.siocloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared disabled in the manifest; cCloudCommons.EnableBootreceiver turns it on while the
 * real-time sales are active, so that a reboot sets their alarm again.
 */
public class cCloudBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            cCloudCommons.ActivateAlarmsForRealtimeSales();
        }
    }
}
