/*
 * Stores expantions objects in the expansions table and reads them back, with each object's Name
 * in Header, ARName in ArHeader and URL in pdfPath. insert and editexpantion build the same
 * four-column ContentValues; insert adds a row, while editexpantion rewrites the rows whose
 * EntryId equals the object's id. clear empties the table, getAllItems rebuilds objects in query
 * order through cursorToExpansion, and isEmpty counts rows. All methods reach the database through
 * the LdmDbHelper singleton.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.expantions;

import java.util.ArrayList;
import java.util.List;

public class expansionsDataSource {

	private LdmDbHelper ldmDbHelper;

	public expansionsDataSource(Context context) {
		ldmDbHelper = LdmDbHelper.getInstance(context);
	}

	/**
	 * Returns the new row ID, or -1 if SQLiteDatabase.insert fails.
	 */
	public long insert(expantions item) {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("EntryId", item.id);
		values.put("Header", item.Name);
		values.put("ArHeader", item.ARName);
		values.put("pdfPath", item.URL);

		return database.insert("expansions", null, values);

	}

	public void clear() {
		ldmDbHelper.getWritableDatabase().delete("expansions", null, null);
	}

	/**
	 * Columns are requested in the order cursorToExpansion reads them by index, 0 to 3.
	 * Reordering one without the other mixes up the fields. An empty table gives an empty list.
	 */
	public List<expantions> getAllItems() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		List<expantions> items = new ArrayList<expantions>();
		Cursor cursor = database.query("expansions", new String[]{"EntryId",
						"Header", "ArHeader", "pdfPath",},
				null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			expantions item = cursorToExpansion(cursor);
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}

	private expantions cursorToExpansion(Cursor cursor) {
		expantions item = new expantions();
		item.id = cursor.getInt(0);
		item.Name = cursor.getString(1);
		item.ARName = cursor.getString(2);
		item.URL = cursor.getString(3);
		return item;
	}

	/**
	 * True only when the query finds zero rows.
	 */
	public boolean isEmpty() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		Cursor cursor = database.query("expansions", new String[]{"EntryId"},
				null, null, null, null, null);
		if (cursor.getCount() <= 0) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Returns how many rows were updated; 0 means no row carried this id, and nothing is inserted
	 * in that case. EntryId is also written, with the same value the WHERE clause matches.
	 */
	public int editexpantion(expantions val) {
		ContentValues values = new ContentValues();
		values.put("EntryId", val.id);
		values.put("Header", val.Name);
		values.put("ArHeader", val.ARName);
		values.put("pdfPath", val.URL);

		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		return database.update("expansions", values, "EntryId='"
				+ val.id + "'", null);
	}

}
