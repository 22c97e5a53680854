/*
 * Base for the list row holders: bind stores the item, then hands it to the subclass's onBind to
 * fill the row's views.
 */
package com.pelsavio.speedy.widget.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private T item = null;

    public BaseViewHolder(ViewGroup viewGroup) {
        super(viewGroup);
    }

    public void bind(T item) {
        this.item = item;
        onBind(item);
    }

    public abstract void onBind(T item);

}
