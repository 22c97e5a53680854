// Stand-in for DBFlow's FlowManager: init(context), and the lookup of databases and adapters.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {
    /**
     * The registration DBFlow's annotation processor would generate is, in this project, the
     * hand-written holder below; init loads it by this one known class name, the way the library
     * looks up its processor's output. The holder must extend {@link DatabaseHolder} and have a no-arg
     * constructor.
     */
    static final String HOLDER_CLASS = "com.pelsavio.speedy.db.GeneratedDatabaseHolder";

    private static Context context;
    private static DatabaseHolder holder;

    private FlowManager() {
    }

    public static synchronized void init(Context ctx) {
        if (holder != null) {
            holder.close(); // a second init (e.g. a new test's application) starts afresh
        }
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        try {
            holder = (DatabaseHolder) Class.forName(HOLDER_CLASS).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load database holder " + HOLDER_CLASS, e);
        }
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition db = holder().databases.get(databaseClass);
        // Throws IllegalArgumentException here, where DBFlow throws its InvalidDBConfiguration;
        // the same holds for the two lookups below.
        if (db == null) {
            throw new IllegalArgumentException("No database registered for " + databaseClass);
        }
        return db;
    }

    /** The adapter registered for a model class. */
    public static ModelAdapter getModelAdapter(Class<?> modelClass) {
        ModelAdapter adapter = holder().adapters.get(modelClass);
        if (adapter == null) {
            throw new IllegalArgumentException("No table registered for " + modelClass);
        }
        return adapter;
    }

    /** The database holding a model class's table. */
    public static DatabaseDefinition getDatabaseForTable(Class<?> modelClass) {
        DatabaseDefinition db = holder().tableDatabases.get(modelClass);
        if (db == null) {
            throw new IllegalArgumentException("No table registered for " + modelClass);
        }
        return db;
    }

    /**
     * Gives null before init, where DBFlow's getContext throws IllegalStateException.
     */
    static synchronized Context context() {
        return context;
    }

    private static synchronized DatabaseHolder holder() {
        if (holder == null) {
            throw new IllegalStateException("FlowManager.init(context) has not been called");
        }
        return holder;
    }
}
