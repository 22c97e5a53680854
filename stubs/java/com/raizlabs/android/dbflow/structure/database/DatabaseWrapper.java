// Stand-in for DBFlow's database wrapper (structure.a.i): wraps an open SQLiteDatabase.
package com.raizlabs.android.dbflow.structure.a;

import android.database.sqlite.SQLiteDatabase;

public final class i {
    private final SQLiteDatabase database;

    public i(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
