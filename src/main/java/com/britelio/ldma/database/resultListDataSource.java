package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.result_list_items;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the resultList table. The model's Name is stored in the PatientName column.
 */
public class resultListDataSource {

	private LdmDbHelper ldmDbHelper;

	public resultListDataSource(Context context) {
		ldmDbHelper = LdmDbHelper.getInstance(context);
	}

	/**
	 * Returns the new row ID, or -1 if the insert failed.
	 */
	public long insert(result_list_items mmbcode) {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("EntryId", mmbcode.id);
		values.put("PatientName", mmbcode.Name);
		values.put("PatientNumber", mmbcode.PatientNumber);
		values.put("ReportName", mmbcode.ReportName);
		values.put("URL", mmbcode.URL);
		values.put("VisitDate", mmbcode.VisitDate);
		values.put("Timestamp", mmbcode.Timestamp);

		return database.insert("resultList", null, values);

	}

	/**
	 * Deletes every row, unlike deleteAll, which leaves rows in place.
	 */
	public void clear() {
		ldmDbHelper.getWritableDatabase().delete("resultList", null, null);
	}

	/**
	 * Projection order must match indices 0 to 6 in cursorToResult. An empty table gives an
	 * empty list.
	 */
	public List<result_list_items> getAllItems() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		List<result_list_items> userProfileList = new ArrayList<result_list_items>();
		Cursor cursor = database.query("resultList", new String[]{"EntryId",
						"PatientName", "PatientNumber", "ReportName", "URL", "VisitDate", "Timestamp",},
				null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			result_list_items value1 = cursorToResult(cursor);
			userProfileList.add(value1);
			cursor.moveToNext();
		}
		cursor.close();
		return userProfileList;
	}

	private result_list_items cursorToResult(Cursor cursor) {
		result_list_items newProfile = new result_list_items();
		newProfile.id = cursor.getInt(0);
		newProfile.Name = cursor.getString(1);
		newProfile.PatientNumber = cursor.getString(2);
		newProfile.ReportName = cursor.getString(3);
		newProfile.URL = cursor.getString(4);
		newProfile.VisitDate = cursor.getString(5);
		newProfile.Timestamp = cursor.getString(6);
		return newProfile;
	}

	public boolean isEmpty() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		Cursor cursor = database.query("resultList", new String[]{"EntryId"},
				null, null, null, null, null);
		if (cursor.getCount() <= 0) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Changes only PatientNumber and URL of the row whose EntryId equals val.id. EntryId is
	 * rewritten with its own value, and the name, report and date columns stay as stored. Returns
	 * rows changed, 0 if none matched.
	 */
	public int editResultList(result_list_items val) {
		ContentValues values = new ContentValues();
		values.put("EntryId", val.id);
		values.put("PatientNumber", val.PatientNumber);
		values.put("URL", val.URL);

		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		int rows = database.update("resultList", values, "EntryId='"
				+ val.id + "'", null);
		return rows;
	}

	// Only closes the database; no rows are deleted
	public void deleteAll() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		database.close();
	}

}
