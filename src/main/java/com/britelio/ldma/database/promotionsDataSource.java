/*
 * Stores promotions in the promotions table and their attachments through AttachmentsDataSource,
 * keyed on the promotion's id. insert writes the six promotion columns and, once the row is in,
 * passes the attachment array along with item.id; getAllItems reads each promotion through
 * cursorToPromotion and then fetches its attachments by that id. clear empties both stores
 * together, and isEmpty checks only the promotions table.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.Attachment;
import com.britelio.ldma.models.promotions;

import java.util.ArrayList;
import java.util.List;

public class promotionsDataSource {

	private LdmDbHelper ldmDbHelper;
	/**
	 * Attachment store built from the same Context; used by insert, clear and getAllItems.
	 */
	private AttachmentsDataSource attachmentsDataSource;

	public promotionsDataSource(Context context) {
		ldmDbHelper = LdmDbHelper.getInstance(context);
		attachmentsDataSource = new AttachmentsDataSource(context);
	}

	public long insert(promotions item) {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("EntryId", item.id);
		values.put("Header", item.Name);
		values.put("ArHeader", item.ARName);
		values.put("url", item.URL);
		values.put("EnDesc", item.text);
		values.put("ArDesc", item.ArText);

		// SQLiteDatabase.insert gives -1 on failure; the cast to int keeps that sign for the check
		// below.
		int p_id = (int)database.insert("promotions", null, values);
		// Attachments are stored only when the promotion row was inserted
		if(p_id > 0) {
			// A null or zero-length array writes no attachment rows.
			if (item.getAttachments() != null && item.getAttachments().length != 0) {
				// Attachments are linked by item.id, not by the returned row ID. getAllItems
				// looks them up by the same EntryId, so both must stay on one key.
				attachmentsDataSource.insert(item.getAttachments(),item.id);
			}
		}

		return p_id;
	}

	public void clear() {
		ldmDbHelper.getWritableDatabase().delete("promotions", null, null);
		attachmentsDataSource.clear();
	}

	public List<promotions> getAllItems() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		List<promotions> items = new ArrayList<promotions>();
		Cursor cursor = database.query("promotions", new String[]{"EntryId",
				"Header", "ArHeader", "url", "EnDesc", "ArDesc",}, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			promotions item = cursorToPromotion(cursor);
			List<Attachment> attachments = attachmentsDataSource.getPromotionAttachments(item.id);
			// Each attachment is copied into a fresh Attachment with only file name and promotion
			// ID set; with no attachments the array has length 0 rather than null.
			item.items = new Attachment[attachments.size()];
			for (int i = 0; i < attachments.size(); i++) {
				item.items[i] = new Attachment();
				item.items[i].setFileName(attachments.get(i).getFileName());
				item.items[i].setPromotionId(attachments.get(i).getPromotionId());
			}
			items.add(item);

			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}

	private promotions cursorToPromotion(Cursor cursor) {
		promotions item = new promotions();
		item.id = cursor.getInt(0);
		item.Name = cursor.getString(1);
		item.ARName = cursor.getString(2);
		item.URL = cursor.getString(3);
		item.text = cursor.getString(4);
		item.ArText = cursor.getString(5);
		return item;
	}

	/**
	 * Looks only at promotions rows; attachments are not counted.
	 */
	public boolean isEmpty() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		Cursor cursor = database.query("promotions", new String[]{"EntryId"},
				null, null, null, null, null);
		if (cursor.getCount() <= 0) {
			return true;

		} else {
			return false;
		}
	}

}
