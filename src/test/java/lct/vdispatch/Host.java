/*
 * Builds the setting every test shares: the dispatch server configured into the app, a driver
 * signed in as G-77, 101, A, C1, and Bluetooth switched on. It also adds bind mappings, so
 * VdispatchActivity's two bindService calls reach this BluetoothService instance and the sip
 * object. Tests then pair or save a mic, start the main screen, and use await for work done on
 * service threads.
 */
package lct.vdispatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.Callable;

import lct.vdispatch.net.SimpleBluetoothActivity;
import lct.vdispatch.net.VdispatchActivity;
import lct.vdispatch.ws.BluetoothService;
import standin.DispatchStandIn;
import standin.SignInStandIn;
import standin.SipStandIn;

/**
 * Does the host's part for the app under Robolectric: the dispatch, SIP and sign-in stand-ins,
 * Bluetooth switched on, and the binders that bindService hands out.
 */
public class Host {

	public final Application app = RuntimeEnvironment.getApplication();
	public final DispatchStandIn dispatch;
	public final SipStandIn sip = new SipStandIn();
	/**
	 * Built here instead of through bindService, so tests can read its state from the same
	 * instance that the activity binds to.
	 */
	public final BluetoothService bluetooth = Robolectric.setupService(BluetoothService.class);

	public Host() throws Exception {
		dispatch = new DispatchStandIn();
		dispatch.configure(app);
		// Signed in before any activity starts, because VdispatchActivity loads the driver only in
		// onCreate.
		SignInStandIn.signIn(app, "G-77", "101", "A", "C1");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowApplication shadowApp = shadowOf(app);
		// Maps the explicit BluetoothService component to this instance's binder.
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), bluetooth.onBind(null));
		// Matches the exact intent VdispatchActivity builds, action plus package, and hands it the
		// sip object.
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.csipsimple.service.SipService").setPackage("com.csipsimple"),
				new ComponentName("com.csipsimple", "com.csipsimple.service.SipService"), sip);
	}

	/** Pairs these devices, named "Mic 0", "Mic 1" and so on. */
	public static void pair(String... addresses) {
		// Each call replaces the whole bonded set, so pair(a) after pair(a, b) leaves one device.
		// Being a HashSet, the list order may differ from the argument order.
		HashSet<BluetoothDevice> devices = new HashSet<BluetoothDevice>();
		for (int i = 0; i < addresses.length; i++) {
			BluetoothDevice device = ShadowBluetoothDevice.newInstance(addresses[i]);
			shadowOf(device).setName("Mic " + i);
			devices.add(device);
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(devices);
	}

	/** Pairs the mic and picks it in SimpleBluetoothActivity. */
	public static void saveMic(String address) {
		pair(address);
		// setup runs the activity through onResume, so the list exists before the click.
		SimpleBluetoothActivity picker = Robolectric.buildActivity(SimpleBluetoothActivity.class).setup().get();
		// Row 0 is this mic, since it is the only paired device, and clicking it inserts the mic's
		// row into the bluetooth table.
		shadowOf(picker.getListView()).performItemClick(0);
	}

	public VdispatchActivity start() {
		// Idling after setup delivers the queued service connections, so receiver.binder and
		// receiver.service are set on return.
		VdispatchActivity activity = Robolectric.buildActivity(VdispatchActivity.class).setup().get();
		idle();
		return activity;
	}

	public static boolean idle() {
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** The socket of every mic: Robolectric hands out one. */
	public static BluetoothSocket micSocket() throws Exception {
		return ShadowBluetoothDevice.newInstance("00:00:00:00:00:00").createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	/** Runs the main looper until the condition holds, for at most five seconds, then once more. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// idle() always returns true, so the loop ends only by break or throw, and each pass runs
		// queued main-thread work before testing. With 250 passes of 20 ms sleeps, the limit is
		// about five seconds.
		for (int i = 0; idle(); i++) {
			try {
				if (condition.call())
					break;
			} catch (ConcurrentModificationException e) {
				// A service thread sent a broadcast while the condition read the list: look again.
			}
			if (i == 250)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
		// One more idle after success lets broadcasts sent at the same moment reach their
		// receivers before the asserts.
		idle();
	}
}
