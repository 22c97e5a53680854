// Stand-in for DBFlow's model adapter base (structure.f), which a generated table class such as
// SpeedRecordTable extends. The abstract methods are what the table class overrides; save, insert
// and update run its SQL strings with its bind methods.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.e.a.n;
import com.raizlabs.android.dbflow.structure.a.g;
import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.a.j;

public abstract class f {
    protected f(com.raizlabs.android.dbflow.config.b databaseHolder) {
    }

    /** New empty model. */
    public abstract Object a();

    /** Binds the UPDATE of j(). */
    public abstract void a(g statement, Object model);

    /** Binds the non-id columns at start+1... (the id-less INSERT of h() with start 0). */
    public abstract void a(g statement, Object model, int start);

    public abstract void a(j cursor, Object model);

    /** Sets the auto-increment id. */
    public abstract void a(Object model, Number id);

    /** Gets the auto-increment id. */
    public abstract Number b(Object model);

    public abstract boolean b(Object model, i wrapper);

    /** Binds the INSERT with id of i(). */
    public abstract void c(g statement, Object model);

    /** Primary key condition. */
    public abstract n d(Object model);

    /** Model class. */
    public abstract Class<?> l();

    /** Quoted table name. */
    public abstract String b();

    /** Loader of a list of models from a cursor. */
    public abstract com.raizlabs.android.dbflow.e.d.b<?> f();

    /** INSERT without the auto-increment id. */
    public abstract String h();

    /** INSERT with every column. */
    public abstract String i();

    /** UPDATE by primary key. */
    public abstract String j();

    /** CREATE TABLE. */
    public abstract String g();

    public final boolean save(Object model) {
        i wrapper = FlowManager.getDatabaseForTable(l()).getWritableDatabase();
        return b(model, wrapper) ? update(model, wrapper) : insert(model, wrapper) != -1;
    }

    /**
     * Inserts with h() when the id is unset (0 or below) and with i() otherwise; the row id
     * SQLite returns is copied back onto the model. Returns -1 on failure.
     */
    public final long insert(Object model, i wrapper) {
        Number id = b(model);
        boolean newId = id == null || id.longValue() <= 0;
        g statement = new g(wrapper.getDatabase().compileStatement(newId ? h() : i()));
        try {
            if (newId) {
                a(statement, model, 0);
            } else {
                c(statement, model);
            }
            long rowId = statement.executeInsert();
            if (rowId != -1) {
                a(model, rowId);
            }
            return rowId;
        } finally {
            statement.close();
        }
    }

    public final boolean update(Object model, i wrapper) {
        g statement = new g(wrapper.getDatabase().compileStatement(j()));
        try {
            a(statement, model);
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }
}
