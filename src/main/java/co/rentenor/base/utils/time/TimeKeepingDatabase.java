/*
 * Provides one shared OrmLite helper over a SQLite database named timekeeping at schema version 1,
 * whose single table of TimeKeepingModel rows is created on first open. getInstance checks without
 * a lock and init checks again under the class lock, so concurrent first calls still build only
 * one instance.
 */
package co.rentenor.base.utils.time;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class TimeKeepingDatabase extends OrmLiteSqliteOpenHelper {

    private static TimeKeepingDatabase timeKeepingDatabase;

    private TimeKeepingDatabase(Context context) {

        super(context, "timekeeping", null, 1);
    }

    private static synchronized void init(Context context) {

        if (timeKeepingDatabase == null)
            timeKeepingDatabase = new TimeKeepingDatabase(context);
    }

    public static TimeKeepingDatabase getInstance(Context context) {

        if (timeKeepingDatabase == null)
            init(context);
        return timeKeepingDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {
            TableUtils.createTableIfNotExists(connectionSource, TimeKeepingModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * No migration happens here; the version given to super is 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
