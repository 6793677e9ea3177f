/*
 * Reads every phone number from the device's contacts provider, sorted by display name, into the
 * adapter shown as this list. Each row is "name\nnumber", the same form the app's own list uses,
 * so taps on either list go through the same substring before reaching the dialer.
 */
package com.obmebex.contact;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obmebex.mainui.MainActivity;

import java.util.ArrayList;
import java.util.List;

// The device's contacts, each as "name\nnumber"; tapping one dials it.
public class FragmentPhoneContacts extends ListFragment {

	public static ArrayAdapter<String> phn_adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		List<String> list = new ArrayList<String>();
		Cursor c = getActivity().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		// A null cursor leaves the list empty instead of failing.
		if (c != null) {
			while (c.moveToNext())
				list.add(c.getString(0) + "\n" + c.getString(1));
			c.close();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, list);
		keepAdapter(adapter);
		setListAdapter(adapter);
	}

	/**
	 * Overridable hook: FragmentPhoneForSmallDevices stores the adapter in its own static field
	 * instead, so for that subclass phn_adapter here stays unset.
	 */
	void keepAdapter(ArrayAdapter<String> adapter) {
		phn_adapter = adapter;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String item = (String) l.getItemAtPosition(position);
		MainActivity.showDialer(item.substring(item.indexOf('\n') + 1));
	}
}
