/*
 * Puts the SQLite layer behind one process-wide object. init wires up the shared DataBaseHandler
 * and the read and write accessors, createAllTables creates the two tables, and the other methods
 * forward to those accessors. DataBaseHandler.init must have run before init, because
 * DataBaseHandler.getInstance and the write accessor's constructor throw IllegalStateException
 * otherwise. Before init, the data methods return false, 0 or null without touching the database.
 */
package com.lannevel.stat.boxtracker.db.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DataAccess {

    private Context appContext;
    /**
     * The field is static, so all uses share it; closeDataBase and createAllTables need init to
     * have set it first.
     */
    private static DataBaseHandler handler;
    private ReadDataBaseAccess readAccess = null;
    private WriteDataBaseAccess writeAccess = null;

    private static final class DataAccessInstanceHolder {
        private static final DataAccess INSTANCE = new DataAccess();
    }

    private DataAccess() {

    }

    public static DataAccess getInstance() {
        return DataAccessInstanceHolder.INSTANCE;
    }

    public void init(final Context context) {
        appContext = context;
        readAccess = ReadDataBaseAccess.shareInstance(appContext);
        handler = DataBaseHandler.getInstance();
        writeAccess = WriteDataBaseAccess.shareInstance(appContext);
    }

    public void closeDataBase() {
        handler.close();
    }

    /**
     * Both statements use "if not exists", so calling this again leaves existing tables and rows
     * in place.
     */
    public void createAllTables() {
        createNoteTable();
        createCustomerTable();
    }

    private void createNoteTable() {
        String createTableSQL = "create table if not exists Box_Note(_id integer primary key autoincrement," +
                "appaction text," +
                "pageinfo text," +
                "eventinfo text," +
                "exceptioninfo text)";
        boolean isSuccessful = handler.createTableWithSQL(createTableSQL);
        // A failed create is only printed, and createAllTables goes on to the next table.
        if (!isSuccessful) {
            System.out.println("create table Box_Note failure!");
        }
    }

    private void createCustomerTable() {
        String createTableSQL = "create table if not exists Box_Customer(_id integer primary key autoincrement," +
                "name text)";
        boolean isSuccessful = handler.createTableWithSQL(createTableSQL);
        if (!isSuccessful) {
            System.out.println("create table Box_Customer failure!");
        }
    }

    /**
     * Only this forwarder is synchronized on this object; the write accessor also synchronizes its
     * own methods.
     */
    public synchronized boolean insertData(Object object) {
        if (writeAccess != null) {
            return writeAccess.insertData(object);
        }
        return false;
    }

    public boolean insertNotes(ArrayList<?> noteList) {
        if (writeAccess != null) {
            return writeAccess.insertDatas(noteList);
        }
        return false;
    }

    public boolean insertNote(BoxNote note) {
        if (writeAccess != null) {
            return writeAccess.insertData(note);
        }
        return false;
    }

    public boolean deleteAllNote(List<String> items) {
        if (writeAccess != null) {
            return writeAccess.deleteAllNote(items);
        }
        return false;
    }

    /**
     * The guard checks writeAccess, which init sets together with readAccess.
     */
    public long getDataCount() {
        if (writeAccess != null) {
            return readAccess.getDataCount();
        }
        return 0;
    }

    public ArrayList<BoxNote> loadAll() {
        if (writeAccess != null) {
            return readAccess.loadAll();
        }
        return null;
    }
}
