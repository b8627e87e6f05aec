/*
 * Drives the mic flow through the real screens, in three cases. A mic is picked from
 * ConfigActivity's Bluetooth panel, reconnected and sends a key. A lost link is followed by
 * accepting the reconnect dialog. An unreachable mic fails at start. Each test gets a fresh Host
 * and waits with await, because connects and reads happen on BluetoothService's thread.
 */
package lct.vdispatch.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import lct.vdispatch.Host;
import lct.vdispatch51.net.R;

@RunWith(RobolectricTestRunner.class)
public class BluetoothMicTest {

	Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@Test
	public void pickTheSecondMicReconnectAndReadItsKey() throws Exception {
		Host.pair("00:11:22:33:44:55", "66:77:88:99:AA:BB");
		// Set the way the Bluetooth menu entry sets it before opening the panel.
		VdispatchActivity.whoconfig = "B";
		ConfigActivity panel = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		Host.idle();
		panel.findViewById(R.id.set_bluetooth).performClick();
		// The button starts the picker for a result, and the recorded intent is replayed into a
		// real SimpleBluetoothActivity.
		Intent pick = shadowOf(panel).getNextStartedActivity();
		SimpleBluetoothActivity picker = Robolectric.buildActivity(SimpleBluetoothActivity.class, pick).setup().get();
		ListView devices = picker.getListView();
		assertEquals(2, devices.getCount());
		// The row text, name and address on two lines, is kept to compare with the panel later.
		String second = (String) devices.getItemAtPosition(1);
		shadowOf(devices).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertTrue(picker.isFinishing());

		// Handing RESULT_OK back to the panel mimics the system returning the picker's result.
		shadowOf(panel).receiveResult(pick, Activity.RESULT_OK, null);
		Host.idle();
		final TextView device = (TextView) panel.findViewById(R.id.device);
		// After the pick, the panel shows the row text on one line, followed by state 1, Listen.
		assertEquals(second.replace('\n', ' ') + " | Listen ...", device.getText().toString());
		panel.findViewById(R.id.reconnect).performClick();
		Host.await(() -> device.getText().toString().endsWith(" | Connected"));
		// The reconnect button is expected to be disabled while connected.
		assertFalse(panel.findViewById(R.id.reconnect).isEnabled());

		// Every device shares one socket here, so a byte written to it reaches the service's read
		// loop and comes back as a DATAPASSED broadcast.
		shadowOf(Host.micSocket()).getInputStreamFeeder().write('*');
		Host.await(() -> shadowOf(host.app).getBroadcastIntents().stream().anyMatch(i -> "*".equals(i.getStringExtra("DATAPASSED"))));
	}

	@Test
	public void lostMicAsksToReconnectAndYesConnectsAgain() throws Exception {
		Host.saveMic("00:11:22:33:44:55");
		host.start();
		Host.await(() -> host.bluetooth.getState() == 3);
		// Closing the feeder ends the stream, so read returns -1 after state 3, which gives 5.
		shadowOf(Host.micSocket()).getInputStreamFeeder().close();
		Host.await(() -> host.bluetooth.getState() == 5);
		// The main screen is expected to show a toast and then ask whether to reconnect.
		assertTrue(ShadowToast.showedToast("Connection Lost. Trying to reconect..."));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection Lost to Bluetooth MIC, Reconnect?", shadowOf(dialog).getMessage());

		// Reset before pressing Yes, so the reconnect gets a fresh socket instead of the one whose
		// stream was closed.
		ShadowBluetoothDevice.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.await(() -> host.bluetooth.getState() == 3);
	}

	@Test
	public void unreachableMicIsToldOnTheMainScreen() throws Exception {
		Host.saveMic("00:11:22:33:44:55");
		// With the shared socket closed before start, connect fails while the state is still 2, so
		// the service reports 4.
		Host.micSocket().close();
		host.start();
		Host.await(() -> host.bluetooth.getState() == 4);
		assertTrue(ShadowToast.showedToast("Unable to connect to Bluetooth MIC"));
		assertEquals("Not connected to Bluetooth MIC, Reconnect?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
