/*
 * Runs one check each time it is started. It reads the connected BSSID and the last Wi-Fi scan
 * results, counts the distinct SSIDs that BSSID advertises, posts a NetworkStatus on EventBus and
 * stops itself. isKarma is static and takes plain values, so it can be checked without a
 * WifiManager.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.rougeaccess;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.pelsavio.freetmms.gmobi.wifisecurity.network.NetworkStatus;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.NetworkUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A karma access point answers for every network name a phone asks for, so the one radio shows up
 * under several names. The connected access point is flagged when the scan results list its BSSID
 * with more than one SSID. Posts karma_detect with level 1 for a karma access point, 0 otherwise,
 * then stops.
 */
public class KarmaDetectService extends Service {
    private static final String TAG = "KarmaDetectService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults returns the last cached scan and starts no new one, so the answer is only
        // as fresh as that scan.
        int level = isKarma(NetworkUtils.getConnectedWifiBssid(getApplicationContext()), wifiManager.getScanResults()) ? 1 : 0;
        Log.d(TAG, "karma level:" + level);
        EventBus.getDefault().post(new NetworkStatus("karma_detect", level));
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Example: two results with the connected BSSID, named Home and Cafe, give a set of size 2 and
     * true; the same SSID seen twice counts once. A null BSSID or null results gives false. BSSIDs
     * are compared ignoring case.
     */
    static boolean isKarma(String bssid, List<ScanResult> results) {
        Set<String> ssids = new HashSet<>();
        if (bssid != null && results != null) {
            for (ScanResult result : results) {
                if (bssid.equalsIgnoreCase(result.BSSID)) {
                    ssids.add(result.SSID);
                }
            }
        }
        return ssids.size() > 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
