/*
 * Implements FileSaver over the download table of a DownloadDatabaseHelper built from the given
 * context. Missions are written through missionToValues and read back through cursorToMission.
 * Update and delete find a row by the filepath savePath + "/" + fileName that insert stored, so
 * those two fields must stay the same between calls for one mission.
 */
package com.download.Downloader.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.download.Downloader.mission.FileSaver;
import com.download.Downloader.mission.DownloadMission;

import java.util.ArrayList;
import java.util.List;

public class DownloadMissionStore implements FileSaver
{
	private final DownloadDatabaseHelper helper;
    private Context context;
	
	public DownloadMissionStore(Context context)
	{
        this.context=context;
		helper = new DownloadDatabaseHelper(context);
	}

	/**
	 * Returns every row whose state is not FINISHED, newest id first, each restored through
	 * cursorToMission.
	 */
	@Override
	public List<DownloadMission> getIncompleteMissions()
	{
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(DownloadDatabaseHelper.DOWNLOAD_TABLE_NAME, null, "downloadState<>'FINISHED'", null, null, null, DownloadDatabaseHelper.KEY_ID + " desc");
		final int count = cursor.getCount();
		List<DownloadMission> missions;
		// The count only sizes the list; an empty result still gives an empty list, never null.
		if (count == 0)
		{
			missions = new ArrayList<DownloadMission>();
		}
		else
		{
			missions = new ArrayList<DownloadMission>(count);
			while (cursor.moveToNext())
			{
				missions.add(DownloadDatabaseHelper.cursorToMission(cursor));	
			}
		}
		cursor.close();
		return missions;
	}
		

	@Override
	public void insertMission(DownloadMission downloadMission)
	{
		if (downloadMission == null)	throw new NullPointerException("downloadMission is null");
		// A mission whose URL is already stored breaks the unique url column, so insert returns -1
		// and no row is added.
		helper.getWritableDatabase().insert(DownloadDatabaseHelper.DOWNLOAD_TABLE_NAME, null, DownloadDatabaseHelper.missionToValues(downloadMission));
	}	


	@Override
	public void updateMission(DownloadMission downloadMission)
	{
		// The row is found by its filepath, which insertMission wrote as savePath + "/" + fileName.
		helper.getWritableDatabase().update(DownloadDatabaseHelper.DOWNLOAD_TABLE_NAME, DownloadDatabaseHelper.missionToValues(downloadMission), DownloadDatabaseHelper.KEY_FILEPATH + " = ?", new String[]{downloadMission.savePath + "/" + downloadMission.fileName});
	}

	@Override
	public void deleteMission(DownloadMission downloadMission)
	{
		if (downloadMission == null)	throw new NullPointerException("downloadMission is null");
        helper.getWritableDatabase().delete(DownloadDatabaseHelper.DOWNLOAD_TABLE_NAME,DownloadDatabaseHelper.KEY_FILEPATH+ " = ? AND "+ DownloadDatabaseHelper.KEY_FILENAME +" = ?",new String[]{downloadMission.savePath + "/" + downloadMission.fileName,downloadMission.fileName});
	}



}
