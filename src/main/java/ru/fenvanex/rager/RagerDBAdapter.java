/*
 * Wraps the app's SQLite database for two tables: comics, with a viewed flag per row, and
 * favorites. Callers must call open before anything else, since both the helper and db stay null
 * until then, and close afterwards. Counting methods fetch rows and return the cursor size.
 * Insert, update and delete methods turn the row id or affected-row count into a boolean. Lookups
 * return a RagerData, or null when no row matches.
 */
package ru.fenvanex.rager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Vector;

public class RagerDBAdapter {
    private static final String COMICS_TABLE = "comics";
    private static final String DB = "DB";
    private static final String FAVORITES_TABLE = "favorites";
    private Context mContext;
    private RagerDBHelper mHelperDB;
    /**
     * Every query and write goes through this handle, which open sets from the helper.
     */
    private SQLiteDatabase db = null;

    public RagerDBAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Each call makes a new helper, so calling it twice leaves the first helper unclosed.
     * getWritableDatabase runs the helper's onCreate on first use, or onUpgrade when the stored
     * version is lower. An IllegalStateException gets one retry; a second failure is thrown to the
     * caller. Returning this allows new RagerDBAdapter(context).open().
     */
    public RagerDBAdapter open() throws SQLException {
        this.mHelperDB = new RagerDBHelper(this.mContext);
        try {
            this.db = this.mHelperDB.getWritableDatabase();
        } catch (IllegalStateException e) {
            Log.d(DB, "Open fail, try again");
            this.db = this.mHelperDB.getWritableDatabase();
        } finally {
            // Runs even when the retry threw, in which case db may still be null and that error
            // propagates.
            if (this.db != null && this.db.isOpen()) {
                Log.d(DB, "OPEN");
            }
        }
        return this;
    }

    /**
     * Closes through the helper made by the latest open; the db field still holds the old
     * reference afterwards.
     */
    public void close() {
        this.mHelperDB.close();
    }

    /**
     * Runs the upgrade path by hand with versions 1 to 2, which adds the file column to a
     * favorites table that lacks it.
     */
    public void upgrade() {
        this.mHelperDB.onUpgrade(this.db, 1, 2);
    }

