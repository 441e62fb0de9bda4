/*
 * Maps books objects to rows of the Books table in the shared database, storing the id, two header
 * texts and a pdf path. Rows can be inserted, replaced in place by EntryId through editBook, read
 * back together, cleared, or tested for emptiness. The column order in getAllItems and the indexes
 * in cursorToBook must stay aligned.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.books;

import java.util.ArrayList;
import java.util.List;

public class booksDataSource {

    private LdmDbHelper ldmDbHelper;

    public booksDataSource(Context context) {
        ldmDbHelper = LdmDbHelper.getInstance(context);
    }

    public long insert(books item) {
        SQLiteDatabase mDB = ldmDbHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("EntryId", item.id);
        value.put("Header", item.Name);
        value.put("ArHeader", item.ARName);
        value.put("pdfPath", item.pdfPath);
        // Returns the new _id, or -1 on failure. Inserting the same id twice adds two separate
        // rows.
        return mDB.insert("Books", null, value);
    }

    public void clear() {
        SQLiteDatabase mDB = ldmDbHelper.getWritableDatabase();
        mDB.delete("Books", null, null);
    }

    public List<books> getAllItems() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        List<books> items = new ArrayList<>();

        Cursor cursor = database.query("Books", new String[]{"EntryId", "Header", "ArHeader", "pdfPath"}, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            books item = cursorToBook(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return items;
    }

    private books cursorToBook(Cursor cursor) {
        books item = new books();
        // EntryId is stored as TEXT and converted back to an int here.
        item.id = cursor.getInt(0);
        item.Name = cursor.getString(1);
        item.ARName = cursor.getString(2);
        item.pdfPath = cursor.getString(3);
        return item;
    }

    public boolean isEmpty() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        Cursor cur = database.query("Books", new String[]{"EntryId"}, null, null, null, null, null);

        // Zero rows gives true; one or more gives false.
        boolean empty = cur.getCount() > 0 ? false : true;
        cur.close();
        return empty;
    }

    public int editBook(books item) {

        ContentValues value = new ContentValues();
        value.put("EntryId", item.id);
        value.put("Header", item.Name);
        value.put("ArHeader", item.ARName);
        value.put("pdfPath", item.pdfPath);
        // Matches rows whose EntryId equals the id quoted as text, so a book stored with id 7 is
        // found by EntryId='7'. Returns the number of rows updated. A result of 0 means no row had
        // that id, and nothing is inserted in that case.
        return ldmDbHelper.getWritableDatabase().update("Books", value, "EntryId='" + item.id + "'", null);
    }

}
