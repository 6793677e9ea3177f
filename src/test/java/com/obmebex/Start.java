package com.obmebex;

import android.widget.TextView;

import com.obmebex.mainui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app from MainActivity under Robolectric and prints what the dialer shows:
// mvn -q test -Dtest=Start (with stubs/zem_server.py running). Not one of the tests.
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView balance = (TextView) a.findViewById(R.id.balance_text);
		TextView status = (TextView) a.findViewById(R.id.status_text);
		DialerTest.waitFor(() -> balance.length() > 0 && status.length() > 0);
		for (int id : new int[] { R.id.header, R.id.balance_text, R.id.status_text, R.id.footer })
			System.out.println(((TextView) a.findViewById(id)).getText());
	}
}
