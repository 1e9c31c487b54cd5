package com.download.fvd.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one-time hints: the create-playlist tooltip shows until the user has tapped create once.
 */
public class AppPreferences {
    private static final String KEY_CREATE_PLAYLIST_CLICKED = "create_playlist_clicked";

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public void setCreatePlaylistClicked(boolean clicked) {
        prefs.edit().putBoolean(KEY_CREATE_PLAYLIST_CLICKED, clicked).apply();
    }

    /** True once the user has tapped create playlist; the tooltip is no longer needed then. */
    public boolean isCreatePlaylistTooltipShown() {
        return prefs.getBoolean(KEY_CREATE_PLAYLIST_CLICKED, false);
    }
}
