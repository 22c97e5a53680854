/*
 * Checks KarmaDetectService.isKarma against a hand-built scan list. The connected BSSID counts as
 * karma only once the scan also lists it under a second SSID, even when the letters differ in
 * case, and a null BSSID never counts.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.rougeaccess;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KarmaDetectServiceTest {

    @Test
    public void karmaIsTheConnectedRadioUnderASecondName() {
        List<ScanResult> scan = new ArrayList<>();
        // The same SSID with the same BSSID twice shows that a repeated entry under one name is
        // not a second name.
        add(scan, "HomeNet", "02:aa:bb:cc:dd:01");
        add(scan, "HomeNet", "02:aa:bb:cc:dd:01");
        add(scan, "Neighbour", "02:aa:bb:cc:dd:02");
        assertFalse(KarmaDetectService.isKarma("02:aa:bb:cc:dd:01", scan));
        assertFalse(KarmaDetectService.isKarma(null, scan));
        add(scan, "Free Airport WiFi", "02:AA:BB:CC:DD:01");
        assertTrue(KarmaDetectService.isKarma("02:aa:bb:cc:dd:01", scan));
    }

    /**
     * Only SSID and BSSID are set on a fresh ScanResult; every other field keeps its default.
     */
    private static void add(List<ScanResult> scan, String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        scan.add(result);
    }
}
