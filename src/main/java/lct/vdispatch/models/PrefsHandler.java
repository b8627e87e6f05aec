/*
 * Wraps the default shared preferences and returns the stored string or the caller's default, as
 * VdispatchActivity does for the server address and port.
 */
package lct.vdispatch.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the settings that ConfigActivity's preference screen writes.
 */
public class PrefsHandler {

	private SharedPreferences settings;

	public PrefsHandler(Context ctx) {
		settings = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public String getString(String key, String defValue) {
		return settings.getString(key, defValue);
	}
}
