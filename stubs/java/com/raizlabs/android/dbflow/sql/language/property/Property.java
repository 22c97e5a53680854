// Stand-in for DBFlow's typed Property (e.a.a.b): b(value) is column = value as an o;
// a(value) is the same condition typed as the general SqlCondition (callers cast it to o).
package com.raizlabs.android.dbflow.e.a.a;

import com.raizlabs.android.dbflow.e.a.SqlCondition;
import com.raizlabs.android.dbflow.e.a.o;

public class b<T> extends a_2 {
    public b(Class<?> table, String column) {
        super(table, column);
    }

    public o b(T value) {
        return new o(column, "=", value);
    }

    public SqlCondition a(T value) {
        return b(value);
    }
}
