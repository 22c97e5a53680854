// Stand-in for DBFlow's ProcessModelTransaction: applies a callback to each model of a list;
// made with its Builder and run by DatabaseDefinition.executeTransaction.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ProcessModelTransaction<T> {
    private final ProcessModel<T> processor;
    private final List<T> models;

    private ProcessModelTransaction(Builder<T> builder) {
        this.processor = builder.processor;
        this.models = new ArrayList<>(builder.models);
    }

    /**
     * No progress listener is called, unlike DBFlow, which reports each processed model to its
     * OnModelProcessListener when one is set.
     */
    public void execute(DatabaseWrapper wrapper) {
        for (T model : models) {
            processor.processModel(model, wrapper);
        }
    }

    /** Called once per model. */
    public interface ProcessModel<T> {
        void processModel(T model, DatabaseWrapper wrapper);
    }

    public static final class Builder<T> {
        private final ProcessModel<T> processor;
        private final List<T> models = new ArrayList<>();

        public Builder(ProcessModel<T> processor) {
            this.processor = processor;
        }

        public Builder<T> addAll(Collection<? extends T> list) {
            models.addAll(list);
            return this;
        }

        public ProcessModelTransaction<T> build() {
            return new ProcessModelTransaction<>(this);
        }
    }
}
