package com.pelsavio.dns.services;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.pelsavio.dns.event.DnsEvent;
import com.pelsavio.dns.model.DnsModel;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sets the phone's DNS servers: a VPN interface with no routes of its own whose DNS servers are
 * the chosen model's two addresses. A DnsEvent closes the interface and stops the service.
 */
public class DNSService extends VpnService {
    private static final String TAG = "DNSService";
    /**
     * The interface's own address; no traffic is routed to it.
     */
    private static final String INTERFACE_ADDRESS = "10.111.222.1";

    private ParcelFileDescriptor vpnInterface;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DnsModel dnsModel = intent.getParcelableExtra("DNSModelIntent");
        closeInterface();
        vpnInterface = builderFor(dnsModel, intent.getStringExtra("APP_NAME")).establish();
        return START_STICKY;
    }

    Builder builderFor(DnsModel dnsModel, String sessionName) {
        return new Builder()
                .setSession(sessionName)
                .addAddress(INTERFACE_ADDRESS, 32)
                .addDnsServer(dnsModel.getFirstDNS())
                .addDnsServer(dnsModel.getSecondDNS());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDnsEvent(DnsEvent event) {
        closeInterface();
        stopSelf();
    }

    private void closeInterface() {
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
            } catch (IOException e) {
                Log.w(TAG, "closeInterface: ", e);
            }
            vpnInterface = null;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        closeInterface();
        super.onDestroy();
    }
}
