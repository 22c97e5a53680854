/*
 * Base RecyclerView adapter for mixed item types. Subclasses fill viewTypes in registerViewTypes,
 * and getItemViewType derives the same key from each item. onCreateViewHolder then builds the
 * registered holder by reflection, and onBindViewHolder passes the raw item to holder.bind.
 */
package com.pelsavio.speedy.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pelsavio.speedy.widget.viewholders.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over mixed items: an item's view type is its class's hashCode, and registerViewTypes maps
 * each such key to the holder class that shows it. Holders are built through their ViewGroup
 * constructor.
 */
public abstract class ViewTypeMap extends RecyclerView.Adapter<BaseViewHolder> {
    protected Map<Integer, Class<? extends BaseViewHolder>> viewTypes = new HashMap<>();
    private List items = new ArrayList();

    public ViewTypeMap() {
        // Called from the constructor, before a subclass's own field initializers run, so
        // registerViewTypes must not depend on those fields.
        registerViewTypes();
    }

    public abstract void registerViewTypes();

    public void setItems(List items) {
        // The list is kept, not copied, so later changes to it need another notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Two item classes with the same hashCode would share one view type.
        return items.get(position).getClass().hashCode();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // A class with no entry gives null and a NullPointerException here; a holder without a
            // public (ViewGroup) constructor ends in an IllegalStateException.
            return viewTypes.get(viewType).getConstructor(ViewGroup.class).newInstance(parent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
