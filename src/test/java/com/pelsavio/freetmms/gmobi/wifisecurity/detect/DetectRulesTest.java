/*
 * Exercises two detectors end to end with Robolectric: the SSL strip check against a page served
 * locally, and ARP spoof detection against a peer answering on loopback. Statuses are collected
 * from EventBus into a queue. Registering before and unregistering after each test keep the
 * default bus free of stale subscribers.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.detect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pelsavio.freetmms.gmobi.wifisecurity.LoopbackInternet;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.NetworkStatus;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.WifiPrefs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetectRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<NetworkStatus> events = new LinkedBlockingQueue<>();
    /** Held here: the result handler holds it weakly. */
    private final ArpDetectManager manager = new ArpDetectManager();

    @Subscribe
    public void onStatus(NetworkStatus status) {
        events.add(status);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void sslStripIsAPlainHttpLinkAmongThePagesFirstTwo() throws Exception {
        // The result observed is WifiPrefs.isMitmChecked: a plain http link in second place sets
        // it, and one in third place does not.
        assertEquals(true, mitmAfterCheck("<a href=\"https://a.example/\"></a><a href=\"http://b.example/\"></a>"));
        assertEquals(false, mitmAfterCheck("<a href=\"https://a.example/\"></a><a href=\"https://b.example/\"></a><a href=\"http://c.example/\"></a>"));
    }

    private boolean mitmAfterCheck(String page) throws Exception {
        // Cleared first, so the flag read afterwards comes only from this page.
        WifiPrefs.setMitmCheck(false);
        try (LoopbackInternet internet = new LoopbackInternet(page)) {
            SslStripChecker.checkSslStrip(app, false);
            // Waiting for the scan_cert status makes sure the check has finished before the flag
            // is read.
            assertEquals("scan_cert", events.poll(20, TimeUnit.SECONDS).getLabel());
        }
        return WifiPrefs.isMitmChecked();
    }

    @Test
    public void hostWithTheGatewaysMacIsAnAttackUnlessItAnswersAsDiamond() throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo packs the address with its first part in the lowest byte, so 0x0A there becomes
        // the leading 10.
        dhcp.gateway = 0x0100000A; // 10.0.0.1, stored as the device does
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // The handler runs on the main looper, so the looper must be idled before its results
        // reach EventBus.
        ArpDetectHandler handler = new ArpDetectHandler(Looper.getMainLooper());
        handler.setup(app, new ArpDetectManager.ArpResultHandler(manager, app));

        assertEquals(1, arpLevel(handler, "NOPE"));
        assertEquals(0, arpLevel(handler, "DIAD"));
    }

    /** detectAttack's level when 127.0.0.1 shows the gateway's MAC and answers DIADCHECK with reply. */
    private int arpLevel(ArpDetectHandler handler, String reply) throws Exception {
        handler.ipMacMap.put("10.0.0.1", "02:00:00:00:00:01");
        handler.ipMacMap.put("127.0.0.1", "02:00:00:00:00:01");
        handler.ipMacMap.put("10.0.0.7", "02:00:00:00:00:07");
        // The peer is closed as soon as detectAttack returns, so its reply must be read inside
        // that call.
        try (DiamondHost peer = new DiamondHost("127.0.0.1", reply)) {
            handler.detectAttack();
        }
        // Runs the messages detectAttack left on the main looper, which is what posts the status.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 5 seconds; a null result fails on the next line.
        NetworkStatus status = events.poll(5, TimeUnit.SECONDS);
        assertEquals("arp_detect", status.getLabel());
        return status.getLevel();
    }
}
