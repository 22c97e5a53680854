/*
 * Fills WifiSecurityActivity's annotated view fields. The constructor looks each one up by id
 * under the given source view and assigns it to the activity; a missing view or a view of another
 * type stops it with an exception. unbind sets every one of those fields back to null and drops
 * the activity reference. ButterKnife.bind in the activity is what constructs this object, and
 * unbind may succeed only once per binding.
 */
package com.pelsavio.speedy.ui.act;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.kennyc.view.MultiStateView;
import com.pelsavio.speedy.R;

public class WifiSecurityActivity_ViewBinding implements Unbinder {
    /**
     * Kept so unbind knows which activity to clear; becomes null after the first unbind.
     */
    private WifiSecurityActivity target;

    @UiThread
    public WifiSecurityActivity_ViewBinding(WifiSecurityActivity target, View source) {
        this.target = target;

        // The quoted field name appears in the exception message when the id is not found or the
        // view has a different type.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_wifi_safe_title, "field 'mTvTitle'", TextView.class);
        target.mLtSecurity = Utils.findRequiredViewAsType(source, R.id.la_security, "field 'mLtSecurity'", LottieAnimationView.class);
        target.mPing = Utils.findRequiredViewAsType(source, R.id.msv_ping, "field 'mPing'", MultiStateView.class);
        target.mSSl = Utils.findRequiredViewAsType(source, R.id.msv_ssl, "field 'mSSl'", MultiStateView.class);
        target.mCert = Utils.findRequiredViewAsType(source, R.id.msv_cert, "field 'mCert'", MultiStateView.class);
        target.mKarma = Utils.findRequiredViewAsType(source, R.id.msv_karma, "field 'mKarma'", MultiStateView.class);
        target.mArp = Utils.findRequiredViewAsType(source, R.id.msv_arp, "field 'mArp'", MultiStateView.class);
        target.mPage = Utils.findRequiredViewAsType(source, R.id.msv_security, "field 'mPage'", MultiStateView.class);
        target.mBack = Utils.findRequiredViewAsType(source, R.id.tr_back, "field 'mBack'", ImageView.class);
        target.mDangerousRV = Utils.findRequiredViewAsType(source, R.id.rv_security, "field 'mDangerousRV'", RecyclerView.class);
        target.mSafeRV = Utils.findRequiredViewAsType(source, R.id.rv_safe, "field 'mSafeRV'", RecyclerView.class);
        target.mTvDangerousTitle = Utils.findRequiredViewAsType(source, R.id.tv_wifi_dangerous_title, "field 'mTvDangerousTitle'", TextView.class);
    }

    /**
     * Subclasses that override unbind must call this version.
     */
    @Override
    @CallSuper
    public void unbind() {
        WifiSecurityActivity target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the view fields stops the activity object from keeping its views alive after
        // unbinding.
        target.mTvTitle = null;
        target.mLtSecurity = null;
        target.mPing = null;
        target.mSSl = null;
        target.mCert = null;
        target.mKarma = null;
        target.mArp = null;
        target.mPage = null;
        target.mBack = null;
        target.mDangerousRV = null;
        target.mSafeRV = null;
        target.mTvDangerousTitle = null;
    }
}
