/*
 * Runs a chain of Wi-Fi checks driven by events on the default EventBus. Each start resets stored
 * flags, then a background thread tests for a captive portal, encryption and reachability.
 * WifiEntry and NetworkStatus events are handled on the main thread, and each label launches the
 * next step: SSL-strip check, certificate scan, karma service, ARP detection or the encryption
 * verdict. Results end in a CheckFlag post saying whether to alert. The fields hold per-run state
 * written by worker threads and read by the main-thread handlers, which receive events only while
 * registered between onCreate and onDestroy.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelsavio.freetmms.gmobi.wifisecurity.alert.CheckFlag;
import com.pelsavio.freetmms.gmobi.wifisecurity.cert.CertPinner;
import com.pelsavio.freetmms.gmobi.wifisecurity.detect.ArpDetectManager;
import com.pelsavio.freetmms.gmobi.wifisecurity.detect.SslStripChecker;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.NetworkStatus;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.NetworkUtils;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.WifiEntry;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.WifiPrefs;
import com.pelsavio.freetmms.gmobi.wifisecurity.rougeaccess.KarmaDetectService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiCheckService extends Service {
    private static final String TAG = "WifiCheckService";

    /**
     * Set true when the SSL-strip step is triggered and false when the encryption verdict is
     * requested. It is static and atomic so other classes and threads can read it.
     */
    public static AtomicBoolean running = new AtomicBoolean(true);

    private boolean suspicious = false;
    private boolean encrypted = false;
    private ArpDetectManager detector;
    private boolean googleReachable;
    private boolean bingReachable;
    private boolean sslStripChecked;
    private Intent karmaIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("WifiCheckService", "onStartCommand: " + startId);
        startChecks();
        // With START_NOT_STICKY, the system does not restart the service after killing it, so
        // checks run only when it is started explicitly.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (karmaIntent != null) {
            stopService(karmaIntent);
        }
        // detector and karmaIntent stay null unless ARP detection or the karma service was started
        // in this instance, hence the null checks.
        if (detector != null) {
            detector.stop();
        }
        EventBus.getDefault().unregister(this);
    }

    private void startChecks() {
        // Runs on the calling thread before the worker starts, so the reset cannot overwrite the
        // worker's later writes to suspicious and encrypted.
        resetState();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // resetState clears suspicious, so it holds only for this run.
                if (NetworkUtils.isCaptivePortal()) {
                    suspicious = true;
                }
                encrypted = NetworkUtils.isWifiSafe(WifiCheckService.this);
                Log.d(TAG, "isEncrypt:" + encrypted);
                WifiPrefs.setEncryptCheck(encrypted);
                WifiPrefs.setCurrentName(NetworkUtils.getWifiName(WifiCheckService.this));
                // Posting internet_access makes onMessageEvent start the second reachability probe
                // on another thread while this thread runs its own. Both results return as
                // WifiEntry events.
                EventBus.getDefault().post(new NetworkStatus("internet_access", 0));
                boolean reachable = NetworkUtils.isReachable("www.google.com");
                EventBus.getDefault().post(new WifiEntry("ping_bing", reachable));
            }
        }).start();
    }

    private void resetState() {
        // Stored flags start at no MITM found and encrypted, so a failure from an earlier run
        // cannot cause an alert.
        WifiPrefs.setMitmCheck(false);
        WifiPrefs.setEncryptCheck(true);
        googleReachable = false;
        bingReachable = false;
        sslStripChecked = false;
        suspicious = false;
    }

    private void pingBing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable = NetworkUtils.isReachable("www.bing.com");
                EventBus.getDefault().post(new WifiEntry("ping_google", reachable));
            }
        }).start();
    }

    private void checkCertificate() {
        Log.d(TAG, "check malware certificate");
        CertPinner.pinCertificate(this);
    }

    private void startKarmaDetection() {
        detector = new ArpDetectManager();
        detector.start(this);
    }

    public void startKarmaService() {
        karmaIntent = new Intent(this,
                KarmaDetectService.class);
        startService(karmaIntent);
        Log.d(TAG, "Karma detect service start.");
    }

    /**
     * The first reachable result triggers the SSL-strip step, once per run. Later results, and any
     * unreachable one, only record that their label has reported. The encryption verdict is
     * requested when both labels have reported and the current result is unreachable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInterAccessEvent(WifiEntry wifiStatus) {
        Log.i(TAG, "onInterAccessEvent: " + wifiStatus.isReachable() + ";" + wifiStatus.getLabel() + ";wifiName:" + NetworkUtils.getWifiName(this));
        Log.i(TAG, "onInterAccessEvent: " + bingReachable + ";" + googleReachable);
        boolean reachable = wifiStatus.isReachable();
        String connectivityTag = wifiStatus.getLabel();
        if (reachable && !sslStripChecked) {
            sslStripChecked = true;
            running.set(true);
            EventBus.getDefault().post(new NetworkStatus("ssl_strip_detect", 0));
        } else {
            if (connectivityTag.equals("ping_google")) {
                googleReachable = true;
            } else if (connectivityTag.equals("ping_bing")) {
                bingReachable = true;
            }
            // Example: both probes unreachable. ping_bing sets bingReachable, then ping_google
            // sets googleReachable and, being unreachable, posts encrypt_detect. A reachable first
            // result goes to the SSL-strip branch instead and never sets its label's flag.
            if (bingReachable && googleReachable && !reachable) {
                running.set(false);
                EventBus.getDefault().post(new NetworkStatus("encrypt_detect", 0));
            }
        }
    }

    /**
     * Dispatches on the label; a level above zero means that step found a problem.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetworkStatus msg) {
        Log.i(TAG, "onMessageEvent: " + msg.getLevel() + ";" + msg.getLabel() + ";wifiName:" + NetworkUtils.getWifiName(this));
        int level = msg.getLevel();
        String label = msg.getLabel();
        if (label.equals("internet_access")) {
            pingBing();
        } else if (label.equals("ssl_strip_detect")) {
            handleSslStrip();
        } else if (label.equals("scan_cert")) {
            // If an earlier step already stored a MITM finding, the certificate scan is skipped
            // and the alert is sent at once.
            if (WifiPrefs.isMitmChecked()) {
                showAlertDialog(true);
            } else {
                checkCertificate();
            }
        } else if (label.equals("cert_detect")) {
            if (level > 0) {
                Log.d(TAG, "malware cert found");
                handleMalwareFound();
            } else {
                startKarmaService();
            }
        } else if (label.equals("karma_detect")) {
            if (level > 0) {
                Log.d(TAG, "karma detect found issue");
                handleMalwareFound();
            } else {
                // A captive portal seen in this run skips ARP detection and goes straight to an
                // alert.
                if (!suspicious) {
                    startKarmaDetection();
                } else {
                    showAlertDialog(true);
                }
            }
        } else if (label.equals("arp_detect")) {
            // ARP detection always ends in an alert post, but only a positive level records the
            // MITM flag.
            if (level > 0) {
                WifiPrefs.setMitmCheck(true);
            }
            showAlertDialog(true);
        } else if (label.equals("encrypt_detect")) {
            // encrypted was set by the worker thread in startChecks. An unencrypted network asks
            // for an alert; otherwise the CheckFlag says not to alert.
            if (!encrypted) {
                showAlertDialog(true);
            } else {
                showAlertDialog(false);
            }
        }
    }

    private void handleSslStrip() {
        // Passes the captive-portal result of this run to the checker, with the service as
        // context.
        SslStripChecker.checkSslStrip(this, suspicious);
    }

    private void handleMalwareFound() {
        WifiPrefs.setMitmCheck(true);
        showAlertDialog(true);
    }

    /**
     * Only posts a CheckFlag carrying show; displaying an alert is left to whatever subscribes to
     * that event.
     */
    private void showAlertDialog(boolean show) {
        Log.d(TAG, "showAlertDialog: " + show);
        //send alert
        EventBus.getDefault().post(new CheckFlag(show));
    }
}
