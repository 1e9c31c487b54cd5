/*
 * Checks the daily reminder from the receiver's side. A boot broadcast must schedule a repeating
 * daily alarm aimed at UserRemainderAppReceiver. The receiver itself must post notification 555,
 * which opens the splash screen, unless the reminder_disabled flag is set in the playback_state
 * preferences.
 */
package com.download.fvd.broadcastreciever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.download.fvd.activity.SplashScreenActivity;
import com.download.fvd.player.PlaybackController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The daily reminder: scheduled after a reboot (on start: LaunchTest), and the notification it posts. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system alarm manager, used to read the alarms the app scheduled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void assertReminderScheduled() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(UserRemainderAppReceiver.class.getName(), fired.getComponent().getClassName());
    }

    @Test
    public void bootSchedulesReminderAndRecordsIt() {
        // Reaches whichever receivers the manifest registers for boot completion; idling the
        // looper lets them run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertReminderScheduled();
        // Boot also leaves running the service that PlaybackController checks for.
        assertTrue(new PlaybackController(app).isServiceRunning());
    }

    @Test
    public void reminderPostsNotificationOpeningAppUnlessDisabled() {
        // Called directly instead of through the alarm.
        new UserRemainderAppReceiver().onReceive(app, new Intent());
        Notification reminder = shadowOf(notifications).getNotification(555);
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());

        // Cleared so a leftover 555 cannot affect the null check below.
        notifications.cancelAll();
        // commit writes the flag synchronously, before the receiver reads it.
        app.getSharedPreferences("playback_state", Context.MODE_PRIVATE).edit().putBoolean("reminder_disabled", true).commit();
        new UserRemainderAppReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(notifications).getNotification(555));
    }
}
