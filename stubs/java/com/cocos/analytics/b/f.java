// Stand-in for the Cocos Analytics SDK's record store: an SQLite database in the CAAgent context's
// files holding records (key, value bytes) until they are uploaded. a() opens, b() is-open,
// c() counts, a(key, value) adds; readRecords / deleteUpTo serve the upload (d), close() the reset.
package com.cocos.analytics.b;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.cocos.analytics.CAAgent;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;

public final class f {
    private static final String DB_NAME = "cocos_analytics.db";
    private static final String TABLE = "records";
    private static SQLiteDatabase sDb;

    private f() {
    }

    /** Opens the store in the CAAgent context's files; false when there is no context or it fails. */
    public static synchronized boolean a() {
        if (b()) {
            return true;
        }
        Context context = CAAgent.sharedInstance().getContext();
        if (context == null) {
            com.cocos.analytics.c.b.b("open database, no context");
            return false;
        }
        try {
            sDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            sDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, value BLOB)");
            return true;
        } catch (SQLiteException ex) {
            com.cocos.analytics.c.b.a(ex);
            sDb = null;
            return false;
        }
    }

    public static synchronized boolean b() {
        return sDb != null && sDb.isOpen();
    }

    /** Number of stored records (0 when closed). */
    public static synchronized long c() {
        if (!b()) {
            return 0;
        }
        return DatabaseUtils.queryNumEntries(sDb, TABLE);
    }

    /** Stores a record; returns its row id, or -1 when closed. */
    public static synchronized long a(String key, byte[] value) {
        if (!b()) {
            return -1;
        }
        SQLiteStatement st = sDb.compileStatement("INSERT INTO " + TABLE + " (key, value) VALUES (?, ?)");
        try {
            st.bindString(1, key);
            if (value == null) {
                st.bindNull(2);
            } else {
                st.bindBlob(2, value);
            }
            return st.executeInsert();
        } finally {
            st.close();
        }
    }

    /** The oldest records, at most max, as row id -> value (UTF-8 text); empty when closed. */
    public static synchronized LinkedHashMap<Long, String> readRecords(int max) {
        LinkedHashMap<Long, String> records = new LinkedHashMap<>();
        if (!b()) {
            return records;
        }
        Cursor cursor = sDb.rawQuery("SELECT id, value FROM " + TABLE + " ORDER BY id LIMIT ?",
                new String[] {String.valueOf(max)});
        try {
            while (cursor.moveToNext()) {
                byte[] value = cursor.isNull(1) ? new byte[0] : cursor.getBlob(1);
                records.put(cursor.getLong(0), new String(value, Charset.forName("UTF-8")));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /** Deletes the records with row id up to lastId; returns how many. */
    public static synchronized int deleteUpTo(long lastId) {
        if (!b()) {
            return 0;
        }
        return sDb.delete(TABLE, "id <= ?", new String[] {String.valueOf(lastId)});
    }

    public static synchronized void close() {
        if (sDb != null) {
            sDb.close();
            sDb = null;
        }
    }
}
