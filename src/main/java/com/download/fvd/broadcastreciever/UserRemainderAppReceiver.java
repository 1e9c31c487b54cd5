/*
 * Receives a broadcast and, unless PlaybackController reports reminders as disabled, posts a
 * high-priority reminder notification. The notification plays the default notification sound and
 * opens SplashScreenActivity when tapped. onReceive stores the context in a field before calling
 * showNotification, which reads it from there.
 */
package com.download.fvd.broadcastreciever;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.download.fvd.activity.R;
import com.download.fvd.activity.SplashScreenActivity;
import com.download.fvd.player.PlaybackController;

public class UserRemainderAppReceiver extends WakefulBroadcastReceiver {

    private PlaybackController prefs;
    /**
     * Set in onReceive; showNotification depends on it being assigned first.
     */
    private Context context;

    /**
     * Returns the launcher icon id. On API 21 and later it also sets a red accent color, so
     * passing its result to setSmallIcon does both in one call.
     */
    private int applyNotificationColor(NotificationCompat.Builder builder) {
        int iconId = R.drawable.ic_launcher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.parseColor("#b71c1c"));
        }
        return iconId;
    }


    private void showNotification() {
        // Lifts all StrictMode thread checks for the calling thread before the notification is
        // built.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setSound(RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 555 with FLAG_UPDATE_CURRENT reuses one PendingIntent. Notifying with id
        // 555 replaces the previous reminder instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 555,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentTitle("Download songs... ");
        builder.setContentText("With easy and fast music downloader Melodix app.");
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText("With easy and fast music downloader Melodix app."));
        builder.setAutoCancel(true);
        builder.setSmallIcon(applyNotificationColor(builder));
        builder.setContentIntent(pendingIntent);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationManager.notify(555, builder.build());
    }


    @Override
    public void onReceive(Context context, Intent intent) {


        // A new controller is built from this broadcast's context each time, so the disabled
        // setting is read fresh.
        prefs = new PlaybackController(context);
        this.context = context;

        if (!prefs.isReminderDisabled()){
            showNotification();
        }

    }

}
