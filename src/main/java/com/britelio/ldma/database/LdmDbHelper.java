/*
 * Defines the SQLite database shared by the data source classes and the schema of its seventeen
 * tables. Callers get one cached helper through getInstance, which builds it lazily from the
 * application context. resetInstance drops the cache so that the next call builds a fresh helper.
 * onCreate creates the schema. Any version change, up or down, drops every table and creates it
 * again, so stored rows do not survive a version change.
 */
package com.britelio.ldma.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.britelio.ldma.utils.Utility;

public class LdmDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Ldm.db";
    /**
     * Cached singleton. It is null until the first getInstance call and becomes null again after
     * resetInstance.
     */
    private static LdmDbHelper ldmDbHelper = null;

    private LdmDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The context argument is not used; the helper is always built from
     * Utility.getApplicationContext(). This means the cached instance does not keep a reference to
     * whatever context the caller passed.
     */
    public static LdmDbHelper getInstance(Context context) {
        if (ldmDbHelper == null)
            ldmDbHelper = new LdmDbHelper(Utility.getApplicationContext());
        return ldmDbHelper;
    }

    /**
     * Only clears the reference. It does not close the database held by the previous helper.
     */
    public static void resetInstance() {
        ldmDbHelper = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table has an INTEGER PRIMARY KEY _id, which SQLite assigns when an insert leaves
        // it out. The other column names must match the names the data source classes put and
        // query.
        db.execSQL("CREATE TABLE UserProfile (_id INTEGER PRIMARY KEY,EntryId TEXT,ItemName TEXT,Active INTEGER,UserProfileIndex INTEGER )");
        db.execSQL("CREATE TABLE TestListCategories (_id INTEGER PRIMARY KEY,EntryId TEXT,ItemName TEXT )");
        db.execSQL("CREATE TABLE Publications (_id INTEGER PRIMARY KEY,EntryId TEXT,ItemName TEXT )");
        db.execSQL("CREATE TABLE Books (_id INTEGER PRIMARY KEY,EntryId TEXT,Header TEXT,ArHeader TEXT,pdfPath TEXT )");
        db.execSQL("CREATE TABLE brochures (_id INTEGER PRIMARY KEY,EntryId TEXT,Header TEXT,ArHeader TEXT,pdfPath TEXT )");
        db.execSQL("CREATE TABLE news_letters (_id INTEGER PRIMARY KEY,EntryId TEXT,Header TEXT,ArHeader TEXT,pdfPath TEXT )");
        db.execSQL("CREATE TABLE scientific_news (_id INTEGER PRIMARY KEY,EntryId TEXT,Header TEXT,ArHeader TEXT,details TEXT )");
        db.execSQL("CREATE TABLE expansions (_id INTEGER PRIMARY KEY,EntryId TEXT,Header TEXT,ArHeader TEXT,pdfPath TEXT )");
        db.execSQL("CREATE TABLE press_releases (_id INTEGER PRIMARY KEY,EntryId TEXT,Header TEXT,ArHeader TEXT,pdfPath TEXT )");
        db.execSQL("CREATE TABLE promotions (_id INTEGER PRIMARY KEY,EntryId TEXT,Header TEXT,ArHeader TEXT,url TEXT,EnDesc TEXT,ArDesc TEXT )");
        // attachments refers to promotions only through the PromotionId value. No foreign key is
        // declared, so clearing promotions leaves attachment rows in place.
        db.execSQL("CREATE TABLE attachments (_id INTEGER PRIMARY KEY,FileName TEXT,PromotionId INTEGER)");
        db.execSQL("CREATE TABLE healthy_tips (_id INTEGER PRIMARY KEY,EntryId TEXT,Header TEXT,ArHeader TEXT,url TEXT,Type TEXT,TypeName TEXT )");
        db.execSQL("CREATE TABLE contactus (_id INTEGER PRIMARY KEY,EntryId TEXT,ItemName TEXT,url TEXT )");
        db.execSQL("CREATE TABLE branches (_id INTEGER PRIMARY KEY,EntryId TEXT,Address TEXT,MobileNo TEXT,Name TEXT,ArName TEXT,TelNo TEXT,XPoint REAL,YPoint REAL,GovId INTEGER,GovName TEXT,CountryId INTEGER,CountryName TEXT )");
        db.execSQL("CREATE TABLE Notifications (_id INTEGER PRIMARY KEY,Title TEXT,Message TEXT )");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY,EntryId TEXT,Header TEXT,ArHeader TEXT,Text TEXT,Url TEXT,Date TEXT,XPoint REAL,YPoint REAL )");
        db.execSQL("CREATE TABLE resultList (_id INTEGER PRIMARY KEY,EntryId TEXT,PatientName TEXT,PatientNumber TEXT,ReportName TEXT,URL TEXT,VisitDate TEXT,Timestamp TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // One table a statement, each table that onCreate makes again
        for (String table : new String[]{"UserProfile", "TestListCategories", "Publications", "Books", "brochures", "news_letters",
                "scientific_news", "expansions", "press_releases", "promotions", "attachments", "healthy_tips", "contactus",
                "branches", "Notifications", "Events", "resultList"})
            db.execSQL("DROP TABLE IF EXISTS " + table);
        // Recreates the schema after the drops. The drop list must name every table onCreate
        // makes, or a CREATE TABLE for a table that still exists would fail.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled the same way as an upgrade: the schema is wiped and created
        // again. Without this override, SQLiteOpenHelper throws when the version decreases.
        onUpgrade(db, oldVersion, newVersion);
    }
}
