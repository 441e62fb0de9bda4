/*
 * Maps contactus objects to rows of the contactus table and back, using the database that
 * LdmDbHelper.getInstance supplies for the given Context. insert writes one row per object, clear
 * deletes every row, getAllItems reads every row back in query order through cursorToContact, and
 * isEmpty counts rows. Each call fetches its database handle when it runs, so the methods need no
 * set-up order beyond construction.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.contactus;

import java.util.ArrayList;
import java.util.List;

public class contactsusDataSource {

	/**
	 * Shared helper from getInstance; every method here takes its database handle from it.
	 */
	private LdmDbHelper ldmDbHelper;

	public contactsusDataSource(Context context) {
		ldmDbHelper = LdmDbHelper.getInstance(context);
	}

	/**
	 * Returns the new row ID from SQLiteDatabase.insert, or -1 when the insert fails.
	 */
	public long insert(contactus item) {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("EntryId", item.id);
		values.put("ItemName", item.Name);
		values.put("url", item.URL);

		return database.insert("contactus", null, values);

	}

	public void clear() {
		ldmDbHelper.getWritableDatabase().delete("contactus", null, null);
	}

	/**
	 * The projection order must match the indices read in cursorToContact. An empty table
	 * yields an empty list, since isAfterLast is already true.
	 */
	public List<contactus> getAllItems() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		List<contactus> items = new ArrayList<contactus>();
		Cursor cursor = database.query("contactus", new String[]{"EntryId",
						"ItemName", "url"},
				null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			contactus item = cursorToContact(cursor);
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}

	private contactus cursorToContact(Cursor cursor) {
		contactus item = new contactus();
		item.id = cursor.getInt(0);
		item.Name = cursor.getString(1);
		item.URL = cursor.getString(2);
		return item;
	}

	/**
	 * True when the single-column query finds no rows; any row makes it false.
	 */
	public boolean isEmpty() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		Cursor cursor = database.query("contactus", new String[]{"EntryId"},
				null, null, null, null, null);
		if (cursor.getCount() <= 0) {
			return true;

		} else {
			return false;
		}
	}

}
