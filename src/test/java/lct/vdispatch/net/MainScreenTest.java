/*
 * Drives the app's main screen under Robolectric and checks what it shows and what it starts. Jobs
 * written straight into the database must appear newest first, and an empty table or Delete All
 * must raise the no-jobs toast. Menu items 1, 2 and 3 must open the settings screen, the Bluetooth
 * panel and the home list. Each test gets a fresh Host from setUp and starts the main activity
 * through it, so any saveJobs call must come before host.start() for the list to see those rows.
 */
package lct.vdispatch.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lct.vdispatch.Host;
import lct.vdispatch.models.DBManager;
import lct.vdispatch.models.PickupAddress;
import lct.vdispatch51.net.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	/**
	 * Writes one job per pickup address, with every other field the same, so tests tell the rows
	 * apart by pickup alone; the handle is closed before the activity opens its own.
	 */
	private void saveJobs(String... pickups) {
		SQLiteDatabase db = new DBManager(host.app).getWritableDatabase();
		for (String pickup : pickups)
			new PickupAddress(new String[] {"NJ", "G", "7", "1", "501", pickup, "76 Destination Ave", "15.30"}).InsertPickUpToDB(db);
		db.close();
	}

	@Test
	public void startListsSavedJobsNewestFirstAndLoadsOwnJobsPage() {
		// The airport job is inserted last, so it is the one expected at position 0.
		saveJobs("83 Pickup St", "1 Airport Rd");
		VdispatchActivity main = host.start();

		ListView jobs = (ListView) main.findViewById(R.id.jobs);
		assertEquals(2, jobs.getCount());
		// Calling getView with a null convertView builds a fresh row, which checks the adapter's
		// binding without laying the list out.
		android.view.View row = jobs.getAdapter().getView(0, null, jobs);
		assertEquals("1 Airport Rd", ((TextView) row.findViewById(R.id.pickup)).getText().toString());
		assertEquals("76 Destination Ave", ((TextView) row.findViewById(R.id.destination)).getText().toString());
		// The stored price text 15.30 comes back as 15.3, so the row shows the parsed number
		// rather than the saved string.
		assertEquals("15.3", ((TextView) row.findViewById(R.id.price)).getText().toString());
		assertNotNull(((PickupAddress) jobs.getItemAtPosition(0)).get_job_date());
		// Driver 101 and class A are never set in this test, so the page address depends on what
		// Host prepares before start.
		assertEquals("http://127.0.0.1:4820/myJobs.aspx?DriverNo=101&publickey=YOUR_PUBLIC_KEY&dclass=A",
				shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
		assertNotNull(main.findViewById(R.id.bluetooth));
	}

	@Test
	public void emptyTableAndDeleteAllToastNoJobs() {
		host.start();
		// With an empty table, the toast must appear as soon as the screen starts.
		assertTrue(ShadowToast.showedToast("No jobs in Database."));

		saveJobs("83 Pickup St");
		// Clears the first start's toast so the next check sees only what the second start shows.
		ShadowToast.reset();
		VdispatchActivity main = host.start();
		assertFalse(ShadowToast.showedToast("No jobs in Database."));
		main.findViewById(R.id.btnDeleteAll).performClick();
		assertEquals(0, ((ListView) main.findViewById(R.id.jobs)).getCount());
		assertTrue(ShadowToast.showedToast("No jobs in Database."));
		// Delete All must empty the table itself, not just the adapter, so the rows are read back
		// through a new handle.
		SQLiteDatabase db = new DBManager(host.app).getReadableDatabase();
		assertEquals(0, new PickupAddress().GetResults(db).size());
	}

	@Test
	public void settingsShowsThePreferencesAboveTheBluetoothPanel() {
		VdispatchActivity main = host.start();
		// The next activity is captured by the shadow and not launched, so the test builds it by
		// hand from that intent.
		shadowOf(main).clickMenuItem(1);
		ConfigActivity settings = Robolectric.buildActivity(ConfigActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The key is the failure message, so a missing preference is named in the report.
		for (String key : new String[] {"serverip", "puerto", "namespace", "url", "soapaction", "TCPKeyUp", "autodispatch"})
			assertNotNull(key, settings.findPreference(key));
		assertNotNull(settings.findViewById(R.id.set_bluetooth));
	}

	@Test
	public void bluetoothShowsThePanelAloneWithTheSavedMic() {
		// The mic is saved before start so the panel can list it.
		Host.saveMic("00:11:22:33:44:55");
		VdispatchActivity main = host.start();
		shadowOf(main).clickMenuItem(2);
		ConfigActivity panel = Robolectric.buildActivity(ConfigActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Runs pending work so the device row is filled before it is read.
		Host.idle();
		// No preference screen shows that the Bluetooth item opens the panel on its own.
		assertNull(panel.getPreferenceScreen());
		assertEquals("Mic 0 00:11:22:33:44:55 | Connected", ((TextView) panel.findViewById(R.id.device)).getText().toString());
	}

	@Test
	public void bluetoothPanelClosesAfterTheUserDeclinesTurningBluetoothOn() {
		VdispatchActivity main = host.start();
		// The adapter is turned off before the click so the panel has to ask for it to be enabled.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		shadowOf(main).clickMenuItem(2);
		ActivityController<ConfigActivity> panel = Robolectric.buildActivity(ConfigActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		Intent enable = shadowOf(panel.get()).getNextStartedActivityForResult().intent;
		// Answering the enable request with RESULT_CANCELED stands for the user declining.
		shadowOf(panel.get()).receiveResult(enable, Activity.RESULT_CANCELED, null);
		assertFalse(panel.get().findViewById(R.id.set_bluetooth).isEnabled());
		panel.pause().stop().destroy();
	}

	@Test
	public void homeListShowsItsSampleJob() {
		VdispatchActivity main = host.start();
		shadowOf(main).clickMenuItem(3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Index 1 of the info array must carry 101, the same driver number the own-jobs page uses.
		assertEquals("101", intent.getStringArrayExtra("info")[1]);
		HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class, intent).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lvJobs);
		// This test saves no jobs, so the single row with 83 Pickup St has to come from the home
		// list itself.
		assertEquals(1, list.getCount());
		assertEquals("83 Pickup St", ((PickupAddress) list.getItemAtPosition(0)).GetPickUpAddress());
	}
}
