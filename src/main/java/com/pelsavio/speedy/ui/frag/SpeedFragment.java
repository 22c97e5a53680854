/*
 * Runs a network speed test of ping, download and upload in sequence and shows the results on this
 * screen. startTest chains the three stages with Flowable.concat. Each stage reports progress by
 * posting EventBus events, which the @Subscribe methods here handle on the main thread to switch
 * views and compute speeds. Download and upload rates come from the change in system byte counters
 * since the stage's start event, divided by the elapsed time. uiHandler repeats the latest value
 * every two seconds until the stage ends. On completion the higher speed is classified into a
 * SpeedLevel and saved as a SpeedRecord.
 */
package com.pelsavio.speedy.ui.frag;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelsavio.speed.bucket.BucketInfoUtils;
import com.pelsavio.speed.bucket.SpeedUtil;
import com.pelsavio.speed.error.SpeedException;
import com.pelsavio.speed.getter.SpeedCallbacks;
import com.pelsavio.speed.getter.SpeedGetterImpl;
import com.pelsavio.speedy.R;
import com.pelsavio.speedy.ads.InterstitialAdController;
import com.pelsavio.speedy.model2.SpeedRecord;
import com.pelsavio.speedy.db.SpeedyDataBase;
import com.pelsavio.speedy.ui.act.ReportActivity;
import com.pelsavio.speedy.util.NetworkUtils;
import com.pelsavio.speedy.widget.AnimationView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeedFragment extends BaseFragment {
    @BindView(R.id.image_ping)
    ImageView image_ping;
    @BindView(R.id.image_download)
    ImageView image_download;
    @BindView(R.id.image_upload)
    ImageView image_upload;
    @BindView(R.id.tv_pingms)
    TextView tv_pingms;
    @BindView(R.id.tv_downloadms)
    TextView tv_downloadms;
    @BindView(R.id.tv_uploadms)
    TextView tv_uploadms;
    @BindView(R.id.tv_speed_ping)
    TextView tv_speed_ping;
    @BindView(R.id.tv_speed_download)
    TextView tv_speed_download;
    @BindView(R.id.tv_speed_upload)
    TextView tv_speed_upload;
    @BindView(R.id.tv_report)
    TextView tv_report;
    @BindView(R.id.test_summary)
    TextView test_summary;
    @BindView(R.id.test_result)
    TextView test_result;
    @BindView(R.id.btn_test)
    TextView btn_test;
    @BindView(R.id.animation)
    AnimationView animationView;
    @BindView(R.id.img_show)
    RelativeLayout img_show;
    @BindView(R.id.test_show)
    LinearLayout test_show;

    /**
     * Created anew by each startTest. stopAll is called on error, on completion and when the view
     * is destroyed.
     */
    SpeedCallbacks.SpeedGetter speedTester;

    /**
     * Text forms of the latest rates from NetworkUtils.formatSpeed; onTestComplete compares them
     * to find the larger speed.
     */
    private String downloadSpeedText;
    private String uploadSpeedText;

    /**
     * Latest rates in bytes per second, converted to Mbps by toMbps whenever they are shown.
     */
    private volatile double uploadSpeed;
    private volatile double downloadSpeed;


    /**
     * Byte counter readings at the start and at the latest update of each stage, -1 before the
     * first reading. startTime is shared: each start event resets it, so the upload rate counts
     * only from the upload start.
     */
    private long uploadStartTraffic = -1;
    private long uploadEndTraffic = -1;
    private long downloadStartTraffic = -1;
    private long downloadEndTraffic = -1;
    private long startTime = -1L;
    private WifiInfo wifiInfo;
    private WifiManager wifiManager;
    /**
     * Network code from NetworkUtils: -1 shows the network error, 1 the no-Wi-Fi message, and any
     * other value starts the test.
     */
    private int networkType;
    private String ssid;
    /**
     * Ping text such as "42ms", kept for display and parsed back to 42 when the record is saved.
     */
    private String pingResult;

    InterstitialAdController interstitialAd;

    /**
     * Message 1 redraws the download speed and message 2 the upload speed from the stored rate,
     * then queues itself again 2 s later. Each loop runs until removeMessages stops it at stage
     * end, error, completion or onDestroyView.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    tv_speed_download.setText(formatSpeed(toMbps(downloadSpeed)));
                    this.sendEmptyMessageDelayed(1, 2000);
                    break;
                }
                case 2: {
                    tv_speed_upload.setText(formatSpeed(toMbps(uploadSpeed)));
                    this.sendEmptyMessageDelayed(2, 2000);
                    break;
                }
            }
        }
    };

    @Override
    protected int layout() {
        return R.layout.frg_speed;
    }

    @Override
    public void initView(View contentView) {

    }

    @Override
    public void onDestroyView() {
        // Stops both refresh loops and the tester, so neither keeps working after the views are
        // gone.
        super.onDestroyView();
        uiHandler.removeMessages(2);
        uiHandler.removeMessages(1);
        if (speedTester != null) {
            speedTester.stopAll();
        }
    }

    @OnClick(R.id.btn_test)
    public void clickStart() {
        // Bound to the test button by SpeedFragment_ViewBinding, through a debouncing listener.
        networkType = NetworkUtils.getNetworkType();
        if (networkType == -1) {
            Toast.makeText(getActivity(), getResources().getString(R.string.SpeedTab_NetworkError), Toast.LENGTH_SHORT).show();
            btn_test.setVisibility(View.VISIBLE);
            tv_report.setVisibility(View.VISIBLE);
        } else if (networkType == 1) {
            Toast.makeText(getActivity(), R.string.no_wifi, Toast.LENGTH_LONG).show();
        } else {
            wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // On the Wi-Fi path the SSID is read first, because the saved record uses it as its
            // type.
            wifiInfo = wifiManager.getConnectionInfo();
            // getSSID returns a name in double quotes, which are removed: "Home" with its quotes
            // becomes Home.
            ssid = wifiInfo.getSSID().replaceAll("\"", "");
            startTest();
            // Posted after startTest has subscribed. With MAIN_ORDERED delivery, the view reset
            // runs as a queued main-thread call rather than inside this click.
            EventBus.getDefault().post(new TestStartEvent());
        }

    }

    private void startTest() {

        // The interstitial is prepared only when the ad unit id string is not empty; test
        // completion shows it if it has loaded.
        if (!TextUtils.isEmpty(getResources().getString(R.string.speed_end_full_ad_id))) {
            interstitialAd = new InterstitialAdController(getActivity(), () -> {
                if (compositeDisposable.isDisposed()) {
                    interstitialAd.show();
                }
            }, getResources().getString(R.string.speed_end_full_ad_id));
        }

        tv_speed_ping.setText("--");
        // BucketInfoUtils.getStsToken runs on its own thread, and the test chain does not wait for
        // it.
        new Thread(() -> BucketInfoUtils.getStsToken()).start();
        speedTester = new SpeedGetterImpl();

        // concat subscribes to the stages one after another, so download starts only after ping
        // completes and upload only after download completes.
        Disposable disposable = Flowable.concat(
                speedTester.startPing(() -> EventBus.getDefault().post(new PingStartEvent()), (pingMs) -> {
                            // a ping above one second aborts the whole test
                            if (pingMs > 1000) {
                                EventBus.getDefault().post(new TestErrorEvent(new SpeedException("Ping Test Error")));
                                speedTester.stopAll();
                                if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
                                    compositeDisposable.clear();
                                }
                            } else {
                                EventBus.getDefault().post(new PingEndEvent(pingMs + "ms"));
                            }
                        }, null
                ),
                speedTester.startDownload(() -> EventBus.getDefault().post(new DownloadStartEvent()),
                        (downloadBytes) -> EventBus.getDefault().post(new DownloadingEvent(downloadBytes + "")),
                        () -> EventBus.getDefault().post(new DownloadEndEvent())),
                speedTester.startUpload(
                        getContext(),
                        () -> EventBus.getDefault().post(new UploadStartEvent()),
                        (uploadBytes) -> EventBus.getDefault().post(new UploadingEvent(uploadBytes + "")),
                        () -> EventBus.getDefault().post(new UploadEndEvent()))
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(
                result -> {
                    // An item that is a SpeedException counts as a failed stage and stops the
                    // tester; every other item posts TestSucceedEvent.
                    if (result instanceof SpeedException) {
                        EventBus.getDefault().post(new TestErrorEvent((SpeedException) result));
                        speedTester.stopAll();
                    } else {
                        EventBus.getDefault().post(new TestSucceedEvent());
                    }
                },
                error -> {
                    EventBus.getDefault().post(new TestErrorEvent((SpeedException) error));
                    speedTester.stopAll();
                }, () -> {
                    // The TestCompleteEvent handler computes the summary and saves the record.
                    EventBus.getDefault().post(new TestCompleteEvent());
                    speedTester.stopAll();
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                });

        // Registered with the fragment's disposables, so the ping failure path can clear the whole
        // chain.
        addSubject(disposable);
    }

    @OnClick(R.id.tv_report)
    public void clickReport() {
        startActivity(new Intent(getActivity(), ReportActivity.class));
    }

    private void setDownloadResult(String downloadSpeed) {
        // The argument is bytes per second as text. The display shows the NetworkUtils-formatted
        // text, while the raw number is kept for toMbps.
        downloadSpeedText = NetworkUtils.formatSpeed(downloadSpeed);
        tv_speed_download.setText(formatSpeed(Double.valueOf(downloadSpeedText)));
        this.downloadSpeed = Double.valueOf(downloadSpeed);
    }

    private void setUploadResult(String uploadSpeed) {
        uploadSpeedText = NetworkUtils.formatSpeed(uploadSpeed);
        tv_speed_upload.setText(formatSpeed(Double.valueOf(uploadSpeedText)));
        this.uploadSpeed = Double.valueOf(uploadSpeed);
    }

    // bytes per second to megabits per second
    private double toMbps(double bytesPerSecond) {
        // Example: 2,500,000 B/s * 8 = 20,000,000 bits per second, divided by 1,000,000, gives 20
        // Mbps.
        return (bytesPerSecond * 8) / 1_000_000;
    }

    String formatSpeed(double speedMbps) {
        // At most two decimals and no trailing zeros: 10.0 gives "10", 3.456 gives "3.46".
        // onTestComplete parses this text back, so it must stay a plain number in every locale.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(speedMbps);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onPingStart(PingStartEvent event) {
        // Replaces the ping icon with its value and unit labels.
        image_ping.setVisibility(View.GONE);
        tv_speed_ping.setVisibility(View.VISIBLE);
        tv_pingms.setVisibility(View.VISIBLE);
        animationView.playAnimates(true);
        animationView.playAnimates(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onPingEnd(PingEndEvent event) {
        // The text already carries its "ms" suffix, which onTestComplete strips again.
        pingResult = event.pingMs;
        tv_speed_ping.setText(pingResult);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUploadStart(UploadStartEvent event) {
        image_upload.setVisibility(View.GONE);
        tv_speed_upload.setVisibility(View.VISIBLE);
        tv_uploadms.setVisibility(View.VISIBLE);
        animationView.playAnimates(false);

        // The rate and display are reset before the byte counter and clock are sampled, so the
        // first update measures from this point.
        uploadSpeed = 0;
        tv_speed_upload.setText("--.--");
        uploadStartTraffic = NetworkUtils.getTxBytes();
        startTime = System.currentTimeMillis();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUploading(UploadingEvent event) {
        // Each progress event recomputes the rate, and the delayed message keeps the display
        // refreshed between events.
        updateUploadSpeed();
        uiHandler.sendEmptyMessageDelayed(2, 2 * 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUploadEnd(UploadEndEvent event) {
        // The final figure is the last computed rate in Mbps. onTestComplete parses this text back
        // into the record.
        tv_speed_upload.setText(formatSpeed(toMbps(uploadSpeed)));
        uiHandler.removeMessages(2);
    }

    private void updateUploadSpeed() {
        uploadEndTraffic = NetworkUtils.getTxBytes();
        // Average rate = bytes sent * 1000 / elapsed ms, in long arithmetic, so it truncates.
        // Example: 5,000,000 bytes in 2,000 ms gives 2,500,000 B/s, shown as 20 Mbps. An event in
        // the stage's first millisecond counts as 1 ms.
        String speedLongStr = String.valueOf((uploadEndTraffic - uploadStartTraffic) * 1000 / Math.max(1, System.currentTimeMillis() - startTime));
        setUploadResult(speedLongStr);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDownloadStart(DownloadStartEvent event) {
        // Same sequence as onUploadStart, but using the received-byte counter.
        image_download.setVisibility(View.GONE);
        tv_speed_download.setVisibility(View.VISIBLE);
        tv_downloadms.setVisibility(View.VISIBLE);

        animationView.playAnimates(true);
        downloadSpeed = 0;
        tv_speed_download.setText("--.--");
        downloadStartTraffic = NetworkUtils.getRxBytes();
        startTime = System.currentTimeMillis();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDownloading(DownloadingEvent event) {
        updateDownloadSpeed();
        uiHandler.sendEmptyMessageDelayed(1, 2 * 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDownloadEnd(DownloadEndEvent event) {
        // The download's final Mbps text, which the saved record reads back; its refresh loop ends
        // here.
        tv_speed_download.setText(formatSpeed(toMbps(downloadSpeed)));
        uiHandler.removeMessages(1);
    }

    private void updateDownloadSpeed() {
        // Same formula as updateUploadSpeed, applied to received bytes.
        downloadEndTraffic = NetworkUtils.getRxBytes();
        String speedLongStr = String.valueOf((downloadEndTraffic - downloadStartTraffic) * 1000 / Math.max(1, System.currentTimeMillis() - startTime));
        setDownloadResult(speedLongStr);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onTestStart(TestStartEvent event) {
        // Puts upload and download back behind their icons and hides the start and report
        // controls, so no second test can start while this one runs.
        image_upload.setVisibility(View.VISIBLE);
        tv_speed_upload.setVisibility(View.GONE);
        tv_uploadms.setVisibility(View.GONE);

        image_download.setVisibility(View.VISIBLE);
        tv_speed_download.setVisibility(View.GONE);
        tv_downloadms.setVisibility(View.GONE);

        btn_test.setVisibility(View.INVISIBLE);
        tv_report.setVisibility(View.INVISIBLE);
        test_show.setVisibility(View.GONE);
        img_show.setVisibility(View.GONE);
        animationView.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onTestError(TestErrorEvent event) {
        // Restores the start and report controls, stops the animation and both refresh loops, then
        // shows the exception's message.
        btn_test.setVisibility(View.VISIBLE);
        tv_report.setVisibility(View.VISIBLE);
        animationView.cancelAnimates();
        animationView.setVisibility(View.INVISIBLE);
        uiHandler.removeMessages(2);
        uiHandler.removeMessages(1);
        Toast.makeText(getActivity(), event.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onTestSucceed(TestSucceedEvent event) {
        // Runs for every non-error item the chain emits.
        btn_test.setClickable(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onTestComplete(TestCompleteEvent event) {
        uiHandler.removeMessages(2);
        uiHandler.removeMessages(1);
        animationView.cancelAnimates();
        animationView.setVisibility(View.INVISIBLE);
        btn_test.setVisibility(View.VISIBLE);
        tv_report.setVisibility(View.VISIBLE);
        // The larger of the two rate texts decides the result. The label truncates it, so 23.7
        // shows as "23M".
        double max = NetworkUtils.max(downloadSpeedText, uploadSpeedText);
        test_result.setText(new StringBuffer(getString(R.string.SpeedTab_bandwidthTipsPrefix)).append(" ").append((int) max).append("M").toString());
        // Example: a maximum of 12.5 falls in the range from 5 up to 20, which gives FAST.
        SpeedLevel speedTier = SpeedLevel.classify(max);
        if (SpeedLevel.VERY_FAST.equals(speedTier)) {
            test_summary.setText(getString(R.string.SpeedTab_VeryFast));
        } else if (SpeedLevel.FAST.equals(speedTier)) {
            test_summary.setText(getString(R.string.SpeedTab_Fast));
        } else if (SpeedLevel.NORMAL.equals(speedTier)) {
            test_summary.setText(getString(R.string.SpeedTab_Normal));
        } else if (SpeedLevel.SLOW.equals(speedTier)) {
            test_summary.setText(getString(R.string.SpeedTab_Slow));
        }
        test_show.setVisibility(View.VISIBLE);
        img_show.setVisibility(View.VISIBLE);

        SpeedRecord record = new SpeedRecord();
        // "42ms" becomes 42. The two speeds are read back from the text that onDownloadEnd and
        // onUploadEnd wrote with formatSpeed.
        record.setPing(Integer.valueOf(pingResult.replace("ms", "")));
        record.setType(ssid);
        record.setTime(System.currentTimeMillis());
        record.setDownloadSpeed(Double.valueOf(tv_speed_download.getText().toString()));
        record.setUploadSpeed(Double.valueOf(tv_speed_upload.getText().toString()));
        // The insert is handed to SpeedUtil.execute rather than run inside this handler.
        SpeedUtil.execute(() -> SpeedyDataBase.insertSpeedRecord(record));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Speed tiers with bounds at 1, 5 and 20 Mbps. Each bound belongs to the higher tier, so
     * exactly 5 is FAST.
     */
    enum SpeedLevel {
        SLOW, NORMAL, FAST, VERY_FAST;

        public static SpeedLevel classify(double downloadSpeedMbps) {
            SpeedLevel speedTier;
            if (downloadSpeedMbps < 1) {
                speedTier = SpeedLevel.SLOW;
            } else if (downloadSpeedMbps < 5) {
                speedTier = SpeedLevel.NORMAL;
            } else if (downloadSpeedMbps < 20) {
                speedTier = SpeedLevel.FAST;
            } else {
                speedTier = SpeedLevel.VERY_FAST;
            }
            return speedTier;
        }
    }

    public static class PingStartEvent {
        public PingStartEvent() {
        }
    }

    public static class PingEndEvent {
        String pingMs;

        public PingEndEvent(String pingMs) {
            this.pingMs = pingMs;
        }
    }

    public static class DownloadStartEvent {
        public DownloadStartEvent() {
        }
    }

    public static class DownloadingEvent {
        /**
         * Holds the tester's byte figure as a string; the handlers in this class do not read it.
         */
        String text;

        public DownloadingEvent(String text) {
            this.text = text;
        }
    }

    public static class DownloadEndEvent {
        public DownloadEndEvent() {
        }
    }

    public static class UploadStartEvent {
        public UploadStartEvent() {
        }
    }

    public static class UploadingEvent {
        String text;

        public UploadingEvent(String text) {
            this.text = text;
        }
    }

    public static class UploadEndEvent {
        public UploadEndEvent() {
        }
    }

    public static class TestStartEvent {
        public TestStartEvent() {
        }
    }

    public static class TestSucceedEvent {
        public TestSucceedEvent() {
        }
    }

    public static class TestErrorEvent {
        /**
         * The SpeedException whose message onTestError shows in a toast.
         */
        SpeedException error;

        public TestErrorEvent(SpeedException error) {
            this.error = error;
        }

        public SpeedException getError() {
            return error;
        }
    }

    public static class TestCompleteEvent {
        public TestCompleteEvent() {
        }
    }
}
