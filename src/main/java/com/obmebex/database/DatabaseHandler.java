/*
 * SQLite store in obmebex.db at schema version 1, with an account table and a contacts table.
 * Callers create a helper, make one call and close it, and each call opens the database on demand.
 * setAccount deletes before inserting, so getXmlDataforAccount normally returns zero rows or one.
 */
package com.obmebex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

// The account row from the zem server and the contacts stored by the app.
public class DatabaseHandler extends SQLiteOpenHelper {

	public DatabaseHandler(Context context) {
		super(context, "obmebex.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE account (sipip TEXT, ivr TEXT, header TEXT, footer TEXT)");
		db.execSQL("CREATE TABLE contacts (name TEXT, number TEXT, photo TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns an empty list when no login has stored a row yet; callers check isEmpty before
	 * get(0).
	 */
	public List<XmlData> getXmlDataforAccount() {
		List<XmlData> list = new ArrayList<XmlData>();
		Cursor c = getReadableDatabase().rawQuery("SELECT sipip, ivr, header, footer FROM account", null);
		while (c.moveToNext()) {
			XmlData data = new XmlData();
			data.setSipIp(c.getString(0));
			data.setIVR(c.getString(1));
			data.setHeader(c.getString(2));
			data.setFooter(c.getString(3));
			list.add(data);
		}
		c.close();
		return list;
	}

	// Replaces the account row.
	public void setAccount(XmlData data) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("account", null, null);
		ContentValues v = new ContentValues();
		v.put("sipip", data.getSipIp());
		v.put("ivr", data.getIVR());
		v.put("header", data.getHeader());
		v.put("footer", data.getFooter());
		db.insert("account", null, v);
	}

	/**
	 * Nothing enforces uniqueness, so saving the same contact twice gives two rows. A null photo
	 * is stored as SQL NULL.
	 */
	public void addContact(String name, String number, String photo) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("number", number);
		v.put("photo", photo);
		getWritableDatabase().insert("contacts", null, v);
	}

	// Each contact as "name\nnumber".
	public List<String> getContacts() {
		List<String> list = new ArrayList<String>();
		// There is no ORDER BY, so rows come back in SQLite's own order.
		Cursor c = getReadableDatabase().rawQuery("SELECT name, number FROM contacts", null);
		while (c.moveToNext())
			list.add(c.getString(0) + "\n" + c.getString(1));
		c.close();
		return list;
	}
}
