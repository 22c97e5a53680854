// Stand-in for DBFlow's typed Property: eq(value) is the condition column = value.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> extends IProperty {
    public Property(Class<?> table, String column) {
        super(table, column);
    }

    /**
     * Only eq exists; DBFlow's Property also has notEq and others.
     */
    public Operator eq(T value) {
        return new Operator(column, "=", value);
    }
}
