/*
 * Fills the inherited viewTypes table so each list-item model class is paired with the view holder
 * class that draws it, keyed by that model class's hash code.
 */
package com.pelsavio.speedy.widget.adapter;

import com.pelsavio.speedy.model.NameValuePair;
import com.pelsavio.speedy.model.NamedCallback;
import com.pelsavio.speedy.model.TextHolder;
import com.pelsavio.speedy.widget.viewholders.SecurityIssueViewholder;
import com.pelsavio.speedy.widget.viewholders.SecuritySafeViewholder;
import com.pelsavio.speedy.widget.viewholders.TextviewViewholder;

public class ViewTypeRegistry extends ViewTypeMap {

    @Override
    public void registerViewTypes() {
        // NameValuePair items get the issue row, which opens a screen when tapped.
        viewTypes.put(NameValuePair.class.hashCode(), SecurityIssueViewholder.class);
        viewTypes.put(TextHolder.class.hashCode(), SecuritySafeViewholder.class);
        viewTypes.put(NamedCallback.class.hashCode(), TextviewViewholder.class);
    }
}
