package com.zenvatix.siodroid.siocloud;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zenvatix.siocloud.commons.generators.cGeneratorDailyScoreboard;
import com.zenvatix.siocloud.commons.structs.cSalesDailyScoreboard;
import com.zenvatix.siocloud.commons.sync.cQueueManager;

/**
 * Started by cCloudAlarmReceiver every half hour (a wakeful start): builds the day's sales
 * scoreboard and hands it to the cloud queue, then releases the wake lock the receiver took.
 */
public class cCloudRealtimeSales extends IntentService {

    public cCloudRealtimeSales() {
        super("cCloudRealtimeSales");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            cSalesDailyScoreboard scoreboard = cGeneratorDailyScoreboard.Generate();
            if (scoreboard != null) {
                cQueueManager.cQueueElement element = new cQueueManager.cQueueElement();
                element.policy = cQueueManager.SendPolicy.InmediateAllQueue;
                new cQueueManager().addElement(element, false);
            }
        } finally {
            if (intent != null) WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
