/*
 * Runs the inserts and deletes on the Box_Note table for DataAccess, through one lazily created
 * instance that uses the shared DataBaseHandler write connection. A single insert goes through
 * ContentValues, a list goes through one compiled statement inside a transaction, and deletes
 * match rows by pageinfo. Every public method is synchronized on the instance and reports success
 * as a boolean, catching database exceptions inside its try blocks.
 */
package com.lannevel.stat.boxtracker.db.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class WriteDataBaseAccess {
    private static WriteDataBaseAccess writeAccess;
    private DataBaseHandler handler = null;

    /**
     * DataBaseHandler.init must have run, or getInstance throws IllegalStateException here.
     */
    public WriteDataBaseAccess(Context context) {
        handler = DataBaseHandler.getInstance();
    }

    /**
     * Uses double-checked creation: the lock is taken only while the instance is still null.
     */
    public static WriteDataBaseAccess shareInstance(Context context) {
        if (writeAccess == null) {
            synchronized (WriteDataBaseAccess.class) {
                if (writeAccess == null) {
                    writeAccess = new WriteDataBaseAccess(context);
                }
            }
        }
        return writeAccess;
    }

    /**
     * Only BoxNote is handled; any other type, null included, prints a message and returns false.
     */
    public synchronized boolean insertData(Object object) {
        if (object instanceof BoxNote) {
            return insertNote((BoxNote) object);
        } else {
            System.out.println("Unknown object!");
            return false;
        }
    }

    private synchronized boolean insertNote(BoxNote note) {
        // The stack-trace lookup only supplies a method name for the connection log.
        SQLiteDatabase db = handler.getWriteConnection(Thread.currentThread().getStackTrace()[2].getMethodName());
        long ret = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("appaction", note.getAppAction());
            values.put("pageinfo", note.getPageInfo());
            values.put("eventinfo", note.getEventInfo());
            values.put("exceptioninfo", note.getExceptionInfo());

            // insert returns the new row id, or -1 on failure. Any exception, including one from a
            // null db, leaves ret at -1, so the method returns false.
            ret = db.insert("Box_Note", null, values);
        } catch (Exception e) {

        }
        return (ret != -1);
    }

    public synchronized boolean insertDatas(ArrayList<?> objects) {
        // An empty list returns false before any connection is taken.
        if (objects.isEmpty()) {
            System.out.println("no datas");
            return false;
        } else {
            // Only the first element's type is checked. A later element that is not a BoxNote
            // throws ClassCastException in the loop, which rolls back the whole list and returns
            // false.
            if (objects.get(0) instanceof BoxNote) {
                return insertBoxNotes(objects);
            } else {
                System.out.println("Unknown object!");
                return false;
            }
        }
    }

    private synchronized boolean insertBoxNotes(ArrayList<?> notes) {

        SQLiteDatabase db = handler.getWriteConnection(Thread.currentThread().getStackTrace()[2].getMethodName());
        // One transaction for the whole list: either all rows are kept or none. bindString rejects
        // null values, so each field goes through bindObjectToProgram, which binds a null as SQL
        // NULL, as insertNote stores it.
        db.beginTransaction();
        boolean isSuccessful = false;
        try {
            SQLiteStatement stat = db.compileStatement("insert into Box_Note (appaction,pageinfo,eventinfo,exceptioninfo) values (?,?,?,?)");
            for (int i = 0; i < notes.size(); i++) {
                BoxNote note = (BoxNote) notes.get(i);
                DatabaseUtils.bindObjectToProgram(stat, 1, note.getAppAction());
                DatabaseUtils.bindObjectToProgram(stat, 2, note.getPageInfo());
                DatabaseUtils.bindObjectToProgram(stat, 3, note.getEventInfo());
                DatabaseUtils.bindObjectToProgram(stat, 4, note.getExceptionInfo());
                stat.execute();
                stat.clearBindings();
            }
            db.setTransactionSuccessful();
            isSuccessful = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return isSuccessful;
    }


    /**
     * For each item, deletes the rows whose pageinfo equals it; String.valueOf turns a null item
     * into the text "null" for matching.
     */
    public synchronized boolean deleteAllNote(List<String> items) {
        SQLiteDatabase db = handler.getWriteConnection(Thread.currentThread().getStackTrace()[2].getMethodName());
        int delAll = -1;
        Iterator<String> iterator = items.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            String clause = "pageinfo=?";
            String[] wheres = new String[]{String.valueOf(item)};
            try {
                // 返回删除的行数，0 表示未删除任何数据
                delAll = db.delete("Box_Note", clause, wheres);
            } catch (Exception e) {
                delAll = -1;
            }
        }
        // delAll is overwritten for each item, so the result reflects only the last delete. It is
        // true if that delete ran, even if it removed 0 rows, and false if it threw or the list
        // was empty.
        return delAll != -1;
    }

}
