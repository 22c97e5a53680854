/*
 * Tests the speed tab. A full ping, download and upload run against SpeedServers must save a
 * record and show a summary tier, a bandwidth tip, one interstitial ad and a report row. Other
 * tests cover the error toasts for no network, mobile data and a failing ping, the first progress
 * display, and the tier bounds of classify. setUp replaces RxJava's computation scheduler with a
 * TestScheduler, so the full run moves that clock and the main looper together while real time
 * lets the transfers proceed. start and network set the Wi-Fi and connectivity shadows before the
 * activity is built. tearDown destroys the activity and restores RxJava's schedulers.
 */
package com.pelsavio.speedy.ui.frag;

import android.content.*;
import android.net.*;
import android.net.wifi.*;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.pelsavio.speed.bucket.*;
import com.pelsavio.speedy.*;
import com.pelsavio.speedy.db.SpeedyDataBase;
import com.pelsavio.speedy.model2.SpeedRecord;
import com.pelsavio.speedy.ui.act.*;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import static com.pelsavio.speedy.LaunchScreen.waitFor;
import static com.pelsavio.speedy.ui.frag.SpeedFragment.SpeedLevel.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNumericAddresses.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the fresh start first: no config activated yet in its JVM
public class SpeedFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    // the stages' timer ticks (download ~10 s, upload ~16.5 s) come from this clock
    private final TestScheduler clock = new TestScheduler();
    /**
     * Held so that tearDown can take the activity through pause, stop and destroy. It is null when
     * start was never called.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // Every request for the computation scheduler returns this same clock, so no stage timer
        // moves unless the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // the test animation loops for ever: frames come only as the looper's clock moves
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        RxJavaPlugins.reset();
    }

    /**
     * A negative networkType means no active network. The decor view is returned so that ids
     * anywhere in the window can be found.
     */
    private View start(int networkType) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        network(networkType);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return main.get().getWindow().getDecorView();
    }

    private void network(int type) {
        // Null leaves the phone with no active network; any other type is reported as connected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "de-rDE") // a locale whose decimal separator is a comma
    public void aFreshStartRunsPingDownloadUploadSavesTheRecordAndReportListsIt() throws Exception {
        try (SpeedServers net = new SpeedServers()) {
            View page = start(ConnectivityManager.TYPE_WIFI);
            int adsShown = InterstitialAd.shownCount;
            page.findViewById(R.id.btn_test).performClick();
            // since holds the clock time of the first numeric download reading, and stays -1 until
            // one appears. early keeps the highest reading seen within 1500 ms of clock time after
            // that.
            long since = -1;
            double early = 0;
            // 250 ms of ticks a step, with real time between for the transfers and the averages
            for (long end = System.currentTimeMillis() + 30_000; page.findViewById(R.id.test_show).getVisibility() != View.VISIBLE; ) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(10);
                net.count();
                clock.advanceTimeBy(250, TimeUnit.MILLISECONDS);
                idle(250);
                String shown = text(page, R.id.tv_speed_download);
                // Only readings made of digits and dots count. Under this comma locale, that also
                // requires the speed to be printed with a dot, which Double.parseDouble needs.
                if (shown.matches("[\\d.]+") && (since < 0 || clock.now(TimeUnit.MILLISECONDS) - since < 1500)) {
                    if (since < 0) since = clock.now(TimeUnit.MILLISECONDS);
                    early = Math.max(early, Double.parseDouble(shown));
                }
            }
            // before the page's own refresh (2 s on), the progress ticks show the average in Mbps
            assertTrue(String.valueOf(early), early > 1);
            idle(100);
            // The record is written in the background, so the test waits until the database holds
            // it.
            waitFor(() -> !SpeedyDataBase.readAllSpeedRecord().isEmpty());
            List<SpeedRecord> records = SpeedyDataBase.readAllSpeedRecord();
            assertEquals(1, records.size());
            SpeedRecord record = records.get(0);
            assertEquals("HomeNet", record.getType());
            assertEquals(record.getPing() + "ms", text(page, R.id.tv_speed_ping));
            assertTrue(record.getPing() >= 10 && record.getPing() < 1000);
            // The shown download must equal the stored value exactly, so the text has to carry the
            // full stored double.
            assertEquals(Double.parseDouble(text(page, R.id.tv_speed_download)), record.getDownloadSpeed(), 0);
            assertEquals(Double.parseDouble(text(page, R.id.tv_speed_upload)), record.getUploadSpeed(), 0);
            assertTrue(record.getDownloadSpeed() > 1 && record.getUploadSpeed() > 1);
            double max = Math.max(record.getDownloadSpeed(), record.getUploadSpeed());
            // The tier uses the larger of download and upload: below 5 is Normal, below 20 is
            // Fast, and anything higher is Very fast. For example, 12.3 down and 4 up gives 12.3,
            // which is Fast.
            assertEquals(app.getString(max < 5 ? R.string.SpeedTab_Normal : max < 20 ? R.string.SpeedTab_Fast : R.string.SpeedTab_VeryFast),
                    text(page, R.id.test_summary));
            String bandwidth = text(page, R.id.test_result);
            assertTrue(bandwidth, bandwidth.startsWith(app.getString(R.string.SpeedTab_bandwidthTipsPrefix) + " "));
            // All non-digits are stripped from the tip, and the resulting number must be within 1
            // of the larger speed. For example, a tip of 12 against 12.3 passes.
            assertEquals(max, Integer.parseInt(bandwidth.replaceAll("\\D", "")), 1);
            // The interstitial count is static, so the test checks for one more show than before
            // the run.
            assertEquals(adsShown + 1, InterstitialAd.shownCount);
            assertEquals(View.VISIBLE, page.findViewById(R.id.btn_test).getVisibility());
            LaunchScreen.save(main.get(), "speed");

            page.findViewById(R.id.tv_report).performClick();
            Intent report = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
            ReportActivity reportActivity = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
            RecyclerView list = reportActivity.findViewById(R.id.reportview);
            waitFor(() -> list.getChildCount() == 1);
            View row = list.getChildAt(0);
            assertEquals("HomeNet", text(row, R.id.tv_name));
            assertEquals(String.valueOf(record.getPing()), text(row, R.id.tv_ping));
            // The row may show a shortened form of the stored speed. For example, a stored 12.3456
            // may show as 12.3, so only a prefix match is required.
            assertTrue(String.valueOf(record.getDownloadSpeed()).startsWith(text(row, R.id.tv_download)));
            assertTrue(String.valueOf(record.getUploadSpeed()).startsWith(text(row, R.id.tv_upload)));
            LaunchScreen.save(reportActivity, "report");
        }
    }

    @Test
    public void errorsShowTheirToastAndGiveTheButtonsBack() throws Exception {
        // With no network the click only toasts the network error, and no test starts.
        View page = start(-1);
        View button = page.findViewById(R.id.btn_test);
        button.performClick();
        assertEquals(app.getString(R.string.SpeedTab_NetworkError), ShadowToast.getTextOfLatestToast());
        // Mobile data gets the no_wifi toast, so the run needs Wi-Fi.
        network(ConnectivityManager.TYPE_MOBILE);
        idle(100);
        button.performClick();
        assertEquals(app.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
        network(ConnectivityManager.TYPE_WIFI);
        // no bucket list, then a bucket whose endpoint answers only after the ping's 1 s
        try (SpeedServers net = new SpeedServers()) {
            net.latency("slow.speedtest.pelsavio.example", 1500);
            // The first config lists no bucket, and the second lists a bucket that answers too
            // slowly. Both must end in the same ping error, with the test button and the report
            // link visible again.
            for (String buckets : new String[]{"{}", "{\"buckets\":[{\"endpoint\":\"http://slow.speedtest.pelsavio.example\"}]}"}) {
                SpeedServers.serveBuckets(buckets);
                // Clearing the toasts lets the wait below see only the toast from this click.
                ShadowToast.reset();
                idle(100);
                button.performClick();
                waitFor(() -> ShadowToast.shownToastCount() > 0);
                assertEquals("Ping Test Error", ShadowToast.getTextOfLatestToast());
                assertEquals(View.VISIBLE, button.getVisibility());
                assertEquals(View.VISIBLE, page.findViewById(R.id.tv_report).getVisibility());
            }
        } finally {
            // Restores the default bucket list even if an assertion failed, so later tests are not
            // affected.
            SpeedServers.serveBuckets(null);
        }
    }

    @Test
    public void progressInTheStagesFirstMillisecondShowsASpeed() {
        View page = start(ConnectivityManager.TYPE_WIFI);
        // Posting the start and progress events directly, with empty progress text, checks that
        // each stage's field shows "0" at that first moment.
        EventBus.getDefault().post(new SpeedFragment.DownloadStartEvent());
        EventBus.getDefault().post(new SpeedFragment.DownloadingEvent(""));
        EventBus.getDefault().post(new SpeedFragment.UploadStartEvent());
        EventBus.getDefault().post(new SpeedFragment.UploadingEvent(""));
        idle(100);
        assertEquals("0", text(page, R.id.tv_speed_download));
        assertEquals("0", text(page, R.id.tv_speed_upload));
    }

    @Test
    public void speedTiersStartAtOneFiveAndTwentyMbps() {
        // Each bound belongs to the higher tier: 1 is NORMAL, 5 is FAST and 20 is VERY_FAST, while
        // values just below each bound stay in the lower tier.
        assertEquals(List.of(SLOW, NORMAL, NORMAL, FAST, FAST, VERY_FAST),
                List.of(classify(0.99), classify(1), classify(4.99), classify(5), classify(19.99), classify(20)));
    }
}
