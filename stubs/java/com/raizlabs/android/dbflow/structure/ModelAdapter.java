// Stand-in for DBFlow's ModelAdapter, which a generated table class such as SpeedRecordTable
// extends. The abstract methods are what the table class overrides; save, insert and update run
// its SQL strings with its bind methods.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.queriable.ModelLoader;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter {
    protected ModelAdapter(DatabaseHolder databaseHolder) {
    }

    /** New empty model. */
    public abstract Object newInstance();

    /** Binds the UPDATE of getUpdateStatementQuery(). */
    public abstract void bindToUpdateStatement(DatabaseStatement statement, Object model);

    /** Binds the non-id columns at start+1... (the id-less INSERT with start 0). */
    public abstract void bindToInsertValues(DatabaseStatement statement, Object model, int start);

    public abstract void loadFromCursor(FlowCursor cursor, Object model);

    /** Sets the auto-increment id. */
    public abstract void updateAutoIncrement(Object model, Number id);

    /** Gets the auto-increment id. */
    public abstract Number getAutoIncrementingId(Object model);

    public abstract boolean exists(Object model, DatabaseWrapper wrapper);

    /** Binds the INSERT with id of getCompiledStatementQuery(). */
    public abstract void bindToInsertStatement(DatabaseStatement statement, Object model);

    /** Primary key condition. */
    public abstract OperatorGroup getPrimaryConditionClause(Object model);

    public abstract Class<?> getModelClass();

    /** Quoted table name. */
    public abstract String getTableName();

    public abstract ModelLoader<?> createListModelLoader();

    /** INSERT without the auto-increment id. */
    public abstract String getInsertStatementQuery();

    /** INSERT with every column. */
    public abstract String getCompiledStatementQuery();

    /** UPDATE by primary key. */
    public abstract String getUpdateStatementQuery();

    public abstract String getCreationQuery();

    /**
     * save, insert and update send no change notification here, unlike DBFlow, whose ModelSaver
     * notifies model listeners after each.
     */
    public final boolean save(Object model) {
        DatabaseWrapper wrapper = FlowManager.getDatabaseForTable(getModelClass()).getWritableDatabase();
        return exists(model, wrapper) ? update(model, wrapper) : insert(model, wrapper) != -1;
    }

    /**
     * Inserts without the id when it is unset (0 or below) and with it otherwise; the row id
     * SQLite returns is copied back onto the model. Returns -1 on failure.
     */
    public final long insert(Object model, DatabaseWrapper wrapper) {
        Number id = getAutoIncrementingId(model);
        boolean newId = id == null || id.longValue() <= 0;
        DatabaseStatement statement = new DatabaseStatement(wrapper.getDatabase().compileStatement(
                newId ? getInsertStatementQuery() : getCompiledStatementQuery()));
        try {
            if (newId) {
                bindToInsertValues(statement, model, 0);
            } else {
                bindToInsertStatement(statement, model);
            }
            long rowId = statement.executeInsert();
            if (rowId != -1) {
                updateAutoIncrement(model, rowId);
            }
            return rowId;
        } finally {
            statement.close();
        }
    }

    public final boolean update(Object model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = new DatabaseStatement(wrapper.getDatabase().compileStatement(getUpdateStatementQuery()));
        try {
            bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }
}
