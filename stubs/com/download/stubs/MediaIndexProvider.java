/*
 * Stand-in for the device's MediaStore (the "media" content provider), which Robolectric does not
 * have. It indexes the audio and video files under external storage into an in-memory SQLite
 * database, walking the storage (in name order) before each query so that new files show up and removed
 * ones drop out, and answers the MediaStore queries the app makes (audio and video media, albums,
 * artists, one row by id) with the projection, selection and sort order given. Title, artist,
 * album, duration and album art come from the file's metadata (MediaMetadataRetriever) when it has
 * them, else the file name and "<unknown>"; sizes and dates come from the file. A delete removes
 * the row; as on a device until the next media scan, that file is not indexed again while it stays.
 *
 * Registered (tests and the start command) with
 * Robolectric.setupContentProvider(MediaIndexProvider.class, MediaIndexProvider.AUTHORITY).
 */
package com.download.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MediaIndexProvider extends ContentProvider {
    public static final String AUTHORITY = MediaStore.AUTHORITY;

    private static final String COLUMNS = " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
            + " title TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
            + " duration INTEGER, artist TEXT, album TEXT, artist_id INTEGER, album_id INTEGER,"
            + " is_music INTEGER, is_ringtone INTEGER)";

    private SQLiteDatabase db;
    /** Paths of the files indexed so far, whether or not their rows were deleted since. */
    private final Set<String> indexed = new HashSet<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio" + COLUMNS);
        db.execSQL("CREATE TABLE video" + COLUMNS);
        db.execSQL("CREATE TABLE album_ids (_id INTEGER PRIMARY KEY, album TEXT UNIQUE, album_art TEXT)");
        db.execSQL("CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, audio.album AS album, artist, album_art,"
                + " count(*) AS numsongs FROM audio JOIN album_ids ON album_ids._id = album_id GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, count(DISTINCT album_id)"
                + " AS number_of_albums, count(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        scan();
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        indexed.add(values.getAsString(MediaStore.MediaColumns.DATA));
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** content://media/VOLUME/(audio|video)/(media|albums|artists)[/ID] */
    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        String kind = s.size() < 3 ? "" : s.get(1) + "/" + s.get(2);
        switch (kind) {
            case "audio/media": return "audio";
            case "video/media": return "video";
            case "audio/albums": return "albums";
            case "audio/artists": return "artists";
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) return selection;
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 4) return selectionArgs;
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = uri.getLastPathSegment();
        return args;
    }

    private void scan() {
        for (Iterator<String> it = indexed.iterator(); it.hasNext(); ) {
            String path = it.next();
            if (!new File(path).exists()) {
                it.remove();
                db.delete("audio", "_data=?", new String[]{path});
                db.delete("video", "_data=?", new String[]{path});
            }
        }
        walk(Environment.getExternalStorageDirectory());
    }

    private void walk(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) walk(file);
            else if (!indexed.contains(file.getAbsolutePath())) index(file);
        }
    }

    private void index(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        boolean audio = mime != null && mime.startsWith("audio/");
        if (!audio && (mime == null || !mime.startsWith("video/"))) return;

        String title = null, artist = null, album = null, duration = null;
        byte[] art = null;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(file.getAbsolutePath());
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            art = retriever.getEmbeddedPicture();
        } catch (Exception e) {
            // Not readable as media: the fallbacks below are used.
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", title != null ? title : dot > 0 ? name.substring(0, dot) : name);
        values.put("mime_type", mime);
        values.put("_size", file.length());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("duration", duration != null ? Long.parseLong(duration) : 0);
        values.put("artist", artist != null ? artist : MediaStore.UNKNOWN_STRING);
        values.put("album", album != null ? album : MediaStore.UNKNOWN_STRING);
        if (audio) {
            long albumId = idOf("album_ids", "album", values.getAsString("album"));
            values.put("album_id", albumId);
            values.put("artist_id", idOf("artist_ids", "artist", values.getAsString("artist")));
            values.put("is_music", 1);
            if (art != null) saveAlbumArt(albumId, art);
        }
        db.insert(audio ? "audio" : "video", null, values);
        indexed.add(file.getAbsolutePath());
    }

    private long idOf(String table, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return DatabaseUtils.longForQuery(db, "SELECT _id FROM " + table + " WHERE " + column + "=?", new String[]{value});
    }

    /** Writes the album's picture to the cache folder, as the device keeps album art in files. */
    private void saveAlbumArt(long albumId, byte[] art) {
        File file = new File(getContext().getCacheDir(), "albumart" + albumId);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(art);
            ContentValues values = new ContentValues();
            values.put("album_art", file.getAbsolutePath());
            db.update("album_ids", values, "_id=?", new String[]{String.valueOf(albumId)});
        } catch (IOException e) {
            // The album keeps no art.
        }
    }
}
