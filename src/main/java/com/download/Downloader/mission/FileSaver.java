package com.download.Downloader.mission;

import java.util.List;

/**
 * Where missions are kept between runs of the download service.
 */
public interface FileSaver {
    /** The missions not finished yet, newest first. */
    List<DownloadMission> getIncompleteMissions();

    void insertMission(DownloadMission downloadMission);

    /** Stores the mission's state and sizes. */
    void updateMission(DownloadMission downloadMission);

    void deleteMission(DownloadMission downloadMission);
}
