/*
 * Splash screen that starts background work, shows a version label, and after 2.5 seconds moves on
 * to DownlodingDownlodedList and finishes itself. The playback service is started through
 * ServiceStartReceiver only when PlaybackController reports that it is not running.
 * VersionCheckService is started on every launch.
 */
package com.download.fvd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.c.a.a;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.fvd.broadcastreciever.ServiceStartReceiver;
import com.download.fvd.checkversion.VersionCheckService;
import com.download.fvd.player.PlaybackController;

public class SplashScreenActivity extends Activity
{
    TextView versionText;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Name of the private preferences file; the delayed task reads country name and language from
     * it.
     */
    public String prefsName = "MyPrefsFVD";
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        a.b("SplashScreen screen open");
        final PlaybackController playbackController = new PlaybackController(this);
        // Because of this check, the receiver is used only when the playback service is not
        // already running.
        boolean isServiceRunning = playbackController.isServiceRunning();

        //if service not running then start service in your app
        if(!isServiceRunning)
        {
            new ServiceStartReceiver().start(getApplicationContext());
        }

        //start VersionCheck Service on your app open
        Intent serviceIntent = new Intent(getApplicationContext(), VersionCheckService.class);
        // Started on every launch; startService on a running service delivers another start
        // command rather than creating a second instance.
        startService(serviceIntent);

        prefs = getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        versionText = (TextView) findViewById(R.id.versionname);

        versionText.setText("Version - " + "1.0.1");

        // A Handler created here on the main thread posts the runnable back to the UI thread once
        // 2500 ms have passed.
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen for 2.5 seconds
             */
            @Override
            public void run() {
                System.out.println("testst main activity=11="+prefs.getString("countryName", "")+"LAnguage11="+prefs.getString("countryLang", ""));
                // start activity

                Intent intent = new Intent(getApplication(), DownlodingDownlodedList.class);
                // finish right after the launch removes the splash from the back stack, so
                // pressing back does not return to it.
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                // close this main activity
                finish();
            }
        }, 2500);

    }

}
