/*
 * Returns whether every given permission is held, and asks for external-storage read access when
 * one is missing.
 */
package com.download.fvd.helper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.c.a.a;

public class PermissionHelper {

    public PermissionHelper() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkStoragePermission(Context context, String... permission) {
        // Below API 23 permissions are granted at install time, so the check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // A null context or a null array skips the loop and returns true.
        if (context != null && permission != null)
            for (String p : permission) {

                // At the first missing permission it requests READ_EXTERNAL_STORAGE with code 122,
                // whichever permission was missing, and returns false. The context must be an
                // Activity for the casts; the rationale branch only adds the a.b call.
                if (ActivityCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, p)) {
                        a.b("Permission denied--Storage pemission");
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 122);
                    } else {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 122);
                    }

                    return false;
                }


            }

        return true;
    }
}
