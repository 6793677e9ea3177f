package com.obmebex.contact;

import android.widget.ArrayAdapter;

// The phone list for API < 11, with its own adapter.
public class FragmentPhoneForSmallDevices extends FragmentPhoneContacts {

	public static ArrayAdapter<String> phn_adapter;

	@Override
	void keepAdapter(ArrayAdapter<String> adapter) {
		phn_adapter = adapter;
	}
}
