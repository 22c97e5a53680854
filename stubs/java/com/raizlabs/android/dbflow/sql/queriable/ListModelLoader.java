// Stand-in for DBFlow's ListModelLoader: one model per row, made by the adapter's newInstance()
// and filled by its loadFromCursor(cursor, model).
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class ListModelLoader<T> extends ModelLoader<T> {
    @Override
    @SuppressWarnings("unchecked")
    public List<T> load(ModelAdapter adapter, FlowCursor cursor) {
        List<T> models = new ArrayList<>();
        while (cursor.getCursor().moveToNext()) {
            T model = (T) adapter.newInstance();
            adapter.loadFromCursor(cursor, model);
            models.add(model);
        }
        return models;
    }
}
