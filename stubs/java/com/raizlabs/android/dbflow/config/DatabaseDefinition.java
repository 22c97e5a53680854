// Stand-in for DBFlow's DatabaseDefinition (what FlowManager.getDatabase(Class) returns): one
// SQLite file, opened through SQLiteOpenHelper, whose tables are created from the adapters'
// CREATE SQL.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction;

import java.util.ArrayList;
import java.util.List;

public final class DatabaseDefinition {
    private final String name;
    private final int version;
    final List<ModelAdapter> adapters = new ArrayList<>();
    private SQLiteOpenHelper helper;

    DatabaseDefinition(String name, int version) {
        this.name = name;
        this.version = version;
    }

    /** Runs the transaction on the calling thread inside one SQLite transaction. */
    public void executeTransaction(ProcessModelTransaction<?> transaction) {
        DatabaseWrapper wrapper = getWritableDatabase();
        SQLiteDatabase db = wrapper.getDatabase();
        db.beginTransaction();
        try {
            transaction.execute(wrapper);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(FlowManager.context(), name + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (ModelAdapter adapter : adapters) {
                        db.execSQL(adapter.getCreationQuery());
                    }
                }

                // oldVersion and newVersion are ignored and no migration runs, unlike DBFlow,
                // which also applies its migrations between the two versions on upgrade.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Only version 1 exists; tables are created IF NOT EXISTS.
                    onCreate(db);
                }
            };
        }
        return new DatabaseWrapper(helper.getWritableDatabase());
    }

    synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
