/*
 * Stores saved media file paths in a local SQLite database through a nested SQLiteOpenHelper. Each
 * public method opens the database, runs one query, insert, update or delete against the media
 * table, and returns a plain result. The settings table is created and dropped along with the
 * media table, but no method here reads or writes it. All methods share one db field, which each
 * call replaces with the connection it opens.
 */
package grant.thumbnail.maker.youtube.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import grant.thumbnail.maker.youtube.model.Media;

import java.util.ArrayList;

public class MediaDB {

    public static final String DB_ID = "recordings.db";
    /**
     * Raising this number makes onUpgrade run, which drops both tables and loses every stored row.
     */
    public static final int DB_VERSION = 1;
  
    public static final String MEDIA_TABLE = "media";
    public static final String MEDIA_ID = "media_id";
    /**
     * Column indexes follow the column order in CREATE_MEDIA_TABLE, which SELECT * returns;
     * reordering columns there means changing these indexes.
     */
    public static final int MEDIA_ID_COL = 0;
    public static final String MEDIA_FILE_PATH = "media_file_path";
    public static final int MEDIA_FILE_PATH_COL = 1;
    
    public static final String SETTING_TABLE = "settings";
    public static final String AUTO_RECORD = "auto_record";
    /**
     * These indexes follow the column order in CREATE_SETTING_TABLE.
     */
    public static final int AUTO_RECORD_COL = 0;
    public static final String FORMAT = "format";
    public static final int FORMAT_COL = 1;
    public static final String BITRATE = "bitrate";
    public static final int BITRATE_COL = 2;
    
    public static final String CREATE_MEDIA_TABLE =

        "CREATE TABLE " + MEDIA_TABLE + " (" +

        MEDIA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        MEDIA_FILE_PATH + " TEXT);";

    public static final String CREATE_SETTING_TABLE =

            "CREATE TABLE " + SETTING_TABLE + " (" +

            AUTO_RECORD + " INTEGER," +
            FORMAT + " INTEGER," +
            BITRATE + " INTEGER);";

    public static final String DROP_MEDIA_TABLE =
        "DROP TABLE IF EXISTS " + MEDIA_TABLE;
    
    public static final String DROP_SETTING_TABLE =
            "DROP TABLE IF EXISTS " + SETTING_TABLE;

    
    public static final String QUERY_MEDIA_TABLE = "SELECT * FROM " + MEDIA_TABLE ;
    public static final String QUERY_SETTING_TABLE = "SELECT * FROM " + SETTING_TABLE ;

    private DBHelper dbHelper;
    /**
     * Each open call sets this field, and the method then uses the connection it has just opened.
     */
    private SQLiteDatabase db;
    
    public MediaDB(Context context) {

        dbHelper = new DBHelper(context, DB_ID, null, DB_VERSION);

    }

    private void openReadableDB() {

        db = dbHelper.getReadableDatabase();

    }

    private void openWriteableDB() {

        db = dbHelper.getWritableDatabase();

    }

    private void closeDB() {

        if (db != null) {

            db.close();

        }

    }

    /**
     * Reads every media row in the order the query returns them; an empty table gives an empty
     * list.
     */
    public ArrayList<Media> getMedias() {

        ArrayList<Media> medias = new ArrayList<Media>();

        openReadableDB();

        Cursor cursor = db.rawQuery(QUERY_MEDIA_TABLE, null);

        while (cursor.moveToNext()) {

            Media media = new Media();
            media.MEDIA_ID = cursor.getInt(MEDIA_ID_COL);
            media.MEDIA_FILE_PATH = cursor.getString(MEDIA_FILE_PATH_COL);

            medias.add(media);
        }

        if (cursor != null) {

            cursor.close();

        }

        closeDB();

        return medias;

    }
    
    /**
     * Looks up rows by exact path using a bound parameter. With no match it returns a Media with
     * id 0 and a null path; with several matches, the last row read wins.
     */
    public Media getMedia(String MEDIA_FILE_PATH) {

        Media m = new Media();

        openReadableDB();
        
        String CUSTOM_QUERY = "SELECT * FROM " + MEDIA_TABLE + " WHERE " + MediaDB.MEDIA_FILE_PATH + "=?" ;

        Cursor cursor = db.rawQuery(CUSTOM_QUERY, new String[] { String.valueOf(MEDIA_FILE_PATH) });

        while (cursor.moveToNext()) {
           
            m.MEDIA_ID = cursor.getInt(MEDIA_ID_COL);
            m.MEDIA_FILE_PATH = cursor.getString(MEDIA_FILE_PATH_COL);
        
        }

        if (cursor != null) {

            cursor.close();

        }

        closeDB();

        return m;

    }

    /**
     * Rewrites the path of the row whose id matches m.MEDIA_ID. The value returned is the number
     * of rows changed, which is 0 when no id matches, not a row id.
     */
    public long updateMedia(Media m) {

        ContentValues cv = new ContentValues();
        cv.put(MEDIA_FILE_PATH, m.MEDIA_FILE_PATH);

        openWriteableDB();

        long rowID = db.update(MEDIA_TABLE, cv, MEDIA_ID + " = ?",
                new String[] { "" + m.MEDIA_ID });

        closeDB();

        return rowID;

    }

    /**
     * Adds a row holding only the path, and SQLite assigns the id. The method returns the new row
     * id, or -1 if the insert fails; m.MEDIA_ID is neither used nor updated.
     */
    public long insertMedia(Media m) {

        ContentValues cv = new ContentValues();
        cv.put(MEDIA_FILE_PATH, m.MEDIA_FILE_PATH);

        openWriteableDB();

        long rowID = db.insert(MEDIA_TABLE, null, cv);

        closeDB();

        return rowID;

    }

    /**
     * Deletes by id and returns how many rows were removed, which is 0 for an unknown id.
     */
    public int deleteMedia(Media m) {

        openWriteableDB();
        int rowCount = db.delete(MEDIA_TABLE, MEDIA_ID + " = ?",
                new String[] { "" + m.MEDIA_ID });

        return rowCount;

    }

    /**
     * Deletes every row whose path equals the argument exactly and returns the number of rows
     * removed.
     */
    public int deleteMediaByName(String MEDIA_FILE_PATH) {

        openWriteableDB();

        int rowCount = db.delete(MEDIA_TABLE, MediaDB.MEDIA_FILE_PATH + " = ?",
                new String[] { MEDIA_FILE_PATH });

        return rowCount;

    }

    /**
     * Creates the schema on first open and rebuilds it when DB_VERSION changes.
     */
    private static class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String ID,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, ID, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // create tables
            db.execSQL(CREATE_MEDIA_TABLE);
            db.execSQL(CREATE_SETTING_TABLE);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {

            Log.d("App DB", "Upgrading db from version " + oldVersion + " to "
                    + newVersion);
            Log.d("App DB", "Deleting all data!");
            // An upgrade discards all data: both tables are dropped, and onCreate recreates them
            // empty.
            db.execSQL(DROP_MEDIA_TABLE);
            db.execSQL(DROP_SETTING_TABLE);

            onCreate(db);

        }

    }

}
