/*
 * Shows the Bluetooth device settings screen, plus the preference list when the shared whoconfig
 * value is "S" at creation. On start it checks the adapter. If Bluetooth is off it asks the user
 * to enable it; otherwise setupBluetooth shows the last saved device, binds BluetoothService and
 * registers a receiver for "BluetoothMic" broadcasts. The service binder arrives later through the
 * ServiceConnection and is handed to the receiver then. The receiver is unregistered in onStop and
 * the binding released in onDestroy.
 */
package lct.vdispatch.net;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import lct.vdispatch.models.DBManager;
import lct.vdispatch.ws.BluetoothReceiver;
import lct.vdispatch.ws.BluetoothService;
import lct.vdispatch51.net.R;

public class ConfigActivity extends PreferenceActivity{

	public static int validate = 0;
	DBManager dbManager;
	SQLiteDatabase db;
	private TextView device;
	Button set_bluetooth;
	Button reconnect;
	BluetoothService BluetoothServiceBinder;
	BluetoothReceiver myReceiver;
	private final int REQUEST_CODE = 1;
	private final int TURN_BLUETOOTH = 10;
	private BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Copied once when the activity object is created, so later changes to
	 * VdispatchActivity.whoconfig do not affect this screen.
	 */
	private String whoconfig = VdispatchActivity.whoconfig;

	public ConfigActivity() {    	        
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if("S".equals(whoconfig))
		{
			addPreferencesFromResource(R.layout.config);
		}
		
		setContentView(R.layout.config_bluetooth);

		dbManager = new DBManager(this);
		db = dbManager.getReadableDatabase();

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		set_bluetooth = (Button) findViewById(R.id.set_bluetooth);
		reconnect = (Button) findViewById(R.id.reconnect);

		// Both buttons start disabled; set_bluetooth is enabled only once Bluetooth is on or no
		// adapter exists.
		set_bluetooth.setEnabled(false);
		reconnect.setEnabled(false);
		if (bluetoothAdapter == null) 
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
		
		device = (TextView) findViewById(R.id.device);
		
		reconnect.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	// The binder is null until the service connects and again after it disconnects, so
            	// a tap does nothing then.
            	if(BluetoothServiceBinder != null)
				{
            		BluetoothServiceBinder.start();
            		BluetoothServiceBinder.startConnection();
				}
            	
            }
        }
		);
		
		set_bluetooth.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                  // The service is stopped before the picker opens; a successful pick comes back
                  // through onActivityResult with REQUEST_CODE.
                  Intent in = new Intent(ConfigActivity.this, BluetoothService.class);
                  stopService(in);

            	  Intent i = new Intent(ConfigActivity.this, SimpleBluetoothActivity.class);	
                  startActivityForResult(i, REQUEST_CODE);
      	}
                        }
		);
		
	}


	@Override
	public void onStart() {
		super.onStart();

		// A null adapter also takes the else branch, so setupBluetooth runs even without
		// Bluetooth; an enable request is answered in onActivityResult under TURN_BLUETOOTH.
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) 
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, TURN_BLUETOOTH);
		}
		else
		{
			set_bluetooth.setEnabled(true);
			setupBluetooth();
		}
		
		// Asks the receiver registered by setupBluetooth for its state; after an enable request
		// none exists yet.
		if(myReceiver != null)
			myReceiver.getState();
	}

	@Override
	public void onStop() {
		super.onStop();
		if(myReceiver != null)
			unregisterReceiver(myReceiver);
		myReceiver = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unbindService is called only when a binder has arrived through the connection.
		if(BluetoothServiceBinder != null)
			unbindService(connection);
		db.close();
	}
       
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
        switch (requestCode) {
        case REQUEST_CODE:
            if (resultCode == Activity.RESULT_OK) 
            {
            	setupBluetooth();
            	BluetoothServiceBinder.start();
            }
            break;
        case TURN_BLUETOOTH:
            // The adapter's current state, not resultCode, decides whether the picker button is
            // enabled and the connection set up.
            if (bluetoothAdapter.isEnabled()) {

            	set_bluetooth.setEnabled(true);
            	setupBluetooth();
            }
            break;
        default:
            break;
        }
    }
         
	
	private ServiceConnection connection = new ServiceConnection()
	{
		@Override
        public void onServiceConnected(	ComponentName className, IBinder service) 
		{
			BluetoothServiceBinder = ((BluetoothService.BluetoothBinder) service).getService();
			
			if(myReceiver != null)
			{
				myReceiver.binder = BluetoothServiceBinder;
				myReceiver.getState();
			}
        }

		@Override
        public void onServiceDisconnected(ComponentName className) 
		{
        	BluetoothServiceBinder = null;
        }
	};
		
    private void setupBluetooth() {

    	String	name = "";
    	String	address = "";
    	// Column 0 is the device name and 1 its address; the last row is taken, and with an empty
    	// table both stay empty, so only " | ..." is shown.
    	Cursor c  = db.rawQuery("select * from bluetooth" , null);
    	
    	if (c.getCount() > 0)
    		if(c.moveToLast())
    		{
    			address = c.getString(1);
    			name = c.getString(0);
    		}
    	c.close();
	

    	device.setText(name + " " + address + " | ...");
			
			
		Intent intent = new Intent(this, BluetoothService.class);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
		
		// On the first call the binder is usually still null, because bindService is asynchronous.
		// A receiver from an earlier call is replaced, so it is unregistered first.
		if(myReceiver != null)
			unregisterReceiver(myReceiver);
		myReceiver = new BluetoothReceiver(device, null, this, null, BluetoothServiceBinder, reconnect);
			
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BluetoothMic");
		registerReceiver(myReceiver, intentFilter);
	}
   
    /**
     * Stores one string in the default shared preferences; commit writes synchronously before
     * returning.
     */
    public static void Write(Context ctx, String key, String value) 
    {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
    	SharedPreferences.Editor prefEditor = settings.edit();
    	prefEditor.putString(key, value);
    	prefEditor.commit();
    }
}
