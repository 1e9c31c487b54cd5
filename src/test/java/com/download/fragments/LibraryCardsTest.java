/*
 * Drives the main screen's audio and video cards through the storage permission flow on a Library
 * device that starts without storage access. Each test first calls openAndAnswer, which puts three
 * files, checks the request made on first show, and hands back a granted or denied answer the way
 * the framework would. The tests then read the card texts, the denial dialog or the video tab's
 * page list.
 */
package com.download.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.fvd.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The library tab's audio and video cards (AllLocalMusicFragment) and its storage permission path. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCardsTest {

    /**
     * Built without permissions by openAndAnswer, which every test calls first, so close can shut
     * its activity after each test.
     */
    private Library library;

    @After
    public void close() {
        library.close();
    }

    /**
     * Two audio files in different folders and one video, so the audio card must sum across
     * folders: 1048576 + 524288 bytes is 1.5 MiB, shown as 1.50 MB, and the 2097152-byte clip is
     * 2.00 MB.
     */
    private void putFiles() throws Exception {
        library.put("Music/one.mp3", 1048576, null, null);
        library.put("Download/two.m4a", 524288, null, null);
        library.put("Movies/clip.mp4", 2097152, null, null);
    }

    private static String text(DownlodingDownlodedList activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** Asks for storage on first show; the user's answer is given to the activity as Android does. */
    private DownlodingDownlodedList openAndAnswer(int answer) throws Exception {
        library = new Library(false);
        putFiles();
        DownlodingDownlodedList activity = library.open();
        // The activity must have asked for read access on first show; its request code is reused
        // below so the answer reaches that same request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The result intent alone does not change what a permission check returns, so the grant is
        // also set on the application for any check the activity makes after the answer.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        deliver(activity, request.requestCode, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
        return activity;
    }

    /** Hands a request's result to the activity as Android does; null data is an interrupted request. */
    private static void deliver(Activity activity, int requestCode, Intent data) {
        // Called by reflection because this Activity method is not public; it reads the permission
        // names and results from the intent and passes them on to the activity's permission result
        // callback.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, data));
        Library.settle();
    }

    @Test
    public void grantedCardsShowCountsAndSizes() throws Exception {
        DownlodingDownlodedList activity = openAndAnswer(PackageManager.PERMISSION_GRANTED);

        assertEquals("2 files", text(activity, R.id.tv_count_songs_audio));
        assertEquals("1.50 MB", text(activity, R.id.tv_count_space_audio));
        assertEquals("1 files", text(activity, R.id.tv_count_songs_video));
        assertEquals("2.00 MB", text(activity, R.id.tv_count_space_video));
    }

    @Test
    public void deniedOffersTheAppSettings() throws Exception {
        DownlodingDownlodedList activity = openAndAnswer(PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable Phone Storage!", String.valueOf(shadowOf(dialog).getMessage()));
        // Drops activities started earlier so that the next started activity is the one the
        // positive button launches.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Library.settle();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // A denied answer leaves the audio count blank.
        assertEquals("", text(activity, R.id.tv_count_songs_audio));
    }

    @Test
    public void videoTabOutlivesAnInterruptedPermissionRequest() throws Exception {
        // Storage was granted for the cards, then taken back in the settings.
        DownlodingDownlodedList activity = openAndAnswer(PackageManager.PERMISSION_GRANTED);
        // Taking the grant back makes opening the video tab ask for storage again, which gives a
        // fresh last request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        library.openTabs(R.id.card_view_video);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        deliver(activity, request.requestCode, null);
        // After the interrupted answer the first page list is left hidden.
        assertEquals(View.GONE, library.tabs().get(0).getVisibility());
    }
}
