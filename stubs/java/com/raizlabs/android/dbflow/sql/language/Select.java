// Part of the DBFlow stand-in: the SELECT returned by p.a()/p.b(); a(Class) names the table.
package com.raizlabs.android.dbflow.e.a;

public final class Select {
    Select() {
    }

    public <T> From<T> a(Class<T> table) {
        return new From<>(table);
    }
}
