// Stand-in for DBFlow's SQLite query entry: delete(Class) = DELETE FROM, select() = SELECT *,
// selectCountOf() = SELECT used for an exists check; both selects continue with from(Class).
package com.raizlabs.android.dbflow.sql.language;

public final class SQLite {
    private SQLite() {
    }

    public static <T> From<T> delete(Class<T> table) {
        return new From<>(table);
    }

    public static Select select() {
        return new Select();
    }

    /**
     * Unlike DBFlow, adds no COUNT(*); it equals select().
     */
    public static Select selectCountOf() {
        return new Select();
    }
}
