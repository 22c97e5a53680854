// Part of the DBFlow stand-in: a SELECT or DELETE on one table with an optional WHERE.
// a(condition) adds to the WHERE (AND); c() loads the rows as models through the table's
// adapter; c(wrapper) tells whether any row matches; f() runs the DELETE of p.a(Class).
package com.raizlabs.android.dbflow.e.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.a.j;
import com.raizlabs.android.dbflow.structure.f;

import java.util.ArrayList;
import java.util.List;

public final class From<T> {
    private final Class<T> table;
    private final n where = n.h();

    From(Class<T> table) {
        this.table = table;
    }

    public From<T> a(SqlCondition condition) {
        where.a(condition);
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> c() {
        f adapter = FlowManager.getModelAdapter(table);
        List<Object> args = new ArrayList<>();
        String sql = "SELECT * FROM " + adapter.b() + whereClause(args);
        try (Cursor cursor = database(null).rawQuery(sql, strings(args))) {
            return ((com.raizlabs.android.dbflow.e.d.b<T>) adapter.f()).load(adapter, new j(cursor));
        }
    }

    public boolean c(i wrapper) {
        List<Object> args = new ArrayList<>();
        String sql = "SELECT 1 FROM " + FlowManager.getModelAdapter(table).b() + whereClause(args)
                + " LIMIT 1";
        try (Cursor cursor = database(wrapper).rawQuery(sql, strings(args))) {
            return cursor.moveToFirst();
        }
    }

    public void f() {
        List<Object> args = new ArrayList<>();
        String sql = "DELETE FROM " + FlowManager.getModelAdapter(table).b() + whereClause(args);
        database(null).execSQL(sql, args.toArray());
    }

    private String whereClause(List<Object> args) {
        if (where.isEmpty()) {
            return "";
        }
        StringBuilder sql = new StringBuilder(" WHERE ");
        where.appendTo(sql, args);
        return sql.toString();
    }

    private SQLiteDatabase database(i wrapper) {
        return (wrapper != null ? wrapper : FlowManager.getDatabaseForTable(table).getWritableDatabase())
                .getDatabase();
    }

    private static String[] strings(List<Object> args) {
        String[] result = new String[args.size()];
        for (int k = 0; k < result.length; k++) {
            result[k] = String.valueOf(args.get(k));
        }
        return result;
    }
}
