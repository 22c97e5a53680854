/*
 * Tests the DNS page of the main screen. It covers the prompt that must be allowed before the
 * start button shows, choosing a preset or typing addresses, marking bad addresses, and starting
 * and stopping DNSService. A start runs baseline pings, asks for VPN consent through VpnService's
 * prepare intent, pings again and shows the speed-up as a percentage. SpeedServers supplies ping
 * latencies, or RoundsOfPings replaces the page's tester with fixed results. Each test sets
 * ALLOW_CHANGE_DNS first, because the page reads it to choose between the prompt and the controls.
 * openDnsPage and dnsPage reach the page through the bottom tab and the fragment manager.
 */
package com.pelsavio.speedy.ui.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelsavio.speedy.LaunchScreen.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavio.dns.model.DnsModel;
import com.pelsavio.dns.services.DNSService;
import com.pelsavio.speed.bucket.SpeedServers;
import com.pelsavio.speed.getter.SpeedCallbacks;
import com.pelsavio.speedy.LaunchScreen;
import com.pelsavio.speedy.R;
import com.pelsavio.speedy.ui.act.MainActivity;
import com.pelsavio.speedy.util.PrefsUtils;

import java.util.Collections;

import io.reactivex.Flowable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DnsFragmentTest {
    /**
     * Held so that tearDown can close it. It stays null in tests that never create one.
     */
    SpeedServers net;
    Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Gives the Wi-Fi manager an all-default DhcpInfo, so code that reads DHCP details while
        // the main screen launches has an object to read.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
    }

    @After
    public void tearDown() throws Exception {
        if (net != null) {
            net.close();
        }
    }

    @Test
    public void allowPresetStartShowsSpeedUpAndStopEndsTheService() throws Exception {
        // False makes the page show the Allow prompt first and hide the start button.
        PrefsUtils.PrefKey.ALLOW_CHANGE_DNS.set(false);
        // the remote config's speed-test bucket answers in 300 ms
        net = new SpeedServers();
        net.latency(SpeedServers.HOST, 300);
        Intent consent = new Intent("test.VPN_CONSENT");
        // VpnService.prepare now returns this intent, so the page must start it for result. The
        // test later matches that exact object and answers it.
        ShadowVpnService.setPrepareResult(consent);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openDnsPage(activity);
        Button allow = page.findViewById(R.id.btn_allow);
        assertTrue(allow.isShown());
        assertFalse(page.findViewById(R.id.startButton).isShown());
        allow.performClick();
        assertTrue(page.findViewById(R.id.startButton).isShown());
        assertTrue((boolean) PrefsUtils.PrefKey.ALLOW_CHANGE_DNS.get());

        Button chooser = page.findViewById(R.id.chooseButton);
        chooser.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser lists four presets. Clicking position 1 is the choice expected to fill in
        // the pair asserted next.
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 1, 1);
        EditText first = page.findViewById(R.id.firstDnsEdit);
        EditText second = page.findViewById(R.id.secondDnsEdit);
        assertEquals("1.1.1.1", first.getText().toString());
        assertEquals("1.0.0.1", second.getText().toString());
        assertEquals("Cloudflare", chooser.getText().toString());

        Button start = page.findViewById(R.id.startButton);
        // Empties the queue of for-result starts left by the launch, so that the peek after the
        // start click can only see what that click sends.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the permission requests of the launch
        }
        start.performClick();
        // The fields are disabled as soon as start is clicked, before any ping has answered.
        assertFalse(first.isEnabled());
        // after the baseline pings the VPN consent is asked; the new DNS answers faster
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(consent, shadowOf(activity).getNextStartedActivityForResult().intent);
        // The latency drops from 300 ms to 50 ms before consent is granted. The second round of
        // pings is therefore faster than the baseline, and the status must show a positive
        // speed-up.
        net.latency(SpeedServers.HOST, 50);
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DNSService.class.getName(), started.getComponent().getClassName());
        // The chosen name and both addresses travel to the service as one parcelable DnsModel
        // under this key.
        DnsModel model = started.getParcelableExtra("DNSModelIntent");
        assertEquals("Cloudflare", model.getName());
        assertEquals("1.1.1.1", model.getFirstDNS());
        assertEquals("1.0.0.1", model.getSecondDNS());
        // APP_NAME comes from the dnschanger library's own resources, not from this app's R class.
        assertEquals(app.getString(com.example.dnschanger.R.string.app_name), started.getStringExtra("APP_NAME"));
        TextView status = page.findViewById(R.id.tv_dns);
        waitFor(() -> status.length() > 0);
        // Formatting speed_up with the pattern "\\d+" turns the status template into a regex that
        // accepts any whole-number percentage. The actual text is passed as the failure message.
        assertTrue(status.getText().toString(), status.getText().toString().matches(app.getString(R.string.speed_up, "\\d+")));
        assertEquals(app.getString(R.string.stop_dns), start.getText().toString());
        assertFalse(first.isEnabled() || second.isEnabled() || chooser.isEnabled());
        LaunchScreen.save(activity, "dns_started");

        // While the service runs, the page opened again shows the stored DNS
        ServiceController<DNSService> service = Robolectric.buildService(DNSService.class, started).create().startCommand(0, 1);
        // Registering DNSService as running with the ActivityManager shadow lets the reopened page
        // see the service as active. The service was also really created and started above, so
        // that the stop can be observed on its instance.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, DNSService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = openDnsPage(reopened);
        assertEquals("Cloudflare", ((Button) page.findViewById(R.id.chooseButton)).getText().toString());
        assertEquals("1.1.1.1", ((EditText) page.findViewById(R.id.firstDnsEdit)).getText().toString());
        start = page.findViewById(R.id.startButton);
        assertEquals(app.getString(R.string.stop_dns), start.getText().toString());

        start.performClick();
        // Clicking stop ends the running service through stopSelf, which is checked on the
        // controller's instance. The button label and the editable fields return to their idle
        // state.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(app.getString(R.string.start_dns), start.getText().toString());
        assertTrue(page.findViewById(R.id.firstDnsEdit).isEnabled());
        service.destroy();
    }

    @Test
    public void inputsFollowPresetNamesAndBadAddressesAreMarked() throws Exception {
        // True means consent was given earlier, so the page opens straight to its controls.
        PrefsUtils.PrefKey.ALLOW_CHANGE_DNS.set(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openDnsPage(activity);
        // allowed before: no prompt; the help icon shows the explanation without Allow
        assertFalse(page.findViewById(R.id.btn_allow).isShown());
        activity.findViewById(R.id.toolBarMenu).performClick();
        // The toolbar help icon reuses the prompt dialog with its Allow button gone.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_allow).getVisibility());
        Button chooser = page.findViewById(R.id.chooseButton);
        EditText first = page.findViewById(R.id.firstDnsEdit);
        EditText second = page.findViewById(R.id.secondDnsEdit);
        assertEquals("Google Public DNS", chooser.getText().toString());
        // The chooser label follows the typed pair. When both addresses match a preset, that
        // preset's name shows. Changing one digit of the second address falls back to custom_dns.
        first.setText("9.9.9.9");
        second.setText("149.112.112.112");
        assertEquals("Quad9", chooser.getText().toString());
        second.setText("149.112.112.11");
        assertEquals(app.getString(R.string.custom_dns), chooser.getText().toString());

        // "9.9.9" has only three parts, so it is rejected. The second address is still valid here,
        // so only the first field carries an error.
        first.setText("9.9.9");
        page.findViewById(R.id.startButton).performClick();
        // Idling lets the snackbar with the same message appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.enter_valid_dns), first.getError().toString());
        assertNull(second.getError());
        TextView snack = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.enter_valid_dns), snack.getText().toString());
        second.setText("149.112");
        page.findViewById(R.id.startButton).performClick();
        assertNotNull(first.getError());
        assertNotNull(second.getError());
        // While any address is invalid, no service is started and the fields stay editable.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(first.isEnabled());
    }

    /** Ping rounds as the buckets answer them, one per startPing; -1 is a failed ping. */
    static class RoundsOfPings implements SpeedCallbacks.SpeedGetter {
        /**
         * One array of ping results per startPing call, used in order. A test must give at least
         * as many rounds as the page starts pings; one call too many indexes past the end.
         */
        final long[][] rounds;
        int round;

        RoundsOfPings(long[]... rounds) {
            this.rounds = rounds;
        }

        @Override
        public Flowable startPing(SpeedCallbacks.PingStartListener start, SpeedCallbacks.PingCompleteListener done,
                SpeedCallbacks.PingProgressListener progress) {
            // The round is taken when startPing is called, not when the Flowable is subscribed.
            long[] pings = rounds[round++];
            // On subscription, reports each ping with the round's length as the total, then
            // completes with 0 and emits the array.
            return Flowable.fromCallable(() -> {
                for (long ping : pings) {
                    progress.onPingResult(pings.length, ping);
                }
                done.onResult(0);
                return pings;
            });
        }

        @Override
        public Flowable startDownload(SpeedCallbacks.DownloadStartListener s, SpeedCallbacks.DownloadProgressListener p,
                SpeedCallbacks.DownloadCompleteListener c) {
            // Throwing here makes any download or upload request from the page fail the test.
            throw new UnsupportedOperationException();
        }

        @Override
        public Flowable startUpload(Context context, SpeedCallbacks.UploadStartListener s,
                SpeedCallbacks.UploadProgressListener p, SpeedCallbacks.UploadCompleteListener c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void stopAll() {
        }
    }

    @Test
    public void speedUpIsPercentOfBaselineWithFailedPingsAs1000AndCustomDnsIsNamedSo() throws Exception {
        PrefsUtils.PrefKey.ALLOW_CHANGE_DNS.set(true);
        ShadowVpnService.setPrepareResult(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openDnsPage(activity);
        ((EditText) page.findViewById(R.id.firstDnsEdit)).setText("10.0.0.53");
        ((EditText) page.findViewById(R.id.secondDnsEdit)).setText("10.0.1.53");
        // The tester is swapped in after the page is open and before start is clicked, so the two
        // rounds serve as the baseline and then the new DNS.
        dnsPage(activity).speedTester = new RoundsOfPings(new long[] {200, -1}, new long[] {50, -1});
        page.findViewById(R.id.startButton).performClick();
        TextView status = page.findViewById(R.id.tv_dns);
        waitFor(() -> status.length() > 0);
        // (200 + 1000) / 2 = 600 before, (50 + 1000) / 2 = 525 after: 1 - 525 / 600 = 12.5 %
        assertEquals(app.getString(R.string.speed_up, "12"), status.getText().toString());
        // A custom pair is named custom_dns in the parcelled model, and the same name is stored in
        // preferences.
        DnsModel model = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getParcelableExtra("DNSModelIntent");
        assertEquals(app.getString(R.string.custom_dns), model.getName());
        assertEquals("10.0.1.53", model.getSecondDNS());
        // Reading by the key's raw string and through the enum must give the same stored name.
        assertEquals(app.getString(R.string.custom_dns), PrefsUtils.get(PrefsUtils.PrefKey.DNS_NAME.getValue(), ""));
        assertEquals(app.getString(R.string.custom_dns), PrefsUtils.PrefKey.DNS_NAME.get());
    }

    /**
     * Scans the activity's fragments for the DNS page and fails with an AssertionError if it is
     * not attached.
     */
    static DnsFragment dnsPage(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DnsFragment) {
                return (DnsFragment) f;
            }
        }
        throw new AssertionError("no DNS page");
    }

    /**
     * Taps the DNS tab and idles the looper so the fragment transaction commits before the page's
     * view is read.
     */
    static View openDnsPage(MainActivity activity) {
        activity.findViewById(R.id.dns).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dnsPage(activity).getView();
    }
}
