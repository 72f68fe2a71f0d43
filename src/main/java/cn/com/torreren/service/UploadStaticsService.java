package cn.com.torreren.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.torreren.util.statistics.StatisticsManager;

/**
 * Started by MyApplication.uploadStatics(): hands the waiting STATISTICS rows to
 * StatisticsManager.submitNew, which uploads them in one request and deletes them once the server
 * has answered, then stops itself.
 */
public class UploadStaticsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            StatisticsManager.getInstance(getApplicationContext()).submitNew();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
