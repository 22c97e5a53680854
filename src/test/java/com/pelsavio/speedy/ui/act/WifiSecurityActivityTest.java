/*
 * Runs the Wi-Fi check end to end. runCheck fakes a connected WPA2 Wi-Fi, opens MainActivity, taps
 * the security tab and its button, and builds the WifiSecurityActivity that the tap starts. It
 * then keeps starting the services the app asks for while idling the looper, until a condition
 * given by the test holds. The tests vary the LoopbackInternet server (absent, in portal mode, or
 * with a given page) and the scanned SSIDs, then read the five check rows' visible states and the
 * safe or issues list. Every activity and service built goes into started, so tearDown destroys
 * them.
 */
package com.pelsavio.speedy.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelsavio.freetmms.gmobi.wifisecurity.LoopbackInternet;
import com.pelsavio.speedy.LaunchScreen;
import com.pelsavio.speedy.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The Wi-Fi check as a user runs it: the security tab's button, the check screen and the service's
 * chain against the loopback servers, up to the verdict.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiSecurityActivityTest {
    /**
     * The row ids, in the order states() reports them: ping, ssl, cert, karma, arp.
     */
    private static final int[] CHECKS = {R.id.msv_ping, R.id.msv_ssl, R.id.msv_cert, R.id.msv_karma, R.id.msv_arp};
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ComponentController<?, ?>> started = new ArrayList<>();
    /**
     * One controller per service class, so a repeated start goes to the running service instead of
     * creating another.
     */
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private WifiSecurityActivity activity;

    @After
    public void tearDown() {
        for (ComponentController<?, ?> component : started) {
            component.destroy();
        }
    }

    @Test
    public void cleanNetworkEndsOnTheSafeList() throws Exception {
        try (LoopbackInternet internet = new LoopbackInternet("<a href=\"https://a.example/\"></a><a href=\"https://b.example/\"></a>")) {
            runCheck(() -> isShown(R.id.rv_safe), "HomeNet");
            // All five rows end on content, meaning every check completed.
            assertEquals("content,content,content,content,content", states());
            assertEquals("Connected to HomeNet", text(activity.findViewById(R.id.tv_wifi_safe_title)).getText().toString());
            assertEquals(Arrays.asList("Connected to the internet", "Password protected", "No man-in-the-middle attack found"), rows(R.id.rv_safe));
            // the pinned request came through the key store's trust
            assertTrue(internet.hosts.toString(), internet.hosts.containsAll(Arrays.asList("clients3.google.com", "sslstrip.pelsavio.example", "pin.pelsavio.example")));
            LaunchScreen.save(activity, "security_safe");
        }
    }

    @Test
    public void karmaAccessPointEndsOnTheIssuesList() throws Exception {
        try (LoopbackInternet internet = new LoopbackInternet("")) {
            // the connected radio also answers as another network
            runCheck(() -> isShown(R.id.rv_security), "HomeNet", "Free Airport WiFi");
            // Karma shows error, and the ARP row still shows its loading child when the issues
            // list appears.
            assertEquals("content,content,content,error,loading", states());
            assertEquals(Arrays.asList("Connected to the internet", "Attack found", "Password protected", "Switch to another Wi-Fi"), rows(R.id.rv_security));
            LaunchScreen.save(activity, "security_issues");

            RecyclerView issues = activity.findViewById(R.id.rv_security);
            // Row 1 is the Attack found item; the intent it starts is read from the application's
            // queue of started activities.
            issues.getChildAt(1).performClick();
            Intent introduce = shadowOf(app).getNextStartedActivity();
            assertEquals(WifiIntroduceActicity.class.getName(), introduce.getComponent().getClassName());
            // The introduction is built from the captured intent, so it gets the same extras.
            WifiIntroduceActicity introduction = Robolectric.buildActivity(WifiIntroduceActicity.class, introduce).setup().get();
            introduction.findViewById(R.id.iv_back).performClick();
            assertTrue(introduction.isFinishing());

            // Row 3 is the Switch to another Wi-Fi action; its button opens the system Wi-Fi
            // settings and finishes the check screen.
            text(issues.getChildAt(3)).performClick();
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void noInternetShowsTheErrorDialogWhoseCancelCloses() throws Exception {
        // No LoopbackInternet is open here, so the first check ends in error; the wait ends as
        // soon as any dialog exists.
        runCheck(() -> ShadowDialog.getLatestDialog() != null, "HomeNet");
        assertEquals("error,loading,loading,loading,loading", states());
        assertNotNull(((LottieAnimationView) activity.findViewById(R.id.la_security)).getComposition());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkAfterACaptivePortalRunsTheArpCheck() throws Exception {
        try (LoopbackInternet internet = new LoopbackInternet("")) {
            // The first run goes through the server in portal mode; the second reuses the same
            // server with portal mode off.
            internet.portal = true;
            runCheck(() -> isShown(R.id.rv_safe), "Portal");
            assertEquals("content,content,content,content,loading", states()); // no ARP check behind a portal
            internet.portal = false;
            // The second runCheck builds a new MainActivity and check screen, while services keeps
            // the services already created, which receive a new start command.
            runCheck(() -> isShown(R.id.rv_safe), "HomeNet");
            assertEquals("content,content,content,content,content", states());
        }
    }

    /**
     * Connects to the WPA2 network named by the first SSID, whose radio the scan lists under every
     * SSID; opens the check from the security tab and starts services as the system would (a running
     * one gets the new start command).
     */
    private void runCheck(BooleanSupplier done, String... ssids) throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssids[0]);
        shadowOf(info).setBSSID("02:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);
        // An empty DhcpInfo is set because a device's Wi-Fi service always has one.
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        List<ScanResult> scan = new ArrayList<>();
        // Every SSID is listed with the connected BSSID and WPA2-PSK capabilities, so one SSID
        // makes a normal network and two make the karma case.
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            result.BSSID = info.getBSSID();
            result.capabilities = "[WPA2-PSK-CCMP][ESS]";
            scan.add(result);
        }
        shadowOf(wifi).setScanResults(scan);
        // The same connected Wi-Fi NetworkInfo is set as the active network and as the TYPE_WIFI
        // entry, so either lookup sees Wi-Fi.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        // Fine location is granted up front because Android ties access to scan results to it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // The controller goes into started before it is used, so tearDown destroys it even if a
        // later step fails.
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity main = (MainActivity) started.get(started.size() - 1).get();
        main.findViewById(R.id.security).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_security).performClick();
        started.add(Robolectric.buildActivity(WifiSecurityActivity.class, shadowOf(app).getNextStartedActivity()).setup());
        activity = (WifiSecurityActivity) started.get(started.size() - 1).get();
        // A 30-second wall-clock bound. Each pass starts the pending services, then moves the
        // looper 100 ms and sleeps 20 ms so that background threads can progress.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("check did not finish", System.currentTimeMillis() < deadline);
            // Drains every service start queued since the last pass.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                if (!services.containsKey(service)) {
                    // create runs only for the first start of a class, and that controller is
                    // added to started for teardown.
                    services.put(service, Robolectric.buildService(service, intent).create());
                    started.add(services.get(service));
                }
                // The start id is started's current size, so it grows as components are built; the
                // flags are 0.
                services.get(service).startCommand(0, started.size());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private boolean isShown(int id) {
        RecyclerView list = activity.findViewById(id);
        // A list counts as shown only when it is visible and has at least one laid-out row, so an
        // empty visible list does not end the wait.
        return list.isShown() && list.getChildCount() > 0;
    }

    /** The shown state (child tag) of each check's row. */
    private String states() {
        List<Object> states = new ArrayList<>();
        for (int id : CHECKS) {
            ViewGroup row = activity.findViewById(id);
            // The tag of every visible child is added, so a row with one visible state child gives
            // one tag, such as content, error or loading.
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i).getVisibility() == View.VISIBLE) {
                    states.add(row.getChildAt(i).getTag());
                }
            }
        }
        return String.join(",", states.toArray(new String[0]));
    }

    private List<String> rows(int id) {
        RecyclerView list = activity.findViewById(id);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    /** A row's first text: an issue's title, a passed item, or the action's button. */
    private static TextView text(View row) {
        // Recurses into child 0 of each ViewGroup until it reaches a TextView.
        return row instanceof TextView ? (TextView) row : text(((ViewGroup) row).getChildAt(0));
    }
}
