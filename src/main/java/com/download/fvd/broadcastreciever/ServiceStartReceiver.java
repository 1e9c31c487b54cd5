/*
 * Schedules the reminder alarm through start, which callers invoke directly and which onReceive
 * reaches only on the boot-completed broadcast.
 */
package com.download.fvd.broadcastreciever;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.download.fvd.player.PlaybackController;

/**
 * Schedules the daily reminder that UserRemainderAppReceiver posts, records it in the saved state
 * (PlaybackController.isServiceRunning), and schedules it again after a reboot, which clears alarms.
 */
public class ServiceStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            start(context);
        }
    }

    public void start(Context context) {
        Intent intent = new Intent(context, UserRemainderAppReceiver.class);
        // Request code 555 with an equal intent yields the same PendingIntent, so each call to
        // start replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 555, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first delivery is one day after the call and then about daily; inexact repeating
        // lets the system shift it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
        new PlaybackController(context).setServiceRunning(true);
    }
}
