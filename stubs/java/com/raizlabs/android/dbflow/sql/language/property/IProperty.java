// Stand-in for DBFlow's property base (e.a.a.a_2, the IProperty side): a column of a model's
// table.
package com.raizlabs.android.dbflow.e.a.a;

public abstract class a_2 {
    protected final String column;

    protected a_2(Class<?> table, String column) {
        this.column = column;
    }
}
