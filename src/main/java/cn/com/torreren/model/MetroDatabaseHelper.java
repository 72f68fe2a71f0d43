/*
 * Owns the app's SQLite database through ORMLite: getInstance lazily creates one shared helper,
 * onCreate builds the mapped tables, and onUpgrade drops and rebuilds the older schema. It also
 * caches the UserProfile DAO, which onUpgrade refreshes once the tables are recreated.
 */
package cn.com.torreren.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.torreren.branchstore.RetailStoreDetail;
import cn.com.torreren.branchstore.RetailStoreSummary;
import cn.com.torreren.util.statistics.Statistics;

import co.rentenor.sdk.core.model.Weather;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库数据交互
 */
public class MetroDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static String DB_NAME = "metro";
    /**
     * Raising this number makes Android call onUpgrade with the stored old version; onUpgrade only
     * acts when that version is below 13, so an upgrade from 13 or later changes nothing.
     */
    public static final int DB_VERSION = 13;

    private static MetroDatabaseHelper dbHelper;
    private Dao<UserProfile, ?> userProfileDao;

    static final String LOG_TAG = MetroDatabaseHelper.class.getSimpleName();


    /**
     * Synchronized so two threads cannot both see null and build two helpers over the same
     * database file.
     */
    public synchronized static MetroDatabaseHelper getInstance(Context con) {
        if (dbHelper == null) {
            dbHelper = new MetroDatabaseHelper(con);
        }
        return dbHelper;
    }

    private MetroDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public Dao<UserProfile, ?> getUserProfileDao() throws SQLException {
        if (userProfileDao == null) {
            // getDao is called once and the result kept, so later callers share the same DAO
            // object.
            userProfileDao = getDao(UserProfile.class);
        }
        return userProfileDao;
    }

    private Dao<UserProfile, ?> resetUserDao() throws SQLException {
        // Fetches a new DAO regardless of the cache; onUpgrade calls it after the tables are
        // rebuilt.
        userProfileDao = getDao(UserProfile.class);
        return userProfileDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        Log.i(LOG_TAG, "onCreate");
        // All tables share one try block, so an SQLException on one table skips every table after
        // it and is only printed, not rethrown; createTableIfNotExists leaves existing tables and
        // their rows untouched.
        try {
            Log.i(LOG_TAG, "开始创建表结构");
            TableUtils.createTableIfNotExists(connectionSource, UserMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, UserProfile.class);
            TableUtils.createTableIfNotExists(connectionSource, Coupon.class);
            TableUtils.createTableIfNotExists(connectionSource, Promotion.class);
            TableUtils.createTableIfNotExists(connectionSource, Statistics.class);
            TableUtils.createTableIfNotExists(connectionSource, RetailStoreSummary.class);
            TableUtils.createTableIfNotExists(connectionSource, RetailStoreDetail.class);
            TableUtils.createTableIfNotExists(connectionSource, MetroBalance.class);
            TableUtils.createTableIfNotExists(connectionSource, InvoiceDetail.class);
            TableUtils.createTableIfNotExists(connectionSource, Ads.class);
            TableUtils.createTableIfNotExists(connectionSource, Weather.class);
            TableUtils.createTableIfNotExists(connectionSource, ShoppingList.class);
            TableUtils.createTableIfNotExists(connectionSource, ShoppingListItem.class);
            Log.i(LOG_TAG, "完成创建表结构");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        /**
         * 旧版本数据库：删除所有表并重新创建。
         */
        Log.w(LOG_TAG, "onUpgrade");
        if (oldVersion < 13) {
            try {
                // The true argument tells ORMLite to ignore errors such as a missing table. Ads,
                // Weather, ShoppingList and ShoppingListItem are not dropped, so their rows
                // survive and onCreate skips them.
                TableUtils.dropTable(connectionSource, UserProfile.class, true);
                TableUtils.dropTable(connectionSource, Statistics.class, true);
                TableUtils.dropTable(connectionSource, Promotion.class, true);
                TableUtils.dropTable(connectionSource, MetroBalance.class, true);
                TableUtils.dropTable(connectionSource, InvoiceDetail.class, true);
                TableUtils.dropTable(connectionSource, UserMessage.class, true);
                TableUtils.dropTable(connectionSource, Coupon.class, true);
                TableUtils.dropTable(connectionSource, RetailStoreSummary.class, true);
                TableUtils.dropTable(connectionSource, RetailStoreDetail.class, true);
                // Recreates the dropped tables first, then refreshes the cached UserProfile DAO.
                onCreate(database, connectionSource);
                resetUserDao();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void close() {
        super.close();
    }
}
