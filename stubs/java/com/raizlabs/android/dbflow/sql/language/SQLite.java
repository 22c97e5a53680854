// Stand-in for DBFlow's SQLite query entry (e.a.p): a(Class) = DELETE FROM, a() = SELECT *,
// b() = SELECT used for an exists check; both selects continue with .a(Class) = FROM.
package com.raizlabs.android.dbflow.e.a;

public final class p {
    private p() {
    }

    public static <T> From<T> a(Class<T> table) {
        return new From<>(table);
    }

    public static Select a() {
        return new Select();
    }

    public static Select b() {
        return new Select();
    }
}
