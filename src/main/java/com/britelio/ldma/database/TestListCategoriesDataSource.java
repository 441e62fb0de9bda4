/*
 * Keeps the TestListCategories table in step with TestListCategories objects through the shared
 * LdmDbHelper, storing each object's id as EntryId and its name as ItemName. Rows are inserted one
 * at a time, read back together in query order, or cleared together. isEmpty tells whether any row
 * is stored.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.TestListCategories;

import java.util.ArrayList;
import java.util.List;

public class TestListCategoriesDataSource {

    private LdmDbHelper ldmDbHelper;

    public TestListCategoriesDataSource(Context context)
    {
        ldmDbHelper = LdmDbHelper.getInstance(context);
    }

    public long insert(TestListCategories item)
    {
        SQLiteDatabase mDB = ldmDbHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("EntryId", item.id);
        value.put("ItemName", item.name);
        // Returns the new row's _id, or -1 if SQLite rejects the insert. Nothing here stops the
        // same EntryId from being stored twice.
        return mDB.insert("TestListCategories", null, value);
    }

    public void clear()
    {
        SQLiteDatabase mDB = ldmDbHelper.getWritableDatabase();
        mDB.delete("TestListCategories", null, null);
    }

    public List<TestListCategories> getAllItems()
    {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        List<TestListCategories> items = new ArrayList<TestListCategories>();

        // EntryId must stay first and ItemName second, because cursorToCategory reads them by
        // index.
        Cursor cursor = database.query("TestListCategories", new String[]{"EntryId", "ItemName"} , null, null, null, null, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
            TestListCategories item = cursorToCategory(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return items;
    }

    private TestListCategories cursorToCategory(Cursor cursor)
    {
        TestListCategories item = new TestListCategories();
        // EntryId is a TEXT column read back with getInt, so SQLite converts the stored text to a
        // number.
        item.id = cursor.getInt(0);
        item.name = cursor.getString(1);
        return item;
    }

    public boolean isEmpty() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        Cursor cur = database.query("TestListCategories", new String[]{"EntryId"} , null, null, null, null, null);

        boolean empty = cur.getCount() > 0 ? false : true;
        cur.close();
        return empty;
    }

}
