// Stand-in for DBFlow's database object (what FlowManager.c(Class) returns): one SQLite file,
// opened through SQLiteOpenHelper, whose tables are created from the adapters' CREATE SQL.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.a.a.e;
import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.f;

import java.util.ArrayList;
import java.util.List;

public final class DatabaseDefinition {
    private final String name;
    private final int version;
    final List<f> adapters = new ArrayList<>();
    private SQLiteOpenHelper helper;

    DatabaseDefinition(String name, int version) {
        this.name = name;
        this.version = version;
    }

    /** Runs the transaction on the calling thread inside one SQLite transaction. */
    public void b(e<?> transaction) {
        i wrapper = getWritableDatabase();
        SQLiteDatabase db = wrapper.getDatabase();
        db.beginTransaction();
        try {
            transaction.execute(wrapper);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized i getWritableDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(FlowManager.context(), name + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (f adapter : adapters) {
                        db.execSQL(adapter.g());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Only version 1 exists; tables are created IF NOT EXISTS.
                    onCreate(db);
                }
            };
        }
        return new i(helper.getWritableDatabase());
    }

    synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
