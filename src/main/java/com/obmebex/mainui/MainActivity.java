/*
 * Main screen: a two-tab host whose tabs swap fragments in one container, plus the static state
 * other screens share, such as the SIP phone, the dialer fragment, the current call and the last
 * registration status. On start it builds the SIP phone from settings, shows the first tab and
 * runs Login. Login sends the XORed credentials to the zem server over UDP, lets BalPxml store the
 * reply, then registers with the account's SIP server. A call begins when message 9 brings a SIP
 * URI; Call runs it in the background and reports back through callHandler.
 */
package com.obmebex.mainui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.obmebex.R;
import com.obmebex.database.BalPxml;
import com.obmebex.database.Base64;
import com.obmebex.database.DatabaseHandler;
import com.obmebex.database.XmlData;
import com.obmebex.database.zemSettings;
import com.obmebex.ui.ContactsFragment;
import com.obmebex.ui.DialerFragment;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import sipstub.SipPhone;

public class MainActivity extends SherlockFragmentActivity implements
		Handler.Callback, TabHost.OnTabChangeListener, TabHost.TabContentFactory {

	public static View tabWidget, adView, actionBarTitle;
	public static String lastRegStatus;
	public static int lastStatusColor;
	static String callNumber, callState;
	static Handler callHandler;
	static SipPhone sipPhone;
	static DialerFragment dialer;
	static TabHost tabHost;
	public final Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		TextView title = new TextView(this);
		title.setText(R.string.app_name);
		getSupportActionBar().setCustomView(title);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		actionBarTitle = title;
		adView = findViewById(R.id.adView);
		zemSettings zem = new zemSettings(getApplicationContext());
		sipPhone = new SipPhone(zem.getUser(), zem.getSipPort());
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabWidget = tabHost.getTabWidget();
		tabHost.addTab(tabHost.newTabSpec("Dialer").setIndicator("Dialer").setContent(this));
		tabHost.addTab(tabHost.newTabSpec("Contacts").setIndicator("Contacts").setContent(this));
		tabHost.setOnTabChangedListener(this);
		// The change listener was attached after the tabs were added, so no fragment exists yet.
		// This call creates the Dialer fragment and assigns dialer before Login starts, because
		// Login's onPostExecute uses dialer.
		onTabChanged(tabHost.getCurrentTabTag());
		new Login().execute();
	}

	public View createTabContent(String tag) {
		return new View(this);
	}

	// Shows the fragment of the tab and hides the other; each is added the first time.
	public void onTabChanged(String tabId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (String tag : new String[] { "Dialer", "Contacts" }) {
			Fragment f = fm.findFragmentByTag(tag);
			if (!tag.equals(tabId)) {
				if (f != null)
					ft.hide(f);
			} else if (f != null) {
				ft.show(f);
			} else if (tag.equals("Dialer")) {
				dialer = new DialerFragment();
				ft.add(R.id.realtabcontent, dialer, tag);
			} else {
				ft.add(R.id.realtabcontent, new ContactsFragment(), tag);
			}
		}
		ft.commit();
	}

	// A contact was tapped: its number goes into the dial pad.
	public static void showDialer(String number) {
		// The number is set before message 7 is sent, so the dialer's handler can read it.
		// Selecting tab 0 then runs onTabChanged.
		DialerFragment.phoneNumberFromCallLog = number;
		dialer.handler.sendEmptyMessage(7);
		tabHost.setCurrentTab(0);
	}

	public static String encryptDecrypt(String input, char[] key) {
		StringBuilder output = new StringBuilder();
		// XORs each char with the key char at i % key.length, repeating the key, so applying it
		// twice with the same key restores the input. For example, with a 3-char key, index 4 uses
		// key[1]. The key needs at least one char, because the modulo divides by its length.
		for (int i = 0; i < input.length(); i++)
			output.append((char) (input.charAt(i) ^ key[i % key.length]));
		return output.toString();
	}

	public boolean handleMessage(Message msg) {
		if (msg.what == 9) {
			String uri = (String) msg.obj;
			// Takes the user part after the 4-char "sip:" prefix, so "sip:557@host" gives "557". A
			// URI with no '@' after index 4 throws.
			callNumber = uri.substring(4, uri.indexOf('@'));
			callState = "Calling";
			new Call().execute(uri);
		}
		return false;
	}

	private static class Call extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... uri) {
			return sipPhone.call(uri[0]);
		}

		@Override
		protected void onPostExecute(String status) {
			callState = status != null ? status : "No answer";
			if (callHandler != null)
				callHandler.sendEmptyMessage(0);
		}
	}

	// Logs in at the zem server, which stores the account row, then registers at its sip server.
	private class Login extends AsyncTask<Void, Void, String> {

		final Context context = getApplicationContext();
		final BalPxml reply = new BalPxml(context);

		@Override
		protected String doInBackground(Void... params) {
			zemSettings zem = new zemSettings(context);
			try {
				InetAddress zemAddress = InetAddress.getByName(zem.getZemIp());
				DatagramSocket socket = new DatagramSocket();
				socket.setSoTimeout(5000);
				// The request joins the balance link and operator code, then user, password and a
				// space, separated by "~". It is XORed with the encryption key and sent as
				// default-charset bytes.
				byte[] out = encryptDecrypt(zem.getZemBalanceLink() + zem.getOperatorCode() + "~" + zem.getUser()
						+ "~" + zem.getPassword() + "~" + " ", zem.getEncryptionKey().toCharArray()).getBytes();
				socket.send(new DatagramPacket(out, out.length,
						zemAddress, zem.getZemPort()));
				DatagramPacket in = new DatagramPacket(new byte[1024], 1024);
				try {
					socket.receive(in);
				} finally {
					socket.close();
				}
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.newSAXParser().parse(new ByteArrayInputStream(
						Base64.decode(new String(in.getData(), 0, in.getLength()))), reply);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DatabaseHandler db = new DatabaseHandler(context);
			List<XmlData> rows = db.getXmlDataforAccount();
			db.close();
			if (reply.error != null || rows.isEmpty())
				return null;
			return sipPhone.register("sip:" + zem.getUser() + "@" + rows.get(0).getSipIp());
		}

		@Override
		protected void onPostExecute(String status) {
			// Sends 8 when BalPxml saw an error element, otherwise 5. Message 3 is sent only after
			// lastRegStatus and lastStatusColor are set, so whatever it triggers sees the new
			// values.
			dialer.handler.sendEmptyMessage(reply.error != null ? 8 : 5);
			lastRegStatus = status != null ? status : "Not registered";
			// Green only when the status contains " 200 ", as in "SIP/2.0 200 OK". A null status
			// or any other code shows red.
			lastStatusColor = status != null && status.contains(" 200 ") ? Color.GREEN : Color.RED;
			dialer.handler.sendEmptyMessage(3);
		}
	}
}
