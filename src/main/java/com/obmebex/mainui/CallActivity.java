/*
 * Shows the call's number and state, which MainActivity keeps in static fields. onCreate registers
 * this screen's handler as MainActivity.callHandler so the finished call task can ask it to
 * refresh. End hangs up off the main thread and then messages the dialer.
 */
package com.obmebex.mainui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obmebex.R;

// Shows the number called and the state of the call; End hangs up.
public class CallActivity extends Activity implements Handler.Callback, View.OnClickListener {

	private TextView number, state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call);
		number = (TextView) findViewById(R.id.call_number);
		state = (TextView) findViewById(R.id.call_state);
		findViewById(R.id.end_call).setOnClickListener(this);
		MainActivity.callHandler = new Handler(this);
		// Fills the views at once with the current values. msg is never read, so passing null is
		// fine.
		handleMessage(null);
	}

	public boolean handleMessage(Message msg) {
		number.setText(MainActivity.callNumber);
		state.setText(MainActivity.callState);
		return true;
	}

	public void onClick(View v) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				MainActivity.sipPhone.hangup();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				MainActivity.dialer.handler.sendEmptyMessage(6);
			}
		}.execute();
		// Runs without waiting for hangup; the background task keeps going after the screen
		// closes.
		finish();
	}
}
