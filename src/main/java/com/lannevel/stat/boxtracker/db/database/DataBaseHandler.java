/*
 * Opens the boxlog.db SQLite file through one shared helper and hands out cached read and write
 * connections. init must be called before getInstance, which throws IllegalStateException
 * otherwise. onCreate and onUpgrade do nothing, so the schema comes from callers that run
 * createTableWithSQL after a connection opens.
 */
package com.lannevel.stat.boxtracker.db.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannevel.stat.boxtracker.util.BLogger;

import java.util.concurrent.atomic.AtomicInteger;

public class DataBaseHandler extends SQLiteOpenHelper {
    private static DataBaseHandler INSTANCE;
    private static final String DB_NAME = "boxlog.db";
    private static final int DB_VERSION = 1;
    private SQLiteDatabase mReadDatabase;
    private SQLiteDatabase mWriteDatabase;
    /**
     * These count calls, not open connections. No shown code decrements them, so only the first
     * call of each kind opens the database; later calls return the stored field.
     */
    private AtomicInteger mReadCounter = new AtomicInteger();
    private AtomicInteger mWriteCounter = new AtomicInteger();

    /**
     * This is synchronized with getInstance, so concurrent first calls create a single instance;
     * contexts passed on later calls are ignored.
     */
    public static synchronized void init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DataBaseHandler(context);
        }
    }

    public static synchronized DataBaseHandler getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        throw new IllegalStateException(DataBaseHandler.class.getSimpleName()
                + " is not initialized, call initialize(..) method first.");
    }

    protected DataBaseHandler(Context context) {
        this(context, DB_NAME, DB_VERSION);
    }

    protected DataBaseHandler(Context context, int version) {
        this(context, DB_NAME, version);
    }

    protected DataBaseHandler(Context context, String dbName, int version) {
        super(context, dbName, null, version);
    }

    /**
     * methodName only labels the log lines. A failed first open leaves mReadDatabase null, and
     * later calls return that null too, because count is past 1 after the first call.
     */
    public synchronized SQLiteDatabase getReadConnection(String methodName) {
        BLogger.e("dblog", methodName + " read begin");
        int count = mReadCounter.incrementAndGet();
        if (count == 1) {
            try {
                mReadDatabase = getReadableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BLogger.e("dblog", methodName + " read end");
        return mReadDatabase;
    }

    /**
     * Same first-call caching as reads. Returns null if the first open failed.
     */
    public synchronized SQLiteDatabase getWriteConnection(String methodName) {
        BLogger.e("dblog", methodName + " write begin");
        int count = mWriteCounter.incrementAndGet();
        if (count == 1) {
            try {
                mWriteDatabase = getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BLogger.e("dblog", methodName + " write end");
        return mWriteDatabase;
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Returns false only when no write connection is available; an invalid statement makes execSQL
     * throw to the caller.
     */
    public boolean createTableWithSQL(String createSQL) {
        boolean isCreated = false;
        SQLiteDatabase database = getWriteConnection("createTableWithSQL");
        if (database != null) {
            database.execSQL(createSQL);
            isCreated = true;
        }
        return isCreated;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * The version stays at 1 and this method is empty, so schema changes depend on the "if not
     * exists" statements that DataAccess runs through createTableWithSQL.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
