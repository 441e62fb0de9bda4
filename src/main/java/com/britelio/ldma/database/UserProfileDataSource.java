/*
 * Stores UserProfile entries in the UserProfile table of the shared database; each entry has an
 * id, a name, an active flag and an index. Callers can list every entry, or only those whose
 * Active column is 1. They can switch the flag of an entry matched by its index, and they can
 * insert, clear or test the table for emptiness. Both list methods use the same column order and
 * the same cursorToUserProfile mapper.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.UserProfile;
import com.britelio.ldma.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class UserProfileDataSource {

    private LdmDbHelper ldmDbHelper;

    public UserProfileDataSource(Context context) {
        // The passed context is ignored; the helper is fetched with the application context from
        // Utility.
        ldmDbHelper = LdmDbHelper.getInstance(Utility.getApplicationContext());
    }

    public long insert(UserProfile item) {
        SQLiteDatabase mDB = ldmDbHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("EntryId", item.id);
        value.put("ItemName", item.itemName);
        // ContentValues binds a boolean as 1 or 0 in the INTEGER column. The Active = 1 filter and
        // the != 0 read-back both depend on this.
        value.put("Active", item.active);
        value.put("UserProfileIndex", item.userProfileIndex);
        return mDB.insert("UserProfile", null, value);
    }

    public void clear() {
        SQLiteDatabase mDB = ldmDbHelper.getWritableDatabase();
        mDB.delete("UserProfile", null, null);
    }

    public List<UserProfile> getAllUserProfileItems() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        List<UserProfile> items = new ArrayList<UserProfile>();

        Cursor cursor = database.query("UserProfile", new String[]{"EntryId", "ItemName", "Active", "UserProfileIndex"}, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            UserProfile item = cursorToUserProfile(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return items;
    }

    public List<UserProfile> getAllActiveUserProfileItems() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        List<UserProfile> items = new ArrayList<UserProfile>();

        String OPERATION_TYPE = "Active = ? ";
        // The argument is bound as the text "1". SQLite converts it by the column's INTEGER
        // affinity before comparing, so rows with Active 1 match and rows with 0 do not.
        String[] selectionArgs = {"1"};

        Cursor cursor = database.query("UserProfile", new String[]{"EntryId", "ItemName", "Active", "UserProfileIndex"}, OPERATION_TYPE, selectionArgs, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            UserProfile item = cursorToUserProfile(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return items;
    }

    private UserProfile cursorToUserProfile(Cursor cursor) {
        UserProfile item = new UserProfile();
        item.id = cursor.getInt(0);
        item.itemName = cursor.getString(1);
        // Any nonzero stored value maps to true, so 1 gives true and 0 gives false.
        item.active = cursor.getInt(2) != 0;
        item.userProfileIndex = cursor.getInt(3);
        return item;
    }

    /**
     * Writes only the Active column, to every row whose UserProfileIndex equals the item's index.
     * Returns the number of rows changed, which is 0 when no index matches.
     */
    public int editUserProfile(UserProfile item) {
        ContentValues value = new ContentValues();
        value.put("Active", item.active);

        return ldmDbHelper.getWritableDatabase().update("UserProfile", value, "UserProfileIndex=" + item.userProfileIndex, null);
    }

    public boolean isEmpty() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        Cursor cur = database.query("UserProfile", new String[]{"EntryId"}, null, null, null, null, null);

        boolean empty = cur.getCount() > 0 ? false : true;
        cur.close();
        return empty;
    }

}
