/*
 * Application subclass that sets up process-wide state before any activity runs. attachBaseContext
 * installs multidex. onCreate then sets a permissive thread policy, applies the saved or device
 * locale through LocaleHelper, and stores the static instance that getAppContext uses. The locale
 * is applied again on every configuration change.
 */
package com.download.fvd.appcontroller;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.c.a.a;
import com.download.fvd.helper.LocaleHelper;

import java.util.Locale;

public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();
    private static AppController instance;

    public static Context getAppContext() {
        // Depends on onCreate having set instance; before that, getInstance returns null and this
        // call would throw.
        return AppController.getInstance().getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes kept in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LocaleHelper.applyLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = prefs.getString("lang","");

        boolean langSelected = prefs.getBoolean("langSelected", false);
        SharedPreferences.Editor editor = prefs.edit();

        System.out.println("LAn value==device lang"+Locale.getDefault().getLanguage()+"lang="+lang);

        // Without a saved choice, the device language is used and stored under lang; for example,
        // a device set to German stores "de".
        if(langSelected)
        {
            LocaleHelper.setLocale(new Locale(lang));
            LocaleHelper.applyLocale(this);
        }
        else
        {
            LocaleHelper.setLocale(new Locale(Locale.getDefault().getLanguage()));
            LocaleHelper.applyLocale(this);
            editor.putString("lang", Locale.getDefault().getLanguage()).commit();

        }

        // instance is assigned only after the locale setup, so getAppContext called during that
        // setup would still find null.
        instance = this;

        System.out.println("VERSion name=FVDtube=" + "1.0.1");
        a.a(true);
        a.a(4);
        a.a("1.0.1");
        a.a(this, "YOUR_API_KEY");
    }

    public static synchronized AppController getInstance() {
        return instance;
    }
}
