/*
 * Runs a VPN service whose only job is to point the device's DNS at the two servers of a DnsModel
 * sent in the start intent. onStartCommand closes any earlier interface and then builds and
 * establishes a new one. The open ParcelFileDescriptor stays in vpnInterface until a later start,
 * a DnsEvent or onDestroy closes it. The service registers with EventBus in onCreate and
 * unregisters in onDestroy, so it only receives events while it is alive.
 */
package com.pelsavio.dns.services;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.pelsavio.dns.event.DnsEvent;
import com.pelsavio.dns.model.DnsModel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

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

    /**
     * Null when no interface is open; closeInterface resets it to null, so a second close does
     * nothing.
     */
    private ParcelFileDescriptor vpnInterface;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DnsModel dnsModel = intent.getParcelableExtra("DNSModelIntent");
        // Closed first, so starting again with another model replaces the old interface instead of
        // leaving it open.
        closeInterface();
        try {
            // establish() returns null when the app has not been granted VPN permission;
            // vpnInterface then stays null.
            vpnInterface = builderFor(dnsModel, intent.getStringExtra("APP_NAME")).establish();
        } catch (UnknownHostException e) {
            Log.w(TAG, "onStartCommand: ", e);
            // A DNS string that cannot be parsed as an address ends the service without an
            // interface.
            stopSelf();
        }
        // The system does not recreate the service after killing it, so the DNS setting lasts only
        // while the service lives.
        return START_NOT_STICKY;
    }

    /**
     * The addresses are numeric, so InetAddress.getByName only parses them.
     */
    Builder builderFor(DnsModel dnsModel, String sessionName) throws UnknownHostException {
        // setSession sets the label the system shows for this VPN; DNSServiceTest reads it back
        // from the builder.
        return new Builder()
                .setSession(sessionName)
                .addAddress(InetAddress.getByName(INTERFACE_ADDRESS), 32)
                .addDnsServer(InetAddress.getByName(dnsModel.getFirstDNS()))
                .addDnsServer(InetAddress.getByName(dnsModel.getSecondDNS()));
    }

    /**
     * Runs on the main thread, the same thread as onStartCommand, so vpnInterface is only touched
     * from one thread.
     */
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
            // Cleared even when close failed, so a later call does not retry the same descriptor.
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
