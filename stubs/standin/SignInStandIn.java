package standin;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import lct.vdispatch.models.DBManager;

/**
 * Stand-in for the driver's sign-in with the dispatch, which is not part of this app: it writes the
 * signed-in driver's row, which Driver.getLastDriver reads.
 */
public class SignInStandIn {

	public static void signIn(Context ctx, String guid, String driverNo, String driverClass, String company) {
		ContentValues values = new ContentValues();
		values.put("guid", guid);
		values.put("driver_no", driverNo);
		values.put("driver_class", driverClass);
		values.put("cmpy_no", company);
		SQLiteDatabase db = new DBManager(ctx).getWritableDatabase();
		db.insert("driver", null, values);
		db.close();
	}
}
