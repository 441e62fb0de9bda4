/*
 * Stores result_list_items objects in the resultList table, seven columns per row covering the
 * patient, the report, its URL, the visit date and a timestamp, all read back as text except the
 * int EntryId. insert and getAllItems move all seven columns, while editResultList changes only
 * PatientNumber and URL on rows matching the item's id. clear deletes the rows, and isEmpty
 * reports whether any exist. All methods get the database from the LdmDbHelper singleton.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.result_list_items;

import java.util.ArrayList;
import java.util.List;

public class resultListDataSource {

	/**
	 * Singleton helper that supplies every database handle below.
	 */
	private LdmDbHelper ldmDbHelper;

	public resultListDataSource(Context context) {
		ldmDbHelper = LdmDbHelper.getInstance(context);
	}

	/**
	 * Returns the new row ID, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insert(result_list_items item) {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("EntryId", item.id);
		values.put("PatientName", item.Name);
		values.put("PatientNumber", item.PatientNumber);
		values.put("ReportName", item.ReportName);
		values.put("URL", item.URL);
		values.put("VisitDate", item.VisitDate);
		values.put("Timestamp", item.Timestamp);

		return database.insert("resultList", null, values);

	}

	public void clear() {
		ldmDbHelper.getWritableDatabase().delete("resultList", null, null);
	}

	/**
	 * Projection order must match indices 0 to 6 in cursorToResult. An empty table gives an
	 * empty list.
	 */
	public List<result_list_items> getAllItems() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		List<result_list_items> items = new ArrayList<result_list_items>();
		Cursor cursor = database.query("resultList", new String[]{"EntryId",
						"PatientName", "PatientNumber", "ReportName", "URL", "VisitDate", "Timestamp",},
				null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			result_list_items item = cursorToResult(cursor);
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}

	/**
	 * Reads VisitDate and Timestamp as strings at indices 5 and 6; no date parsing happens here.
	 */
	private result_list_items cursorToResult(Cursor cursor) {
		result_list_items item = new result_list_items();
		item.id = cursor.getInt(0);
		item.Name = cursor.getString(1);
		item.PatientNumber = cursor.getString(2);
		item.ReportName = cursor.getString(3);
		item.URL = cursor.getString(4);
		item.VisitDate = cursor.getString(5);
		item.Timestamp = cursor.getString(6);
		return item;
	}

	/**
	 * True only when the query returns no rows.
	 */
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
	 * PatientName, ReportName, VisitDate and Timestamp keep their stored values. Returns the
	 * number of rows updated, 0 when no EntryId equals val.id.
	 */
	public int editResultList(result_list_items val) {
		ContentValues values = new ContentValues();
		values.put("EntryId", val.id);
		values.put("PatientNumber", val.PatientNumber);
		values.put("URL", val.URL);

		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		return database.update("resultList", values, "EntryId='"
				+ val.id + "'", null);
	}

	// Only closes the database; no rows are deleted
	public void deleteAll() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		database.close();
	}

}
