/*
 * Seeds the jobs table through PickupAddress, saves a mic, and starts VdispatchActivity. Once the
 * mic is connected, it reads the device label, each item of the jobs list, and the web view's last
 * loaded URL.
 */
package lct.vdispatch;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lct.vdispatch.models.DBManager;
import lct.vdispatch.models.PickupAddress;
import lct.vdispatch.net.VdispatchActivity;
import lct.vdispatch51.net.R;

/**
 * The README's start: the host's part, two jobs the dispatch sent and a paired mic, then the main
 * screen, printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		SQLiteDatabase db = new DBManager(host.app).getWritableDatabase();
		// The jobs are inserted and the database is closed before the screen starts, and the list
		// read below is expected to hold both.
		new PickupAddress(new String[] {"NJ", "G1", "7", "1", "501", "83 Pickup St", "76 Destination Ave", "15.30"}).InsertPickUpToDB(db);
		new PickupAddress(new String[] {"NJ", "G2", "7", "2", "502", "1 Airport Rd", "9 Hotel Sq", "22.00"}).InsertPickUpToDB(db);
		db.close();
		Host.saveMic("00:11:22:33:44:55");

		VdispatchActivity main = host.start();
		// Waits for state 3, connected, so the device label printed next reflects the connection
		// broadcast.
		Host.await(() -> host.bluetooth.getState() == 3);
		System.out.println("Mic: " + ((TextView) main.findViewById(R.id.device)).getText());
		ListView jobs = (ListView) main.findViewById(R.id.jobs);
		// Items come from the list's adapter, so getItemAtPosition returns PickupAddress objects,
		// not views.
		for (int i = 0; i < jobs.getCount(); i++) {
			PickupAddress job = (PickupAddress) jobs.getItemAtPosition(i);
			System.out.println("Job: " + job.GetPickUpAddress() + " -> " + job.GetDestinationAddress() + ", " + job.GetPrice() + ", " + job.get_job_date());
		}
		System.out.println("Own jobs page: " + shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
		host.dispatch.stop();
	}
}
