// Stand-in for DBFlow's list model loader (e.d.a_2): one model per row, made by the adapter's
// a() and filled by its a(cursor, model).
package com.raizlabs.android.dbflow.e.d;

import com.raizlabs.android.dbflow.structure.a.j;
import com.raizlabs.android.dbflow.structure.f;

import java.util.ArrayList;
import java.util.List;

public class a_2<T> extends b<T> {
    @Override
    @SuppressWarnings("unchecked")
    public List<T> load(f adapter, j cursor) {
        List<T> models = new ArrayList<>();
        while (cursor.getCursor().moveToNext()) {
            T model = (T) adapter.a();
            adapter.a(cursor, model);
            models.add(model);
        }
        return models;
    }
}
