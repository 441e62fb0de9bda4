/*
 * Saves press_releases objects to the press_releases table and loads them again, mapping id, Name,
 * ARName and pdfPath onto EntryId, Header, ArHeader and pdfPath. insert adds one row per object
 * and editpress_releases overwrites the rows matching the object's id, both with the same four
 * values. getAllItems walks the whole table through cursorToPressRelease, clear deletes it all,
 * and isEmpty reports whether any row exists. LdmDbHelper.getInstance supplies the database for
 * every call.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.press_releases;

import java.util.ArrayList;
import java.util.List;

public class press_releasesDataSource {

	private LdmDbHelper ldmDbHelper;

	public press_releasesDataSource(Context context) {
		ldmDbHelper = LdmDbHelper.getInstance(context);
	}

	/**
	 * Yields the new row ID, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insert(press_releases item) {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("EntryId", item.id);
		values.put("Header", item.Name);
		values.put("ArHeader", item.ARName);
		values.put("pdfPath", item.pdfPath);

		return database.insert("press_releases", null, values);

	}

	public void clear() {
		ldmDbHelper.getWritableDatabase().delete("press_releases", null, null);
	}

	/**
	 * Projection order must match indices 0 to 3 in cursorToPressRelease. An empty table yields an
	 * empty list.
	 */
	public List<press_releases> getAllItems() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		List<press_releases> items = new ArrayList<press_releases>();
		Cursor cursor = database.query("press_releases", new String[]{"EntryId",
				"Header", "ArHeader", "pdfPath",}, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			press_releases item = cursorToPressRelease(cursor);
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}

	private press_releases cursorToPressRelease(Cursor cursor) {
		press_releases item = new press_releases();
		item.id = cursor.getInt(0);
		item.Name = cursor.getString(1);
		item.ARName = cursor.getString(2);
		item.pdfPath = cursor.getString(3);
		return item;
	}

	/**
	 * Reports true for a table with zero rows.
	 */
	public boolean isEmpty() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		Cursor cursor = database.query("press_releases", new String[]{"EntryId"},
				null, null, null, null, null);
		if (cursor.getCount() <= 0) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * The id is concatenated into the WHERE clause inside quotes; the method returns the number of
	 * rows changed, 0 if none has that EntryId.
	 */
	public int editpress_releases(press_releases val) {
		ContentValues values = new ContentValues();
		values.put("EntryId", val.id);
		values.put("Header", val.Name);
		values.put("ArHeader", val.ARName);
		values.put("pdfPath", val.pdfPath);

		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		return database.update("press_releases", values, "EntryId='"
				+ val.id + "'", null);
	}
}
