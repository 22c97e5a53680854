package com.pelsavio.speedy.ui.frag;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.pelsavio.speed.bucket.ShadowNumericAddresses;
import com.pelsavio.speed.bucket.SpeedServers;
import com.pelsavio.speedy.LaunchScreen;
import com.pelsavio.speedy.R;
import com.pelsavio.speedy.db.SpeedyDataBase;
import com.pelsavio.speedy.model2.SpeedRecord;
import com.pelsavio.speedy.ui.act.MainActivity;
import com.pelsavio.speedy.ui.act.ReportActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import static com.pelsavio.speed.bucket.SpeedServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNumericAddresses.class)
public class SpeedFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // The stages' timer ticks (download ~10 s, upload ~16.5 s) come from this clock
    private final TestScheduler clock = new TestScheduler();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // The page's test animation loops for ever: frames come only as the looper's clock moves
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        RxJavaPlugins.reset();
    }

    private MainActivity start(int networkType) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        network(networkType);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main.get();
    }

    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void startRunsPingDownloadUploadSavesTheRecordAndReportListsIt() throws Exception {
        try (SpeedServers net = new SpeedServers()) {
            MainActivity activity = start(ConnectivityManager.TYPE_WIFI);
            int adsShown = InterstitialAd.shownCount;
            activity.findViewById(R.id.btn_test).performClick();
            View page = activity.getWindow().getDecorView();
            View result = activity.findViewById(R.id.test_show);
            String firstShown = null;
            // 250 ms of ticks a step, with real time between for the transfers and the averages
            for (long end = System.currentTimeMillis() + 30_000; result.getVisibility() != View.VISIBLE; ) {
                assertTrue(clock.now(TimeUnit.MILLISECONDS) + " " + text(page, R.id.tv_speed_ping) + " " + text(page, R.id.tv_speed_download) + " " + text(page, R.id.tv_speed_upload), System.currentTimeMillis() < end);
                Thread.sleep(10);
                net.count();
                clock.advanceTimeBy(250, TimeUnit.MILLISECONDS);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                String shown = text(page, R.id.tv_speed_download);
                if (firstShown == null && shown.matches("[\\d.]+")) firstShown = shown;
            }
            // the download's first average (its bytes flow from the start) already shows Mbps
            assertTrue(firstShown, Double.parseDouble(firstShown) > 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            waitFor(() -> !SpeedyDataBase.readAllSpeedRecord().isEmpty());
            List<SpeedRecord> records = SpeedyDataBase.readAllSpeedRecord();
            assertEquals(1, records.size());
            SpeedRecord record = records.get(0);
            assertEquals("HomeNet", record.getType());
            assertEquals(record.getPing() + "ms", text(page, R.id.tv_speed_ping));
            assertTrue(record.getPing() >= 10 && record.getPing() < 1000);
            assertEquals(Double.parseDouble(text(page, R.id.tv_speed_download)), record.getDownloadSpeed(), 0);
            assertEquals(Double.parseDouble(text(page, R.id.tv_speed_upload)), record.getUploadSpeed(), 0);
            // the link carries 16 KiB per ms at most, about 134 Mbps
            assertTrue(record.getDownloadSpeed() > 1 && record.getDownloadSpeed() < 140);
            assertTrue(record.getUploadSpeed() > 1 && record.getUploadSpeed() < 140);
            double max = Math.max(record.getDownloadSpeed(), record.getUploadSpeed());
            assertEquals(app.getString(max < 5 ? R.string.SpeedTab_Normal : max < 20 ? R.string.SpeedTab_Fast : R.string.SpeedTab_VeryFast),
                    text(page, R.id.test_summary));
            String bandwidth = text(page, R.id.test_result);
            assertTrue(bandwidth, bandwidth.startsWith(app.getString(R.string.SpeedTab_bandwidthTipsPrefix) + " "));
            assertEquals(max, Integer.parseInt(bandwidth.replaceAll("\\D", "")), 1);
            assertEquals(adsShown + 1, InterstitialAd.shownCount);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_test).getVisibility());
            LaunchScreen.save(activity, "speed");

            activity.findViewById(R.id.tv_report).performClick();
            Intent report = shadowOf(activity).getNextStartedActivity();
            assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
            ReportActivity reportActivity = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
            RecyclerView list = reportActivity.findViewById(R.id.reportview);
            waitFor(() -> list.getChildCount() == 1);
            View row = list.getChildAt(0);
            assertEquals("HomeNet", text(row, R.id.tv_name));
            assertEquals(String.valueOf(record.getPing()), text(row, R.id.tv_ping));
            assertTrue(String.valueOf(record.getDownloadSpeed()).startsWith(text(row, R.id.tv_download)));
            assertTrue(String.valueOf(record.getUploadSpeed()).startsWith(text(row, R.id.tv_upload)));
            LaunchScreen.save(reportActivity, "report");
        }
    }

    @Test
    public void errorsShowTheirToastAndGiveTheButtonsBack() throws Exception {
        MainActivity activity = start(-1);
        View button = activity.findViewById(R.id.btn_test);
        button.performClick();
        assertEquals(app.getString(R.string.SpeedTab_NetworkError), ShadowToast.getTextOfLatestToast());
        network(ConnectivityManager.TYPE_MOBILE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        button.performClick();
        assertEquals(app.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
        network(ConnectivityManager.TYPE_WIFI);
        // no bucket list, then buckets whose endpoint answers only after the ping's 1 s
        try (SpeedServers net = new SpeedServers()) {
            net.latency("slow.speedtest.pelsavio.example", 1500);
            for (String buckets : new String[]{"{}", "{\"buckets\":[{\"endpoint\":\"http://slow.speedtest.pelsavio.example\"}]}"}) {
                SpeedServers.serveBuckets(buckets);
                ShadowToast.reset();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                button.performClick();
                waitFor(() -> ShadowToast.shownToastCount() > 0);
                assertEquals("Ping Test Error", ShadowToast.getTextOfLatestToast());
                assertEquals(View.VISIBLE, button.getVisibility());
                assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_report).getVisibility());
            }
        } finally {
            SpeedServers.serveBuckets(null);
        }
    }

    @Test
    public void speedTiersStartAtOneFiveAndTwentyMbps() {
        assertEquals(SpeedFragment.SpeedLevel.SLOW, SpeedFragment.SpeedLevel.classify(0.99));
        assertEquals(SpeedFragment.SpeedLevel.NORMAL, SpeedFragment.SpeedLevel.classify(1));
        assertEquals(SpeedFragment.SpeedLevel.NORMAL, SpeedFragment.SpeedLevel.classify(4.99));
        assertEquals(SpeedFragment.SpeedLevel.FAST, SpeedFragment.SpeedLevel.classify(5));
        assertEquals(SpeedFragment.SpeedLevel.FAST, SpeedFragment.SpeedLevel.classify(19.99));
        assertEquals(SpeedFragment.SpeedLevel.VERY_FAST, SpeedFragment.SpeedLevel.classify(20));
    }
}
