/*
 * Finds the tv_textview view in the row and stores it in the holder's tv field; unbind nulls that
 * field and drops the holder reference.
 */
package com.pelsavio.speedy.widget.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.speedy.R;

public class TextviewViewholder_ViewBinding implements Unbinder {
    private TextviewViewholder target;

    public TextviewViewholder_ViewBinding(TextviewViewholder target, View source) {
        this.target = target;

        // The quoted field name appears only in the exception raised when the id is absent from
        // the row.
        target.tv = Utils.findRequiredViewAsType(source, R.id.tv_textview, "field 'tv'", TextView.class);
    }

    @Override
    public void unbind() {
        TextviewViewholder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv = null;
    }
}
