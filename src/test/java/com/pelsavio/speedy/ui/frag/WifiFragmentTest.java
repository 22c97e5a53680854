/*
 * Checks the Wi-Fi page of MainActivity under Robolectric while real background scans run.
 * openWifiPage fakes the phone's Wi-Fi state through WifiManager and ConnectivityManager shadows
 * and opens the tab. respond starts a NetbiosHost for each fake device, and awaitScans alternates
 * real sleeps with main-looper idling until SpeedUtil's shared executor is idle and the list is
 * full enough. Scan results come from executor threads but reach the RecyclerView only when the
 * main looper runs, so every check follows a looper idle. Responders and the StorageServer last
 * for one test and are closed in stopServers.
 */
package com.pelsavio.speedy.ui.frag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.speed.bucket.CloudTransferHelper;
import com.pelsavio.speed.bucket.StorageServer;
import com.pelsavio.speed.bucket.SpeedUtil;
import com.pelsavio.speed.getter.NetbiosHost;
import com.pelsavio.speedy.LaunchScreen;
import com.pelsavio.speedy.R;
import com.pelsavio.speedy.ui.act.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiFragmentTest {
    /**
     * Holds every responder a test opens so that stopServers can close it. JUnit makes a new
     * instance for each test, so this list starts empty each time.
     */
    private final List<NetbiosHost> responders = new ArrayList<>();
    private StorageServer storage;

    /**
     * Runs before each test, so each test gets its own StorageServer, the server the first test's
     * comment calls the served oui.db.
     */
    @Before
    public void serveOuiDatabase() throws Exception {
        storage = new StorageServer();
    }

    @After
    public void stopServers() {
        // If a test fails before calling respond, this loop does nothing and only the storage
        // server is closed.
        for (NetbiosHost host : responders) {
            host.close();
        }
        storage.close();
    }

    @Test
    public void wifiPageListsThePhoneThenTheScannedDevicesWithVendorsAndCount() throws Exception {
        // 3C:5A:B4 is in the served oui.db, 12:34:56 is not
        respond("127.0.0.5", "LIVINGROOM-TV", 0x3C, 0x5A, 0xB4, 0x01, 0x02, 0x03);
        // The row for this host must read "Unknown", because its 12:34:56 prefix is not in the
        // database. An empty vendor string is kept for the phone's own row.
        respond("127.0.0.9", "PRINTER", 0x12, 0x34, 0x56, 0x0A, 0x0B, 0x0C);
        // As after a finished speed test, which leaves the shared download flag paused
        CloudTransferHelper.INSTANCE.pause();
        MainActivity activity = openWifiPage(true).get();
        RecyclerView list = activity.findViewById(R.id.wifilist);
        // Waits for 3 rows: the phone's own row plus one for each responder.
        awaitScans(list, 3);
        assertEquals(null, ((android.widget.ProgressBar) activity.findViewById(R.id.progressBar)).getIndeterminateDrawable());

        assertEquals("HomeNet", text(activity, R.id.user_wifiName));
        // This address and the MAC in row 0 come from the WifiInfo set in openWifiPage, not from
        // any responder.
        assertEquals("127.0.0.1", text(activity, R.id.user_ip));
        // The count includes the phone's own row.
        assertEquals("3", text(activity, R.id.wifi_count));
        assertRow(list, 0, "My phone", "127.0.0.1", "AC:37:43:12:34:56", "");
        assertRow(list, 1, "LIVINGROOM-TV", "127.0.0.5", "3C:5A:B4:01:02:03", "Google, Inc.");
        assertRow(list, 2, "PRINTER", "127.0.0.9", "12:34:56:0A:0B:0C", "Unknown");
        LaunchScreen.save(activity, "wifi_devices");
    }

    @Test
    public void ownAddressAndRepeatsAreSkippedAndTheProgressIconRescansOnlyOnWifi() throws Exception {
        // This responder answers on the phone's own address. Row 0 still shows "My phone" with the
        // WifiInfo MAC, and only 2 rows appear, so a scanned host at the phone's address adds no
        // row.
        respond("127.0.0.1", "MYPHONE", 0xAC, 0x37, 0x43, 0x12, 0x34, 0x56);
        respond("127.0.0.7", "NAS", 0x3C, 0x5A, 0xB4, 0x07, 0x07, 0x07);
        MainActivity activity = openWifiPage(true).get();
        RecyclerView list = activity.findViewById(R.id.wifilist);
        View progress = activity.findViewById(R.id.progressBar);
        awaitScans(list, 2);
        assertRow(list, 0, "My phone", "127.0.0.1", "AC:37:43:12:34:56", "");
        assertRow(list, 1, "NAS", "127.0.0.7", "3C:5A:B4:07:07:07", "Google, Inc.");

        // Two clicks start two overlapping scans that both find the NAS: it is listed once
        progress.performClick();
        // Only the phone row remains right after the click. The click clears the scanned rows at
        // once, before any new result arrives.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(null, progress.getBackground());
        // This click comes while the first rescan may still run, so two scans report the NAS. The
        // row count of 2 afterwards shows that duplicates are dropped.
        progress.performClick();
        awaitScans(list, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2", text(activity, R.id.wifi_count));
        assertRow(list, 1, "NAS", "127.0.0.7", "3C:5A:B4:07:07:07", "Google, Inc.");

        // Off Wi-Fi the icon clears the list and scans nothing
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Baseline of tasks ever submitted to the shared executor. An unchanged count after the
        // click means the click started no scan.
        long tasks = executor().getTaskCount();
        progress.performClick();
        // Real time lets any task submitted from another thread appear in the count before the
        // comparison.
        Thread.sleep(200);
        assertEquals(tasks, executor().getTaskCount());
        assertEquals(0, list.getAdapter().getItemCount());
        // The adapter count changes at once, but the RecyclerView removes its child views only on
        // a later layout pass, which this idle lets run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aScanEndingAfterThePageClosesIsIgnored() throws Exception {
        ActivityController<MainActivity> page = openWifiPage(true);
        RecyclerView list = page.get().findViewById(R.id.wifilist);
        // Destroys the page while its first scan is still running. awaitScans(list, 0) then only
        // waits for the executor to drain, and the test passes if the late results cause no
        // exception.
        page.pause().stop().destroy();
        awaitScans(list, 0);
    }

    @Test
    public void offWifiThePageScansNothing() throws Exception {
        // Taken before the activity is built, so that any scan started during creation would raise
        // the count.
        long tasks = executor().getTaskCount();
        MainActivity activity = openWifiPage(false).get();
        Thread.sleep(200);
        assertEquals(tasks, executor().getTaskCount());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.wifilist)).getAdapter().getItemCount());
        // "--" is expected for the name and the count when there is no active network.
        assertEquals("--", text(activity, R.id.user_wifiName));
        assertEquals("--", text(activity, R.id.wifi_count));
    }

    /**
     * Puts the phone on the Wi-Fi "HomeNet" as 127.0.0.1 (or on no network) and
     * opens the Wi-Fi tab of the main screen.
     */
    private static ActivityController<MainActivity> openWifiPage(boolean onWifi) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Set in both cases, before the activity is built, so the page sees this DhcpInfo from its
        // first read.
        shadowOf(wifiManager).setDhcpInfo(new DhcpInfo());
        if (onWifi) {
            // WifiInfo has no public constructor, so the shadow's factory creates it.
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("HomeNet");
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
            shadowOf(info).setMacAddress("AC:37:43:12:34:56");
            shadowOf(wifiManager).setConnectionInfo(info);
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // setup() drives the activity through create, start, resume and visible in one call.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) activity.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        // Runs what the page switch posted, so the Wi-Fi fragment exists and has started its first
        // scan before the caller waits.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void respond(String ip, String name, int... mac) throws Exception {
        // The MAC is six byte values passed as ints; the rows show them as colon-separated
        // upper-case hex.
        responders.add(new NetbiosHost(ip, name, mac));
    }

    /**
     * Runs the main looper until every scan has ended and the list holds at least the given rows
     * (bounded at 40 s).
     */
    private static void awaitScans(RecyclerView list, int rows) throws InterruptedException {
        ThreadPoolExecutor executor = executor();
        long deadline = System.currentTimeMillis() + 40000;
        // A do-while, so the looper is always idled at least once, even when rows is 0 and nothing
        // is active.
        do {
            // Real sleep lets executor threads make progress, since idling the looper only
            // advances Robolectric's clock.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while ((executor.getActiveCount() > 0 || list.getAdapter().getItemCount() < rows)
                && System.currentTimeMillis() < deadline);
        // Applies results posted by the last task after it finished, between the final check and
        // return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ThreadPoolExecutor executor() {
        // Assumes the shared executor is a ThreadPoolExecutor; any other kind throws
        // ClassCastException here.
        return (ThreadPoolExecutor) SpeedUtil.Companion.getExecutor();
    }

    private static void assertRow(RecyclerView list, int position, String name, String ip, String mac, String vendor) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so a missing
        // row fails here with a NullPointerException.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_deviceName)).getText().toString());
        assertEquals(ip, ((TextView) row.findViewById(R.id.tv_ip)).getText().toString());
        assertEquals(mac, ((TextView) row.findViewById(R.id.tv_mac)).getText().toString());
        assertEquals(vendor, ((TextView) row.findViewById(R.id.tv_brand)).getText().toString());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
