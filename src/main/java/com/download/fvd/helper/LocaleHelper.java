/*
 * Holds one process-wide locale. setLocale stores it and makes it the JVM default; applyLocale
 * pushes it into the app's base resources on API 15 and later. applyLocale does nothing until a
 * non-null locale has been set.
 */
package com.download.fvd.helper;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.download.fvd.appcontroller.AppController;

import java.util.Locale;

public class LocaleHelper {

    private static Locale locale = null;

    public static void applyLocale(AppController context) {
        if (locale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Configuration config = new Configuration();
            config.locale = locale;
            Resources res = context.getBaseContext().getResources();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public static void setLocale(Locale loc) {
        locale = loc;
        // Passing null clears the stored locale but leaves the JVM default as it was.
        if (loc != null) {
            Locale.setDefault(locale);
        }
    }

}
