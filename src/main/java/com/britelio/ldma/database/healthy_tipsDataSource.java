/*
 * Persists healthy_tips objects in the healthy_tips table, six columns per row: id, Name as
 * Header, ARName as ArHeader, URL as url, plus Type and TypeName. insert writes all six,
 * getAllItems reads all six back through cursorToHealthyTip, and clear and isEmpty work on the
 * whole table. edithealthy_tip updates rows matched by EntryId but sets only the first four
 * columns. Every method gets its handle from the shared LdmDbHelper.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.healthy_tips;

import java.util.ArrayList;
import java.util.List;

public class healthy_tipsDataSource {

	private LdmDbHelper ldmDbHelper;

	public healthy_tipsDataSource(Context context) {
		ldmDbHelper = LdmDbHelper.getInstance(context);
	}

	/**
	 * Returns the new row ID, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insert(healthy_tips item) {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("EntryId", item.id);
		values.put("Header", item.Name);
		values.put("ArHeader", item.ARName);
		values.put("url", item.URL);
		values.put("Type", item.Type);
		values.put("TypeName", item.TypeName);

		return database.insert("healthy_tips", null, values);

	}

	public void clear() {
		ldmDbHelper.getWritableDatabase().delete("healthy_tips", null, null);
	}

	/**
	 * Projection order matches the indices 0 to 5 read in cursorToHealthyTip. An empty table
	 * gives an empty list, since isAfterLast is already true after moveToFirst.
	 */
	public List<healthy_tips> getAllItems() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		List<healthy_tips> items = new ArrayList<healthy_tips>();
		Cursor cursor = database.query("healthy_tips", new String[]{"EntryId",
						"Header", "ArHeader", "url", "Type", "TypeName"},
				null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			healthy_tips item = cursorToHealthyTip(cursor);
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}

	private healthy_tips cursorToHealthyTip(Cursor cursor) {
		healthy_tips item = new healthy_tips();
		item.id = cursor.getInt(0);
		item.Name = cursor.getString(1);
		item.ARName = cursor.getString(2);
		item.URL = cursor.getString(3);
		item.Type = cursor.getString(4);
		item.TypeName = cursor.getString(5);
		return item;
	}

	/**
	 * Returns true when the EntryId query yields no rows, false otherwise.
	 */
	public boolean isEmpty() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		Cursor cursor = database.query("healthy_tips", new String[]{"EntryId"},
				null, null, null, null, null);
		if (cursor.getCount() <= 0) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Type and TypeName are left out of the ContentValues, so an update keeps their stored values;
	 * the result is the number of rows changed, 0 when no EntryId matches val.id.
	 */
	public int edithealthy_tip(healthy_tips val) {
		ContentValues values = new ContentValues();
		values.put("EntryId", val.id);
		values.put("Header", val.Name);
		values.put("ArHeader", val.ARName);
		values.put("url", val.URL);

		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		return database.update("healthy_tips", values, "EntryId='"
				+ val.id + "'", null);
	}

}
