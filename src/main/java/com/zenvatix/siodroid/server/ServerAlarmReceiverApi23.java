package com.zenvatix.siodroid.server;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

@SuppressLint("NewApi")
public class ServerAlarmReceiverApi23 extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {

        Log.d("ServerAlarmReceiver23","RECEIVED");

            Core.SERVICEINTENT = new Intent(getApplicationContext(),Core.class);	//Declare service intent
            // From Android O, startService from the background is refused. startForegroundService
            // requires the service to call startForeground soon after starting.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                getApplicationContext().startService(Core.SERVICEINTENT);
            } else {
                getApplicationContext().startForegroundService(Core.SERVICEINTENT);
            }

        return true;

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

}
