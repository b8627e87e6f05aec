/*
 * Exercises PickupAddress parsing, its round trip through the jobs table and SoundPoolPlayer's
 * alert. Each runs on Robolectric's Android, which gives every test a fresh application and
 * database.
 */
package lct.vdispatch.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import lct.vdispatch51.net.R;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	@Test
	public void parsesBothMessageLayoutsWithTheirDefaults() {
		// "n/a" is not a number, so RejectJob carries 0.0 in its place and GetPrice shows "-".
		PickupAddress job = new PickupAddress(new String[] {"NJ", "G1", "P9", "7", "501", "83 Pickup St", "76 Destination Ave", "n/a"});
		assertEquals("RJ|G1|P9|7|501|83 Pickup St|76 Destination Ave|0.0||0.0|0.0", job.RejectJob());
		assertEquals("-", job.GetPrice());
		// Speak builds the spoken prompt from the pickup field alone.
		assertEquals("New job, Proceed to 83 Pickup St", job.Speak());

		// The autodispatch layout gives different defaults: the expected toString shows -1.0 as
		// the price and ends with the last two fields, 18.45 and -69.12.
		PickupAddress auto = PickupAddress.fromAutoDispatch(new String[] {"AD", "G2", "n", "1 Airport Rd", "9 Hotel Sq", "n", "c", "18.45", "-69.12"});
		assertEquals("G2||0|-1|1 Airport Rd|9 Hotel Sq|-1.0|c|18.45|-69.12", auto.toString());
		assertEquals("-1.0", auto.GetPrice());
	}

	@Test
	public void storesMarksReadsAndDeletesJobs() {
		// Robolectric starts each test with a fresh database, so these two inserts are the only
		// rows.
		SQLiteDatabase db = new DBManager(RuntimeEnvironment.getApplication()).getWritableDatabase();
		PickupAddress first = new PickupAddress(new String[] {"NJ", "G1", "P", "7", "501", "83 Pickup St", "76 Destination Ave", "15.30"});
		PickupAddress second = new PickupAddress(new String[] {"NJ", "G2", "P", "8", "502", "1 Airport Rd", "9 Hotel Sq", "0"});
		first.InsertPickUpToDB(db);
		second.InsertPickUpToDB(db);
		// The flags are changed through the same objects that were inserted, which must still
		// match their rows.
		first.Accepted(db);
		first.Updated(db);
		second.Cancelled(db);

		// GetResults puts the later insert first, so index 0 is the second job.
		List<PickupAddress> jobs = first.GetResults(db);
		assertEquals("1 Airport Rd", jobs.get(0).GetPickUpAddress());
		assertEquals(8, jobs.get(0).GetRecordID());
		// A stored price of "0" reads back as "-", just as "n/a" does above.
		assertEquals("-", jobs.get(0).GetPrice());
		// The digits are cancelled, accepted, updated: 100 for the second job and 011 for the
		// first.
		assertEquals("100", "" + jobs.get(0).GetCancelled() + jobs.get(0).GetAccepted() + jobs.get(0).GetUpdated());
		assertEquals("011", "" + jobs.get(1).GetCancelled() + jobs.get(1).GetAccepted() + jobs.get(1).GetUpdated());
		// The date stored at insert reads back unchanged.
		assertEquals(first.get_job_date(), jobs.get(1).get_job_date());

		// Deleting the job read from the table removes only that row, leaving the other one.
		jobs.get(1).delete(db);
		jobs = first.GetResults(db);
		assertEquals(1, jobs.size());
		assertEquals("1 Airport Rd", jobs.get(0).GetPickUpAddress());
		first.deleteAll(db);
		assertEquals(0, first.GetResults(db).size());
	}

	@Test
	public void playsTheAlert() {
		SoundPoolPlayer player = new SoundPoolPlayer(RuntimeEnvironment.getApplication());
		player.playShortResource(R.raw.alert);
		// The player's SoundPool is read by reflection from its mShortPlayer field, so its shadow
		// can report the played resource.
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(player, "mShortPlayer")).wasResourcePlayed(R.raw.alert));
	}
}
