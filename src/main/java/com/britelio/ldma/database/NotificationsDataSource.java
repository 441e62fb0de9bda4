/*
 * Reads and writes the Notifications table through the shared LdmDbHelper. Rows can be inserted,
 * listed, deleted one at a time by _id, or cleared together, and isEmpty reports whether any row
 * exists. Each read opens a cursor, maps rows to Notifications objects through
 * cursorToNotification, and closes the cursor before returning.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.britelio.ldma.models.Notifications;

import java.util.ArrayList;
import java.util.List;

public class NotificationsDataSource {

    private static final String TAG = "NotificationsDataSource";
    private LdmDbHelper ldmDbHelper;

    public NotificationsDataSource(Context context)
    {
        ldmDbHelper = LdmDbHelper.getInstance(context);
    }

    /**
     * Returns the new row's _id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long insert(Notifications item)
    {
        SQLiteDatabase mDB = ldmDbHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        return mDB.insert("Notifications", null, value);
    }

    public void clear()
    {
        SQLiteDatabase mDB = ldmDbHelper.getWritableDatabase();
        mDB.delete("Notifications", null, null);
    }

    public List<Notifications> getAllItems()
    {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        List<Notifications> items = new ArrayList<Notifications>();

        // This column order fixes the indexes a row mapper would read: _id at 0, Title at 1 and
        // Message at 2.
        Cursor cursor = database.query("Notifications", new String[]{"_id", "Title", "Message"} , null, null, null, null, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
            Notifications item = cursorToNotification(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return items;
    }

    /**
     * Returns the number of rows removed. Because _id is the primary key, the result is 1 when a
     * row with that id exists. It is 0 when no row has that id, or when an SQLException is caught
     * and logged.
     */
    public int delete(long id) {
        int nAffectedRows = 0;
        try{
            SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
            nAffectedRows = database.delete("Notifications", " _id = " + id, null);
        }
        catch(SQLException ex)
        {
            Log.e(TAG, ex.getMessage());
        }
        return nAffectedRows;
    }

    private Notifications cursorToNotification(Cursor cursor)
    {
        Notifications item = new Notifications();
        return item;
    }

    public boolean isEmpty() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        Cursor cur = database.query("Notifications", new String[]{"_id"} , null, null, null, null, null);

        // Zero rows gives true; any count above zero gives false.
        boolean empty = cur.getCount() > 0 ? false : true;
        cur.close();
        return empty;
    }

}
