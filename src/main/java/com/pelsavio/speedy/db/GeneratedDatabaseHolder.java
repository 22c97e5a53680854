/*
 * Registers the SpeedyDataBase definition and its one table adapter with DBFlow when FlowManager
 * creates this holder.
 */
package com.pelsavio.speedy.db;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * The registration DBFlow's annotation processor would generate: the SpeedyDataBase database
 * (name and version from its annotation) with SpeedRecordTable as TBSpeedRecord's adapter.
 * FlowManager.init(context) loads this class by its name, so keep the name and package.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
    public GeneratedDatabaseHolder() {
        DatabaseDefinition speedy = addDatabase(SpeedyDataBase.class, SpeedyDataBase.DB, SpeedyDataBase.VERSION);
        // The adapter is added to the definition that addDatabase returned, which ties the table
        // to that database.
        addModelAdapter(speedy, new SpeedRecordTable(this));
    }
}
