/*
 * Opens the "rager" database at version 1 and hands schema creation and upgrades to RagerDB's
 * static methods, so the SQL lives in one place.
 */
package ru.fenvanex.rager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RagerDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "rager";
    private static final int DB_VERSION = 1;
    SQLiteDatabase mDatabase;
    Context mDBOpenContext;

    public RagerDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mDBOpenContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Set only when the schema is first created, not on later opens.
        this.mDatabase = db;
        RagerDB.onCreate(this.mDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RagerDB.onUpgrade(db, oldVersion, newVersion);
    }
}
