/*
 * Adapts TBSpeedRecord rows for DBFlow. It names the columns as Property objects, binds model
 * fields into prepared INSERT and UPDATE statements, reads rows back from a cursor and builds the
 * id condition used to find a row. The untyped overrides cast the model and hand off to the typed
 * methods, which share one column order: id, type, uSpeed, dSpeed, ping, time.
 */
package com.pelsavio.speedy.db;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.queriable.ListModelLoader;
import com.raizlabs.android.dbflow.sql.queriable.ModelLoader;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps TBSpeedRecord to the table TBSpeedRecord. Every bind index below must match the column
 * order in the SQL strings further down.
 */
public final class SpeedRecordTable extends ModelAdapter {
    /**
     * Typed column handles for building queries; idProperty drives getPrimaryConditionClause.
     */
    public static final Property<Integer> idProperty =
    new Property<Integer>(TBSpeedRecord.class, "id");

    public static final Property<String> typeProperty =
    new Property<String>(TBSpeedRecord.class, "type");

    public static final Property<Double> uSpeedProperty =
    new Property<Double>(TBSpeedRecord.class, "uSpeed");

    public static final Property<Double> dSpeedProperty =
    new Property<Double>(TBSpeedRecord.class, "dSpeed");

    public static final Property<Integer> pingProperty =
    new Property<Integer>(TBSpeedRecord.class, "ping");

    public static final Property<Long> timeProperty =
    new Property<Long>(TBSpeedRecord.class, "time");

    /**
     * Lists the six columns in the same order as the creation query and the compiled insert query.
     */
    public static final IProperty[] allColumnProperties = new IProperty[]{
        idProperty,typeProperty,uSpeedProperty,dSpeedProperty,pingProperty,timeProperty
    };

    // Untyped entry points of the adapter base class, forwarding to the typed methods below
    @Override
    public Object newInstance() {
        // Returns a blank TBSpeedRecord, which loadFromCursor then fills.
        return createModel();
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement statement, Object model) {
        bindUpdateValues(statement, (TBSpeedRecord) model);
    }

    @Override
    public void bindToInsertValues(DatabaseStatement statement, Object model, int start) {
        bindValues(statement, (TBSpeedRecord) model, start);
    }

    @Override
    public void loadFromCursor(FlowCursor cursor, Object model) {
        loadFromCursor(cursor, (TBSpeedRecord) model);
    }

    @Override
    public void updateAutoIncrement(Object model, Number id) {
        setAutoIncrement((TBSpeedRecord) model, id);
    }

    @Override
    public Number getAutoIncrementingId(Object model) {
        return getAutoIncrement((TBSpeedRecord) model);
    }

