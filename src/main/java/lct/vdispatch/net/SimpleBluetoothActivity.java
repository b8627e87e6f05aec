/*
 * Copies the bonded devices into a list whose positions match the rows shown. A tap becomes an
 * insert into the bluetooth table, which BluetoothService.startConnection later reads back.
 */
package lct.vdispatch.net;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import lct.vdispatch.models.DBManager;

/**
 * Lists the paired devices. A tap saves the device as the mic, a new row of the bluetooth table,
 * and returns RESULT_OK.
 */
public class SimpleBluetoothActivity extends ListActivity {

	private List<BluetoothDevice> devices;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The set is copied once, so the position passed to onListItemClick indexes the same order
		// that was shown. Pairing changes made while the screen is open are not picked up.
		devices = new ArrayList<BluetoothDevice>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
		List<String> names = new ArrayList<String>();
		for (BluetoothDevice device : devices)
			names.add(device.getName() + "\n" + device.getAddress());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ContentValues values = new ContentValues();
		values.put("name", devices.get(position).getName());
		values.put("address", devices.get(position).getAddress());
		SQLiteDatabase db = new DBManager(this).getWritableDatabase();
		// This is an insert, not an update. startConnection reads the last row, so the newest pick
		// wins and earlier picks stay in the table.
		db.insert("bluetooth", null, values);
		db.close();
		// RESULT_OK lets the caller act on the new mic, as BluetoothMicTest does through
		// ConfigActivity's result.
		setResult(RESULT_OK);
		finish();
	}
}
