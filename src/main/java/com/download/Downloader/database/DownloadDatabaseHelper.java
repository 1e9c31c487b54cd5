/*
 * Keeps downloads and playlists in one SQLite database: a download table with one row per URL, a
 * PlayList table of named lists, and a PlayListSongs table linking saved files to a list by its
 * id. Download rows become DownloadMission objects through missionToValues and cursorToMission, or
 * finished DownloadTask objects through getFinishedDownloads. Playlist methods open the readable
 * or writable database on each call and build SegmentInfo or DownloadTask values from the list and
 * song tables. A new database, and an upgrade that has to create the playlist tables, each get one
 * default playlist.
 */
package com.download.Downloader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.download.Downloader.mission.DownloadMission;
import com.download.fvd.task.DownloadState;
import com.download.fvd.task.DownloadTask;
import com.download.fvd.task.SegmentInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {

    private final String logTag = "DownloadMissionSQLiteHelper";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing database file;
     * onCreate runs only when the file does not exist yet.
     */
    private static final int DOWNLOAD_VERSION = 4;
    static final String DOWNLOAD_TABLE_NAME = "download";
    private static final String DOWNLOAD_FILENAME = "download.db";
    private static final String PLAYLIST_TABLE_NAME = "PlayList";
    private static final String PLAYLISTSONGS_TABLE_NAME = "PlayListSongs";

    /**
     * _id is the autoincrement key of the download table; cursorToMission copies it into
     * mission.id.
     */
    static final String KEY_ID = "_id";

    /**
     * p_Id keys PlayList, pl_Sid keys PlayListSongs, and p_Fid in PlayListSongs holds the p_Id of
     * the list a song belongs to.
     */
    private static final String KEY_P_ID = "p_Id";
    private static final String KEY_P_FID = "p_Fid";
    private static final String KEY_P_SID = "s_id";
    private static final String KEY_P_PLSID = "pl_Sid";


    private static final String KEY_URL = "url";
    private static final String KEY_DOWNLOADSTATE = "downloadState";
    static final String KEY_FILEPATH = "filepath";
    static final String KEY_FILENAME = "filename";
    /**
     * The column is named title; missionToValues writes the file name into it, while
     * addSongToPlaylist writes the task title.
     */
    private static final String KEY_FILENAMESAVE = "title";
    private static final String KEY_THUMBNAIL = "thumbnail";
    private static final String KEY_FINISHED_SIZE = "finishedSize";
    private static final String KEY_TOTAL_SIZE = "totalSize";
    private static final String KEY_VID = "vid";

    /**
     * s_path holds a song's path and, together with p_Fid, is what isSongInPlaylist and
     * removeSongFromPlaylist match on.
     */
    private static final String KEY_S_PATH = "s_path";
    private static final String KEY_P_NAME = "p_Name";

    public DownloadDatabaseHelper(Context context) {
        super(context, DOWNLOAD_FILENAME, null, DOWNLOAD_VERSION);
    }

    /**
     * Maps a mission to a download row. filepath is savePath and fileName joined by a slash, so
     * savePath /sdcard/Music with fileName a.mp3 gives /sdcard/Music/a.mp3, the same string
     * updateMission and deleteMission search by.
     */
    public static ContentValues missionToValues(DownloadMission mission) {
        ContentValues values = new ContentValues();
        values.put(KEY_URL, mission.url);
        values.put(KEY_DOWNLOADSTATE, mission.state);
        values.put(KEY_FILEPATH, mission.savePath + "/" + mission.fileName);
        values.put(KEY_FILENAME, mission.fileName);
        values.put(KEY_FILENAMESAVE, mission.fileName);
        values.put(KEY_THUMBNAIL, mission.thumbnail);
        values.put(KEY_FINISHED_SIZE, Long.valueOf(mission.finishedSize));
        values.put(KEY_TOTAL_SIZE, Long.valueOf(mission.length));
        values.put(KEY_VID, mission.vid);
        return values;
    }

    /**
     * Reads the row the cursor is already on back into a DownloadMission; every column named below
     * must be in the cursor or getColumnIndexOrThrow throws. The downloadState and totalSize
     * columns are not read here.
     */
    public static DownloadMission cursorToMission(Cursor cursor) {
        if (cursor == null) {
            throw new NullPointerException("cursor is null");
        }
        String fileName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FILENAME));
        // The filepath column holds the joined path written by missionToValues; its folder is the
        // save path.
        String savePath = new File(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FILEPATH))).getParent();
        String url = cursor.getString(cursor.getColumnIndexOrThrow(KEY_URL));
        byte[] thumbnail = cursor.getBlob(cursor.getColumnIndexOrThrow(KEY_THUMBNAIL));
        String vid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VID));
        DownloadMission mission = new DownloadMission(fileName, url, savePath, thumbnail, vid);
        mission.finishedSize = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_FINISHED_SIZE));
        mission.id = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID));
        // marks the mission as rebuilt from a stored row
        mission.restored = true;
        return mission;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is unique, so a second row with the same URL makes insert fail and return -1 instead
        // of adding a row.
        String sql = new StringBuffer("create table ").append(DOWNLOAD_TABLE_NAME).append("(").append(KEY_ID).append(" integer primary key autoincrement, ").append(KEY_URL).append(" text unique, ").append(KEY_DOWNLOADSTATE).append(" text,").append(KEY_FILEPATH).append(" text, ").append(KEY_FILENAME).append(" text, ").append(KEY_FILENAMESAVE).append(" text, ").append(KEY_THUMBNAIL).append(" BLOB, ").append(KEY_FINISHED_SIZE).append(" integer, ").append(KEY_TOTAL_SIZE).append(" integer, ").append(KEY_VID).append(" text)").toString();
        db.execSQL(sql);

        // p_Name is unique, so a playlist name, the default one included, can exist only once.
        sql = new StringBuffer("create table ").append(PLAYLIST_TABLE_NAME).append("(").append(KEY_P_ID).append(" integer primary key autoincrement, ").append(KEY_P_NAME).append(" text unique) ").toString();
        db.execSQL(sql);
        System.out.println("Check TAble exists=11" + tableExists(PLAYLISTSONGS_TABLE_NAME, db));
        // Song rows copy file name, title, thumbnail and size from the task, so a song can be
        // listed without any download row.
        sql = new StringBuffer("create table ").append(PLAYLISTSONGS_TABLE_NAME).append("(").append(KEY_P_PLSID).append(" integer primary key autoincrement, ").append(KEY_P_FID).append(" integer, ").append(KEY_P_SID).append(" integer, ").append(KEY_S_PATH).append(" text, ").append(KEY_DOWNLOADSTATE).append(" text,").append(KEY_FILENAME).append(" text, ").append(KEY_FILENAMESAVE).append(" text, ").append(KEY_THUMBNAIL).append(" BLOB, ").append(KEY_TOTAL_SIZE).append(" integer) ").toString();
        db.execSQL(sql);
        System.out.println("Check TAble exists=222" + tableExists(PLAYLIST_TABLE_NAME, db));
        // Runs after both playlist tables exist, so each new database starts with the list named
        // My favorite.
        insertDefaultPlaylist(db);


    }

    /**
     * Runs on any version increase, whatever the old version was. The download table is left as it
     * is. The song columns are added only to a PlayListSongs table that lacks them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // The s_path test stands for all six song columns, which are only ever added together;
            // a table that already has s_path gets none of them.
            if (tableExists(PLAYLISTSONGS_TABLE_NAME, db) && !columnExists(PLAYLISTSONGS_TABLE_NAME, KEY_S_PATH, db)) {
            db.execSQL("ALTER TABLE " + PLAYLISTSONGS_TABLE_NAME + " ADD COLUMN " + KEY_S_PATH + " text");
            db.execSQL("ALTER TABLE " + PLAYLISTSONGS_TABLE_NAME + " ADD COLUMN " + KEY_DOWNLOADSTATE + " text");
            db.execSQL("ALTER TABLE " + PLAYLISTSONGS_TABLE_NAME + " ADD COLUMN " + KEY_FILENAME + " text");
            db.execSQL("ALTER TABLE " + PLAYLISTSONGS_TABLE_NAME + " ADD COLUMN " + KEY_FILENAMESAVE + " text");
            db.execSQL("ALTER TABLE " + PLAYLISTSONGS_TABLE_NAME + " ADD COLUMN " + KEY_THUMBNAIL + " BLOB");
            db.execSQL("ALTER TABLE " + PLAYLISTSONGS_TABLE_NAME + " ADD COLUMN " + KEY_TOTAL_SIZE + " integer");
            }

            // A missing PlayList table is taken to mean the playlist tables were never made, so
            // both are created and the default list added.
            if (!tableExists(PLAYLIST_TABLE_NAME, db)) {
                String sql = new StringBuffer("create table ").append(PLAYLIST_TABLE_NAME).append("(").append(KEY_P_ID).append(" integer primary key autoincrement, ").append(KEY_P_NAME).append(" text unique) ").toString();
                db.execSQL(sql);

                sql = new StringBuffer("create table ").append(PLAYLISTSONGS_TABLE_NAME).append("(").append(KEY_P_PLSID).append(" integer primary key autoincrement, ").append(KEY_P_FID).append(" integer, ").append(KEY_P_SID).append(" integer, ").append(KEY_S_PATH).append(" text, ").append(KEY_DOWNLOADSTATE).append(" text,").append(KEY_FILENAME).append(" text, ").append(KEY_FILENAMESAVE).append(" text, ").append(KEY_THUMBNAIL).append(" BLOB, ").append(KEY_TOTAL_SIZE).append(" integer) ").toString();
                db.execSQL(sql);
                insertDefaultPlaylist(db);
            }

        }
    }

    /**
     * Takes the database as a parameter because onCreate and onUpgrade pass in the one being
     * opened. Returns the new row id, or -1 when insert fails, as when the name is already taken.
     */
    public long insertDefaultPlaylist(SQLiteDatabase db) {
        ContentValues val = new ContentValues();
        val.put(KEY_P_NAME, "My favorite");
        long insert_value = db.insert(PLAYLIST_TABLE_NAME, null, val);
        System.out.println("Check the insertion valueee" + insert_value);
        return insert_value;
    }

    /**
     * Returns the new p_Id, or -1 when insert fails, for example for a name that already exists,
     * since p_Name is unique.
     */
    public long insertPlaylist(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_P_NAME, name);
        long insert_value = db.insert(PLAYLIST_TABLE_NAME, null, cv);
        System.out.println("Arlo test db create" + insert_value);
        return insert_value;
    }

    /**
     * The id arrives as text and is bound against p_Id; the result is the number of rows changed,
     * 0 when no list has that id.
     */
    public long renamePlaylist(String playlistId, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_P_NAME, name);
        long res = db.update(PLAYLIST_TABLE_NAME, newValues, "p_Id = ?", new String[]{playlistId});
        System.out.println("Test test updated" + res);
        return res;
    }

    /**
     * Deletes only the PlayList row and returns how many rows went; PlayListSongs rows carrying
     * this list's p_Fid are not touched here.
     */
    public long deletePlaylist(int playlistId) {
        SQLiteDatabase db = this.getWritableDatabase();
        long del = db.delete(PLAYLIST_TABLE_NAME, "p_Id=?", new String[]{String.valueOf(playlistId)});
        System.out.println("Test test deleted" + del);
        return del;

    }

    /**
     * Returns -1 when this save path is already in the list, otherwise the new pl_Sid from insert.
     * The state is always stored as FINISHED and the task's save path goes into s_path.
     */
    public long addSongToPlaylist(int playlistId, DownloadTask mission) {
        SQLiteDatabase db = this.getWritableDatabase();
        long insValue;
        if (isSongInPlaylist(playlistId, mission.getSavePath())) {
            insValue = -1;
        } else {
            ContentValues cv = new ContentValues();
            cv.put(KEY_P_FID, playlistId);
            cv.put(KEY_S_PATH, mission.getSavePath());
            cv.put(KEY_DOWNLOADSTATE, "FINISHED");
            cv.put(KEY_FILENAME, mission.getFileName());
            cv.put(KEY_FILENAMESAVE, mission.getTitle());
            cv.put(KEY_THUMBNAIL, mission.getData());
            cv.put(KEY_TOTAL_SIZE, mission.getTotalSize());
            insValue = db.insert(PLAYLISTSONGS_TABLE_NAME, null, cv);
        }
        return insValue;
    }

    /**
     * Matches the list id and the exact path; returns the count of deleted rows, 0 when the song
     * was not in that list.
     */
    public long removeSongFromPlaylist(String playlistId, String path) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(PLAYLISTSONGS_TABLE_NAME, "p_Fid = ? AND s_path = ?", new String[]{playlistId, path});
    }

    /**
     * Builds one DownloadTask per FINISHED download row, newest id first. The projection fixes the
     * column order, so the indices 0 to 9 below follow it.
     */
    public List<DownloadTask> getFinishedDownloads() {
        List<DownloadTask> missionList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.query(DOWNLOAD_TABLE_NAME, new String[]{KEY_ID, KEY_URL, KEY_DOWNLOADSTATE, KEY_FILEPATH, KEY_FILENAME, KEY_FILENAMESAVE, KEY_THUMBNAIL, KEY_FINISHED_SIZE, KEY_TOTAL_SIZE, KEY_VID}, KEY_DOWNLOADSTATE + "='FINISHED'", null, null, null, KEY_ID + " desc");

        if (c != null) {
            while (c.moveToNext()) {  // moves recode to next, default recode pointer is -1

                // The save path given here is the stored filepath, which already ends with the
                // file name.
                DownloadTask mission = new DownloadTask(c.getString(1),  /*url*/
                        c.getString(3),  /*savePath*/
                        c.getString(4),  /*name*/
                        c.getString(5),
                        c.getBlob(6),
                        c.getString(9) /*vid*/);

                // valueOf throws IllegalArgumentException if the stored state text is not the name
                // of a DownloadState constant.
                mission.setState(DownloadState.valueOf(c.getString(2) /*state*/));
                // getInt narrows the stored long sizes to int.
                mission.setFinishedSize(c.getInt(7) /*finished size*/);
                mission.setTotalSize(c.getInt(8) /*total size*/);
                mission.setTaskId(c.getInt(0));
                missionList.add(mission);
            }
            c.close();

        }
        return missionList;
    }

    /**
     * Matches filepath against the task's save path; for tasks from getFinishedDownloads that save
     * path is the stored filepath, so the row is found.
     */
    public void deleteDownload(DownloadTask mission) {
        getWritableDatabase().delete(DOWNLOAD_TABLE_NAME, KEY_FILEPATH + " = ? AND " + KEY_FILENAME + " = ?", new String[]{mission.getSavePath(), mission.getFileName()});
    }

    /**
     * True when at least one song row has this list id and path; moveToFirst returns false on an
     * empty result.
     */
    public boolean isSongInPlaylist(int playlistId, String path) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "Select * from " + PLAYLISTSONGS_TABLE_NAME + " where " + KEY_P_FID + " = ? and " + KEY_S_PATH + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(playlistId), path});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * sqlite_master has a row per table, index, view or trigger, and an index row carries its
     * table's name in tbl_name, so DISTINCT collapses them; any row at all means the table exists.
     */
    public boolean tableExists(String tableName, SQLiteDatabase mDatabase) {
        boolean exists = false;
        Cursor cursor = mDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exists = true; //table exists
            }
            cursor.close();
        }
        return exists;
    }

    /**
     * limit 0 fetches no rows but still yields the column names, which getColumnIndex searches; -1
     * means the column is absent.
     */
    public boolean columnExists(String tableName, String column, SQLiteDatabase mDatabase) {
        Cursor cursor = mDatabase.rawQuery("select * from " + tableName + " limit 0", null);
        boolean exists = cursor.getColumnIndex(column) >= 0;
        cursor.close();
        return exists;
    }

    /**
     * Counts FINISHED download rows whose filename equals f_name exactly; 0 when there are none.
     */
    public int countDownloadsByName(String f_name) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(DOWNLOAD_TABLE_NAME, new String[]{KEY_FILENAME}, KEY_DOWNLOADSTATE + "=? " + " and " + KEY_FILENAME + "=? ", new String[]{"FINISHED", f_name}, null, null, null);

        int count = 0;
        if (c != null) {
            count = c.getCount();
        }
        c.close();
        return count;
    }


    /**
     * Returns one SegmentInfo per playlist, highest p_Id first, so the default list made in
     * onCreate comes last while it exists.
     */
    public List<SegmentInfo> getAllPlaylists() {
        List<SegmentInfo> segment_info = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.query(PLAYLIST_TABLE_NAME, new String[]{KEY_P_ID, KEY_P_NAME}, null, null, null, null, KEY_P_ID + " desc");

        if (c != null) {
            while (c.moveToNext()) {  // moves recode to next, default recode pointer is -1

                SegmentInfo seg = new SegmentInfo();
                // p_Id is read as text and parsed back to an int.
                seg.setId(Integer.parseInt(c.getString(0)));
                seg.setName(c.getString(1));
                segment_info.add(seg);
                System.out.println("get all playlist IDDd" + seg.getId() + "pname=" + seg.getName());
            }
            c.close();

        }
        return segment_info;
    }

    /**
     * playlistId is an int, so the value joined into the WHERE clause can only be digits with an
     * optional sign.
     */
    public List<DownloadTask> getPlaylistSongs(int playlistId) {
        List<DownloadTask> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // p_Fid is compared with the id as a quoted literal; the column's integer affinity
        // converts a literal such as '3' to 3 before comparing, so matching rows are still found.
        String query = "SELECT " + KEY_DOWNLOADSTATE + "," + KEY_FILENAME + "," + KEY_FILENAMESAVE + "," + KEY_THUMBNAIL + "," + KEY_TOTAL_SIZE + "," + KEY_S_PATH + " FROM " + PLAYLISTSONGS_TABLE_NAME + " WHERE " + KEY_P_FID + " = '" + playlistId + "'";

        Cursor c;
        c = db.rawQuery(query, null);

        if (c != null) {
            while (c.moveToNext()) {  // moves recode to next, default recode pointer is -1
                // The songs table keeps no URL or vid, so those are passed as the text null;
                // indices follow the SELECT order, state at 0 through s_path at 5.
                DownloadTask mission = new DownloadTask("null",  /*url*/
                        c.getString(5),  /*savePath*/
                        c.getString(1),  /*name*/
                        c.getString(2),
                        c.getBlob(3),
                        "null" /*vid*/);
                mission.setState(DownloadState.valueOf(c.getString(0) /*state*/));
                // The songs table has no finished-size column, so the total size at index 4 fills
                // both the finished and the total size.
                mission.setFinishedSize(c.getInt(4) /*finished size*/);
                mission.setTotalSize(c.getInt(4) /*total size*/);
                list.add(mission);
            }
            c.close();

        }

        return list;
    }

}
