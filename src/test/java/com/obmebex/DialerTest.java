/*
 * Robolectric tests of the dialer against a zem server stub on the loopback address. They check
 * that login shows the balance, header, footer and registration status, that wrong settings
 * produce errors, and that the dial pad, calls, IVR and the no-network path behave as expected.
 * Tests needing another setting write it into the "zem" preferences before building MainActivity,
 * since zemSettings reads preferences first. One test runs its own UDP socket as the server so it
 * can reply after the activity is destroyed.
 */
package com.obmebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.obmebex.mainui.CallActivity;
import com.obmebex.mainui.MainActivity;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

// Needs stubs/zem_server.py on 127.0.0.1 with stubs/accounts.csv.
@RunWith(RobolectricTestRunner.class)
public class DialerTest {

	MainActivity a;

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 400 times with 20 ms sleeps, about 8 s, idling the main looper each time so
		// onPostExecute and handler messages run. On timeout it simply returns, and the following
		// assertions fail.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	TextView text(int id) {
		return (TextView) a.findViewById(id);
	}

	String shown(int id) {
		return text(id).getText().toString();
	}

	void start() throws InterruptedException {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Balance text longer than 9 chars means "Balance: ", which is 9 chars, plus at least one
		// character of balance.
		waitFor(() -> shown(R.id.balance_text).length() > 9 && shown(R.id.status_text).length() > 0);
	}

	void press(int... ids) {
		for (int id : ids)
			a.findViewById(id).performClick();
	}

	@Test
	public void startShowsAccountBalanceAndRegistration() throws Exception {
		start();
		assertTrue(shown(R.id.balance_text).matches("Balance: \\d+\\.\\d\\d"));
		assertEquals("Obmebex Voice", shown(R.id.header));
		assertEquals("Calls at local rates", shown(R.id.footer));
		// Matches MainActivity's rule that a status containing " 200 " is green.
		assertEquals("SIP/2.0 200 OK", shown(R.id.status_text));
		assertEquals(Color.GREEN, text(R.id.status_text).getCurrentTextColor());
	}

	@Test
	public void wrongOperatorCode() throws Exception {
		// The test expects the stub to answer this operator code with an error element, so Login
		// skips registration and the status becomes "Not registered" in red.
		RuntimeEnvironment.getApplication().getSharedPreferences("zem", Context.MODE_PRIVATE)
				.edit().putString("operator_code", "999").commit();
		start();
		assertEquals("INCORRECT OPERATOR CODE", shown(R.id.header));
		assertEquals("Not registered", shown(R.id.status_text));
		assertEquals(Color.RED, text(R.id.status_text).getCurrentTextColor());
	}

	@Test
	public void dialPadDeleteAndTones() throws Exception {
		start();
		press(R.id.button1, R.id.buttonstar, R.id.buttonpound);
		assertEquals("1*#", shown(R.id.phonedialpad));
		// Index 1 is * and index 2 is #, matching giveFeedback's keys 11 and 10.
		assertEquals(ToneGenerator.TONE_DTMF_S, ShadowToneGenerator.getPlayedTones().get(1).type());
		assertEquals(ToneGenerator.TONE_DTMF_P, ShadowToneGenerator.getPlayedTones().get(2).type());
		int green = a.getResources().getColor(R.color.green);
		assertEquals(green, text(R.id.make_call_button).getCurrentTextColor());
		a.findViewById(R.id.button0).performLongClick();
		assertEquals("1*#+", shown(R.id.phonedialpad));
		press(R.id.deletePhonepadDigit);
		assertEquals("1*#", shown(R.id.phonedialpad));
		assertEquals(green, text(R.id.make_call_button).getCurrentTextColor());
		a.findViewById(R.id.deletePhonepadDigit).performLongClick();
		assertEquals("", shown(R.id.phonedialpad));
		assertEquals(a.getResources().getColor(R.color.bar_color), text(R.id.make_call_button).getCurrentTextColor());
	}

	CallActivity openCall() throws Exception {
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
		CallActivity call = Robolectric.buildActivity(CallActivity.class, started).setup().get();
		TextView state = (TextView) call.findViewById(R.id.call_state);
		// The state starts as "Calling" and changes once Call's onPostExecute stores the server
		// status and messages callHandler.
		waitFor(() -> state.getText().toString().startsWith("SIP"));
		assertEquals("SIP/2.0 200 OK", state.getText().toString());
		return call;
	}

	@Test
	public void callEndRefreshesBalanceAndRedial() throws Exception {
		start();
		String before = shown(R.id.balance_text);
		press(R.id.button5, R.id.button5, R.id.button7, R.id.make_call_button);
		CallActivity call = openCall();
		assertEquals("557", ((TextView) call.findViewById(R.id.call_number)).getText().toString());
		// End finishes the screen at once while hangup runs in a background task.
		call.findViewById(R.id.end_call).performClick();
		assertTrue(call.isFinishing());
		waitFor(() -> !shown(R.id.balance_text).equals(before));
		// substring(9) strips "Balance: ". One call is expected to cost 0.25, so 10.00 before
		// gives 9.75 after.
		assertEquals(Double.parseDouble(before.substring(9)) - 0.25,
				Double.parseDouble(shown(R.id.balance_text).substring(9)), 0.001);
		assertEquals("", shown(R.id.phonedialpad));
		// With an empty pad, the call button is expected to refill the last number instead of
		// dialing.
		press(R.id.make_call_button);
		assertEquals("557", shown(R.id.phonedialpad));
	}

	@Test
	public void ivrCallsAccountIvr() throws Exception {
		start();
		press(R.id.ivr_button);
		CallActivity call = openCall();
		assertEquals("800", ((TextView) call.findViewById(R.id.call_number)).getText().toString());
	}

	@Test
	public void noNetworkShowsToast() throws Exception {
		start();
		// With no active network, Connectivity.isConnected returns false, so no CallActivity may
		// start.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		press(R.id.button1, R.id.make_call_button);
		assertEquals(a.getString(R.string.netErrorMsg), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void unresolvableServerStillShowsBalance() throws Exception {
		// A name under the reserved .invalid domain never resolves, so getByName throws, Login
		// logs the error and no balance is stored.
		RuntimeEnvironment.getApplication().getSharedPreferences("zem", Context.MODE_PRIVATE)
				.edit().putString("zem_ip", "nohost.invalid").commit();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shown(R.id.balance_text).length() > 0);
		// getBalance defaults to "", so only the label remains.
		assertEquals("Balance: ", shown(R.id.balance_text));
	}

	@Test
	public void balanceReplyAfterScreenClosedIsStored() throws Exception {
		// Port 0 picks a free loopback port, which is written to zem_port so the app sends its
		// requests there.
		DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		RuntimeEnvironment.getApplication().getSharedPreferences("zem", Context.MODE_PRIVATE)
				.edit().putString("zem_port", "" + server.getLocalPort()).commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		DatagramPacket[] asks = { new DatagramPacket(new byte[1024], 1024), new DatagramPacket(new byte[1024], 1024) };
		// The test expects two requests to arrive before the screen is closed.
		server.receive(asks[0]);
		server.receive(asks[1]);
		// Replies go out only after destroy, so this checks that the background work still stores
		// the result. They must arrive within the 5000 ms socket timeout that Login sets.
		c.pause().stop().destroy();
		String xml = "<zem><balance>7.50</balance></zem>";
		// The app Base64-decodes the datagram text before parsing, so the XML reply is encoded
		// here.
		byte[] reply = Base64.getEncoder().encode(xml.getBytes());
		for (DatagramPacket ask : asks)
			server.send(new DatagramPacket(reply, reply.length, ask.getSocketAddress()));
		File file = RuntimeEnvironment.getApplication().getFileStreamPath("blalance.txt");
		waitFor(() -> file.length() > 0);
		server.close();
		assertEquals(xml, new String(Files.readAllBytes(file.toPath())));
	}
}
