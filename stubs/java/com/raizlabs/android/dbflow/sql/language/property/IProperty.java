// Stand-in for DBFlow's IProperty: a column of a model's table.
package com.raizlabs.android.dbflow.sql.language.property;

public abstract class IProperty {
    protected final String column;

    /**
     * table is dropped here; DBFlow's Property keeps it.
     */
    protected IProperty(Class<?> table, String column) {
        this.column = column;
    }
}
