package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.Events;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the Events table; Url holds the event's imagePath.
 */
public class EventsDataSource {

    private LdmDbHelper ldmDbHelper;

    public EventsDataSource(Context context) {
        ldmDbHelper = LdmDbHelper.getInstance(context);
    }

    /**
     * Returns the new row ID, or -1 if the insert failed.
     */
    public long insert(Events event) {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("EntryId", event.id);
        values.put("Header", event.header);
        values.put("ArHeader", event.ARheader);
        values.put("Text", event.text);
        values.put("Url", event.imagePath);
        values.put("Date", event.date);
        values.put("XPoint", event.Xpoint);
        values.put("YPoint", event.Ypoint);

        return database.insert("Events", null, values);
    }

    public void clear() {
        ldmDbHelper.getWritableDatabase().delete("Events", null, null);
    }

    public List<Events> getAllItems() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        List<Events> eventsList = new ArrayList<Events>();
        Cursor cursor = database.query("Events", new String[]{"EntryId", "Header", "ArHeader",
                        "Text", "Url", "Date", "XPoint", "YPoint"},
                null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            eventsList.add(cursorToEvent(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return eventsList;
    }

    private Events cursorToEvent(Cursor cursor) {
        Events event = new Events();
        event.id = cursor.getInt(0);
        event.header = cursor.getString(1);
        event.ARheader = cursor.getString(2);
        event.text = cursor.getString(3);
        event.imagePath = cursor.getString(4);
        event.date = cursor.getString(5);
        event.Xpoint = cursor.getDouble(6);
        event.Ypoint = cursor.getDouble(7);
        return event;
    }

    public boolean isEmpty() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        Cursor cursor = database.query("Events", new String[]{"EntryId"},
                null, null, null, null, null);
        boolean empty = cursor.getCount() <= 0;
        cursor.close();
        return empty;
    }
}
