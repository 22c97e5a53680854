// Stand-in for DBFlow's BaseModel: save() saves the model through its table's adapter (insert,
// or update when the row exists), copying a new auto-increment id back.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public abstract class BaseModel {
    /**
     * Only save exists; DBFlow's BaseModel also has insert, update and delete.
     */
    public boolean save() {
        return FlowManager.getModelAdapter(getClass()).save(this);
    }
}
