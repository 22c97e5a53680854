package com.pelsavio.speedy.ui.act;

import static org.junit.Assert.assertEquals;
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

import com.kennyc.view.MultiStateView;
import com.pelsavio.freetmms.gmobi.wifisecurity.LoopbackInternet;
import com.pelsavio.speedy.LaunchScreen;
import com.pelsavio.speedy.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The Wi-Fi check as a user runs it: the security tab's button, the check screen, the service's
 * chain against loopback servers, and the verdict.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiSecurityActivityTest {
    private static final String BSSID = "02:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<?>> services = new ArrayList<>();
    private ActivityController<WifiSecurityActivity> screen;

    @After
    public void tearDown() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        if (screen != null) {
            screen.destroy();
        }
    }

    @Test
    public void cleanNetworkEndsOnTheSafeList() throws Exception {
        try (LoopbackInternet internet = new LoopbackInternet("<a href=\"https://a.example/\">a</a><a href=\"https://b.example/\">b</a>")) {
            WifiSecurityActivity activity = runCheck(scan("HomeNet"), () -> isShown(R.id.rv_safe));
            assertEquals("Connected to HomeNet", ((TextView) activity.findViewById(R.id.tv_wifi_safe_title)).getText().toString());
            assertEquals(Arrays.asList("Connected to the internet", "Password protected", "No man-in-the-middle attack found"), rows(activity, R.id.rv_safe));
            // the pinned request went through the key store's trust
            assertTrue(internet.hosts.toString(), internet.hosts.containsAll(Arrays.asList("clients3.google.com", "sslstrip.pelsavio.example", "pin.pelsavio.example")));
            LaunchScreen.save(activity, "security_safe");
        }
    }

    @Test
    public void karmaAccessPointEndsOnTheIssuesList() throws Exception {
        try (LoopbackInternet internet = new LoopbackInternet("")) {
            // the connected radio also answers as another network
            WifiSecurityActivity activity = runCheck(scan("HomeNet", "Free Airport WiFi"), () -> isShown(R.id.rv_security));
            MultiStateView karma = activity.findViewById(R.id.msv_karma);
            assertEquals(View.VISIBLE, karma.findViewWithTag("error").getVisibility());
            assertEquals(Arrays.asList("Connected to the internet", "Attack found", "Password protected", "Switch to another Wi-Fi"), rows(activity, R.id.rv_security));
            LaunchScreen.save(activity, "security_issues");

            RecyclerView issues = activity.findViewById(R.id.rv_security);
            issues.getChildAt(1).performClick();
            Intent introduce = shadowOf(app).getNextStartedActivity();
            assertEquals(WifiIntroduceActicity.class.getName(), introduce.getComponent().getClassName());
            WifiIntroduceActicity introduction = Robolectric.buildActivity(WifiIntroduceActicity.class, introduce).setup().get();
            introduction.findViewById(R.id.iv_back).performClick();
            assertTrue(introduction.isFinishing());

            text(issues.getChildAt(3)).performClick();
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void noInternetShowsTheErrorDialogWhoseCancelCloses() throws Exception {
        WifiSecurityActivity activity = runCheck(scan("HomeNet"), () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        MultiStateView ping = activity.findViewById(R.id.msv_ping);
        assertEquals(View.VISIBLE, ping.findViewWithTag("error").getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Connects to a WPA2 network named by the first SSID; the scan lists its radio under every SSID. */
    private List<ScanResult> scan(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            result.BSSID = BSSID;
            result.capabilities = "[WPA2-PSK-CCMP][ESS]";
            results.add(result);
        }
        return results;
    }

    /** Opens the check from the security tab, then lets the system start services until done. */
    private WifiSecurityActivity runCheck(List<ScanResult> scan, BooleanSupplier done) throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(scan.get(0).SSID);
        shadowOf(info).setBSSID(BSSID);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(scan);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.security).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_security).performClick();
        screen = Robolectric.buildActivity(WifiSecurityActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("check did not finish", System.currentTimeMillis() < deadline);
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                services.add(Robolectric.buildService(service, intent).create().startCommand(0, services.size() + 1));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return screen.get();
    }

    private boolean isShown(int id) {
        View view = screen.get().findViewById(id);
        return view.isShown() && ((RecyclerView) view).getChildCount() > 0;
    }

    private static List<String> rows(WifiSecurityActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    /** A row's first text: an issue's title, a passed item, or the action's button. */
    private static TextView text(View row) {
        return row instanceof TextView ? (TextView) row : text(((ViewGroup) row).getChildAt(0));
    }
}
