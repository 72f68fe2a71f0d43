/*
 * Downloads an update package on a background worker from the url, path and name extras of the
 * start intent, then stores the saved file's location in the AppUpdate row for the curVersion
 * extra. IntentService handles its intents one at a time off the main thread, so the download call
 * returns before the row is looked up and updated.
 */
package co.rentenor.sdk.core.appupdate;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.rentenor.base.utils.FileUtils;
import co.rentenor.sdk.core.model.AppUpdate;
import co.rentenor.sdk.core.model.DatabaseHelper;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class ApkDownloadService extends IntentService {
    private static final String TAG = "ApkDownloadService";

    public ApkDownloadService() {
        super("ApkDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        String path = intent.getStringExtra("path");
        int curVersion = intent.getIntExtra("curVersion", 0);
        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        Log.d(TAG, String.format("\npath -->%s \n curVersion -->%s \n url -->%s \n name -->%s\n", path, curVersion, url, name));
        FileUtils.downloadFile(url, path, name);

        Context context = getApplicationContext();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        try {
            Dao<AppUpdate, ?> appUpdateDao = dbHelper.getDao(AppUpdate.class);
            List<AppUpdate> updateList = appUpdateDao.queryForEq("VERSION", curVersion);
            // The path is stored only when exactly one row matches the version; with no row or
            // several rows the file stays unrecorded.
            if (updateList.size() == 1) {
                AppUpdate update = updateList.get(0);
                update.setPath(path + "/" + name);
                appUpdateDao.update(update);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
