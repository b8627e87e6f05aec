/*
 * Owns one RFCOMM socket to the saved mic and reports through broadcasts instead of callbacks. A
 * bound client calls start() to reset, then startConnection(). startConnection reads the address
 * and hands the blocking connect and read loop to a new thread. That thread and the caller share
 * socket and state under the instance lock, and the identity check after the loop lets a
 * superseded thread finish without reporting.
 */
package lct.vdispatch.ws;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import lct.vdispatch.models.DBManager;

/**
 * The link to the Bluetooth push-to-talk mic saved last in the bluetooth table. Each state change
 * is broadcast as "BluetoothMic" with the int extra "TYPE": 0 none, 1 listen, 2 connecting,
 * 3 connected, 4 not reached, 5 lost. Each chunk read from the mic is broadcast as "BluetoothMic"
 * with the string extra "DATAPASSED".
 */
public class BluetoothService extends Service {

	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final IBinder binder = new BluetoothBinder();
	private int state = 0;
	private BluetoothSocket socket;

	public class BluetoothBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}

	public synchronized int getState() {
		return state;
	}

	private synchronized void setState(int state) {
		this.state = state;
		// Every call broadcasts, even when the value is unchanged, so listeners see each attempt.
		sendBroadcast(new Intent("BluetoothMic").putExtra("TYPE", state));
	}

	/**
	 * Drops any connection and waits for startConnection.
	 */
	public synchronized void start() {
		close();
		setState(1);
	}

	public synchronized void startConnection() {
		SQLiteDatabase db = new DBManager(this).getReadableDatabase();
		Cursor c = db.rawQuery("select * from bluetooth", null);
		// Column 1 is address, following the table's name, address order, and the last row is the
		// newest pick.
		String address = c.moveToLast() ? c.getString(1) : null;
		c.close();
		db.close();
		if (address == null) {
			// With no saved mic, the state goes straight to 4 and no thread is started.
			setState(4);
			return;
		}
		final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		setState(2);
		// Connecting blocks, so it runs on its own thread, and the synchronized startConnection
		// returns as soon as that thread starts.
		new Thread() {
			public void run() {
				connect(device);
			}
		}.start();
	}

	private void connect(BluetoothDevice device) {
		BluetoothSocket s = null;
		try {
			s = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
			// Published before connect, so close() called from start() or onDestroy can reach a
			// socket that is still connecting or reading.
			synchronized (this) {
				socket = s;
			}
			s.connect();
			setState(3);
			InputStream in = s.getInputStream();
			byte[] buffer = new byte[64];
			// Each read of up to 64 bytes becomes one broadcast, decoded with the default charset.
			// A single key press arrives as one short string, while longer data may be split. The
			// loop ends when read returns -1 or throws.
			for (int n; (n = in.read(buffer)) > 0; )
				sendBroadcast(new Intent("BluetoothMic").putExtra("DATAPASSED", new String(buffer, 0, n)));
		} catch (IOException e) {
		}
		synchronized (this) {
			// Nothing is told when start() dropped this socket on purpose.
			if (socket == s) {
				close();
				// A link that reached 3 before failing is reported as 5, lost. One that never
				// connected is reported as 4. For example, a mic out of range throws in connect
				// while the state is still 2, which gives 4.
				setState(state == 3 ? 5 : 4);
			}
		}
	}

	/**
	 * Close errors are ignored because the socket is dropped either way. Clearing the field also
	 * makes a running connect thread skip its report.
	 */
	private synchronized void close() {
		if (socket != null)
			try {
				socket.close();
			} catch (IOException e) {
			}
		socket = null;
	}
}
