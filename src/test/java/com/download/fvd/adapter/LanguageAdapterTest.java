/*
 * Checks MainActivity's language list end to end. A row view reused for another position must
 * still save that position's language when tapped. The save runs 200 ms after the tap and ends in
 * System.exit(0), so the test installs a SecurityManager that turns the exit into an exception and
 * restores the old manager afterward. It then reruns AppController.onCreate and rebuilds
 * MainActivity from the restart intent to see the saved language applied.
 */
package com.download.fvd.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.download.fvd.activity.MainActivity;
import com.download.fvd.activity.R;
import com.download.fvd.appcontroller.AppController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** MainActivity's language list: the language of the row tapped is saved, and the app applies it when it starts again. */
@RunWith(RobolectricTestRunner.class)
public class LanguageAdapterTest {
    /**
     * Captured so the locale the app applies does not carry into later tests.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void tappedLanguageInReusedRowIsSavedAndAppliedOnRestart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.languages);
        LanguageAdapter adapter = (LanguageAdapter) list.getAdapter();
        // The list hands row 0 back to be reused for row 2 (Spanish).
        RadioButton spanish = (RadioButton) adapter.getView(2, adapter.getView(0, null, list), list);
        assertEquals("Spanish", spanish.getText().toString());
        spanish.performClick();

        // The choice is saved 200 ms later, then the app restarts through System.exit: trap the exit.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check, so only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The message carries the status, so the catch can check it was 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Advances 200 ms so the delayed save and exit run inside the try.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally so the trap does not outlast the test.
            System.setSecurityManager(system);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // "es" is the code saved for Spanish.
        assertEquals("es", prefs.getString("lang", ""));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        AppController app = (AppController) RuntimeEnvironment.getApplication();
        // Runs the app's start code again, as a restarted process would, so it reads the saved
        // language.
        app.onCreate();
        assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The button text now comes from the Spanish resources.
        assertEquals("Obtener formatos", ((Button) restarted.findViewById(R.id.get_formats)).getText().toString());
    }
}
