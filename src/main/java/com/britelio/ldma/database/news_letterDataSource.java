package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.news_letter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the news_letters table. Note that the table name is plural, unlike the model.
 */
public class news_letterDataSource {

	private LdmDbHelper ldmDbHelper;

	public news_letterDataSource(Context context) {
		ldmDbHelper = LdmDbHelper.getInstance(context);
	}

	/**
	 * Returns the new row ID, or -1 if the insert failed.
	 */
	public long insert(news_letter mmbcode) {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("EntryId", mmbcode.id);
		values.put("Header", mmbcode.Name);
		values.put("ArHeader", mmbcode.ARName);
		values.put("pdfPath", mmbcode.pdfPath);

		return database.insert("news_letters", null, values);

	}

	/**
	 * Deletes every row, since no where clause is given.
	 */
	public void clear() {
		ldmDbHelper.getWritableDatabase().delete("news_letters", null, null);
	}

	/**
	 * Projection order must match indices 0 to 3 in cursorToNewsLetter. An empty table yields an
	 * empty list.
	 */
	public List<news_letter> getAllItems() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		List<news_letter> userProfileList = new ArrayList<news_letter>();
		Cursor cursor = database.query("news_letters", new String[]{"EntryId",
				"Header", "ArHeader", "pdfPath",}, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			news_letter value1 = cursorToNewsLetter(cursor);
			userProfileList.add(value1);
			cursor.moveToNext();
		}
		cursor.close();
		return userProfileList;
	}

	private news_letter cursorToNewsLetter(Cursor cursor) {
		news_letter newProfile = new news_letter();
		newProfile.id = cursor.getInt(0);
		newProfile.Name = cursor.getString(1);
		newProfile.ARName = cursor.getString(2);
		newProfile.pdfPath = cursor.getString(3);
		return newProfile;
	}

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
	 * Rewrites every column of the row whose EntryId equals val.id. Returns the count of rows
	 * changed, 0 if none matched.
	 */
	public int editnews_letter(news_letter val) {
		ContentValues values = new ContentValues();
		values.put("EntryId", val.id);
		values.put("Header", val.Name);
		values.put("ArHeader", val.ARName);
		values.put("pdfPath", val.pdfPath);

		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		int rows = database.update("news_letters", values, "EntryId='"
				+ val.id + "'", null);
		return rows;
	}
}
