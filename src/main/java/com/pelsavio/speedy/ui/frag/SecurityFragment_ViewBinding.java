/*
 * Assigns each of SecurityFragment's nine bound fields from the inflated view by id and type, and
 * nulls all nine in unbind. It attaches no listeners, since SecurityFragment declares no click
 * bindings; its button listener is set in initView.
 */
package com.pelsavio.speedy.ui.frag;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.speedy.R;

public class SecurityFragment_ViewBinding implements Unbinder {
    private SecurityFragment target;

    public SecurityFragment_ViewBinding(SecurityFragment target, View source) {
        this.target = target;

        // Each lookup throws with the quoted description if the id is absent or the view is not of
        // the given class. A layout missing any of these ids therefore fails during onCreateView
        // rather than on first use.
        target.mTVRouterLanIP = Utils.findRequiredViewAsType(source, R.id.tv_router_lan_ip, "field 'mTVRouterLanIP'", TextView.class);
        target.mTVRouterWanIP = Utils.findRequiredViewAsType(source, R.id.tv_router_wan_ip, "field 'mTVRouterWanIP'", TextView.class);
        target.mTVRouterMAC = Utils.findRequiredViewAsType(source, R.id.tv_router_mac, "field 'mTVRouterMAC'", TextView.class);
        target.mTVLanSubnetMask = Utils.findRequiredViewAsType(source, R.id.tv_lan_subnet_mask, "field 'mTVLanSubnetMask'", TextView.class);
        target.mTVMyLanIp = Utils.findRequiredViewAsType(source, R.id.tv_my_lan_ip, "field 'mTVMyLanIp'", TextView.class);
        target.mTVMyInternetIp = Utils.findRequiredViewAsType(source, R.id.tv_my_internet_ip, "field 'mTVMyInternetIp'", TextView.class);
        target.mTVTipsSecurity = Utils.findRequiredViewAsType(source, R.id.tv_tips_security, "field 'mTVTipsSecurity'", TextView.class);
        target.mButton = Utils.findRequiredViewAsType(source, R.id.btn_security, "field 'mButton'", Button.class);
        target.mTVNmame = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'mTVNmame'", TextView.class);
    }

    @Override
    public void unbind() {
        SecurityFragment target = this.target;
        // A second unbind throws, because the first one cleared target; BaseFragment.onDestroyView
        // calls it after each binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTVRouterLanIP = null;
        target.mTVRouterWanIP = null;
        target.mTVRouterMAC = null;
        target.mTVLanSubnetMask = null;
        target.mTVMyLanIp = null;
        target.mTVMyInternetIp = null;
        target.mTVTipsSecurity = null;
        target.mButton = null;
        target.mTVNmame = null;
    }
}
