/*
 * Keeps an elapsed-time clock that can outlive the object by storing its start time in a SQLite
 * table, one row per name, through an OrmLite DAO. startTimeKeeping takes the saved start for the
 * name, or the current time, then a Handler on the calling thread's looper reports now minus start
 * to the listener every interval until released. fadeTimeKeeping stops the ticks and saves the
 * start so a later start resumes counting; stopTimeKeeping stops them and deletes the row so the
 * next start begins at zero. isContinue reports whether exactly one saved row exists.
 */
package co.rentenor.base.utils.time;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class TimeKeeping {

    private final String TAG = "TimeKeeping";

    private String name;
    private Context context;

    private Dao<TimeKeepingModel, ?> dao;
    /**
     * Row for this name, set by getStartTime, so the methods that log or save it rely on
     * getStartTime having run first.
     */
    private TimeKeepingModel timeKeeping;

    private boolean isStarting, isReleased;

    private boolean isContinue;
    private long interval;
    private long startTime;

    private OnTimeContinue onTimeContinue;

    private TimeKeepingHandler timeKeepingHandler;

    public TimeKeeping(Context context, String name, long interval) {

        this.name = name;
        this.context = context;
        this.interval = interval;

        TimeKeepingDatabase timeKeepingDatabase = TimeKeepingDatabase.getInstance(context);
        try {
            dao = timeKeepingDatabase.getDao(TimeKeepingModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static class TimeKeepingHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep the TimeKeeping reachable.
         */
        private WeakReference<TimeKeeping> reference;

        public TimeKeepingHandler(TimeKeeping timeKeeping) {

            reference = new WeakReference<>(timeKeeping);
        }

        @Override
        public void handleMessage(Message msg) {

            if (reference != null) {
                TimeKeeping timeKeeping = reference.get();

                if (timeKeeping != null) {

                    if (timeKeeping.onTimeContinue != null)
                        timeKeeping.onTimeContinue.onTimeContinue(System.currentTimeMillis() - timeKeeping.startTime);

                    // Each tick schedules the next, so the loop only ends when release sets
                    // isReleased and removes the queued message.
                    if (!timeKeeping.isReleased)
                        sendEmptyMessageDelayed(0, timeKeeping.interval);
                }
            }
        }
    }

    public synchronized boolean startTimeKeeping() {

        if (!isStarting) {
            isStarting = true;
            isReleased = false;

            // A saved row supplies its stored start, so elapsed time keeps growing across a fade;
            // with no row the clock starts now.
            startTime = getStartTime();

            Log.d(TAG, "开始计时:" + timeKeeping.getId());
            timeKeepingHandler = new TimeKeepingHandler(this);
            timeKeepingHandler.sendEmptyMessage(0);
        } else {
            Log.w(TAG, "已经开始计时:" + timeKeeping.getId());
        }
        // True only when the start came from a single saved row.
        return isContinue;
    }

    public void setOnTimeContinue(OnTimeContinue onTimeContinue) {

        this.onTimeContinue = onTimeContinue;
    }

    public interface OnTimeContinue {

        void onTimeContinue(long continued);
    }

    public void fadeTimeKeeping() {

        if (isStarting) {
            Log.d(TAG, "保存计时状态:" + timeKeeping.getId());
            // release must run while isStarting is still true, since it does nothing otherwise.
            release();

            try {
                timeKeeping.setStartTime(startTime);
                dao.createOrUpdate(timeKeeping);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            isStarting = false;
        }
    }

    public void resetTimeKeeping() {

        Log.d(TAG, "重置计时");
        // Called for its side effect of loading or creating the row in timeKeeping before the new
        // start is stored in it.
        getStartTime();
        startTime = System.currentTimeMillis();
        timeKeeping.setStartTime(startTime);

        try {
            dao.createOrUpdate(timeKeeping);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void stopTimeKeeping() {

        if (isStarting) {
            Log.d(TAG, "停止计时:" + timeKeeping.getId());
            // Same order as in fadeTimeKeeping: release needs isStarting still set.
            release();

            try {
                dao.delete(timeKeeping);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "计时未开始，无需停止");
        }

        isStarting = false;
    }

    public void release() {

        if (isStarting) {
            Log.d(TAG, "release Handler");
            isReleased = true;
            timeKeepingHandler.removeMessages(0);
        }
    }

    private long getStartTime() {

        try {
            // Exactly one row for the name is reused; several are all deleted and, as with none,
            // replaced by a new unsaved model, and the current time is returned.
            List<TimeKeepingModel> timeKeepingList = dao.queryForEq("NAME", name);

            int size = timeKeepingList.size();
            if (size == 1) {
                timeKeeping = timeKeepingList.get(0);
                isContinue = true;
                return timeKeeping.getStartTime();
            } else {

                if (size > 1) {
                    dao.delete(timeKeepingList);
                }

                timeKeeping = new TimeKeepingModel();
                timeKeeping.setName(name);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        isContinue = false;
        return System.currentTimeMillis();
    }

    public boolean isContinue() {

        getStartTime();
        return isContinue;
    }

    public static String toReadableNoSecond(long millis, String prefix) {

        // Rounds to the nearest second: 90400 ms gives 90.9, truncated to 90 s, which splits into
        // 0 h, 1 min, 30 s.
        long seconds = (long) (millis / 1000f + 0.5);

        int hour = (int) (seconds / 60 / 60);
        int minute = (int) ((seconds - hour * 60 * 60) / 60);
        int second = (int) (seconds - hour * 60 * 60 - minute * 60);
        // prefix becomes part of the format string ahead of the seconds field and takes the hour
        // and minute arguments in order, so it needs two integer specifiers for the last field to
        // receive the seconds.
        return String.format(Locale.getDefault(), prefix + "%2d秒", hour, minute, second);
    }

    public static String toReadable(long millis) {

        long seconds = (long) (millis / 1000f + 0.5);

        int hour = (int) (seconds / 60 / 60);
        int minute = (int) ((seconds - hour * 60 * 60) / 60);
        int second = (int) (seconds - hour * 60 * 60 - minute * 60);
        // e.g. 90400 ms formats as 00:01:30.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }

}
