package com.pelsavio.speedy.db;

import com.raizlabs.android.dbflow.e.a.a.a_2;
import com.raizlabs.android.dbflow.e.a.a.b;
import com.raizlabs.android.dbflow.e.a.n;
import com.raizlabs.android.dbflow.e.a.p;
import com.raizlabs.android.dbflow.structure.a.g;
import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.a.j;
import com.raizlabs.android.dbflow.structure.f;

/**
 * Maps TBSpeedRecord to the table TBSpeedRecord. Every bind index below must match the column
 * order in the SQL strings further down.
 */
public final class SpeedRecordTable extends f {
    public static final b<Integer> idProperty =
    new b<Integer>(TBSpeedRecord.class, "id");

    public static final b<String> typeProperty =
    new b<String>(TBSpeedRecord.class, "type");

    public static final b<Double> uSpeedProperty =
    new b<Double>(TBSpeedRecord.class, "uSpeed");

    public static final b<Double> dSpeedProperty =
    new b<Double>(TBSpeedRecord.class, "dSpeed");

    public static final b<Integer> pingProperty =
    new b<Integer>(TBSpeedRecord.class, "ping");

    public static final b<Long> timeProperty =
    new b<Long>(TBSpeedRecord.class, "time");

    /**
     * Listed in the same order as the columns in the CREATE TABLE statement.
     */
    public static final a_2[] allColumnProperties = new a_2[]{
        idProperty,typeProperty,uSpeedProperty,dSpeedProperty,pingProperty,timeProperty
    };

    // Untyped entry points of the adapter base class, forwarding to the typed methods below
    @Override
    public Object a() {
        return createModel();
    }

    @Override
    public void a(g statement, Object model) {
        bindUpdateValues(statement, (TBSpeedRecord) model);
    }

    @Override
    public void a(g statement, Object model, int start) {
        bindValues(statement, (TBSpeedRecord) model, start);
    }

    @Override
    public void a(j cursor, Object model) {
        loadFromCursor(cursor, (TBSpeedRecord) model);
    }

    @Override
    public void a(Object model, Number id) {
        setAutoIncrement((TBSpeedRecord) model, id);
    }

    @Override
    public Number b(Object model) {
        return getAutoIncrement((TBSpeedRecord) model);
    }

    @Override
    public boolean b(Object model, i wrapper) {
        return exists((TBSpeedRecord) model, wrapper);
    }

    @Override
    public void c(g statement, Object model) {
        bindInsertValues(statement, (TBSpeedRecord) model);
    }

    @Override
    public n d(Object model) {
        return getPrimaryConditionClause((TBSpeedRecord) model);
    }

    @Override
    public final Class<TBSpeedRecord> l() {
        return TBSpeedRecord.class;
    }

    @Override
    public final String b() {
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
        model.setRecordId(id.intValue());
    }

    @Override
    public final com.raizlabs.android.dbflow.e.d.b<TBSpeedRecord> f() {
        return new com.raizlabs.android.dbflow.e.d.a_2<>();
    }

    /**
     * Binds the five non-id columns at start+1 to start+5. With start 0 they fill the id-less
     * INSERT from h(). bindInsertValues binds id at 1 and passes start 1, so type lands at 2,
     * matching i().
     */
    public final void bindValues(g statement, TBSpeedRecord model, int start) {
        // A null type is written as an empty string, so a null type reads back as "" after reload.
        if(model.getType() != null) {
        statement.a(start + 1, model.getType());
        } else {
        statement.a(start + 1, "");
        }
        statement.a(start + 2, model.getUploadSpeed());

        statement.a(start + 3, model.getDownloadSpeed());

        statement.a(start + 4, model.getPing());

        statement.a(start + 5, model.getTime());
    }

    public final void bindInsertValues(g statement, TBSpeedRecord model) {
        statement.a(1, model.getRecordId());
        bindValues(statement, model, 1);
    }

    /**
     * Indices 1 to 6 fill the SET list of j(), and index 7 fills the WHERE clause, so the same id
     * both writes the row and selects it.
     */
    public final void bindUpdateValues(g statement, TBSpeedRecord model) {
        statement.a(1, model.getRecordId());
        if(model.getType() != null) {
        statement.a(2, model.getType());
        } else {
        statement.a(2, "");
        }
        statement.a(3, model.getUploadSpeed());

        statement.a(4, model.getDownloadSpeed());

        statement.a(5, model.getPing());

        statement.a(6, model.getTime());
        statement.a(7, model.getRecordId());
    }

    @Override
    public final String h() {
    return "INSERT INTO `TBSpeedRecord`(`type`,`uSpeed`,`dSpeed`,`ping`,`time`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String i() {
    return "INSERT INTO `TBSpeedRecord`(`id`,`type`,`uSpeed`,`dSpeed`,`ping`,`time`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String j() {
    return "UPDATE `TBSpeedRecord` SET `id`=?,`type`=?,`uSpeed`=?,`dSpeed`=?,`ping`=?,`time`=? WHERE `id`=?";
    }

    @Override
    public final String g() {
    // The id column is assigned by SQLite when h() inserts without an id; setAutoIncrement then
    // copies it back onto the model.
    return "CREATE TABLE IF NOT EXISTS `TBSpeedRecord`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT, `uSpeed` REAL, `dSpeed` REAL, `ping` INTEGER, `time` INTEGER)";
    }

    public final void loadFromCursor(j cursor, TBSpeedRecord model) {
        model.setRecordId(cursor.a("id"));
        model.setType(cursor.a("type", ""));
        model.setUploadSpeed(cursor.b("uSpeed"));
        model.setDownloadSpeed(cursor.b("dSpeed"));
        model.setPing(cursor.a("ping"));
        model.setTime(cursor.c("time"));
    }

    /**
     * Ids of 0 or below count as not yet saved, and no query is run for them.
     */
    public final boolean exists(TBSpeedRecord model, i wrapper) {
        return model.getRecordId() > 0 && p.b()
        .a(TBSpeedRecord.class)
        .a(getPrimaryConditionClause(model))
        .c(wrapper);
    }

    public final n getPrimaryConditionClause(TBSpeedRecord model) {
        n clause = n.h();
        clause.a(idProperty.b(model.getRecordId()));
        return clause;
    }
    public SpeedRecordTable(com.raizlabs.android.dbflow.config.b databaseHolder) {
        super(databaseHolder);
    }
}
