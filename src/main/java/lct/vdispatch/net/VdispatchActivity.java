/*
 * Wires one BluetoothReceiver to everything it uses: the signed-in driver, a TCP link to the
 * dispatch, an Autodispatch line builder, the mic service, the SIP service and GPS fixes. onCreate
 * builds the receiver first. The two bindings then fill its binder and service fields once they
 * connect, and location updates keep its Lat and Long current. onResume refreshes the autodispatch
 * flag, and onDestroy undoes each registration in turn.
 */
package lct.vdispatch.net;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.csipsimple.api.ISipService;

import lct.vdispatch.models.Autodispatch;
import lct.vdispatch.models.DBManager;
import lct.vdispatch.models.Driver;
import lct.vdispatch.models.PrefsHandler;
import lct.vdispatch.ws.BluetoothReceiver;
import lct.vdispatch.ws.BluetoothService;
import lct.vdispatch.ws.Services;
import lct.vdispatch51.net.R;

/**
 * The main screen: the saved jobs, the driver's own jobs page and the Bluetooth mic. Its
 * BluetoothReceiver sends the mic's key-ups to the dispatch and mutes the SIP call's microphone.
 */
public class VdispatchActivity extends SherlockFragmentActivity implements LocationListener {

	/**
	 * "S" makes ConfigActivity show the settings above the Bluetooth panel.
	 */
	public static String whoconfig = "";
	BluetoothReceiver receiver;
	/**
	 * Opened writable in onCreate and kept until onDestroy. KeyUpTest reuses it to reload the
	 * driver.
	 */
	SQLiteDatabase db;
	Driver drv;
	LocationManager locationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		db = new DBManager(this).getWritableDatabase();
		// This is null before any sign-in, and the receiver gets whatever comes back.
		drv = Driver.getLastDriver(db);
		PrefsHandler VPrefs = new PrefsHandler(this);
		int puerto;
		// A missing or unparsable port falls back to 8000, so a stored "80a" gives 8000 instead of
		// a crash.
		try{puerto = Integer.parseInt(VPrefs.getString("puerto", "8000"));}catch(Exception ex){puerto=8000;}

		// The Bluetooth service is handed to the receiver once it is bound.
		receiver = new BluetoothReceiver((TextView) findViewById(R.id.device), (ImageView) findViewById(R.id.bluetooth),
				this, drv, null, new AlertDialog.Builder(this));
		// The TCP link uses the stored server address and starts dialling at once. Connect returns
		// immediately, and status later turns 1 or 2 on the link's own thread.
		receiver.tcp = new Services(VPrefs.getString("serverip", "10.0.0.4"), puerto);
		receiver.tcp.Connect();
		receiver.ad = new Autodispatch();
		// Registered before the bindings, so the state broadcasts that start() sends after binding
		// already reach the receiver.
		registerReceiver(receiver, new IntentFilter("BluetoothMic"));

		bindService(new Intent(this, BluetoothService.class), bluetooth, BIND_AUTO_CREATE);
		// setPackage makes the intent explicit, which bindService requires for another app's
		// service on newer Android.
		bindService(new Intent("com.csipsimple.service.SipService").setPackage("com.csipsimple"), sip, BIND_AUTO_CREATE);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Fixes come every 5000 ms with no minimum distance, so a stationary car still refreshes
		// the receiver's position.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume, so a change made in ConfigActivity applies as soon as the user
		// comes back.
		receiver.isAutodispatch = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("autodispatch", false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown mirrors onCreate. Once the last client unbinds, BluetoothService can be
		// destroyed, and its onDestroy closes the mic socket.
		locationManager.removeUpdates(this);
		unregisterReceiver(receiver);
		unbindService(bluetooth);
		unbindService(sip);
		db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Settings");
		menu.add(0, 2, 0, "Bluetooth");
		menu.add(0, 3, 0, "Home list");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// whoconfig is a static handoff that ConfigActivity reads. It must be set before
			// startActivity, since no extra carries it.
			whoconfig = "S";
			startActivity(new Intent(this, ConfigActivity.class));
			return true;
		case 2:
			whoconfig = "B";
			startActivity(new Intent(this, ConfigActivity.class));
			return true;
		case 3:
			// The driver's four fields travel as a string-array extra named "info", in the order
			// guid, number, class, company.
			String[] info = {drv.getGuid(), drv.getDriverNo(), drv.getDriverClass(), drv.getCMPY_NO()};
			startActivity(new Intent(this, HomeListActivity.class).putExtra("info", info));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private ServiceConnection bluetooth = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Connects to the saved mic, as ConfigActivity's Reconnect does.
			receiver.binder = ((BluetoothService.BluetoothBinder) service).getService();
			// start() closes any old socket and broadcasts state 1 before startConnection reads
			// the saved address, so the new attempt never overlaps the old socket.
			receiver.binder.start();
			receiver.binder.startConnection();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			receiver.binder = null;
		}
	};

	private ServiceConnection sip = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The raw binder is turned into the ISipService proxy that the receiver calls.
			// KeyUpTest observes mute changes through this path.
			receiver.service = ISipService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			receiver.service = null;
		}
	};

	@Override
	public void onLocationChanged(Location location) {
		// Stored as decimal strings, for example 18.45 and -69.12, which go into the key-up lines
		// unchanged.
		receiver.Lat = Double.toString(location.getLatitude());
		receiver.Long = Double.toString(location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
