/*
 * Persists scientific_news objects in the scientific_news table, with id, Name, ARName and details
 * in EntryId, Header, ArHeader and details. insert appends rows and editscientific_news rewrites
 * the rows whose EntryId equals the object's id, both with the same four values. getAllItems
 * rebuilds every row through cursorToScientificNews, clear empties the table, and isEmpty reports
 * whether it has rows. Handles come from the LdmDbHelper singleton on each call.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.scientific_news;

import java.util.ArrayList;
import java.util.List;

public class scientific_news_DataSource {

	/**
	 * Shared helper giving every method its database.
	 */
	private LdmDbHelper ldmDbHelper;

	public scientific_news_DataSource(Context context) {
		ldmDbHelper = LdmDbHelper.getInstance(context);
	}

	/**
	 * Returns the new row ID, or -1 if SQLiteDatabase.insert fails.
	 */
	public long insert(scientific_news item) {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("EntryId", item.id);
		values.put("Header", item.Name);
		values.put("ArHeader", item.ARName);
		values.put("details", item.details);

		return database.insert("scientific_news", null, values);

	}

	public void clear() {
		ldmDbHelper.getWritableDatabase().delete("scientific_news", null, null);
	}

	/**
	 * Projection order must match indices 0 to 3 in cursorToScientificNews. An empty table yields an
	 * empty list.
	 */
	public List<scientific_news> getAllItems() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		List<scientific_news> items = new ArrayList<scientific_news>();
		Cursor cursor = database.query("scientific_news", new String[]{"EntryId",
						"Header", "ArHeader", "details",},
				null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			scientific_news item = cursorToScientificNews(cursor);
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}

	private scientific_news cursorToScientificNews(Cursor cursor) {
		scientific_news item = new scientific_news();
		item.id = cursor.getInt(0);
		item.Name = cursor.getString(1);
		item.ARName = cursor.getString(2);
		item.details = cursor.getString(3);
		return item;
	}

	/**
	 * True when the query finds no rows.
	 */
	public boolean isEmpty() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		Cursor cursor = database.query("scientific_news", new String[]{"EntryId"},
				null, null, null, null, null);
		if (cursor.getCount() <= 0) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Returns the number of rows changed; a val.id with no stored row gives 0 and inserts nothing.
	 */
	public int editscientific_news(scientific_news val) {
		ContentValues values = new ContentValues();
		values.put("EntryId", val.id);
		values.put("Header", val.Name);
		values.put("ArHeader", val.ARName);
		values.put("details", val.details);

		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		return database.update("scientific_news", values, "EntryId='"
				+ val.id + "'", null);
	}
}
