// Part of the DBFlow stand-in: a SELECT or DELETE on one table with an optional WHERE.
// where(condition) adds to the WHERE (AND); queryList() loads the rows as models through the
// table's adapter; hasData(wrapper) tells whether any row matches; execute() runs the DELETE of
// SQLite.delete(Class).
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.queriable.ModelLoader;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public final class From<T> {
    private final Class<T> table;
    private final OperatorGroup where = OperatorGroup.clause();

    From(Class<T> table) {
        this.table = table;
    }

    public From<T> where(SqlCondition condition) {
        where.and(condition);
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> queryList() {
        ModelAdapter adapter = FlowManager.getModelAdapter(table);
        List<Object> args = new ArrayList<>();
        String sql = "SELECT * FROM " + adapter.getTableName() + whereClause(args);
        // Every value is bound as its String.valueOf text, whereas DBFlow writes the values into
        // the SQL itself.
        try (Cursor cursor = database(null).rawQuery(sql, strings(args))) {
            return ((ModelLoader<T>) adapter.createListModelLoader()).load(adapter, new FlowCursor(cursor));
        }
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        String sql = "SELECT 1 FROM " + FlowManager.getModelAdapter(table).getTableName() + whereClause(args)
                + " LIMIT 1";
        try (Cursor cursor = database(wrapper).rawQuery(sql, strings(args))) {
            return cursor.moveToFirst();
        }
    }

    public void execute() {
        List<Object> args = new ArrayList<>();
        String sql = "DELETE FROM " + FlowManager.getModelAdapter(table).getTableName() + whereClause(args);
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

    private SQLiteDatabase database(DatabaseWrapper wrapper) {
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
