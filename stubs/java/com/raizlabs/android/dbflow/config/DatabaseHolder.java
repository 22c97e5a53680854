// Stand-in for DBFlow's DatabaseHolder, the base class that the annotation processor's generated
// registration extends. Subclasses register their databases and table adapters in their
// constructor.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no type converters, unlike DBFlow's DatabaseHolder, which also maps classes to their
 * TypeConverter.
 */
public abstract class DatabaseHolder {
    final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();
    final Map<Class<?>, DatabaseDefinition> tableDatabases = new HashMap<>();
    final Map<Class<?>, ModelAdapter> adapters = new HashMap<>();

    protected final DatabaseDefinition addDatabase(Class<?> databaseClass, String name, int version) {
        DatabaseDefinition db = new DatabaseDefinition(name, version);
        databases.put(databaseClass, db);
        return db;
    }

    protected final void addModelAdapter(DatabaseDefinition db, ModelAdapter adapter) {
        db.adapters.add(adapter);
        tableDatabases.put(adapter.getModelClass(), db);
        adapters.put(adapter.getModelClass(), adapter);
    }

    void close() {
        for (DatabaseDefinition db : databases.values()) {
            db.close();
        }
    }
}
