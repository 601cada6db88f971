package com.zenvatix.siodroid.components;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules the daily job of cAlarmBroadcastReceiver (the day's Z report by e-mail). Setting it again
 * replaces the alarm already set, so it can be called on every start.
 */
public class cAlarmForSendingEmail {

    public static final int HOUR = 23;
    public static final int MINUTE = 50;

    public static void SetProgramm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) return;

        Intent intent = new Intent(context, cAlarmBroadcastReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar when = Calendar.getInstance();
        when.set(Calendar.HOUR_OF_DAY, HOUR);
        when.set(Calendar.MINUTE, MINUTE);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        if (when.getTimeInMillis() <= System.currentTimeMillis())
            when.add(Calendar.DAY_OF_MONTH, 1);

        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }
}
