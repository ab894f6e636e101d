/*
 * Reads the Box_Note table through connections from DataBaseHandler: a row count, and all rows in
 * id order, each mapped to a BoxNote. Both reads fall back to zero or an empty list when no
 * connection is given.
 */
package com.lannevel.stat.boxtracker.db.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/** Reads of Box_Note; the first instance created is returned on every call. */
class ReadDataBaseAccess {
    private static ReadDataBaseAccess readAccess;
    private final DataBaseHandler handler;

    private ReadDataBaseAccess() {
        handler = DataBaseHandler.getInstance();
    }

    /**
     * Synchronized so two threads racing on the first call still share one instance.
     */
    public static synchronized ReadDataBaseAccess shareInstance(Context context) {
        if (readAccess == null) {
            readAccess = new ReadDataBaseAccess();
        }
        return readAccess;
    }

    public long getDataCount() {
        SQLiteDatabase db = handler.getReadConnection("getDataCount");
        // A null connection is read as an empty table, so the count is 0.
        return db == null ? 0 : DatabaseUtils.queryNumEntries(db, "Box_Note");
    }

    public ArrayList<BoxNote> loadAll() {
        ArrayList<BoxNote> notes = new ArrayList<>();
        SQLiteDatabase db = handler.getReadConnection("loadAll");
        if (db == null) {
            return notes;
        }
        // Sorted ascending by _id; the indexes 0 to 4 below follow this projection's order, so
        // adding or moving a column means updating both. The cursor closes through
        // try-with-resources even if mapping throws.
        try (Cursor cursor = db.query("Box_Note", new String[]{"_id", "appaction", "pageinfo", "eventinfo", "exceptioninfo"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                notes.add(new BoxNote(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        }
        return notes;
    }
}
