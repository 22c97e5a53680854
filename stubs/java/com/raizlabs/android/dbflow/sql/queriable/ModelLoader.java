// Stand-in for DBFlow's list model loader base (e.d.b): turns a query cursor into models
// through the table's adapter.
package com.raizlabs.android.dbflow.e.d;

import com.raizlabs.android.dbflow.structure.a.j;
import com.raizlabs.android.dbflow.structure.f;

import java.util.List;

public abstract class b<T> {
    public abstract List<T> load(f adapter, j cursor);
}
