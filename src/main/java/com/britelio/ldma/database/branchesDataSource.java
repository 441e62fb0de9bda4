/*
 * Stores branch records in the branches table of the shared database and serves them grouped by
 * country and by governorate. Each branch row carries its own country and governorate ids and
 * names. getAllCountries and getCountryGovernoratesList therefore build their lists by grouping
 * branch rows instead of reading separate tables. getCountryGovernorates, getGovBranches and
 * getAllItems return full branch entries through cursorToBranch, while insert, clear and isEmpty
 * work on the table as a whole.
 */
package com.britelio.ldma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelio.ldma.models.Governorate;
import com.britelio.ldma.models.branches;

import java.util.ArrayList;
import java.util.List;

public class branchesDataSource {

    private LdmDbHelper ldmDbHelper;

    public branchesDataSource(Context context)
    {
        ldmDbHelper = LdmDbHelper.getInstance(context);
    }

    public long insert(branches item)
    {
        SQLiteDatabase mDB = ldmDbHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("EntryId", item.id);
        value.put("Address", item.Address);
        value.put("MobileNo", item.MobileNo);
        value.put("Name", item.Name);
        value.put("ArName", item.ARName);
        value.put("TelNo", item.TelNo);
        value.put("XPoint", item.XPoint );
        value.put("YPoint", item.YPoint );
        value.put("GovId", item.govId );
        value.put( "GovName", item.govName );
        value.put( "CountryId", item.countryId );
        value.put( "CountryName", item.countryName );

        // Returns the new row's _id, or -1 if the insert fails.
        return mDB.insert("branches", null, value);
    }

    public void clear()
    {
        SQLiteDatabase mDB = ldmDbHelper.getWritableDatabase();
        mDB.delete("branches", null, null);
    }

    public List<branches> getAllCountries()
    {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        List<branches> items = new ArrayList<branches>();

        // Groups by CountryId, so one row comes back for each distinct country. The EntryId in
        // that row comes from one of the grouped branches, chosen by SQLite. For branches in
        // countries 1, 1 and 2, two items result.
        Cursor cursor = database.query("branches", new String[]{ "EntryId", "CountryId", "CountryName"}, null, null, "CountryId", null, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
            branches item = new branches();
            item.id = cursor.getInt(0);
            item.countryId = cursor.getInt(1);
            item.countryName = cursor.getString(2);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return items;
    }

    public List<branches> getCountryGovernorates(int countryId)
    {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        List<branches> items = new ArrayList<branches>();

        // With a countryId above zero, the clause is a plain equality, for example CountryId = 5.
        // For zero or less it becomes just CountryId, which SQLite treats as true for any nonzero,
        // non-null value, so branches of every such country are returned.
        Cursor cursor = database.query("branches", new String[]{"EntryId", "Address", "MobileNo", "Name", "ArName", "TelNo", "XPoint", "YPoint"} , "CountryId" + (countryId > 0 ? " = " + countryId : ""), null, null, null, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
            branches item = cursorToBranch(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return items;
    }

    public List<Governorate> getCountryGovernoratesList(int countryId)
    {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        List<Governorate> items = new ArrayList<Governorate>();

        // Applies the same country filter as getCountryGovernorates, then groups by GovId so that
        // each governorate appears once. For a country with three branches in governorate 4 and
        // one in governorate 9, two Governorate items are returned.
        Cursor cursor = database.query("branches", new String[]{"EntryId", "GovId", "GovName"} , "CountryId" + (countryId > 0 ? " = " + countryId : ""), null, "GovId", null, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
            Governorate item = new Governorate();
            item.id = cursor.getInt(0);
            item.governorateId = cursor.getInt(1);
            item.name = cursor.getString(2);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return items;
    }

    public List<branches> getGovBranches(int countryId, long govId)
    {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        List<branches> items = new ArrayList<branches>();

        // Without a positive countryId, the filter falls back to the governorate alone. For
        // example, countryId 0 and govId 4 give GovId = 4, while countryId 2 gives CountryId = 2
        // AND GovId = 4.
        Cursor cursor = database.query("branches", new String[]{"EntryId", "Address", "MobileNo", "Name", "ArName", "TelNo", "XPoint", "YPoint"} , (countryId > 0 ? "CountryId = " + countryId + " AND " : "" ) + "GovId = " + govId, null, null, null, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
            branches item = cursorToBranch(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return items;
    }

    public List<branches> getAllItems()
    {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        List<branches> items = new ArrayList<branches>();

        Cursor cursor = database.query("branches", new String[]{"EntryId", "Address", "MobileNo", "Name", "ArName", "TelNo", "XPoint", "YPoint"} , null, null, null, null, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
            branches item = cursorToBranch(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return items;
    }

    /**
     * Reads by position, so it only fits queries whose first eight columns are EntryId, Address,
     * MobileNo, Name, ArName, TelNo, XPoint and YPoint, in that order. The country and governorate
     * fields are not set here.
     */
    private branches cursorToBranch(Cursor cursor)
    {
        branches item = new branches();
        item.id = cursor.getInt(0);
        item.Address = cursor.getString(1);
        item.MobileNo = cursor.getString(2);
        item.Name = cursor.getString(3);
        item.ARName = cursor.getString(4);
        item.TelNo = cursor.getString(5);
        item.XPoint = cursor.getDouble(6);
        item.YPoint = cursor.getDouble(7);
        return item;
    }

    public boolean isEmpty() {
        SQLiteDatabase database = ldmDbHelper.getWritableDatabase();
        Cursor cur = database.query("branches", new String[]{"EntryId"} , null, null, null, null, null);

        // Zero rows gives true; any row at all gives false.
        boolean empty = cur.getCount() > 0 ? false : true;
        cur.close();
        return empty;
    }

}