    /**
     * Only the row count is used, so the chosen columns do not change the result.
     */
    public int getComicsCount() {
        Cursor c = this.db.query("comics", new String[]{"image_link", "server_id"}, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Counts rows whose viewed flag is exactly 1, the value deleteViewedComics also removes.
     */
    public int getViewedComicsCount() {
        Cursor c = this.db.query("comics", new String[]{"image_link", "server_id"}, "viewed=1", null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public int getFavoritesCount() {
        Cursor c = this.db.query("favorites", new String[]{"image_link", "server_id"}, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * insert returns -1 on failure, so a result above 0 means a row was stored; the first row of
     * the autoincrement table gets _id 1 and yields true.
     */
    public boolean addComics(long sourceId, String title, String imageUrl, int serverID, int viewed) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("source_id", sourceId);
        initialValues.put("title", title);
        initialValues.put("image_link", imageUrl);
        initialValues.put("server_id", serverID);
        initialValues.put("viewed", viewed);
        return this.db.insert("comics", null, initialValues) > 0;
    }

    /**
     * The "file" column is made by RagerDB.onCreate, or added to an older table by onUpgrade.
     */
    public boolean addFavorite(String title, String imageUrl, String date, int serverID, String fileName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("title", title);
        initialValues.put("image_link", imageUrl);
        initialValues.put("date", date);
        initialValues.put("server_id", serverID);
        initialValues.put("file", fileName);
        return this.db.insert("favorites", null, initialValues) > 0;
    }

    public Cursor getAllFavorites() {
        return this.db.query("favorites", new String[]{"_id", "title", "date"}, null, null, null, null, null);
    }

    /** Returns true when no favorite with the given server id exists yet. */
    public boolean checkFavorite(int id) {
        // The id is written straight into the where clause. For example, id 42 gives
        // "server_id=42"; one matching row makes number 1, so the method returns false.
        Cursor c = this.db.query("favorites", new String[]{"_id"}, "server_id=" + id, null, null, null, null);
        int number = c.getCount();
        Log.d("CHECK_COUNT", "" + number);
        c.close();
        return number <= 0;
    }

    /**
     * Returns true only if at least one row with this _id took the new flag.
     */
    public boolean updateComics(long id, int viewed) {
        ContentValues args = new ContentValues();
        args.put("viewed", viewed);
        return this.db.update("comics", args, "_id=" + id, null) > 0;
    }

    /**
     * id must not be null, since toString is called on it.
     */
    public boolean deleteComics(Long id) {
        return this.db.delete("comics", "_id=" + id.toString(), null) > 0;
    }

    public boolean deleteViewedComics() {
        int count = this.db.delete("comics", "viewed=1", null);
        Log.d("DELETE", "COUNT" + count);
        return count > 0;
    }

    /**
     * No order is given, so the row is the last one the cursor yields. Returns null on an empty
     * table and closes the cursor on both paths.
     */
    public RagerData getLastID() {
        RagerData data = null;
        Cursor c = this.db.query("comics", new String[]{"_id", "server_id"}, null, null, null, null, null);
        if (c.moveToLast()) {
            data = new RagerData();
            data.setID(c.getInt(0));
            data.setServerID(c.getInt(1));
            c.close();
        } else {
            Log.d("DB_ANSWER", "GET_LAST_F");
            c.close();
        }
        return data;
    }

    /**
     * Only the _id is filled; the server id keeps its default of 0.
     */
    public RagerData getFirstID() {
        RagerData data = null;
        Cursor c = this.db.query("comics", new String[]{"_id"}, null, null, null, null, null);
        if (c.moveToFirst()) {
            data = new RagerData();
            data.setID(c.getInt(0));
            c.close();
        } else {
            Log.d("DB_ANSWER", "GET_LAST_F");
            c.close();
        }
        return data;
    }

    /**
     * Matches rows with viewed=0, so rows whose viewed is NULL are left out. Returns an empty
     * Vector when none match; each element is a RagerData carrying the id, title and image.
     */
    public Vector<Object> getNewComics() {
        Vector<Object> comics = new Vector<>();
        Cursor c = this.db.query("comics", new String[]{"_id", "title", "image_link"}, "viewed=0", null, null, null, null);
        if (c.moveToFirst()) {
            RagerData data = new RagerData();
            data.setID(c.getLong(0));
            data.setTitle(c.getString(1));
            data.setImg(c.getString(2));
            comics.add(data);
            while (c.moveToNext()) {
                RagerData data2 = new RagerData();
                data2.setID(c.getLong(0));
                data2.setTitle(c.getString(1));
                data2.setImg(c.getString(2));
                comics.add(data2);
            }
        }
        Log.d("LOG_EX_DB", "Cursor: " + c.getCount());
        Log.d("LOG_EX_DB", "Vector: " + comics.size());
        c.close();
        return comics;
    }

    /**
     * Returns null when no row has this _id, so callers must check before use.
     */
    public RagerData getThatComics(int id) {
        RagerData data = new RagerData();
        Cursor c = this.db.query("comics", new String[]{"title", "image_link", "server_id"}, "_id=" + id, null, null, null, null);
        if (c.moveToFirst()) {
            data.setID(id);
            data.setTitle(c.getString(0));
            data.setImg(c.getString(1));
            data.setServerID(c.getInt(2));
            c.close();
        } else {
            Log.d("LOG_DB", "null");
            c.close();
            data = null;
        }
        return data;
    }

    /**
     * Rows stored before the file column was added hold NULL in it.
     */
    public RagerData getThatFav(int id) {
        RagerData data = new RagerData();
        Cursor c = this.db.query("favorites", new String[]{"title", "image_link", "server_id", "file"}, "_id=" + id, null, null, null, null);
        if (c.moveToFirst()) {
            data.setID(id);
            data.setTitle(c.getString(0));
            data.setImg(c.getString(1));
            data.setServerID(c.getInt(2));
            data.setFile(c.getString(3));
            c.close();
        } else {
            Log.d("LOG_DB", "null");
            c.close();
            data = null;
        }
        return data;
    }

    /**
     * Removes only rows flagged viewed=1; the table and unviewed rows remain.
     */
    public void dropComicsTable() {
        deleteViewedComics();
    }

    /**
     * RagerDB.onCreate also runs the comics create statement, which leaves the existing comics
     * table untouched because of "if not exists".
     */
    public void dropFavoritesTable() {
        this.db.execSQL("DROP TABLE IF EXISTS favorites");
        // Made again empty, so favorites keep working.
        RagerDB.onCreate(this.db);
    }
}
