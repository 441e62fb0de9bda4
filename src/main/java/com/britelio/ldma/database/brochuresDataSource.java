/*
 * Handles the brochures table the same way booksDataSource handles Books, through the shared
 * LdmDbHelper. brochures objects are written as EntryId, Header, ArHeader and pdfPath. They are
 * read back together through cursorToBrochure, updated by EntryId, cleared, or checked for
 * emptiness.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.brochures;

import java.util.ArrayList;
import java.util.List;

public class brochuresDataSource {

    private LdmDbHelper ldmDbHelper;

    public brochuresDataSource(Context context) {
        ldmDbHelper = LdmDbHelper.getInstance(context);
    }

    public long insert(brochures item) {
        SQLiteDatabase mDB = ldmDbHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("EntryId", item.id);
        value.put("Header", item.Name);
        value.put("ArHeader", item.ARName);
        value.put("pdfPath", item.pdfPath);
        // Returns the new _id, or -1 if the insert fails. Inserting the same id again adds a
        // separate row, and editbrochure would then update both rows together.
        return mDB.insert("brochures", null, value);
    }

    public void clear() {
        SQLiteDatabase mDB = ldmDbHelper.getWritableDatabase();
        mDB.delete("brochures", null, null);
    }

    public List<brochures> getAllItems() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        List<brochures> items = new ArrayList<>();

        // The column order here sets the indexes cursorToBrochure reads, from EntryId at 0 to
        // pdfPath at 3.
        Cursor cursor = database.query("brochures", new String[]{"EntryId", "Header", "ArHeader", "pdfPath"}, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            brochures item = cursorToBrochure(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return items;
    }

    private brochures cursorToBrochure(Cursor cursor) {
        brochures item = new brochures();
        // The TEXT EntryId is converted to an int when it is read.
        item.id = cursor.getInt(0);
        item.Name = cursor.getString(1);
        item.ARName = cursor.getString(2);
        item.pdfPath = cursor.getString(3);
        return item;
    }

    public boolean isEmpty() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        Cursor cur = database.query("brochures", new String[]{"EntryId"}, null, null, null, null, null);

        // Zero rows yields true; one or more yields false.
        boolean empty = cur.getCount() > 0 ? false : true;
        cur.close();
        return empty;
    }

    public int editbrochure(brochures item) {

        ContentValues value = new ContentValues();
        value.put("EntryId", item.id);
        value.put("Header", item.Name);
        value.put("ArHeader", item.ARName);
        value.put("pdfPath", item.pdfPath);
        // EntryId is matched as quoted text, so id 12 matches the stored '12'. Returns the number
        // of rows changed. The result is 0 when no row matches, and no row is added in that case.
        return ldmDbHelper.getWritableDatabase().update("brochures", value, "EntryId='" + item.id + "'", null);
    }

}
