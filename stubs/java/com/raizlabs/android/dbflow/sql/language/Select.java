// Part of the DBFlow stand-in: the SELECT returned by SQLite.select()/selectCountOf();
// from(Class) names the table.
package com.raizlabs.android.dbflow.sql.language;

/**
 * Holds no column list, unlike DBFlow's Select.
 */
public final class Select {
    Select() {
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
