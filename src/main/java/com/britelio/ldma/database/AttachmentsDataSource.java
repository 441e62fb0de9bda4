/*
 * Stores and reads rows of the attachments table through the shared LdmDbHelper instance; each row
 * holds a file name and the id of the promotion it belongs to. Writes add one row per array
 * element. Reads filter by promotion id and map each row back to an Attachment. clear empties the
 * whole table, and isEmpty reports whether any row exists.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.Attachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsDataSource {

    private LdmDbHelper ldmDbHelper;

    public AttachmentsDataSource(Context context) {
        ldmDbHelper = LdmDbHelper.getInstance(context);
    }

    /**
     * Inserts one row per element, in array order, and tags every row with the same promotionId.
     * An empty array inserts nothing. Each insert runs on its own with no enclosing transaction,
     * so rows written before a failed one stay in place.
     */
    public void insert(Attachment[] items, int promotionId) {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();

        for (int i = 0; i < items.length; i++) {
            ContentValues values = new ContentValues();
            values.put( "FileName", items[i].getFileName() );
            values.put( "PromotionId", promotionId );
            database.insert("attachments", null, values);
        }

    }

    public void clear() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        database.delete("attachments", null, null);
    }

    public List<Attachment> getPromotionAttachments(int promotionId) {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        List<Attachment> items = new ArrayList<Attachment>();

        // The promotion id is joined straight into the where clause. The column order here fixes
        // the indexes cursorToAttachment reads: FileName at 0 and PromotionId at 1.
        Cursor cursor = database.query("attachments", new String[]{"FileName", "PromotionId"}, "PromotionId = " + promotionId, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Attachment item = cursorToAttachment(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return items;

    }


    private Attachment cursorToAttachment(Cursor cursor) {
        Attachment item = new Attachment();
        item.setFileName(cursor.getString(0));
        item.setPromotionId( cursor.getInt(1) );
        return item;
    }

    public boolean isEmpty() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        Cursor cur = database.query("attachments", new String[]{"_id"}, null, null, null, null, null);

        // True only when the query returns zero rows: 0 rows gives true, and 3 rows gives false.
        boolean empty = cur.getCount() > 0 ? false : true;
        cur.close();
        return empty;
    }
}
