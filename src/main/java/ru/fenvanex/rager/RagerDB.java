package ru.fenvanex.rager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Schema and lifecycle SQL for the "comics" and "favorites" tables, called from RagerDBHelper.
 */
public class RagerDB {
    private static final String ADD_FILE_FAVORITES = "ALTER TABLE favorites ADD file text";
    private static final String COMICS_TABLE = "comics";
    private static final String CREATE_TABLE_COMICS = "create table if not exists comics(_id integer primary key autoincrement,source_id integer not null,title text not null,image_link text not null,viewed integer,server_id integer);";
    private static final String CREATE_TABLE_FAVORITES = "create table if not exists favorites(_id integer primary key autoincrement,title text not null,image_link text not null,server_id integer not null,date text not null,file text);";
    public static final int DB_VERSION = 1;
    public static final String DROP_TABLE_COMICS = "DROP TABLE IF EXISTS comics";
    public static final String DROP_TABLE_FAVORITES = "DROP TABLE IF EXISTS favorites";
    private static final String FAVORITES_TABLE = "favorites";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_COMICS);
        db.execSQL(CREATE_TABLE_FAVORITES);
    }

    /**
     * Adds the "file" column to a favorites table made before it, then re-runs onCreate, so
     * favorites rows survive. Because onCreate uses "if not exists", the existing tables are kept,
     * not recreated.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(RagerDB.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // ALTER TABLE fails if "file" already exists, so it runs only against a favorites table
        // without that column.
        Cursor c = db.rawQuery("SELECT * FROM favorites LIMIT 0", null);
        if (c.getColumnIndex("file") < 0) db.execSQL(ADD_FILE_FAVORITES);
        c.close();
        onCreate(db);
    }
}
