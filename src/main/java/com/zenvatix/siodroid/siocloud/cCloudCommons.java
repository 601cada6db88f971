/*
 * Static helpers that schedule or cancel the repeating alarm that fires cCloudAlarmReceiver, and
 * that enable or disable the cCloudBootReceiver component. All of them use cMain.context, which
 * must already be set.
 */
package com.zenvatix.siodroid.siocloud;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zenvatix.siodroid.cMain;

public class cCloudCommons {

    public static void ActivateAlarmsForRealtimeSales() {
        AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        alarmMgr = (AlarmManager)cMain.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(cMain.context, cCloudAlarmReceiver.class);
        // Deactivate builds the same intent with request code 0, so its PendingIntent matches this
        // one and cancel removes this alarm; changing either in one place breaks the match.
        alarmIntent = PendingIntent.getBroadcast(cMain.context, 0, intent, 0);
        // 1800000 ms is 30 minutes. The trigger time is measured from boot, so if the device has
        // been up longer than that the first alarm fires almost at once, then repeats about every
        // 30 minutes and can wake the device.
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,1800000L,1800000L,alarmIntent);

    }

    public static void DeactivateAlarmsForRealtimeSales() {
        AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        alarmMgr = (AlarmManager)cMain.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(cMain.context, cCloudAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(cMain.context, 0, intent, 0);

        // Only this helper checks for a missing AlarmManager; Activate would fail on null.
        if(alarmMgr!= null) {
            alarmMgr.cancel(alarmIntent);
        }
    }

    public static void EnableBootreceiver(){

        ComponentName receiver = new ComponentName(cMain.context, cCloudBootReceiver.class);
        PackageManager pm = cMain.context.getPackageManager();
        // The enabled state persists across restarts, and DONT_KILL_APP keeps the running process
        // alive while it changes.
        pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
    }

    public static void DisableBootreceiver(){

        ComponentName receiver = new ComponentName(cMain.context, cCloudBootReceiver.class);
        PackageManager pm = cMain.context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
    }

}
