/*
 * Reads the device's shared media index through a ContentResolver and turns its rows into the
 * app's own model objects: albums, artists, songs (all of them, one album's or one artist's), a
 * single album's art path, and videos. Most methods follow the same path: query an
 * external-storage MediaStore table, find column positions once on the first row, copy each row
 * into a new object in a do-while loop, close the cursor and return the list. No state is shared
 * between calls, so they can run in any order, and every list method returns a list, empty when
 * nothing matches, never null.
 */
package com.download.media.dialogs;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.download.Downloader.util.FileUtils;
import com.download.media.model.Album;
import com.download.media.model.DownloadRecord;
import com.download.media.model.MediaItem;
import com.download.media.model.VideoFile;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MediaQuery {

    /**
     * Lists every album sorted by album title. The projection is null, so all columns are fetched
     * and each needed one is found by name.
     */
    public static ArrayList<Album> getAlbums(Context activity) {
        ArrayList<Album> albums = new ArrayList<Album>();
        // This only asks the runtime to collect garbage. The query below does not depend on it.
        System.gc();
        String sortOrder = MediaStore.Audio.Albums.ALBUM;

        ContentResolver contentResolver = activity.getContentResolver();

        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

        String[] projection = null;

        Cursor timeCursor = contentResolver.query(uri, projection, null, null, sortOrder);
        // An empty result makes moveToFirst return false, so the loop is skipped and the list
        // stays empty. Otherwise the do-while reads the first row before it advances.
        if (timeCursor != null && timeCursor.moveToFirst()) {
            // Column positions are looked up once before the loop instead of once per row.
            int titleIndex = timeCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
            int idIndex = timeCursor.getColumnIndex(MediaStore.Audio.Albums._ID);
            int artistIndex = timeCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
            int numberOfSongsIndex = timeCursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
            int albumArtIndex = timeCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
            do {
                // The false argument is the same for every album. The art column is copied as a
                // string and may be null for an album without art.
                Album album = new Album(timeCursor.getLong(idIndex),
                        timeCursor.getString(titleIndex),
                        timeCursor.getString(artistIndex),
                        false,
                        timeCursor.getString(albumArtIndex),
                        timeCursor.getInt(numberOfSongsIndex));

                albums.add(album);
            } while (timeCursor.moveToNext());
        }
        // The cursor is closed whether the result was full or empty, before the list is returned.
        if (timeCursor != null) {
            timeCursor.close();
        }
        return albums;
    }

    /**
     * Returns the songs of one album, ordered by media row id. The id is passed as a bound
     * argument instead of being pasted into the SQL, so album 42 becomes album_id=? with the
     * argument "42".
     */
    public static ArrayList<DownloadRecord> getSongsByAlbumId(Context activity, long id) {
        System.gc();
        ArrayList<DownloadRecord> musicList = new ArrayList<DownloadRecord>();

        String sortOrder = MediaStore.Audio.Media._ID;

        String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";

        String[] selectionArgs = {
                String.valueOf(id)
        };

        ContentResolver contentResolver = activity.getContentResolver();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = null;

        Cursor timeCursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);

        if (timeCursor != null && timeCursor.moveToFirst()) {
            int titleIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int dataIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int albumIdIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int albumNameIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int dateAddedIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
            int durationIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            do {
                // The arguments follow the record constructor's order: id, title, artist, file
                // path, a fixed false, album id, album name, date added (seconds since the epoch
                // in MediaStore) and duration (milliseconds).
                DownloadRecord music = new DownloadRecord(timeCursor.getLong(idIndex),
                        timeCursor.getString(titleIndex),
                        timeCursor.getString(artistIndex),
                        timeCursor.getString(dataIndex),
                        false,
                        timeCursor.getLong(albumIdIndex),
                        timeCursor.getString(albumNameIndex),
                        timeCursor.getLong(dateAddedIndex),
                        timeCursor.getLong(durationIndex));

                musicList.add(music);
            } while (timeCursor.moveToNext());
        }
        if (timeCursor != null) {
            timeCursor.close();
        }
        return musicList;
    }
    
    /**
     * Returns the songs whose artist name matches exactly, limited to rows marked as music and
     * sorted by title.
     */
    public static ArrayList<DownloadRecord> getSongsByArtist(Context activity, String name) {
        ArrayList<DownloadRecord> musicList = new ArrayList<DownloadRecord>();
        System.gc();
        String sortOrder = MediaStore.Audio.Media.TITLE;

        // The name goes inside a quoted SQL literal, so each single quote is doubled to keep it
        // inside the literal. For example, O'Brien becomes ARTIST='O''Brien'.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1" +
                " AND " +
                MediaStore.Audio.Media.ARTIST + "=" +
                "'" + name.replace("'", "''") + "'";

        ContentResolver contentResolver = activity.getContentResolver();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = null;

        // No selection arguments are passed here because the value is already written into the
        // selection string.
        Cursor timeCursor = contentResolver.query(uri, projection, selection, null, sortOrder);

        if (timeCursor != null && timeCursor.moveToFirst()) {
            int titleIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int dataIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int albumIdIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int albumNameIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int dateAddedIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
            int durationIndex = timeCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            do {
                DownloadRecord music = new DownloadRecord(timeCursor.getLong(idIndex),
                        timeCursor.getString(titleIndex),
                        timeCursor.getString(artistIndex),
                        timeCursor.getString(dataIndex),
                        false,
                        timeCursor.getLong(albumIdIndex),
                        timeCursor.getString(albumNameIndex),
                        timeCursor.getLong(dateAddedIndex),
                        timeCursor.getLong(durationIndex));
                
                musicList.add(music);
            } while (timeCursor.moveToNext());
        }
        if (timeCursor != null) {
            timeCursor.close();
        }
        return musicList;
    }
    
    /**
     * Looks up one album's art path by album id, asking only for the id and art columns.
     */
    public static String getAlbumArtPath(Context context, long albumId) {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART};
        String selection = MediaStore.Audio.Albums._ID + "=?";
        String[] selectionArgs = {String.valueOf(albumId)};
        
        Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        // Only the first matching row is read. The cursor is closed before the early return so it
        // is not left open.
        if (cursor != null && cursor.moveToFirst()) {
            // getString returns null when the row has no art, so callers can receive null as well
            // as a path.
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
            cursor.close();
            return path;
        }
        if (cursor != null) {
            cursor.close();
        }
        // Reached when the query returned no cursor or no row matched. In that case callers get an
        // empty string, not null.
        return "";
    }
    
    /**
     * Lists artists sorted by name, each with its album count and track count from the artists
     * table.
     */
    public static ArrayList<MediaItem> getArtists(Context context) {
        ArrayList<MediaItem> artists = new ArrayList<>();
        System.gc();
        ContentResolver resolver = context.getContentResolver();
        Cursor cur = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Artists.ARTIST);
        if (cur != null && cur.moveToFirst()) {
            int mNameIndex = cur.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST);
            int mIdIndex = cur.getColumnIndex(MediaStore.Audio.Artists._ID);
            int mAlbumsIndex = cur.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
            int mTracksIndex = cur.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
            
            do {
                // The counts are read as ints, album count first and then track count, after the
                // id and the name.
                MediaItem artist = new MediaItem(cur.getLong(mIdIndex),
                        cur.getString(mNameIndex),
                        cur.getInt(mAlbumsIndex),
                        cur.getInt(mTracksIndex));
                artists.add(artist);
            } while (cur.moveToNext());
            
        }
        if (cur != null) {
            cur.close();
        }
        
        return artists;
    }
    
    /**
     * Returns every audio row on external storage that is flagged as music, sorted by title. Rows
     * are mapped into records the same way as in the album and artist queries.
     */
    public static ArrayList<DownloadRecord> getAllSongs(Context mContext) {
        ArrayList<DownloadRecord> musicList = new ArrayList<>();
        musicList.clear();
        System.gc();
        Uri uriExternal = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // IS_MUSIC=1 drops every audio row that is not flagged as music.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
        String sortOrder = MediaStore.Audio.Media.TITLE;
        ContentResolver cr = mContext.getContentResolver();
        // The annotation only silences the lint check about cursor recycling. The cursor is still
        // closed below.
        @SuppressLint("Recycle") Cursor mCursor = cr.query(uriExternal, null, selection, null, sortOrder);
        if (mCursor != null && mCursor.moveToFirst()) {
            int titleIndex = mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idIndex = mCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistIndex = mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int dataIndex = mCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int albumIdIndex = mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int albumName = mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int dateAddedIndex = mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
            int durationIndex = mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            do {
                DownloadRecord music = new DownloadRecord(mCursor.getLong(idIndex), mCursor.getString(titleIndex),
                        mCursor.getString(artistIndex), mCursor.getString(dataIndex), false,
                        mCursor.getLong(albumIdIndex), mCursor.getString(albumName), mCursor.getLong(dateAddedIndex),
                        mCursor.getLong(durationIndex));
                musicList.add(music);
            } while (mCursor.moveToNext());
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return musicList;
    }

    /** retrieve videos from device **/
    public static ArrayList<VideoFile> getVideos(Context context) {
        // Reads every video on external storage with a fixed projection and no sort order. Any
        // exception during the query or the mapping is caught, and the videos mapped before it are
        // still returned.
        ArrayList<VideoFile> videos = new ArrayList<VideoFile>();
        System.gc();

        try {
            String[] projection = new String[] { MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DATA,   MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE };

            Uri queryUri=  MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            ContentResolver resolver = context.getContentResolver();
            Cursor cur = resolver.query(queryUri, projection, null, null,  null );

            if (cur != null && cur.moveToFirst()) {
                int idcolumn = cur.getColumnIndex(MediaStore.Video.Media._ID);
                // Unlike the id column, these lookups use getColumnIndexOrThrow, so a missing
                // column throws. The catch below turns that into an early return.
                int titleColumn = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                int dataColumn =   cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                int sizeColumn = cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            	int albumColumn = cur.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM);
            	int artistColumn = cur.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
                do {
                    VideoFile video = new VideoFile();
                    // The media id is stored as a string, not as a long.
                    video.setMediaId(cur.getString(idcolumn));
                    video.setTitle(cur.getString(titleColumn));
                    // Size arrives in bytes and is shown in megabytes with two decimals, rounding
                    // half up. For example, 1234567 / 1048576 = 1.1774 becomes "1.18 MB", and
                    // 5242880 bytes becomes "5.0 MB". A null size makes parseFloat throw, which
                    // ends the loop through the catch.
                    String size = cur.getString(sizeColumn);
                    float mfloatTemp = Float.parseFloat(size) / (1024 * 1024);
                    BigDecimal temp = BigDecimal.valueOf(mfloatTemp);
                    BigDecimal result = temp.setScale(2, BigDecimal.ROUND_HALF_UP);
                    float finalResult = result.floatValue();
                    String finalSize = String.valueOf(finalResult) + " MB";
                    video.setSize(finalSize);
                    video.setPath(cur.getString(dataColumn));
                    // The duration is not in the projection, so it is obtained by passing the file
                    // path to FileUtils instead of being read from the cursor.
                    video.setDuration(FileUtils.getDuration(cur.getString(dataColumn)));
                    video.setAlbum(cur.getString(albumColumn));
                    video.setArtist(cur.getString(artistColumn));
                    videos.add(video);
                } while (cur.moveToNext());
            }
            cur.close();

        } catch (Exception e) {
        	// The error is only printed. The method still returns the list, which may be empty or
        	// hold just the rows mapped before the failure.
        	e.printStackTrace();
        }
        return videos;
    }
    
}
