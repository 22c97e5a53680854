/*
 * Assigns the item_safe TextView to the holder's tv field and, on unbind, clears it along with its
 * own target reference.
 */
package com.pelsavio.speedy.widget.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.speedy.R;

public class SecuritySafeViewholder_ViewBinding implements Unbinder {
    private SecuritySafeViewholder target;

    public SecuritySafeViewholder_ViewBinding(SecuritySafeViewholder target, View source) {
        this.target = target;

        target.tv = Utils.findRequiredViewAsType(source, R.id.tv_item_safe, "field 'tv'", TextView.class);
    }

    @Override
    public void unbind() {
        SecuritySafeViewholder target = this.target;
        // A null target means unbind already ran, so a repeat call throws rather than passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv = null;
    }
}
