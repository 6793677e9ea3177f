/*
 * Runs the contacts screen, which holds a phone-contacts list and an in-app database contacts list
 * as child fragments in one container and points a shared search box at whichever list is showing.
 * Honeycomb and newer devices use the "C_Fragment_0" child for phone contacts, older ones use
 * "C_Fragment_2", and the database list is "C_Fragment_1". The two buttons call addFragment, which
 * hides every child and then shows or creates the one asked for, so a list keeps its state between
 * switches. Views and menu items are public static for other classes, and filtering relies on
 * static adapters owned by the child list classes. onCreateView must run before onStart, because
 * the watcher attaches to the search field found there.
 */
package com.obmebex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obmebex.R;
import com.obmebex.contact.FragmentDbContacts;
import com.obmebex.contact.FragmentPhoneContacts;
import com.obmebex.contact.FragmentPhoneForSmallDevices;
import com.obmebex.mainui.MainActivity;

import java.util.List;

public class ContactsFragment extends SherlockFragment implements View.OnClickListener
{
	View view;
	/**
	 * Filled with the child position, so position 1 gives "C_Fragment_1"; the literal tags looked
	 * up elsewhere in this class must keep matching this format.
	 */
	private final String FRAGMENT_TAG_FORMAT = "C_Fragment_%s";

