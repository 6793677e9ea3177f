/*
 * Robolectric tests for the contacts tab. A test provider registered under both the contacts and
 * media authorities answers queries, and MainActivity is built with the Contacts tab selected.
 * list(position) finds the visible child list so tests can poll for it. The tests cover searching
 * and tapping the phone list, adding an app contact with a camera photo, and hiding the tabs and
 * ad when the window grows tall.
 */
package com.obmebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;

import com.obmebex.contact.FragmentDbContacts;
import com.obmebex.mainui.MainActivity;
import com.obmebex.ui.ContactsFragment;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * query returns the same two rows for any request, with columns named after the projection, so
	 * FragmentPhoneContacts reads the name at index 0 and the number at index 1.
	 */
	public static class Phones extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { "Alice", "5551" });
			c.addRow(new Object[] { "Bob", "5552" });
			return c;
		}

		// The device's media scanner, which takes the camera's file
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
			return out;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	MainActivity a;
	TabHost tabs;
	ContactsFragment contacts;

	@Before
	public void start() throws Exception {
		// Providers are registered before the activity is built, since the phone list queries them
		// when it is created.
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(Phones.class, MediaStore.AUTHORITY);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		// Selecting tab 1 runs onTabChanged, which adds the Contacts fragment; the wait lets that
		// commit and its child lists settle.
		tabs.setCurrentTab(1);
		DialerTest.waitFor(() -> list(0) != null);
		contacts = (ContactsFragment) a.getSupportFragmentManager().findFragmentByTag("Contacts");
	}

	ListView list(int position) {
		ContactsFragment c = (ContactsFragment) a.getSupportFragmentManager().findFragmentByTag("Contacts");
		// Child lists are tagged "C_Fragment_" plus a position: the tests use 0 for the phone list
		// and 1 for the app list.
		ListFragment f = c == null ? null : (ListFragment) c.getChildFragmentManager().findFragmentByTag("C_Fragment_" + position);
		// Returns null for a missing or hidden fragment, so waitFor can poll until the wanted list
		// is the visible one.
		return f == null || !f.isVisible() ? null : f.getListView();
	}

	@Test
	public void phoneListTapDialsAndSearchFilters() throws Exception {
		assertEquals(2, list(0).getCount());
		assertFalse(ContactsFragment.mn_addContact.isVisible());
		shadowOf(a).clickMenuItem(R.id.action_search);
		assertEquals(View.VISIBLE, ContactsFragment.inputSearch.getVisibility());
		ContactsFragment.inputSearch.setText("bo");
		DialerTest.waitFor(() -> list(0).getCount() == 1);
		assertEquals("Bob\n5552", list(0).getItemAtPosition(0));
		// The tap runs onListItemClick, which passes "5552" to MainActivity.showDialer; the wait
		// covers message 7 reaching the dialer.
		shadowOf(list(0)).performItemClick(0);
		EditText pad = (EditText) a.findViewById(R.id.phonedialpad);
		DialerTest.waitFor(() -> pad.length() > 0);
		assertEquals(0, tabs.getCurrentTab());
		assertEquals("5552", pad.getText().toString());
		assertEquals(View.GONE, ContactsFragment.inputSearch.getVisibility());
		assertEquals("", ContactsFragment.inputSearch.getText().toString());
	}

	@Test
	public void appListAddContactWithPhoto() throws Exception {
		a.findViewById(R.id.DBContacts_btn).performClick();
		DialerTest.waitFor(() -> list(1) != null);
		assertEquals(0, list(1).getCount());
		assertTrue(ContactsFragment.mn_addContact.isVisible());
		shadowOf(a).clickMenuItem(R.id.action_add_contacts);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The first Save has both fields empty, so it must show the toast and add no row.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Enter a name and a number", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(1).getCount());

		shadowOf(a).clickMenuItem(R.id.action_add_contacts);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.contact_name)).setText("Carol");
		((EditText) dialog.findViewById(R.id.contact_number)).setText("5553");
		// Sets FragmentDbContacts.fileCamera and starts the camera intent for a result through the
		// Contacts fragment.
		dialog.findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a real 4x4 PNG into the file the camera was asked to fill, so decodeFile in
		// onActivityResult gets a bitmap.
		FileOutputStream out = new FileOutputStream(FragmentDbContacts.fileCamera);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Delivers RESULT_OK for that intent, after which the dialog's photo view should hold a
		// drawable.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) dialog.findViewById(R.id.contact_photo)).getDrawable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The saved row is appended to db_adapter in the same "name\nnumber" form that getContacts
		// returns.
		assertEquals("Carol\n5553", list(1).getItemAtPosition(0));

		a.findViewById(R.id.phone_contact_btn).performClick();
		DialerTest.waitFor(() -> list(0) != null);
		// The Add contact menu item is offered only while the app list is shown.
		assertFalse(ContactsFragment.mn_addContact.isVisible());
	}

	@Test
	public void keyboardHidesTabsAndAd() throws Exception {
		View root = contacts.getView().getRootView();
		int w = root.getWidth(), h = root.getHeight();
		// The test expects that doubling the root height and firing a global layout hides the tabs
		// and the ad, and that restoring the height shows them again.
		root.layout(0, 0, w, h * 2);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.GONE, MainActivity.tabWidget.getVisibility());
		assertEquals(View.GONE, MainActivity.adView.getVisibility());
		root.layout(0, 0, w, h);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.VISIBLE, MainActivity.tabWidget.getVisibility());
		assertEquals(View.VISIBLE, MainActivity.adView.getVisibility());
	}
}
