// Stand-in for DBFlow's ModelLoader, the base of its list loader: turns a query cursor into
// models through the table's adapter.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.List;

public abstract class ModelLoader<T> {
    public abstract List<T> load(ModelAdapter adapter, FlowCursor cursor);
}
