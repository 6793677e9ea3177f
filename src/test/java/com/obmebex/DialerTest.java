package com.obmebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.obmebex.mainui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {

	@Test
	public void startShowsBalance() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView bal = (TextView) a.findViewById(R.id.balance_text);
		for (int i = 0; i < 200 && !bal.getText().toString().startsWith("Balance: 2"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Balance: 25.00", bal.getText().toString());
		assertEquals("Obmebex Voice", ((TextView) a.findViewById(R.id.header)).getText().toString());
		assertEquals("SIP/2.0 200 OK", ((TextView) a.findViewById(R.id.status_text)).getText().toString());
	}
}
