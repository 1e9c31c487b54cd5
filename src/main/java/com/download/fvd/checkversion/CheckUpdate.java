package com.download.fvd.checkversion;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;

import com.download.fvd.activity.MainActivity;
import com.download.fvd.activity.R;

import java.io.File;

public class CheckUpdate {
    static int updateState = 0;
    private static boolean updateInProgress = false;
    private static RemoteViews notifyView;
    public static long lastCheckTime = 0;
    public static NotificationManager notificationManager;
    private static MainActivity activity;
    private static Dialog updateDialog;


    public static boolean fileExistsInStorage(String name) {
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
            String val = intent.getAction();
            try {
                if (val.equalsIgnoreCase("update")) {
                    notifyView.setViewVisibility(R.id.notify_processbar, View.VISIBLE);
                    notifyView.setTextViewText(R.id.update_title, activity.getString(R.string.updating_text));
                    notifyView.setTextViewText(R.id.update_status, activity.getString(R.string.updating));
                    notifyView.setViewVisibility(R.id.install_now, View.GONE);
                } else if (val.equalsIgnoreCase("install")) {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                        System.out.println("Showing dialg");
                    }
                    if (fileExistsInStorage("fvdtube.apk")) {

                        NotificationManager notificationManager =
                                (NotificationManager) activity.getApplicationContext()
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(2);
                        File dir = Environment.getExternalStorageDirectory();
                        File file = new File(dir, "fvdtube.apk");
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(file),
                                "application/vnd.android.package-archive");
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(install);

                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
