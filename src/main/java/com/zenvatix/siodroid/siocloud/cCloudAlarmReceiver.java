/*
 * On each alarm broadcast, starts cCloudRealtimeSales through startWakefulService, which holds a
 * wake lock until completeWakefulIntent is called for that intent.
 */
package com.zenvatix.siodroid.siocloud;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class cCloudAlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent service = new Intent(context,cCloudRealtimeSales.class);
        startWakefulService(context,service);
    }
}
