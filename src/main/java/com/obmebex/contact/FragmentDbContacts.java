/*
 * Lists the contacts kept in the app's own database and lets the user add one through a dialog
 * with an optional camera photo. The list is loaded once into the static db_adapter. A saved
 * contact is written to the database and also appended to that adapter in the same "name\nnumber"
 * form, so the list matches without a reload. Taking a photo stores the target file in fileCamera
 * and the dialog's image view in photo, and onActivityResult reads both, so dlgAddContacts must
 * run before a camera result arrives.
 */
package com.obmebex.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obmebex.R;
import com.obmebex.database.DatabaseHandler;
import com.obmebex.mainui.MainActivity;

import java.io.File;

// The contacts stored by the app; tapping one dials it.
public class FragmentDbContacts extends ListFragment {

	/**
	 * Static, so dlgAddContacts on any instance appends to the list shown by the instance that ran
	 * onActivityCreated; it is null until then.
	 */
	public static ArrayAdapter<String> db_adapter;
	public static File fileCamera;
	private static ImageView photo;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DatabaseHandler db = new DatabaseHandler(getActivity().getApplicationContext());
		db_adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, db.getContacts());
		// getContacts has already returned a filled list, so closing here does not empty the
		// adapter.
		db.close();
		setListAdapter(db_adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String item = (String) l.getItemAtPosition(position);
		// Keeps the text after the first newline: "Bob\n5552" has the newline at index 3, so
		// substring(4) gives "5552". An item without a newline passes whole, since indexOf returns
		// -1.
		MainActivity.showDialer(item.substring(item.indexOf('\n') + 1));
	}

	public void dlgAddContacts(final Activity activity) {
		final View form = activity.getLayoutInflater().inflate(R.layout.add_contact, null);
		photo = (ImageView) form.findViewById(R.id.contact_photo);
		form.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A millisecond timestamp names each photo, so repeated taps write new files
				// rather than reusing one.
				fileCamera = new File(activity.getExternalFilesDir(null),
						"contact_" + System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileCamera));
				// The contacts screen gets the result and hands it to the app list
				((FragmentActivity) activity).getSupportFragmentManager()
						.findFragmentByTag("Contacts").startActivityForResult(intent, 1);
			}
		});
		new AlertDialog.Builder(activity).setTitle("Add contact").setView(form)
				.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = ((EditText) form.findViewById(R.id.contact_name)).getText().toString().trim();
						String number = ((EditText) form.findViewById(R.id.contact_number)).getText().toString().trim();
						// The dialog button still dismisses the dialog after this early return, so
						// nothing is saved and the user must open the dialog again.
						if (name.length() == 0 || number.length() == 0) {
							Toast.makeText(activity, "Enter a name and a number", Toast.LENGTH_SHORT).show();
							return;
						}
						DatabaseHandler db = new DatabaseHandler(activity.getApplicationContext());
						db.addContact(name, number, fileCamera != null ? fileCamera.getPath() : null);
						db.close();
						db_adapter.add(name + "\n" + number);
					}
				}).setNegativeButton("Cancel", null).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && fileCamera != null)
			photo.setImageBitmap(BitmapFactory.decodeFile(fileCamera.getPath()));
	}
}
