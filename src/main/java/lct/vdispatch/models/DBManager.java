/*
 * Creates the app's SQLite file with three tables on first open. Every reader and writer opens its
 * own helper on the same file name, so they all share one schema.
 */
package lct.vdispatch.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the dispatched jobs, the saved Bluetooth mic and the signed-in driver.
 * PickupAddress.GetResults reads the jobs columns by index, so their order stays as written here.
 */
public class DBManager extends SQLiteOpenHelper {

	public DBManager(Context context) {
		// This is version 1, and SQLiteOpenHelper runs onCreate only when the file does not exist
		// yet.
		super(context, "vdispatch.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite assigns id, while recordid holds the dispatch's own record number.
		db.execSQL("create table jobs (recordid integer, id integer primary key autoincrement, pickup text, destination text, "
				+ "price real, comments text, lat text, long text, accepted integer, updated integer, cancelled integer, "
				+ "disabled integer, job_date text)");
		// Neither table has a key. Readers take the last row, so each new mic pick or sign-in adds
		// a row instead of replacing one.
		db.execSQL("create table bluetooth (name text, address text)");
		db.execSQL("create table driver (guid text, driver_no text, driver_class text, cmpy_no text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
