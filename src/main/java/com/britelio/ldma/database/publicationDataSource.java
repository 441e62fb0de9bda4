/*
 * Saves publications objects as two-column rows, EntryId and ItemName, in the Publications table
 * and reads them back in query order through cursorToPublication. clear deletes every row and
 * isEmpty tells whether any remain; all calls share the LdmDbHelper singleton's database.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.publications;

import java.util.ArrayList;
import java.util.List;

public class publicationDataSource {

	/**
	 * Helper from getInstance, the only source of database handles in this class.
	 */
	private LdmDbHelper ldmDbHelper;

	public publicationDataSource(Context context) {
		ldmDbHelper = LdmDbHelper.getInstance(context);
	}

	/**
	 * Returns the row ID of the new row, or -1 if SQLiteDatabase.insert fails.
	 */
	public long insert(publications item) {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("EntryId", item.id);
		values.put("ItemName", item.name);

		return database.insert("Publications", null, values);

	}

	public void clear() {
		ldmDbHelper.getWritableDatabase().delete("Publications", null, null);
	}

	/**
	 * Projection order must match the indices read in cursorToPublication. An empty table gives an
	 * empty list.
	 */
	public List<publications> getAllItems() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		List<publications> items = new ArrayList<publications>();
		Cursor cursor = database.query("Publications", new String[]{"EntryId",
						"ItemName",},
				null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			publications item = cursorToPublication(cursor);
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}

	private publications cursorToPublication(Cursor cursor) {
		publications item = new publications();
		item.id = cursor.getInt(0);
		item.name = cursor.getString(1);
		return item;
	}

	/**
	 * Returns true when the EntryId query has no rows, false when it has one or more.
	 */
	public boolean isEmpty() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		Cursor cursor = database.query("Publications", new String[]{"EntryId"},
				null, null, null, null, null);
		if (cursor.getCount() <= 0) {
			return true;

		} else {
			return false;
		}
	}

}
