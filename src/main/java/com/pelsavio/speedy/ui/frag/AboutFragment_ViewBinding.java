/*
 * Connects AboutFragment's five TextView fields to views in the inflated layout and routes clicks
 * on the four link views to onClickLink, then undoes all of it in unbind. The constructor fills
 * the fields and keeps its own references to the clicked views. Those references let unbind detach
 * the listeners after the fragment's fields have been nulled. unbind may run only once, and a
 * second call throws.
 */
package com.pelsavio.speedy.ui.frag;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.speedy.R;

public class AboutFragment_ViewBinding implements Unbinder {
    private AboutFragment target;

    private View viewEula;

    private View viewPrivacy;

    private View viewSsl;

    private View viewNotice;

    public AboutFragment_ViewBinding(final AboutFragment target, View source) {
        this.target = target;

        View view;
        target.version = Utils.findRequiredViewAsType(source, R.id.tv_product_version, "field 'version'", TextView.class);
        // Each link view is looked up once and reused for the field, the listener and the stored
        // reference; a missing id or wrong type makes ButterKnife throw with the given
        // description.
        view = Utils.findRequiredView(source, R.id.tv_open_eula, "field 'eula' and method 'onClickLink'");
        target.eula = Utils.castView(view, R.id.tv_open_eula, "field 'eula'", TextView.class);
        viewEula = view;
        // DebouncingOnClickListener drops further clicks until the main thread has run its next
        // queued task, so a quick double tap does not open the page twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLink(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_open_privacy, "field 'privacy' and method 'onClickLink'");
        target.privacy = Utils.castView(view, R.id.tv_open_privacy, "field 'privacy'", TextView.class);
        viewPrivacy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLink(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_open_ssl, "field 'ssl' and method 'onClickLink'");
        target.ssl = Utils.castView(view, R.id.tv_open_ssl, "field 'ssl'", TextView.class);
        viewSsl = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLink(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_open_data_notice, "field 'notice' and method 'onClickLink'");
        target.notice = Utils.castView(view, R.id.tv_open_data_notice, "field 'notice'", TextView.class);
        viewNotice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLink(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Reads target into a local before clearing the field, so the null check above also marks
        // the binding as spent.
        AboutFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.version = null;
        target.eula = null;
        target.privacy = null;
        target.ssl = null;
        target.notice = null;

        // Removing the listeners stops the views from holding the anonymous classes, which capture
        // the fragment.
        viewEula.setOnClickListener(null);
        viewEula = null;
        viewPrivacy.setOnClickListener(null);
        viewPrivacy = null;
        viewSsl.setOnClickListener(null);
        viewSsl = null;
        viewNotice.setOnClickListener(null);
        viewNotice = null;
    }
}
