/*
 * Finds the issue row's description, title and layout views in the source view and assigns them to
 * the holder's fields; unbind clears those fields, and only once.
 */
package com.pelsavio.speedy.widget.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.speedy.R;

public class SecurityIssueViewholder_ViewBinding implements Unbinder {
    private SecurityIssueViewholder target;

    public SecurityIssueViewholder_ViewBinding(SecurityIssueViewholder target, View source) {
        this.target = target;

        // This is a required lookup: a missing id makes it throw, with the quoted field name in
        // the message.
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.tv_security_issue_context, "field 'mDescription'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_security_issue_title, "field 'mTitle'", TextView.class);
        target.linearLayout = Utils.findRequiredViewAsType(source, R.id.ll_issue, "field 'linearLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SecurityIssueViewholder target = this.target;
        // Clearing target first makes a second unbind throw instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDescription = null;
        target.mTitle = null;
        target.linearLayout = null;
    }
}
