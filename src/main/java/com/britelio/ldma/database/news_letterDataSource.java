/*
 * Keeps news_letter objects in the news_letters table, storing id, Name, ARName and pdfPath in
 * EntryId, Header, ArHeader and pdfPath. insert and editnews_letter fill the same four columns;
 * the first appends a row, the second rewrites the rows whose EntryId equals the object's id.
 * getAllItems turns every row back into an object through cursorToNewsLetter, clear removes all
 * rows and isEmpty counts them, all through the LdmDbHelper singleton.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.news_letter;

import java.util.ArrayList;
import java.util.List;

public class news_letterDataSource {

	private LdmDbHelper ldmDbHelper;

	public news_letterDataSource(Context context) {
		ldmDbHelper = LdmDbHelper.getInstance(context);
	}

	/**
	 * Result is the new row ID from SQLiteDatabase.insert, or -1 on failure.
	 */
	public long insert(news_letter item) {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("EntryId", item.id);
		values.put("Header", item.Name);
		values.put("ArHeader", item.ARName);
		values.put("pdfPath", item.pdfPath);

		return database.insert("news_letters", null, values);

	}

	public void clear() {
		ldmDbHelper.getWritableDatabase().delete("news_letters", null, null);
	}

	/**
	 * Projection order must match indices 0 to 3 in cursorToNewsLetter. An empty table yields an
	 * empty list.
	 */
	public List<news_letter> getAllItems() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		List<news_letter> items = new ArrayList<news_letter>();
		Cursor cursor = database.query("news_letters", new String[]{"EntryId",
				"Header", "ArHeader", "pdfPath",}, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			news_letter item = cursorToNewsLetter(cursor);
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}

	private news_letter cursorToNewsLetter(Cursor cursor) {
		news_letter item = new news_letter();
		item.id = cursor.getInt(0);
		item.Name = cursor.getString(1);
		item.ARName = cursor.getString(2);
		item.pdfPath = cursor.getString(3);
		return item;
	}

	/**
	 * True when the query returns no rows.
	 */
	public boolean isEmpty() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		Cursor cursor = database.query("news_letters", new String[]{"EntryId"},
				null, null, null, null, null);
		if (cursor.getCount() <= 0) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Returns the count of updated rows; with no row for val.id it returns 0 and adds nothing.
	 */
	public int editnews_letter(news_letter val) {
		ContentValues values = new ContentValues();
		values.put("EntryId", val.id);
		values.put("Header", val.Name);
		values.put("ArHeader", val.ARName);
		values.put("pdfPath", val.pdfPath);

		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		return database.update("news_letters", values, "EntryId='"
				+ val.id + "'", null);
	}
}
