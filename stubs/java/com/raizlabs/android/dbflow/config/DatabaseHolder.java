// Stand-in for DBFlow's database holder base class, which the annotation processor's generated
// registration extends. Subclasses register their databases and table adapters in their
// constructor.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.f;

import java.util.HashMap;
import java.util.Map;

public abstract class b {
    final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();
    final Map<Class<?>, DatabaseDefinition> tableDatabases = new HashMap<>();
    final Map<Class<?>, f> adapters = new HashMap<>();

    protected final DatabaseDefinition addDatabase(Class<?> databaseClass, String name, int version) {
        DatabaseDefinition db = new DatabaseDefinition(name, version);
        databases.put(databaseClass, db);
        return db;
    }

    protected final void addModelAdapter(DatabaseDefinition db, f adapter) {
        db.adapters.add(adapter);
        tableDatabases.put(adapter.l(), db);
        adapters.put(adapter.l(), adapter);
    }

    void close() {
        for (DatabaseDefinition db : databases.values()) {
            db.close();
        }
    }
}
