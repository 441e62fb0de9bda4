package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.publications;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the Publications table, which holds only EntryId and ItemName.
 */
public class publicationDataSource {

	private LdmDbHelper ldmDbHelper;

	public publicationDataSource(Context context) {
		ldmDbHelper = LdmDbHelper.getInstance(context);
	}

	/**
	 * Stores name in the ItemName column. Returns the new row ID, or -1 if the insert failed.
	 */
	public long insert(publications mmbcode) {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("EntryId", mmbcode.id);
		values.put("ItemName", mmbcode.name);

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
		List<publications> userProfileList = new ArrayList<publications>();
		Cursor cursor = database.query("Publications", new String[]{"EntryId",
						"ItemName",},
				null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			publications value1 = cursorToPublication(cursor);
			userProfileList.add(value1);
			cursor.moveToNext();
		}
		cursor.close();
		return userProfileList;
	}

	private publications cursorToPublication(Cursor cursor) {
		publications newProfile = new publications();
		newProfile.id = cursor.getInt(0);
		newProfile.name = cursor.getString(1);
		return newProfile;
	}

	/**
	 * True when the table holds no rows.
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
