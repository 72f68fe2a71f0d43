/*
 * Opens the SQLite database "RENTENOR" through ORMLite as one shared helper. It creates the
 * ServerConfig and WifiSSIDs tables when the database is first made and again on every upgrade.
 * Tables for other entity classes are made on demand through create.
 */
package co.rentenor.sdk.core.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	final static String LOG_TAG = DatabaseHelper.class.getSimpleName();

	private static DatabaseHelper dbHelper;
	
	/**
	 * Synchronized so two threads cannot build two helpers; the first caller's context is the one
	 * kept.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {

		if (dbHelper == null) {

			dbHelper = new DatabaseHelper(context);
		}

		return dbHelper;
	}

	private DatabaseHelper(Context context) {

		// Database "RENTENOR", schema version 3. Raising the version makes existing installs run
		// onUpgrade.
		super(context, "RENTENOR", null, 3);
	}

	/**
	 * A SQLException is only printed, so if ServerConfig fails, WifiSSIDs is not tried and the
	 * open still succeeds.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {

		try {

			Log.i(LOG_TAG, "开始创建表结构");

			TableUtils.createTableIfNotExists(connectionSource, ServerConfig.class);
			
			TableUtils.createTableIfNotExists(connectionSource, WifiSSIDs.class);
			
			Log.i(LOG_TAG, "完成创建表结构");

		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {

		// Runs the table creation again; because it uses createTableIfNotExists, tables that
		// already exist are left as they are.
		onCreate(db);
	}
	
	/**
	 * Accepts any mapped class; it does nothing when there is no connection source, and errors are
	 * only printed.
	 */
	public void create(@SuppressWarnings("rawtypes") Class clz){
		
		ConnectionSource connectionSource = this.getConnectionSource();
		
		if (connectionSource!=null) {
			
			try {
				
				TableUtils.createTableIfNotExists(connectionSource, clz);
			} catch (SQLException e) {
				
				e.printStackTrace();
			}
		}
	}
}
