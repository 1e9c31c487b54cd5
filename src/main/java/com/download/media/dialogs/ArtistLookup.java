package com.download.media.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Finds an artist's image on the device: the art of one of that artist's albums. A path found is
 * kept per artist name, so later rows read it from getCachedPath without a query. The caller
 * overrides onImagePathLoaded to receive a lookup's result, which arrives on a worker thread.
 */
public class ArtistLookup {

    private final Context context;
    private final SharedPreferences cache;

    public ArtistLookup(Context context) {
        this.context = context.getApplicationContext();
        cache = this.context.getSharedPreferences("artist_images", Context.MODE_PRIVATE);
    }

    /** The image path kept for this artist, or null when none was found yet. */
    public String getCachedPath(String artist) {
        return cache.getString(artist, null);
    }

    /**
     * Returns the kept path when there is one; otherwise starts a lookup and returns null, and the
     * lookup reports a path it finds to onImagePathLoaded (nothing when the artist's albums have no
     * art). position is the caller's row, for callers that tell their requests apart.
     */
    public String requestImagePath(final String artist, int position) {
        String cached = getCachedPath(artist);
        if (cached != null) return cached;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = findAlbumArt(artist);
                if (path != null) {
                    cache.edit().putString(artist, path).apply();
                    onImagePathLoaded(path);
                }
            }
        }).start();
        return null;
    }

    /** Called with the path a lookup found, on the lookup's thread. */
    public void onImagePathLoaded(String path) {
    }

    private String findAlbumArt(String artist) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                MediaStore.Audio.Albums.ARTIST + "=? AND " + MediaStore.Audio.Albums.ALBUM_ART + " IS NOT NULL",
                new String[]{artist}, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
