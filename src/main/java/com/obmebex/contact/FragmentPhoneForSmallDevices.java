package com.obmebex.contact;

import android.widget.ArrayAdapter;

// The phone list for API < 10, with its own adapter.
public class FragmentPhoneForSmallDevices extends FragmentPhoneContacts {

	public static ArrayAdapter<String> phn_adapter;

	@Override
	void keepAdapter(ArrayAdapter<String> adapter) {
		phn_adapter = adapter;
	}
}
