/*
 * Tests the security tab of the main screen on a faked Wi-Fi network. It checks the router, subnet
 * and address rows, and the public address taken from a local page served by PublicIpPage. It also
 * checks the button that opens WifiSecurityActivity and the switch to a not-connected state on a
 * connectivity broadcast. openSecurityPage sets the Wi-Fi and connectivity shadows before the
 * activity is built, because the tab reads them as it opens. Opening the main screen also starts
 * work on SpeedUtil's shared executor, which awaitWifiScan waits out after every test.
 */
package com.pelsavio.speedy.ui.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.pelsavio.freetmms.gmobi.wifisecurity.network.PublicIpPage;
import com.pelsavio.speed.bucket.SpeedUtil;
import com.pelsavio.speedy.LaunchScreen;
import com.pelsavio.speedy.R;
import com.pelsavio.speedy.ui.act.MainActivity;
import com.pelsavio.speedy.ui.act.WifiSecurityActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurityFragmentTest {

    /**
     * Lets the Wi-Fi page's sweep, started with the main screen, end within the test (at most 30 s).
     */
    @After
    public void awaitWifiScan() throws InterruptedException {
        // Polls every 100 ms until the executor has no active task. After 30 s it returns without
        // failing, so a slow sweep only delays the next test.
        long deadline = System.currentTimeMillis() + 30000;
        // The cast requires SpeedUtil's executor to be a ThreadPoolExecutor; any other executor
        // type throws ClassCastException here.
        while (((ThreadPoolExecutor) SpeedUtil.Companion.getExecutor()).getActiveCount() > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onWifiThePageShowsRouterAndAddressDetailsAndOpensTheCheck() throws Exception {
        // Serves a page with status 200 and this body for the page to read. The address in square
        // brackets is the one expected in tv_my_internet_ip. try-with-resources closes the server
        // after the checks.
        try (PublicIpPage page = new PublicIpPage(200, "<html><body>\u60a8\u7684IP\u662f\uff1a[203.0.113.7] \u6765\u81ea\uff1a\u5e7f\u4e1c</body></html>")) {
            MainActivity activity = openSecurityPage();
            // Waits up to 10 s in real time. Sleeping lets the background fetch run, and idling
            // the looper by 50 ms delivers its result. "--" is the placeholder shown until then.
            long deadline = System.currentTimeMillis() + 10000;
            while (text(activity, R.id.tv_my_internet_ip).equals("--") && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals("HomeNet", text(activity, R.id.tv_wifi_name));
            assertEquals("127.0.1.1", text(activity, R.id.tv_router_lan_ip));
            assertEquals("--", text(activity, R.id.tv_router_wan_ip));
            // The router MAC row shows the BSSID set in openSecurityPage.
            assertEquals("a4:2b:b0:11:22:33", text(activity, R.id.tv_router_mac));
            assertEquals("255.255.255.0", text(activity, R.id.tv_lan_subnet_mask));
            assertEquals("127.0.1.23", text(activity, R.id.tv_my_lan_ip));
            assertEquals("203.0.113.7", text(activity, R.id.tv_my_internet_ip));
            assertEquals(activity.getString(R.string.press_check_secutiy), text(activity, R.id.tv_tips_security));
            LaunchScreen.save(activity, "security_wifi");

            activity.findViewById(R.id.btn_security).performClick();
            // The check button only starts WifiSecurityActivity; that activity is not built.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(WifiSecurityActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void connectivityBroadcastTurnsThePageToNotConnected() throws Exception {
        MainActivity activity = openSecurityPage();
        assertTrue(activity.findViewById(R.id.btn_security).isEnabled());

        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the tab's
        // receiver re-read the state. Idling runs that receiver before the rows are read.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // The Wi-Fi name turns empty, while every address row falls back to "--".
        assertEquals("", text(activity, R.id.tv_wifi_name));
        assertEquals(activity.getString(R.string.no_connected), text(activity, R.id.tv_tips_security));
        assertFalse(activity.findViewById(R.id.btn_security).isEnabled());
        for (int id : new int[]{R.id.tv_router_lan_ip, R.id.tv_router_wan_ip, R.id.tv_router_mac,
                R.id.tv_lan_subnet_mask, R.id.tv_my_lan_ip, R.id.tv_my_internet_ip}) {
            assertEquals("--", text(activity, id));
        }
    }

    /**
     * Puts the phone on the Wi-Fi "HomeNet" (router 127.0.1.1, a4:2b:b0:11:22:33; the phone
     * 127.0.1.23/24, so the Wi-Fi page's sweep stays on loopback) and opens the security tab.
     */
    private static MainActivity openSecurityPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101007F;
        dhcp.netmask = 0x00FFFFFF;
        dhcp.ipAddress = 0x1701007F;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        // The BSSID given here is what the router MAC row shows, and the address is the phone's
        // own LAN address.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("a4:2b:b0:11:22:33");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.1.23"));
        shadowOf(wifiManager).setConnectionInfo(info);
        // Reports a connected Wi-Fi network, which the tab needs in order to enable its check
        // button.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.security).performClick();
        // One second of looper time lets the tab's posted and delayed work run before the rows are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
