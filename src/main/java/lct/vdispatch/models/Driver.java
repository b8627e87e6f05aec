/*
 * Loads the newest row of the driver table into an object with no setters. Its fields then
 * identify the driver in the KU line and in the home list's menu extras.
 */
package lct.vdispatch.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The signed-in driver: the last row of the "driver" table, which the sign-in writes.
 */
public class Driver {

	private String _guid, _driverNo, _driverClass, _cmpyNo;

	/**
	 * Returns null when no driver has signed in.
	 */
	public static Driver getLastDriver(SQLiteDatabase db) {
		Driver drv = null;
		Cursor c = db.rawQuery("select guid, driver_no, driver_class, cmpy_no from driver", null);
		// moveToLast picks the newest insert, so a second sign-in switches drivers without
		// deleting the old rows.
		if (c.moveToLast()) {
			drv = new Driver();
			drv._guid = c.getString(0);
			drv._driverNo = c.getString(1);
			drv._driverClass = c.getString(2);
			drv._cmpyNo = c.getString(3);
		}
		c.close();
		return drv;
	}

	/**
	 * The message that tells the dispatch the driver pressed the mic's key, and where he is.
	 */
	public String KeyUp(String lat, String lon) {
		// Unlike Autodispatch, the caller passes the position here. For guid G-77 and driver 101
		// at 18.45, -69.12, KeyUpTest expects KU|G-77|101|18.45|-69.12.
		return "KU|" + _guid + "|" + _driverNo + "|" + lat + "|" + lon;
	}

	public String getGuid() {
		return _guid;
	}

	public String getDriverNo() {
		return _driverNo;
	}

	public String getDriverClass() {
		return _driverClass;
	}

	public String getCMPY_NO() {
		return _cmpyNo;
	}
}
