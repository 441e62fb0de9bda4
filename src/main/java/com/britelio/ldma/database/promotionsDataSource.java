package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.Attachment;
import com.britelio.ldma.models.promotions;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the promotions table and keeps each promotion's attachments through
 * AttachmentsDataSource.
 */
public class promotionsDataSource {

	private LdmDbHelper ldmDbHelper;
	private AttachmentsDataSource attachmentsDataSource;

	public promotionsDataSource(Context context) {
		ldmDbHelper = LdmDbHelper.getInstance(context);
		attachmentsDataSource = new AttachmentsDataSource(context);
	}

	public long insert(promotions mmbcode) {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("EntryId", mmbcode.id);
		values.put("Header", mmbcode.Name);
		values.put("ArHeader", mmbcode.ARName);
		values.put("url", mmbcode.URL);
		values.put("EnDesc", mmbcode.text);
		values.put("ArDesc", mmbcode.ArText);

		// insert returns -1 on failure, so p_id > 0 separates a stored row from a failed one.
		int p_id = (int)database.insert("promotions", null, values);
		// Attachments are stored only when the promotion row was inserted
		if(p_id > 0) {
			if (mmbcode.getAttachments() != null && mmbcode.getAttachments().length != 0) {
				// Attachments are linked by mmbcode.id, not by the returned row ID. getAllItems
				// looks them up by the same EntryId, so both must stay on one key.
				attachmentsDataSource.insert(mmbcode.getAttachments(),mmbcode.id);
			}
		}

		return p_id;
	}

	/**
	 * Attachments are cleared too, so none are left keyed to deleted promotions.
	 */
	public void clear() {
		ldmDbHelper.getWritableDatabase().delete("promotions", null, null);
		attachmentsDataSource.clear();
	}

	public List<promotions> getAllItems() {
		SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
		List<promotions> userProfileList = new ArrayList<promotions>();
		Cursor cursor = database.query("promotions", new String[]{"EntryId",
				"Header", "ArHeader", "url", "EnDesc", "ArDesc",}, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			promotions value1 = cursorToPromotion(cursor);
			List<Attachment> attachments = attachmentsDataSource.getPromotionAttachments(value1.id);
			// Each attachment is copied into a new Attachment with only the file name and
			// promotion id set. A promotion without attachments gets an empty array, not null.
			value1.items = new Attachment[attachments.size()];
			for (int i = 0; i < attachments.size(); i++) {
				value1.items[i] = new Attachment();
				value1.items[i].setFileName(attachments.get(i).getFileName());
				value1.items[i].setPromotionId(attachments.get(i).getPromotionId());
			}
			userProfileList.add(value1);

			cursor.moveToNext();
		}
		cursor.close();
		return userProfileList;
	}

	private promotions cursorToPromotion(Cursor cursor) {
		promotions newProfile = new promotions();
		newProfile.id = cursor.getInt(0);
		newProfile.Name = cursor.getString(1);
		newProfile.ARName = cursor.getString(2);
		newProfile.URL = cursor.getString(3);
		newProfile.text = cursor.getString(4);
		newProfile.ArText = cursor.getString(5);
		return newProfile;
	}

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
