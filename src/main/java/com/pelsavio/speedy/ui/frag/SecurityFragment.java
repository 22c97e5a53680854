/*
 * Shows the current Wi-Fi's router and address details and lets the user start
 * WifiSecurityActivity. initData fills the gateway, netmask, local IP and BSSID from DHCP data and
 * starts a background lookup of the public IP. updateConnectionState runs on every resume and
 * either blanks the fields and disables the button, or shows the network name and enables the
 * button. A WifiChangedEvent from EventBus repeats both steps on the main thread.
 */
package com.pelsavio.speedy.ui.frag;

import android.content.Intent;
import android.net.DhcpInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.pelsavio.freetmms.gmobi.wifisecurity.network.NetworkUtils;
import com.pelsavio.speedy.R;
import com.pelsavio.speedy.event.WifiChangedEvent;
import com.pelsavio.speedy.ui.act.WifiSecurityActivity;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecurityFragment extends BaseFragment {
    @BindView(R.id.tv_router_lan_ip)
    TextView mTVRouterLanIP;
    @BindView(R.id.tv_router_wan_ip)
    TextView mTVRouterWanIP;
    @BindView(R.id.tv_router_mac)
    TextView mTVRouterMAC;
    @BindView(R.id.tv_lan_subnet_mask)
    TextView mTVLanSubnetMask;
    @BindView(R.id.tv_my_lan_ip)
    TextView mTVMyLanIp;
    @BindView(R.id.tv_my_internet_ip)
    TextView mTVMyInternetIp;
    @BindView(R.id.tv_tips_security)
    TextView mTVTipsSecurity;
    @BindView(R.id.btn_security)
    Button mButton;
    @BindView(R.id.tv_wifi_name)
    TextView mTVNmame;
    @Override
    protected int layout() {
        return R.layout.fragment_security;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mButton.setOnClickListener(view1 -> {
            getContext().startActivity(new Intent(getContext(), WifiSecurityActivity.class));
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        updateConnectionState();
    }

    private void updateConnectionState() {
        // The fully qualified name is needed because the imported NetworkUtils refers to a
        // different class. Any value other than 0 takes the not-connected branch.
        if (com.pelsavio.speedy.util.NetworkUtils.getNetworkType() != 0) {
            mTVNmame.setText("");
            mTVTipsSecurity.setText(R.string.no_connected);
            mButton.setEnabled(false);
            mTVNmame.setText("");
            // Overwrites the values initData set, including any public IP already shown.
            mTVMyInternetIp.setText("--");
            mTVRouterLanIP.setText("--");
            mTVRouterMAC.setText("--");
            mTVLanSubnetMask.setText("--");
            mTVMyLanIp.setText("--");
        } else {
            mTVNmame.setText(NetworkUtils.getWifiName(getContext()));
            mTVTipsSecurity.setText(R.string.press_check_secutiy);
            mButton.setEnabled(true);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        DhcpInfo dhcpInfo = NetworkUtils.getDhcpInfo(getContext());
        mTVRouterLanIP.setText(NetworkUtils.intToIp(dhcpInfo.gateway));
        // The WAN field has no other writer, so it always shows the placeholder.
        mTVRouterWanIP.setText("--");
        mTVRouterMAC.setText(NetworkUtils.getConnectedWifiBssid(getContext()));
        mTVLanSubnetMask.setText(NetworkUtils.intToIp(dhcpInfo.netmask));
        mTVMyLanIp.setText(NetworkUtils.intToIp(dhcpInfo.ipAddress));
        // The internet IP is looked up off the main thread and shown only while still connected
        addSubject(Flowable.<String>fromPublisher(subscriber -> {
            // Emits a single value and completes; each initData call adds another subscription.
            subscriber.onNext(NetworkUtils.getPublicIp());
            subscriber.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(s -> {
            // The result is dropped when the type is no longer 0, leaving the placeholder written
            // by updateConnectionState.
            if (com.pelsavio.speedy.util.NetworkUtils.getNetworkType() == 0) {
                mTVMyInternetIp.setText(s);
            }
        }).subscribe());
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread even when the event is posted from it.
     * Delivery stops once onDestroyView unregisters, and clearing the disposables there also keeps
     * a pending lookup from writing to the unbound views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onWifiChanged(WifiChangedEvent event) {
        initData();
        updateConnectionState();
    }
}
