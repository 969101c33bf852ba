/*
 * Wraps an SQLite database with two tables: sessions, each holding a date, name and interval, and
 * variations, each tying a session number to a beat, a row and a variation number. open() must run
 * before any insert or query, because it builds the helper and the writable handle that every
 * other method uses, and close() releases them. The two tables are linked only through the session
 * column, so deleteSession clears matching rows from both.
 */
package it.priralor.ryzm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * Interface to SQLite data base
 */

public class DbAdapter {
	
    private static final String KEY_ID = "id";
    private static final String KEY_SESSION = "session";
    private static final String KEY_DATE = "date";
    private static final String KEY_NAME = "name";
    private static final String KEY_INTERVAL = "interval";
    private static final String KEY_BEAT = "beat";
    private static final String KEY_ROW = "row";
    private static final String KEY_VARIATION = "variation";
	
	/**
	 * Both stay null until open() is called, so close() or any query before open() throws a
	 * NullPointerException.
	 */
	private DatabaseHelper dbHelper;	
    private SQLiteDatabase db;	
	private final Context ctx;
	
	private static final String DB_NAME = "ryzm";
	private static final String DB_TABLE1 = "sessions";
	private static final String DB_TABLE2 = "variations";
	private static final int DB_VERSION = 1;
	
	/**
	 * The autoincrement session key is an alias for the SQLite rowid, so the id that insert
	 * returns is the new session number.
	 */
	private static final String DB_CREATE = 
			"create table " + DB_TABLE1 + " ("
                + KEY_SESSION + " integer primary key autoincrement, "
                + KEY_DATE + " text not null, "
                + KEY_NAME + " text, "
                + KEY_INTERVAL + " integer); ";
	
	private static final String DB_CREATE2 = 
			"create table " + DB_TABLE2 + " ("
                + KEY_ID + " integer primary key autoincrement, "
                + KEY_SESSION + " integer not null, "
                + KEY_BEAT + " integer not null, "
                + KEY_ROW + " integer not null, "
                + KEY_VARIATION + " integer not null);";

	
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }
        
        /**
         * SQLiteOpenHelper calls this once, when the database file does not exist yet, and both
         * tables are created here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE);
            db.execSQL(DB_CREATE2);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }    	
	
    public DbAdapter(Context ctx) {
        this.ctx = ctx;
    }
	
    public DbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(ctx);
        db = dbHelper.getWritableDatabase();
        return this;
    }
	
    public void close() {
        dbHelper.close();
    }   
    //CRUD
    public long createSession(String date, String name, int interval) {
        // Returns the new session id, or -1 if the insert fails; name may be null because that
        // column allows it.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_INTERVAL, interval);
        return db.insert(DB_TABLE1, null, initialValues);    	
    }
	
    /**
     * Each row records which variation one grid row plays at one beat of a session; the method
     * returns the new row id, or -1 on failure.
     */
    public long addVariation(long session, int beat, int row, int variation) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SESSION, session);
        initialValues.put(KEY_BEAT, beat);
        initialValues.put(KEY_ROW, row);
        initialValues.put(KEY_VARIATION, variation);
        return db.insert(DB_TABLE2, null, initialValues);    	
    }
    
    public Cursor fetchAllSessions() {
        return db.query(DB_TABLE1, null, null, null, null, null, null);
    }

    /**
     * The cursor is moved to its first row before return, so callers can read columns at once; for
     * an unknown session moveToFirst returns false and the cursor is empty.
     */
    public Cursor fetchSession(long session) {
        Cursor mCursor =
                db.query(DB_TABLE1, null, KEY_SESSION + "=" + session, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Results are ordered by beat, so a caller walking the cursor sees the grid one beat column at
     * a time.
     */
    public Cursor fetchAllVariations(long session) {
        Cursor mCursor =
                db.query(DB_TABLE2, new String[] {KEY_BEAT, KEY_ROW, KEY_VARIATION},
                		KEY_SESSION + "=" + session, null, null, null, KEY_BEAT);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Grouping by row leaves one result per row for this beat; if the same row was stored twice,
     * SQLite returns the values of only one of them.
     */
    public Cursor fetchColumn(long session, long beat) {
        Cursor mCursor =
                db.query(false, DB_TABLE2, new String[] {KEY_ROW, KEY_VARIATION},
                		KEY_SESSION + "=" + session + " AND " + KEY_BEAT + "=" + beat, null, KEY_ROW, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * The variations are deleted in a second call because the schema does not remove them together
     * with their session.
     */
    public void deleteSession(long session) {
    	db.delete(DB_TABLE1, KEY_SESSION + "=" + session, null);
    	db.delete(DB_TABLE2, KEY_SESSION + "=" + session, null);
    }
}
