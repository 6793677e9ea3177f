/*
 * Runs a phone dial pad screen. The on-screen keys insert characters at the cursor of a text
 * field. The call and IVR buttons build a "sip:number@host" string from the first stored account
 * record, post it as message 9 to a MainActivity handler, and open CallActivity. The status bars
 * and the call button turn green while the field holds text and go back to the bar color when it
 * empties. Each time the fragment starts, and on message 6, a background task asks for the balance
 * over UDP, decodes the reply, saves it to a private file, parses that file and shows the stored
 * balance.
 */
package com.obmebex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obmebex.R;
import com.obmebex.database.BalPxml;
import com.obmebex.database.Base64;
import com.obmebex.database.DatabaseHandler;
import com.obmebex.database.XmlData;
import com.obmebex.database.zemSettings;
import com.obmebex.mainui.CallActivity;
import com.obmebex.mainui.MainActivity;
import com.obmebex.utils.Connectivity;
import com.obmebex.utils.DialingFeedback;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The fragment is its own click listener for the delete, call and IVR buttons and the callback of
 * its own handler, so messages sent to handler reach handleMessage on the looper of the thread
 * that built the fragment.
 */
public class DialerFragment extends SherlockFragment implements
		View.OnClickListener, Handler.Callback {

	private EditText phoneDialPad;
	private ImageButton deleteDialpadDigit;
	private TextView makeCallButton;
	private DialingFeedback dialFeedback;
	private TextView statusView;
	private TextView header;
	private TextView footer;
	View dialedStatus, dialedStatusLeft, dialedStatusRight;
	int UPDATE_REGISTRATION_STATUS = 1;
	String CallDuration = "00:00:00";
	/**
	 * Code that is not on the UI thread can send messages here, and the view changes then run on
	 * the handler's looper.
	 */
	public final Handler handler = new Handler(this);
	private TextView balanceText;
	/**
	 * While this is false, message 3 copies MainActivity's last registration status and color into
	 * statusView.
	 */
	private boolean isCallConfirmed = false;
	/**
	 * Private app file that holds the last decoded balance reply; updateFile writes it and
	 * parseBalanceFile reads it.
	 */
	public static final String filebalance = "blalance.txt";
	private TextView button_ivr;
	/**
	 * Digits of the last call placed, without the sip prefix or host; pressing call on an empty
	 * pad puts them back into the pad.
	 */
	private String lastCallingNumber = null;
	/**
	 * Must be non-null before message 7 is handled, since its length is used to place the cursor.
	 */
	public static String phoneNumberFromCallLog = null;
	// Kept at attach, so that a balance reply arriving after detach is still stored
	private Context appContext;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		View rootView = null;
		// API 11 and above inflate dialpad; older releases inflate dialpad_2.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			rootView = inflater.inflate(R.layout.dialpad, container, false);
		} else {
			rootView = inflater.inflate(R.layout.dialpad_2, container, false);
		}

		// To handle the click event of keyboard
		View keyboard = rootView.findViewById(R.id.dialkeyboard);
		phoneDialPad = (EditText) rootView.findViewById(R.id.phonedialpad);
		deleteDialpadDigit = (ImageButton) rootView
				.findViewById(R.id.deletePhonepadDigit);
		deleteDialpadDigit.setOnClickListener(this);
		makeCallButton = (TextView) rootView.findViewById(R.id.make_call_button);
		makeCallButton.setOnClickListener(this);
		dialedStatus = rootView.findViewById(R.id.dialing_status);
		dialedStatusLeft = rootView.findViewById(R.id.dialing_left);
		dialedStatusRight = rootView.findViewById(R.id.dialing_right);
		statusView = (TextView) rootView.findViewById(R.id.status_text);
		header = (TextView) rootView.findViewById(R.id.header);
		footer = (TextView) rootView.findViewById(R.id.footer);
		// Relies on appContext, which onAttach sets before onCreateView runs, and on header and
		// footer, which are bound just above.
		updateHeaderFooter();
		balanceText = (TextView) rootView.findViewById(R.id.balance_text);
		button_ivr = (TextView) rootView.findViewById(R.id.ivr_button);
		button_ivr.setOnClickListener(this);
		
		// Filled by setButtonView in the order 0 to 9, star, pound; index 0 is the zero key, which
		// also gets a long press.
		TextView[] btns = new TextView[12];
		setButtonView(btns, keyboard);
		for (TextView btn : btns) {
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialButtonPressed(v);
				}
			});
		}
		
		// Either way, the field can take focus and a cursor, and characters come in through
		// updatePhonePad.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			phoneDialPad.setTextIsSelectable(true);

		} else {
			phoneDialPad.setRawInputType(InputType.TYPE_NULL);
			phoneDialPad.setFocusable(true);
		}

		// A long press on zero inserts "+" at the cursor; returning true consumes the press so
		// that no "0" is added as well.
		btns[0].setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				dialFeedback.hapticFeedback();
				updatePhonePad("+");
				return true;
			}
		});

		// A long press clears the whole field; returning true keeps the click handler from also
		// deleting one character.
		deleteDialpadDigit
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						dialFeedback.hapticFeedback();
						deleteAllCharacterInDialpad();
						return true;
					}
				});

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity.getApplicationContext();
		// One feedback object per fragment instance, reused if the fragment is attached again;
		// resume and pause pair with attach and detach.
		if (dialFeedback == null)
			dialFeedback = new DialingFeedback(getActivity(), false);
		dialFeedback.resume();
	}

	@Override
	public void onDetach() {
		dialFeedback.pause();
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The balance is fetched again on every start; the network work runs off the UI thread.
		new BackgroundBalance().execute(null, null, null);

	}

	/**
	 * The layout must contain all twelve ids under keyboard, because the listener loop in
	 * onCreateView calls a method on each entry.
	 */
	private void setButtonView(TextView[] btns, View keyboard) {
		btns[0] = ((TextView) keyboard.findViewById(R.id.button0));
		btns[1] = ((TextView) keyboard.findViewById(R.id.button1));
		btns[2] = ((TextView) keyboard.findViewById(R.id.button2));
		btns[3] = ((TextView) keyboard.findViewById(R.id.button3));
		btns[4] = ((TextView) keyboard.findViewById(R.id.button4));
		btns[5] = ((TextView) keyboard.findViewById(R.id.button5));
		btns[6] = ((TextView) keyboard.findViewById(R.id.button6));
		btns[7] = ((TextView) keyboard.findViewById(R.id.button7));
		btns[8] = ((TextView) keyboard.findViewById(R.id.button8));
		btns[9] = ((TextView) keyboard.findViewById(R.id.button9));
		btns[10] = ((TextView) keyboard.findViewById(R.id.buttonstar));
		btns[11] = ((TextView) keyboard.findViewById(R.id.buttonpound));
	}

	/**
	 * Inserts at the selection start. For example, with "123" and the cursor after "1", pressing 9
	 * gives "1923".
	 */
	private void updatePhonePad(String pressedkeyVal) {
		int pos = phoneDialPad.getSelectionStart();
		phoneDialPad.getText().insert(pos, pressedkeyVal);
		if (phoneDialPad.getText().length() != 0) {
			dialedStatus.setBackgroundColor(getResources().getColor(
					R.color.green));
			dialedStatusLeft.setBackgroundColor(getResources().getColor(
					R.color.green));
			dialedStatusRight.setBackgroundColor(getResources().getColor(
					R.color.green));
			makeCallButton.setTextColor(getResources().getColor(R.color.green));
		}
	}

	@SuppressWarnings("deprecation")
	private void dialButtonPressed(View v) {
		String pressedKey = "";
		switch (v.getId()) {
		case R.id.button1:
			pressedKey = "1";
			break;
		case R.id.button2:
			pressedKey = "2";
			break;
		case R.id.button3:
			pressedKey = "3";
			break;
		case R.id.button4:
			pressedKey = "4";
			break;
		case R.id.button5:
			pressedKey = "5";
			break;
		case R.id.button6:
			pressedKey = "6";
			break;
		case R.id.button7:
			pressedKey = "7";
			break;
		case R.id.button8:
			pressedKey = "8";
			break;
		case R.id.button9:
			pressedKey = "9";
			break;
		case R.id.buttonstar:
			pressedKey = "*";
			break;
		case R.id.button0:
			pressedKey = "0";
			break;
		case R.id.buttonpound:
			pressedKey = "#";
			break;
		}

		System.out.println("pressed key" + pressedKey);
		updatePhonePad(pressedKey);

		if (pressedKey == "*") {
			dialFeedback.giveFeedback(11);
		} else if (pressedKey == "#") {
			dialFeedback.giveFeedback(10);
		} else {
			dialFeedback.giveFeedback(Integer.valueOf(pressedKey));
		}
	}

	@SuppressWarnings("deprecation")
	private void deleteAllCharacterInDialpad() {
		phoneDialPad.setText("");
		phoneDialPad.setSelection(0);
		dialedStatus.setBackgroundColor(getResources().getColor(
				R.color.bar_color));
		dialedStatusLeft.setBackgroundColor(getResources().getColor(
				R.color.bar_color));
		dialedStatusRight.setBackgroundColor(getResources().getColor(
				R.color.bar_color));
		makeCallButton.setTextColor(getResources().getColor(
				R.color.bar_color));
	}

	@SuppressWarnings("deprecation")
	private void deleteCharacterInDialpad() {
		// Removes the character just before the selection end. For example, "1234" with the cursor
		// at 2 becomes "134" with the cursor at 1. At position 0 nothing changes. setText moves
		// the cursor, so setSelection puts it back one place to the left.
		int pos = phoneDialPad.getSelectionEnd();
		StringBuilder sb = new StringBuilder(phoneDialPad.getText().toString());
		if (pos > 0) {
			sb.deleteCharAt(pos - 1);
			phoneDialPad.setText(sb.toString());
			phoneDialPad.setSelection(pos - 1);
		}

		// Colors are reset only when the last character is gone.
		if (phoneDialPad.getText().length() == 0) {
			dialedStatus.setBackgroundColor(getResources().getColor(
					R.color.bar_color));
			dialedStatusLeft.setBackgroundColor(getResources().getColor(
					R.color.bar_color));
			dialedStatusRight.setBackgroundColor(getResources().getColor(
					R.color.bar_color));
			makeCallButton.setTextColor(getResources().getColor(
					R.color.bar_color));
		}

	}

	@Override
	public void onClick(View v) {
				
		switch (v.getId()) {
		case R.id.ivr_button:
{
	// The IVR call needs a connection and at least one stored account record; with no record,
	// nothing happens. The IVR number becomes the redial number and the pad is cleared.
	if (Connectivity.isConnected(getActivity()))
	{
			DatabaseHandler dbs = new DatabaseHandler(getActivity().getApplicationContext());
		List<XmlData> datas = dbs.getXmlDataforAccount();
		dbs.close();
		if (datas.size()!=0)
		{
		XmlData dataw = datas.get(0);
		// For example, IVR "500" gives "sip:500@host", where host is the record's SIP address.
		String ivr_number = "sip:"+ dataw.getIVR()+"@"+dataw.getSipIp();
		MainActivity mncs = new MainActivity();
		Message mss = Message.obtain(mncs.handler, 9, ivr_number);
		mncs.handler.sendMessage(mss);
		lastCallingNumber = dataw.getIVR();
		phoneDialPad.setText("");
		
		showCallActivity();
		}
	}
	else
	{
		// When offline, a short toast shows 80 pixels below the top edge.
		String msg = getActivity().getResources().getString(R.string.netErrorMsg);
		
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 80);
		toast.show();
	}
break;
}                                                                                                                                                                
		case R.id.make_call_button:
		{
			if (Connectivity.isConnected(getActivity()))
			{
				// An empty pad works as redial: the first press only fills in and highlights the
				// last number, and a second press places the call.
				if (phoneDialPad.getText().length() == 0)
				{
					if (lastCallingNumber != null) {
						phoneDialPad.setText(lastCallingNumber);
						phoneDialPad.setSelection(lastCallingNumber.length());
						dialedStatus.setBackgroundColor(getResources().getColor(
								R.color.green));
						dialedStatusLeft.setBackgroundColor(getResources().getColor(
								R.color.green));
						dialedStatusRight.setBackgroundColor(getResources().getColor(
								R.color.green));
						makeCallButton.setTextColor(getResources().getColor(
								R.color.green));
					}
					 
				} 
				else
				{
					DatabaseHandler db = new DatabaseHandler(getActivity().getApplicationContext());
					List<XmlData> data = db.getXmlDataforAccount();
					db.close();
					if (data.size() !=0)
					{
					XmlData data1 = data.get(0);
					
					// For example, typed "12345" becomes "sip:12345@host". The plain text is saved
					// as the redial number before the pad is cleared.
					String number = "sip:" + phoneDialPad.getText().toString()+"@"+data1.getSipIp();
					MainActivity mnc = new MainActivity();
					Message ms = Message.obtain(mnc.handler, 9, number);
					mnc.handler.sendMessage(ms);
					lastCallingNumber = phoneDialPad.getText().toString();
					phoneDialPad.setText("");
					showCallActivity();
					}
				}
			}
			else
			{
				String msg = getActivity().getResources().getString(R.string.netErrorMsg);
				
				Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 80);
				toast.show();
			}
			break;
		}

		case R.id.deletePhonepadDigit:
			deleteCharacterInDialpad();
			System.out.println("comes here");
			break;

		default:
			break;
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP: if a CallActivity is already in the task, the activities above it
	 * are closed and that one is brought forward, so no second one is stacked.
	 */
	private void showCallActivity() {
		Intent intent = new Intent(getActivity(), CallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Uses the first account record only; when none is stored, header and footer keep their layout
	 * text. Called from onCreateView and on message 5.
	 */
	public void updateHeaderFooter() {
		DatabaseHandler db = new DatabaseHandler(appContext);
		List<XmlData> Data = db.getXmlDataforAccount();
		
		db.close();
		if (Data.size() > 0) {
			XmlData data1 = Data.get(0);
			header.setText(data1.getHeader());
			footer.setText(data1.getFooter());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.callmediamenu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false lets the normal menu handling elsewhere deal with every item.
		return false;
	}

	/**
	 * Message codes: 3 shows the registration status, 5 reloads header and footer, 8 sets a fixed
	 * error header, 7 fills the pad from phoneNumberFromCallLog, and 6 starts a new balance
	 * request. Other codes are ignored. Each case touches views, so it needs onCreateView to have
	 * run.
	 */
	public boolean handleMessage(Message msg) {
		if (msg.what == 3) {
			if (!isCallConfirmed) {
				statusView.setText(MainActivity.lastRegStatus);
				statusView.setTextColor(MainActivity.lastStatusColor);
			}

		} else if (msg.what == 5) {
			updateHeaderFooter();
		}else if (msg.what == 8) {
			header.setText("INCORRECT OPERATOR CODE");
		}
		else if (msg.what == 7) {
			phoneDialPad.setText(phoneNumberFromCallLog);
			phoneDialPad.setSelection(phoneNumberFromCallLog.length());
			dialedStatus.setBackgroundColor(getResources().getColor(
					R.color.green));
			dialedStatusLeft.setBackgroundColor(getResources().getColor(
					R.color.green));
			dialedStatusRight.setBackgroundColor(getResources().getColor(
					R.color.green));
			makeCallButton.setTextColor(getResources().getColor(R.color.green));
		}else if (msg.what == 6) {
			new BackgroundBalance().execute(null, null, null);
		}
		return false;
	}

	/**
	 * Goes through the handler rather than setting statusView directly, so it may be called from
	 * any thread.
	 */
	public void updateStatusText() {
		Message m = Message.obtain(handler, 3);
		handler.sendMessage(m);
	}

	/**
	 * MODE_PRIVATE replaces the file's old content on each write. Errors are ignored, so a failed
	 * write leaves the previous file, or no file. The text is encoded with the platform default
	 * charset.
	 */
	public void updateFile(String inputdata) {

		FileOutputStream fos = null;
		try {
			fos = appContext.openFileOutput(filebalance, Context.MODE_PRIVATE);
			fos.write(inputdata.getBytes());
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Sends the saved reply through a SAX parser to a BalPxml handler. A missing file throws
	 * FileNotFoundException, which the outer catch takes, so nothing is parsed.
	 */
	public void parseBalanceFile() {
		FileInputStream fis = null;
		try {
			fis = appContext.openFileInput(filebalance);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The balance XML comes from the server; do not resolve external entities
			try {
				// If the parser does not support a feature, the error is printed and parsing goes
				// on with the default setting.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SAXParser sp = null;
			try {
				sp = spf.newSAXParser();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			XMLReader xr = null;
			try {
				xr = sp.getXMLReader();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			BalPxml balanceHandler = new BalPxml(appContext);
			xr.setContentHandler(balanceHandler);
			try {
				xr.parse(new InputSource(fis));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Requests location and joins at most its first five lines with no separators; for example, a
	 * body "a\nb" gives "ab". The connect timeout is 2 seconds. A malformed URL or a failed
	 * connect returns "". A read error part way through returns the lines read up to that point.
	 */
	String getHttpResponse(final String location) {

		String result = "";
		URL url = null;
		try {
			url = new URL(location);
		} catch (MalformedURLException mue) {
		}
		try {
			if (url != null) {
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				urlConn.setConnectTimeout(2000);
				BufferedReader inp;
				try {
					inp = new BufferedReader(new InputStreamReader(
							urlConn.getInputStream()));
				} catch (IOException e) {
					return result;
				}

				int numlines = 0; // *** max of 5 lines...
				String line;
				try {
					while ((numlines < 5) && ((line = inp.readLine()) != null)) {
						++numlines;
						result += line;
					}
				} finally {
					inp.close();
					urlConn.disconnect();
				}
			}
		} catch (IOException ioe) {
		}

		return result;
	}

	// Requests the account balance over UDP, stores the decoded reply and shows the balance.
	private class BackgroundBalance extends AsyncTask<String, String, String> {

		String reply;
		/**
		 * Created when the task object is built on the caller's thread, so the fragment must be
		 * attached at that moment.
		 */
		zemSettings zem = new zemSettings(getActivity().getApplicationContext());

		@Override
		protected String doInBackground(String... param) {

			boolean dataNotReceived = false;
			DatagramSocket clientSocket = null;
			try {
				clientSocket = new DatagramSocket();
			} catch (SocketException e) {
				e.printStackTrace();
			}
			InetAddress IPAddress = null;
			try {
				IPAddress = InetAddress.getByName(zem.getZemIp());
			} catch (UnknownHostException e) {
				e.printStackTrace();
				clientSocket.close();
				return "";
			}
			// A reply longer than 1024 bytes is cut to the buffer size by the datagram receive.
			byte[] receiveData = new byte[1024];
			String sentence = zem.getZemBalanceLink() + zem.getOperatorCode() + "~"
					+ zem.getUser() + "~" + zem.getPassword() + "~" + " ";
			
			sentence = MainActivity.encryptDecrypt(sentence,zem.getEncryptionKey().toCharArray());
			
			byte[] sendData = sentence.getBytes();
			DatagramPacket sendPacket = new DatagramPacket(sendData,
					sendData.length, IPAddress, zem.getZemPort());
			try {
				// The 5000 ms timeout bounds the wait in receive; a timeout marks the data as not
				// received.
				clientSocket.setSoTimeout(5000);
			} catch (SocketException e1) {
				e1.printStackTrace();
				clientSocket.close();
			}
			try {
				clientSocket.send(sendPacket);
			} catch (IOException e) {
				e.printStackTrace();
			}
			DatagramPacket receivePacket = new DatagramPacket(receiveData,
					receiveData.length);
			try {
				clientSocket.receive(receivePacket);
			} catch (IOException e) {
				dataNotReceived = true;
				e.printStackTrace();
			}
			// On a timeout or error the reply is "", so nothing is written or parsed and the last
			// stored balance is still shown.
			if (!dataNotReceived)
				reply = new String(receivePacket.getData(), 0,
						receivePacket.getLength());
			else
				reply = "";
			System.out.println("FROM SERVER:" + reply);
			clientSocket.close();
			String out64 = null;
			if (!reply.equals("")) {
				try {
					// The reply is Base64 text, decoded and read as UTF-8. It must be written
					// before parseBalanceFile runs, because the parser reads the file that
					// updateFile wrote.
					byte[] decode = Base64.decode(reply);
					out64 = new String(decode, 0, decode.length, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				updateFile(out64);
				parseBalanceFile();

			}
			return reply;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread and shows whatever balance zemSettings holds, even when this
			// request got no reply.
			String zembalance = zem.getBalance();
			System.out.println("bal" + zembalance);
			balanceText.setText("Balance: " + zembalance);
		}

	}

}
