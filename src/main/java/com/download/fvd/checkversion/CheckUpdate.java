/*
 * Checks an update server for a higher versionCode and drives a one-notification
 * download-and-install flow. check posts notification 2, whose button broadcasts "update" to
 * NotificationAction. That shows progress and starts Download, which writes fvdtube.apk to
 * external storage and swaps the button to "install", or back to "update" on failure. "install"
 * cancels the notification and opens the package installer on the file. showNotification fills
 * appContext, notificationManager and notifyView, so it has to run before any broadcast action or
 * Download uses them.
 */
package com.download.fvd.checkversion;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.download.fvd.activity.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

public class CheckUpdate {
    static int updateState = 0;
    /**
     * True from the start of a Download until its onPostExecute, so repeated "update" taps start
     * at most one download.
     */
    private static boolean updateInProgress = false;
    /**
     * A single RemoteViews is changed in place and reposted on every state change.
     */
    private static RemoteViews notifyView;
    public static long lastCheckTime = 0;
    public static NotificationManager notificationManager;
    private static Context appContext;
    private static Dialog updateDialog;


    /** The update server's folder, holding version.txt (the latest versionCode) and fvdtube.apk; the "updateServer" setting overrides it. */
    static String serverUrl(Context context) {
        return context.getSharedPreferences("MyPrefsFVD", Context.MODE_PRIVATE)
                .getString("updateServer", "http://127.0.0.1:8080/media/update/");
    }

    /** Asks the update server for the latest version; when it is newer than the app's, posts notification 2. */
    static void check(Context context) throws Exception {
        // Recorded before the network call, so a failed check still updates the time.
        lastCheckTime = System.currentTimeMillis();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(serverUrl(context) + "version.txt").openStream()));
        // Only the first line is read and trimmed, e.g. " 42" gives 42. A non-numeric line throws
        // NumberFormatException and an empty body throws NullPointerException to the caller.
        int latest = Integer.parseInt(reader.readLine().trim());
        reader.close();
        // With 42 on the server and 41 installed, the notification is posted; with an equal or
        // lower number, nothing happens.
        if (latest > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
            showNotification(context);
        }
    }

    /** Posts notification 2, the update layout whose button sends "update". */
    static void showNotification(Context context) {
        // Keeps the application context so later broadcasts and the background task can use it
        // after the caller is gone.
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyView = new RemoteViews(appContext.getPackageName(), R.layout.update_notification);
        notifyView.setOnClickPendingIntent(R.id.install_now, action("update"));
        postNotification();
    }

    /**
     * All actions share request code 0; the differing action strings keep the "update" and
     * "install" PendingIntents distinct.
     */
    private static PendingIntent action(String name) {
        Intent intent = new Intent(appContext, NotificationAction.class).setAction(name);
        return PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Always uses id 2, so each call replaces the same notification.
     */
    private static void postNotification() {
        notificationManager.notify(2, new NotificationCompat.Builder(appContext)
                .setSmallIcon(R.drawable.ic_launcher).setContent(notifyView).build());
    }

    /** Fetches the apk to fvdtube.apk in external storage; then the button sends "install", or "update" again after a failure. */
    private static class Download extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                InputStream in = new URL(serverUrl(appContext) + "fvdtube.apk").openStream();
                // Writes to the root of external storage and overwrites any earlier fvdtube.apk.
                OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "fvdtube.apk"));
                byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                return true;
            } catch (IOException e) {
                // Any IOException while opening, reading or writing turns into a false result for
                // onPostExecute.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Runs on the main thread after the copy and clears the flag, so a later "update" can
            // start a new download.
            updateInProgress = false;
            notifyView.setViewVisibility(R.id.notify_processbar, View.GONE);
            notifyView.setTextViewText(R.id.update_title, appContext.getString(done ? R.string.download_finished : R.string.update_available));
            notifyView.setTextViewText(R.id.update_status, "");
            notifyView.setViewVisibility(R.id.install_now, View.VISIBLE);
            // Success switches the button to "install"; failure keeps it on "update" so the user
            // can retry.
            notifyView.setOnClickPendingIntent(R.id.install_now, action(done ? "install" : "update"));
            postNotification();
        }
    }

    public static boolean fileExistsInStorage(String name) {
        // The name is resolved against the external storage root, where Download writes the file.
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + name;
        final File file = new File(filePath);

        if (!file.exists()) {
            return false;
        }
        return true;
    }


    public static class NotificationAction extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action or unset static fields make the calls below throw; the catch prints
            // the exception instead of letting it escape.
            String val = intent.getAction();
            try {
                // The progress view is reposted on every tap, but a download starts only when none
                // is running.
                if (val.equalsIgnoreCase("update")) {
                    notifyView.setViewVisibility(R.id.notify_processbar, View.VISIBLE);
                    notifyView.setTextViewText(R.id.update_title, appContext.getString(R.string.updating_text));
                    notifyView.setTextViewText(R.id.update_status, appContext.getString(R.string.updating));
                    notifyView.setViewVisibility(R.id.install_now, View.GONE);
                    postNotification();
                    if (!updateInProgress) {
                        updateInProgress = true;
                        new Download().execute();
                    }
                } else if (val.equalsIgnoreCase("install")) {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                        System.out.println("Showing dialg");
                    }
                    // Does nothing if the file is missing, e.g. when storage was cleared after the
                    // download.
                    if (fileExistsInStorage("fvdtube.apk")) {

                        NotificationManager notificationManager =
                                (NotificationManager) appContext.getApplicationContext()
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(2);
                        File dir = Environment.getExternalStorageDirectory();
                        File file = new File(dir, "fvdtube.apk");
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        // Opens the file URI with the package-archive MIME type so the system
                        // installer handles it.
                        install.setDataAndType(Uri.fromFile(file),
                                "application/vnd.android.package-archive");
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(install);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