	// Contacts Screen
	Button addContact, deleteContact;
	Button phoneContact;
	/**
	 * Static fields are overwritten each time a view is created, so they point at the newest
	 * instance's widgets.
	 */
	public static Button dbContact;
	public static MenuItem mn_search, mn_addContact;
	public static EditText inputSearch;
	LinearLayout rowLayout;
	/**
	 * Kept so onStart can detach the previous watcher before adding a new one, leaving only one
	 * filter listener on the field across repeated starts.
	 */
	TextWatcher searchWatcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.contacts_fragment, container, false);
	
		rowLayout = (LinearLayout) view.findViewById(R.id.LinearLayout1);
		inputSearch = (EditText) view.findViewById(R.id.etSearchContacts);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			inputSearch.setTextColor(getResources()
					.getColor(R.color.white));
		}
		else
		{
			inputSearch.setTextColor(getResources().getColor(
					R.color.holo_blue));
		}
		

		dbContact = (Button) view.findViewById(R.id.DBContacts_btn);
		dbContact.setOnClickListener(this);

		phoneContact = (Button) view.findViewById(R.id.phone_contact_btn);
		phoneContact.setOnClickListener(this);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			phoneContact
					.setBackgroundDrawable(getResources().getDrawable(
							R.xml.contact_phone_btn));
			// The phone list is the first child shown: position 0 on newer devices, position 2
			// below Honeycomb.
			addFragment(0);
		}
		else
		{
			phoneContact
					.setBackgroundDrawable(getResources().getDrawable(
							R.xml.contact_phone_btn_smaill_device));
			addFragment(2);
		}		
		// Hide the tabs and the ad while the soft keyboard takes up the screen
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						Rect r = new Rect();
						view.getWindowVisibleDisplayFrame(r);
						int screenHeight = view.getRootView().getHeight();
						// The part of the root view below the visible frame counts as keyboard;
						// with a 1920 px root and r.bottom of 1100 this is 820, above the 288 px
						// threshold (15%), so the tabs and ad are hidden.
						int keypadHeight = screenHeight - r.bottom;
						if (keypadHeight > (screenHeight * 0.15))
						{
							// Both views are static fields of MainActivity and may not be set yet,
							// so nothing is toggled unless both exist.
							if (MainActivity.tabWidget != null
									&& MainActivity.adView != null)
							{
								MainActivity.tabWidget.setVisibility(View.GONE);
								MainActivity.adView.setVisibility(View.GONE);
							}

						}
						else
						{
							if (MainActivity.tabWidget != null
									&& MainActivity.adView != null)
							{
								MainActivity.tabWidget
										.setVisibility(View.VISIBLE);
								MainActivity.adView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this the options menu callbacks below are never called for this fragment.
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater)
	{
		inflater.inflate(R.menu.contact_fragment_menu, menu);
		mn_search = menu.findItem(R.id.action_search);

		mn_addContact = menu.findItem(R.id.action_add_contacts);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			// Search is only made visible once the phone list's adapter exists; otherwise the item
			// keeps whatever visibility the menu resource gives it.
			if (FragmentPhoneContacts.phn_adapter != null)
				mn_search.setVisible(true);

			Fragment f = getChildFragmentManager().findFragmentByTag("C_Fragment_0");
			// Add-contact is hidden while the phone list is showing and shown otherwise; on newer
			// devices the action bar title follows the opposite rule.
			if (f != null && f.isVisible())
			{
				mn_addContact.setVisible(false);
				if (MainActivity.actionBarTitle != null)
					MainActivity.actionBarTitle.setVisibility(View.VISIBLE);
			}
			else
			{
				mn_addContact.setVisible(true);
				if (MainActivity.actionBarTitle != null)
					MainActivity.actionBarTitle.setVisibility(View.GONE);
			}
		}
		else
		{
			if (FragmentPhoneForSmallDevices.phn_adapter != null)
				mn_search.setVisible(true);

			Fragment f = getChildFragmentManager().findFragmentByTag("C_Fragment_2");
			if (f != null && f.isVisible())
			{
				mn_addContact.setVisible(false);
			}
			else
			{
				mn_addContact.setVisible(true);
			}
		}		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		// Handle presses on the action bar items

		switch (item.getItemId())
		{
		case R.id.action_add_contacts:
			// The static camera file is cleared before the add dialog opens, and the dialog is run
			// from a new FragmentDbContacts that is never added to a fragment manager.
			FragmentDbContacts.fileCamera = null;
			new FragmentDbContacts().dlgAddContacts(getActivity());

			handled = true;
			break;
		case R.id.action_search:
			// The field must be visible and focused before showSoftInput, or the keyboard has no
			// target.
			inputSearch.setVisibility(View.VISIBLE);
			inputSearch.requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);

			handled = true;
			break;
		}

		return handled;
	}

	@Override
	public void onStart()
	{
		inputSearch.removeTextChangedListener(searchWatcher);
		inputSearch.addTextChangedListener(searchWatcher = new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3)
			{
				
				Fragment f;
				// The phone child is chosen by API level; if it is visible its adapter filters the
				// text, otherwise the static database adapter does.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					f = getChildFragmentManager().findFragmentByTag("C_Fragment_0");
				else
					f = getChildFragmentManager().findFragmentByTag("C_Fragment_2");
					
				if (f != null && f.isVisible())
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
						FragmentPhoneContacts.phn_adapter.getFilter().filter(cs);
					else
						FragmentPhoneForSmallDevices.phn_adapter.getFilter().filter(cs);
				}
				else
				{
					FragmentDbContacts.db_adapter.getFilter().filter(cs);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3)
			{

			}

			@Override
			public void afterTextChanged(Editable arg0)
			{

			}
		});
		super.onStart();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		// Each show or hide closes the keyboard and, if the search field is open, empties and
		// hides it so an old query does not carry over to the next visit.
		hideKeyboard();
		if (inputSearch.getVisibility() == View.VISIBLE)
		{
			inputSearch.setText(null);
			inputSearch.setVisibility(View.GONE);
		}
		super.onHiddenChanged(hidden);
	}
	
	

	public void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs this fragment's view to exist, since its window token identifies the window to
		// close the keyboard in.
		inputManager.hideSoftInputFromWindow(this.getView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void addFragment(int position)
	{
		String tag = String.format(FRAGMENT_TAG_FORMAT, position);

		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		List<Fragment> fragments = manager.getFragments();
		// Every existing child is hidden, including the one requested; the show or add later in
		// the same transaction makes it visible again.
		if (fragments != null)
		{
			for (Fragment f : fragments)
			{
				transaction.hide(f);
			}
		}


		Fragment fragment = manager.findFragmentByTag(tag);

		// A child is created only on its first request and later just shown, so each list is built
		// once per child fragment manager.
		if (fragment == null)
		{
			fragment = createFragment(position);
			transaction.add(R.id.contacts_container, fragment, tag);
		}
		else
		{
			transaction.show(fragment);
		}

		// commit only schedules the transaction, so isVisible checks run right after this may
		// still see the previous child.
		transaction.commit();
	}

	private Fragment createFragment(int position)
	{
		Fragment fragment = null;

		switch (position)
		{
		// Position 0 is the phone list, 1 the database list and 2 the phone list for older
		// devices; any other value leaves the result null.
		case 0:
			fragment = new FragmentPhoneContacts();
			break;
		case 1:
			fragment = new FragmentDbContacts();
			break;
		case 2:
			fragment = new FragmentPhoneForSmallDevices();
			break;
		}

		return fragment;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.phone_contact_btn:

			// The buttons act as tabs: the other button's background is cleared and this one gets
			// its highlight drawable for the device's API level.
			dbContact.setBackgroundColor(Color.TRANSPARENT);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				phoneContact
						.setBackgroundDrawable(getResources().getDrawable(
								R.xml.contact_phone_btn));
			else
				phoneContact
						.setBackgroundDrawable(getResources().getDrawable(
								R.xml.contact_phone_btn_smaill_device));

			// Adding contacts applies to the database list, so the menu item is hidden while the
			// phone list is chosen.
			mn_addContact.setVisible(false);
			if (inputSearch.getVisibility() == View.VISIBLE)
			{
				// Emptying the text makes the watcher refilter with an empty query before the
				// switch.
				inputSearch.setText("");
			}
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				addFragment(0);
			else
				addFragment(2);
			break;
		case R.id.DBContacts_btn:
			phoneContact.setBackgroundColor(Color.TRANSPARENT);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				dbContact.setBackgroundDrawable(getResources().getDrawable(
						R.xml.contact_app_btn));
			else
				dbContact.setBackgroundDrawable(getResources().getDrawable(
						R.xml.contact_app_btn_smaill_device));

			// The database list is the one contacts can be added to, so the add item is shown
			// again.
			mn_addContact.setVisible(true);
			if (inputSearch.getVisibility() == View.VISIBLE)
			{
				inputSearch.setText("");
			}
			addFragment(1);
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results are passed only to the database child, looked up by its tag, and the superclass
		// method is not called.
		Fragment fragment = getChildFragmentManager().findFragmentByTag(
				"C_Fragment_1");
		fragment.onActivityResult(requestCode, resultCode, data);
	}
}
