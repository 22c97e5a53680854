// Stand-in for DBFlow's ProcessModelTransaction (structure.a.a.e): applies a callback to each
// model of a list; built with e.a_2 (builder) and run by the database object's b(transaction).
package com.raizlabs.android.dbflow.structure.a.a;

import com.raizlabs.android.dbflow.structure.a.i;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class e<T> {
    private final c<T> processor;
    private final List<T> models;

    private e(a_2<T> builder) {
        this.processor = builder.processor;
        this.models = new ArrayList<>(builder.models);
    }

    public void execute(i wrapper) {
        for (T model : models) {
            processor.a(model, wrapper);
        }
    }

    /** Called once per model. */
    public interface c<T> {
        void a(T model, i wrapper);
    }

    public static final class a_2<T> {
        private final c<T> processor;
        private final List<T> models = new ArrayList<>();

        public a_2(c<T> processor) {
            this.processor = processor;
        }

        public a_2<T> a(Collection<? extends T> list) {
            models.addAll(list);
            return this;
        }

        public e<T> a() {
            return new e<>(this);
        }
    }
}
