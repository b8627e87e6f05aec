/*
 * Checks what a mic key does once the main screen is connected: the KU line over TCP, the unmute
 * window, the SOAP fallback, the autodispatch line and other data. Every test starts at a
 * simulated fix of 18.45, -69.12 with the TCP link and the mic both up. Keys arrive either through
 * the mic socket or as direct DATAPASSED broadcasts.
 */
package lct.vdispatch.net;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lct.vdispatch.Host;
import lct.vdispatch.models.Driver;
import standin.SignInStandIn;

@RunWith(RobolectricTestRunner.class)
public class KeyUpTest {

	Host host;
	VdispatchActivity main;

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	private void startAt1845() throws Exception {
		Host.saveMic("00:11:22:33:44:55");
		main = host.start();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(18.45);
		location.setLongitude(-69.12);
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Both links come up on other threads, TCP as status 1 and the mic as state 3, so the test
		// waits for both before pressing.
		Host.await(() -> main.receiver.tcp.getStatus() == 1 && host.bluetooth.getState() == 3);
	}

	private void setting(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean(key, value).commit();
	}

	private void press(String key) {
		// Sends the same broadcast the service's read loop would, skipping the socket, then idles
		// so the receiver runs.
		host.app.sendBroadcast(new Intent("BluetoothMic").putExtra("DATAPASSED", key));
		Host.idle();
	}

	@Test
	public void micKeySendsKeyUpOverTcpAndUnmutesForTwentySeconds() throws Exception {
		startAt1845();
		shadowOf(Host.micSocket()).getInputStreamFeeder().write('*');
		// Waiting for FALSE tells an unmuted call apart from a mute that was never set, which is
		// null.
		Host.await(() -> Boolean.FALSE.equals(host.sip.mute));
		assertEquals("KU|G-77|101|18.45|-69.12", host.dispatch.lines.poll(5, SECONDS));
		assertTrue(ShadowToast.showedToast("KeyUp"));
		// Moving the main looper 21 seconds ahead passes the 20-second window, after which the
		// call is expected to be muted again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertTrue(host.sip.mute);
		// Each key sends exactly one message, and none of it goes by SOAP.
		assertTrue(host.dispatch.soapCalls.isEmpty() && host.dispatch.lines.isEmpty());
	}

	@Test
	public void keyUpGoesBySoapWhenTcpKeyUpIsOffOrTcpIsDown() throws Exception {
		startAt1845();
		// With TCPKeyUp off, the same KU line goes out by SOAP instead of TCP.
		setting("TCPKeyUp", false);
		press("*");
		String call = host.dispatch.soapCalls.poll(5, SECONDS);
		assertTrue(call, call.startsWith("http://www.fleet-service.example/DispatchService/SendRequest <?xml")
				&& call.contains("<SendRequest xmlns=\"http://www.fleet-service.example/DispatchService/\"><data>KU|G-77|101|18.45|-69.12</data>"));

		setting("TCPKeyUp", true);
		// Dropping the server's clients makes the reader thread see the end of the stream, which
		// turns the status to 2.
		host.dispatch.dropClients();
		Host.await(() -> main.receiver.tcp.getStatus() == 2);
		// With TCP down the key goes by SOAP. The link is expected to be dialled again, giving a
		// second client and status 1, while no line is sent over it.
		press("**");
		assertTrue(host.dispatch.soapCalls.poll(5, SECONDS).contains("<data>KU|G-77|101|18.45|-69.12</data>"));
		Host.await(() -> main.receiver.tcp.getStatus() == 1);
		assertEquals(2, host.dispatch.clients.size());
		assertTrue(host.dispatch.lines.isEmpty());
	}

	@Test
	public void autodispatchKeyUpCarriesTheCompanyUnlessItIsX() throws Exception {
		// Set before start, because onResume reads the flag.
		setting("autodispatch", true);
		startAt1845();
		press("*");
		// The autodispatch line carries company C1 and status w.
		assertEquals("AK|G-77|101|C1|w|18.45|-69.12", host.dispatch.lines.poll(5, SECONDS));

		// A company of x falls back to the plain KU line. The receiver's driver is reloaded by
		// hand, since only onCreate reads it.
		SignInStandIn.signIn(host.app, "G-78", "102", "A", "x");
		main.receiver._drv = Driver.getLastDriver(main.db);
		press("*");
		assertEquals("KU|G-78|102|18.45|-69.12", host.dispatch.lines.poll(5, SECONDS));
	}

	@Test
	public void hashMutesTheSipMicAndOtherDataIsShown() throws Exception {
		startAt1845();
		// "#" is expected to mute the SIP call, while any other string is shown in a toast after
		// "Data:".
		press("#");
		assertTrue(host.sip.mute);
		press("hello");
		assertEquals("BluetoothMic \nData: hello", ShadowToast.getTextOfLatestToast());
	}
}
