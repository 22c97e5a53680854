/*
 * Tests the signal tab of MainActivity. Each test builds the activity on a network faked through
 * shadows, taps Start/Stop and Record, and reads the DashboardView gauge. The gauge animates, so
 * awaitGauge idles the main looper until lastPercent leaves its old value before percent is
 * checked. The expected levels follow 100 plus the dBm reading: -63 gives 37, -48 gives 52, -70
 * gives 30, and LTE at -85 gives 15. A reading under -100 gives a negative level, which stops the
 * measurement with a toast. The second test also recomputes where the gauge draws its tips icon
 * and taps it.
 */
package com.pelsavio.speedy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsavio.speedy.LaunchScreen;
import com.pelsavio.speedy.R;
import com.pelsavio.speedy.ui.act.MainActivity;
import com.pelsavio.speedy.util.DimensionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The signal tab of the main screen: the Wi-Fi meter on DashboardView, Record and the gauge's tips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SignalMeterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One WifiInfo serves the whole test. The activity reads it through WifiManager, so the tests
     * change its RSSI during a measurement and expect the next sample to follow.
     */
    private final WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
    private MainActivity activity;
    private DashboardView gauge;
    private Button start, record;

    /** Starts the app on the given network (ConnectivityManager type, or -1 for none) and turns to the signal tab. */
    private void openSignalTab(int networkType, int rssi) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        // Set before the activity is built, so the first sample after Start already sees this
        // RSSI.
        shadowOf(wifiInfo).setRssi(rssi);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkType < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.signal).performClick();
        // Runs the tab switch that the click posted before the views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        gauge = activity.findViewById(R.id.dashboardView);
        start = activity.findViewById(R.id.btn_rate);
        record = activity.findViewById(R.id.btn_record);
    }

    /** Runs the main looper until the gauge's animation has settled on a new target (bounded). */
    private void awaitGauge(float from) {
        long deadline = System.currentTimeMillis() + 5000;
        // If the gauge never leaves from, the loop ends only at the 5 s real-time deadline, and
        // the caller's assertEquals on percent reports it.
        while (gauge.lastPercent == from && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Extra time lets the animation finish at its target after lastPercent has started to
        // move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void startMeasuresWifiRecordAddsASpotAndStopResets() throws Exception {
        openSignalTab(ConnectivityManager.TYPE_WIFI, -63);
        // Record is not clickable before Start, and again after Stop.
        assertFalse(record.isClickable());
        // Robolectric draws only on request: the page shows once at level 0 before the user taps
        LaunchScreen.save(activity, "signal");

        start.performClick();
        awaitGauge(0);
        // -63 dBm maps to 100 + (-63) = 37.
        assertEquals(37f, gauge.percent, 0f);
        assertEquals(app.getString(R.string.SignalTab_Stop), start.getText().toString());
        assertTrue(record.isClickable());

        record.performClick();
        // Changed after the first Record, so Spot 1 keeps -63 and the second Record stores -48.
        shadowOf(wifiInfo).setRssi(-48);
        awaitGauge(37);
        assertEquals(52f, gauge.percent, 0f);
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LaunchScreen.save(activity, "signal");

        // Stop right after a sample: the timer is cancelled and the gauge returns to 0; the spots stay
        shadowOf(wifiInfo).setRssi(-70);
        awaitGauge(52);
        assertEquals(30f, gauge.percent, 0f);
        start.performClick();
        awaitGauge(30);
        assertEquals(0f, gauge.percent, 0f);
        assertEquals(app.getString(R.string.SignalTab_Start), start.getText().toString());
        assertFalse(record.isClickable());
        RecyclerView list = activity.findViewById(R.id.signallist);
        assertEquals(2, list.getChildCount());
        assertEquals("Spot 1", ((TextView) list.getChildAt(0).findViewById(R.id.item_signal_id)).getText().toString());
        // Spots show the stored dBm as a one-decimal float followed by " dBm".
        assertEquals("-63.0 dBm", ((TextView) list.getChildAt(0).findViewById(R.id.item_signal_level)).getText().toString());
        assertEquals("Spot 2", ((TextView) list.getChildAt(1).findViewById(R.id.item_signal_id)).getText().toString());
        assertEquals("-48.0 dBm", ((TextView) list.getChildAt(1).findViewById(R.id.item_signal_level)).getText().toString());
    }

    @Test
    @Config(qualifiers = "+mdpi")
    public void startOffWifiOrUnderMinus100DbmAndTheTipsIcon() throws Exception {
        // No active network; the RSSI of -105 is stored now and used later when Wi-Fi is switched
        // on.
        openSignalTab(-1, -105);
        String disconnected = app.getString(R.string.SignalTab_WifiDisconnected);
        start.performClick();
        // Off any network, Start shows the disconnected toast at once and the button keeps its
        // Start text.
        assertEquals(disconnected, ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.SignalTab_Start), start.getText().toString());

        // A mobile network takes the PhoneStateListener path: on LTE at -85 dBm the level is 15; after Stop readings are ignored
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The network type is set before Start, so the measurement that Start begins reads LTE.
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        start.performClick();
        assertEquals(app.getString(R.string.SignalTab_Stop), start.getText().toString());
        // Delivered after Start: 100 + (-85) = 15.
        shadowOf(phone).setSignalStrength(lte(-85));
        awaitGauge(0);
        assertEquals(15f, gauge.percent, 0f);
        start.performClick();
        awaitGauge(15);
        shadowOf(phone).setSignalStrength(lte(-70));
        // Half a second gives a late callback time to run. The gauge must stay at 0 rather than
        // move to 30, so readings after Stop are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, gauge.percent, 0f);

        // On Wi-Fi at -105 dBm the level is under 0: the first sample shows the toast and stops
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Clears the earlier toast, so the loop below waits only for the one this Start produces.
        ShadowToast.reset();
        start.performClick();
        long deadline = System.currentTimeMillis() + 5000;
        // This toast comes from the first sample, after the click, so the looper must run until it
        // appears.
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(disconnected, ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.SignalTab_Start), start.getText().toString());
        assertFalse(record.isClickable());

        // Without a unit neither the value nor the tips icon is drawn, and a tap opens nothing
        gauge.setUnit("");
        // Robolectric draws only on request, so an explicit draw makes the gauge render once
        // without a unit before the tap is checked.
        gauge.draw(new Canvas(Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(gauge.getWidth() / 2f, gauge.getHeight() / 2f);
        assertNull(ShadowDialog.getLatestDialog());
        // The "/dBm" unit is restored because the icon position below is measured with this text.
        gauge.setUnit("/dBm");

        // The tips icon is drawn 40px right of the centred title and unit, 5.08 text spacings below the centre
        LaunchScreen.save(activity, "signal-tips");
        // Integer arithmetic: for w = 350, w / 35 is 10, so spacing = 20 + 10 / 20 = 20 + 0 = 20.
        int w = gauge.getWidth(), h = gauge.getHeight(), spacing = w / 35 * 2 + w / 35 / 20;
        Paint title = new Paint();
        // The test assumes the gauge title is drawn at 20 dp; x below depends on that width.
        title.setTextSize(DimensionUtil.dpToPx(20, app));
        Bitmap tips = BitmapFactory.decodeResource(app.getResources(), R.mipmap.tips);
        // The icon's left edge is taken as 40 px past half the width of "Signal" plus "/dBm".
        // Adding 0.4 of the bitmap width taps inside the icon rather than on its edge, and y below
        // does the same vertically.
        float x = w / 2f + (title.measureText("Signal") + title.measureText("/dBm")) / 2 + 40 + tips.getWidth() * 0.4f;
        float y = h / 2f + spacing * 5.08f + tips.getHeight() * 0.4f;
        // Same height but at the centre: a tap beside the icon opens nothing.
        tap(w / 2f, y);
        assertNull(ShadowDialog.getLatestDialog());
        tap(x, y);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        // Searches the dialog's views for text containing the tips title and expects exactly one
        // match.
        dialog.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.signal_tips_title), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    private static SignalStrength lte(int rsrp) {
        // Builds a SignalStrength holding one LTE cell whose RSRP is the given dBm.
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build())).build();
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, so the gauge sees a click at (x, y).
        gauge.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        gauge.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs anything the tap posted, such as showing the dialog, before the caller checks
        // ShadowDialog.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