    @Override
    public boolean exists(Object model, DatabaseWrapper wrapper) {
        return exists((TBSpeedRecord) model, wrapper);
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement statement, Object model) {
        bindInsertValues(statement, (TBSpeedRecord) model);
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(Object model) {
        return getPrimaryConditionClause((TBSpeedRecord) model);
    }

    @Override
    public final Class<TBSpeedRecord> getModelClass() {
        return TBSpeedRecord.class;
    }

    @Override
    public final String getTableName() {
        // The backticks quote the name the same way as every SQL string below.
        return "`TBSpeedRecord`";
    }

    public final TBSpeedRecord createModel() {
        TBSpeedRecord model = new TBSpeedRecord();
        return model;
    }

    public final Number getAutoIncrement(TBSpeedRecord model) {
        Number id = model.getRecordId();
        return id;
    }

    public final void setAutoIncrement(TBSpeedRecord model, Number id) {
        // The id SQLite returns is narrowed with intValue() before it is stored on the model.
        model.setRecordId(id.intValue());
    }

    @Override
    public final ModelLoader<TBSpeedRecord> createListModelLoader() {
        // Produces loaders that read query results into a list of models.
        return new ListModelLoader<>();
    }

    /**
     * Binds the five non-id columns at start+1 to start+5. With start 0 they fill the id-less
     * INSERT of getInsertStatementQuery(). bindInsertValues binds id at 1 and passes start 1, so
     * type lands at 2, matching getCompiledStatementQuery().
     */
    public final void bindValues(DatabaseStatement statement, TBSpeedRecord model, int start) {
        // A null type is bound as an empty string, which loadFromCursor also uses as its read
        // default, so null and empty read back the same.
        if(model.getType() != null) {
        statement.bindString(start + 1, model.getType());
        } else {
        statement.bindString(start + 1, "");
        }
        // Worked case for the compiled insert: start 1 puts uSpeed at 3, dSpeed at 4, ping at 5
        // and time at 6.
        statement.bindDouble(start + 2, model.getUploadSpeed());

        statement.bindDouble(start + 3, model.getDownloadSpeed());

        statement.bindLong(start + 4, model.getPing());

        statement.bindLong(start + 5, model.getTime());
    }

    public final void bindInsertValues(DatabaseStatement statement, TBSpeedRecord model) {
        // Binding the model's current id makes this statement insert with an explicit id instead
        // of letting SQLite choose one.
        statement.bindLong(1, model.getRecordId());
        bindValues(statement, model, 1);
    }

    /**
     * Indices 1 to 6 fill the SET list of getUpdateStatementQuery(), and index 7 fills the WHERE
     * clause, so the same id both writes the row and selects it.
     */
    public final void bindUpdateValues(DatabaseStatement statement, TBSpeedRecord model) {
        statement.bindLong(1, model.getRecordId());
        if(model.getType() != null) {
        statement.bindString(2, model.getType());
        } else {
        statement.bindString(2, "");
        }
        statement.bindDouble(3, model.getUploadSpeed());

        statement.bindDouble(4, model.getDownloadSpeed());

        statement.bindLong(5, model.getPing());

        statement.bindLong(6, model.getTime());
        statement.bindLong(7, model.getRecordId());
    }

    @Override
    public final String getInsertStatementQuery() {
    // Leaves id out so that SQLite assigns it; the five placeholders match bindValues with start
    // 0.
    return "INSERT INTO `TBSpeedRecord`(`type`,`uSpeed`,`dSpeed`,`ping`,`time`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
    return "INSERT INTO `TBSpeedRecord`(`id`,`type`,`uSpeed`,`dSpeed`,`ping`,`time`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
    // Writing id back to itself keeps the SET list in the same six-column order that bindValues
    // follows.
    return "UPDATE `TBSpeedRecord` SET `id`=?,`type`=?,`uSpeed`=?,`dSpeed`=?,`ping`=?,`time`=? WHERE `id`=?";
    }

    @Override
    public final String getCreationQuery() {
    // The id column is assigned by SQLite when getInsertStatementQuery() inserts without an id;
    // setAutoIncrement then copies it back onto the model.
    return "CREATE TABLE IF NOT EXISTS `TBSpeedRecord`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT, `uSpeed` REAL, `dSpeed` REAL, `ping` INTEGER, `time` INTEGER)";
    }

    public final void loadFromCursor(FlowCursor cursor, TBSpeedRecord model) {
        // Each OrDefault call covers NULL or missing columns: numeric columns fall back to the
        // library default, and type falls back to an empty string.
        model.setRecordId(cursor.getIntOrDefault("id"));
        model.setType(cursor.getStringOrDefault("type", ""));
        model.setUploadSpeed(cursor.getDoubleOrDefault("uSpeed"));
        model.setDownloadSpeed(cursor.getDoubleOrDefault("dSpeed"));
        model.setPing(cursor.getIntOrDefault("ping"));
        model.setTime(cursor.getLongOrDefault("time"));
    }

    public final boolean exists(TBSpeedRecord model, DatabaseWrapper wrapper) {
        // An id of 0 or below counts as not stored, with no query run; otherwise a COUNT on the id
        // clause decides.
        return model.getRecordId() > 0 && SQLite.selectCountOf()
        .from(TBSpeedRecord.class)
        .where(getPrimaryConditionClause(model))
        .hasData(wrapper);
    }

    public final OperatorGroup getPrimaryConditionClause(TBSpeedRecord model) {
        // Builds WHERE id equals the model's id, matching the WHERE clause that the update
        // statement binds at index 7.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(idProperty.eq(model.getRecordId()));
        return clause;
    }
    /**
     * Passes the database holder straight to ModelAdapter.
     */
    public SpeedRecordTable(DatabaseHolder databaseHolder) {
        super(databaseHolder);
    }
}
