package com.download.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

/** The library tab's audio and video cards (AllLocalMusicFragment) and its storage permission path. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCardsTest {

    private Library library;

    @After
    public void close() {
        library.close();
    }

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
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        Library.settle();
        return activity;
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
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Library.settle();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals("", text(activity, R.id.tv_count_songs_audio));
    }
}
