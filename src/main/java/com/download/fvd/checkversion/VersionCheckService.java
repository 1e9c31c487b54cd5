package com.download.fvd.checkversion;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started at every launch: asks the update server for the latest version on a worker thread and,
 * when it is newer than the app's, posts the update notification (CheckUpdate.check).
 */
public class VersionCheckService extends IntentService {

    public VersionCheckService() {
        super("VersionCheckService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            CheckUpdate.check(this);
        } catch (Exception e) {
            // No server or no answer: no update is offered this time.
        }
    }
}
