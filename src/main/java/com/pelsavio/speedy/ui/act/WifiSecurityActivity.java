/*
 * Runs a Wi-Fi security check screen. It starts WifiCheckService half a second after creation and
 * then reacts to results posted on the default EventBus. NetworkStatus events set the ARP,
 * certificate, karma and SSL-strip rows and either collect threat labels or clear the password
 * flag. WifiEntry events count reachability results and set the ping row. A CheckFlag event ends
 * the run with either an error dialog or, one second later, a result list on the safe or dangerous
 * page. All handlers share detectedThreats, passwordProtected and the two counters, so the verdict
 * reflects only events received before the CheckFlag.
 */
package com.pelsavio.speedy.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.kennyc.view.MultiStateView;
import com.pelsavio.freetmms.gmobi.wifisecurity.WifiCheckService;
import com.pelsavio.freetmms.gmobi.wifisecurity.alert.CheckFlag;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.NetworkStatus;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.NetworkUtils;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.WifiEntry;
import com.pelsavio.speedy.R;
import com.pelsavio.speedy.model.NameValuePair;
import com.pelsavio.speedy.model.NamedCallback;
import com.pelsavio.speedy.model.TextHolder;
import com.pelsavio.speedy.util.WifiUtils;
import com.pelsavio.speedy.widget.adapter.ViewTypeRegistry;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiSecurityActivity extends BaseActivity {
    @BindView(R.id.tv_wifi_safe_title)
    TextView mTvTitle;
    @BindView(R.id.la_security)
    LottieAnimationView mLtSecurity;
    @BindView(R.id.msv_ping)
    MultiStateView mPing;
    @BindView(R.id.msv_ssl)
    MultiStateView mSSl;
    @BindView(R.id.msv_cert)
    MultiStateView mCert;
    @BindView(R.id.msv_karma)
    MultiStateView mKarma;
    @BindView(R.id.msv_arp)
    MultiStateView mArp;
    @BindView(R.id.msv_security)
    MultiStateView mPage;
    @BindView(R.id.tr_back)
    ImageView mBack;
    @BindView(R.id.rv_security)
    RecyclerView mDangerousRV;
    @BindView(R.id.rv_safe)
    RecyclerView mSafeRV;
    @BindView(R.id.tv_wifi_dangerous_title)
    TextView mTvDangerousTitle;

    /**
     * Built anew on each accepted CheckFlag and attached to whichever result list is shown.
     */
    ViewTypeRegistry wifiAdapter;


    /**
     * Labels of checks that reported a nonzero level. A repeated label is added again, but the
     * verdict only asks whether the list is empty.
     */
    List<String> detectedThreats = new ArrayList<>();
    /**
     * Starts true, is cleared by an encrypt_detect level above 0, and is rechecked with
     * NetworkUtils.isWifiSafe when the result is built.
     */
    boolean passwordProtected = true;
    /**
     * Two WifiEntry events are expected. This counts down once for each unreachable one, and the
     * other field counts all of them.
     */
    int successfulChecks = 2;
    int completedChecks = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_security);
        ButterKnife.bind(this);

        // Registered before the service is started, so results it posts afterwards reach the
        // @Subscribe handlers below.
        EventBus.getDefault().register(this);
        initViews();
        // The service starts 500 ms later on the main looper, while the title below is set right
        // away.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = new Intent(this, WifiCheckService.class);
            startService(intent);
        }, 500);
        // The same connected-to text, filled with the current Wi-Fi name, heads both the safe and
        // the dangerous page.
        String title = String.format(getString(R.string.connected_to), NetworkUtils.getWifiName(this));
        mTvTitle.setText(title);
        mTvDangerousTitle.setText(title);
    }


    private void initViews() {
        // Loads the animation from its assets path and loops it with hardware acceleration.
        mLtSecurity.setAnimation("animation/wifisecurity/data.json");
        mLtSecurity.loop(true);
        mLtSecurity.useHardwareAcceleration(true);
        mLtSecurity.resumeAnimation();
        mBack.setOnClickListener(view -> finish());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus would keep delivering to,
        // and holding, the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so this and the other handlers touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiSecurityFinished(CheckFlag flag) {
        Log.d("WifiSecurityActivity", "onWifiSecurityFinished: " + flag.getEnabled());

        // The error dialog shows unless exactly two WifiEntry events arrived and at least one was
        // reachable. For example, one event, three events, or two unreachable ones all lead here.
        if (successfulChecks == 0 || completedChecks != 2) {
            showErrorDialog();
            return;
        }

        // Only a flag that is still true is rechecked; once encrypt_detect has cleared it,
        // isWifiSafe is not consulted.
        if (passwordProtected) {
            passwordProtected = NetworkUtils.isWifiSafe(this);
        }
        // Safe requires both no threats and a password; for example, one arp_detect threat makes
        // it unsafe even on a protected network.
        boolean safe = detectedThreats.size() == 0 && passwordProtected;
        wifiAdapter = new ViewTypeRegistry();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Raw list shared by both branches below, starting with the connected row.
        List items = new ArrayList();
        items.add(new TextHolder(getResources().getString(R.string.net_connected)));
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Show the result list after a one second delay
        addDisposable(Observable.interval(1000, TimeUnit.MILLISECONDS)
                .take(1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
                    // Runs once, on the main thread because of observeOn, when the single
                    // one-second tick completes. The subscription is registered through
                    // addDisposable, so leaving the screen before then cancels it.
                    if (safe) {
                        items.add(new TextHolder(getResources().getString(R.string.password_protected)));
                        items.add(new TextHolder(getResources().getString(R.string.no_main_in_the_middle_attach_found)));

                        // Content state shows the safe page; items are set after the list has its
                        // layout manager and adapter.
                        mPage.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                        mSafeRV.setLayoutManager(manager);
                        mSafeRV.setAdapter(wifiAdapter);
                        wifiAdapter.setItems(items);
                    } else {
                        // Each failed check adds a name-value warning row, while a passed one
                        // keeps its plain text row, so the page always lists both checks.
                        if (detectedThreats.size() > 0) {
                            items.add(new NameValuePair(getString(R.string.attack_issues), getResources().getString(R.string.dangerous_str1)));
                        } else {
                            items.add(new TextHolder(getResources().getString(R.string.no_main_in_the_middle_attach_found)));
                        }
                        if (!passwordProtected) {
                            items.add(new NameValuePair(getString(R.string.no_password), getString(R.string.dangerous_str2)));
                        } else {
                            items.add(new TextHolder(getResources().getString(R.string.password_protected)));
                        }
                        // The last row offers switching networks; tapping it calls
                        // WifiUtils.switchWifi and then closes this screen.
                        items.add(new NamedCallback(getResources().getString(R.string.switch_to_another_wi_fi), () -> {
                            WifiUtils.switchWifi(this);
                            finish();
                        }));
                        // Error state shows the dangerous page holding mDangerousRV.
                        mPage.setViewState(MultiStateView.VIEW_STATE_ERROR);
                        mDangerousRV.setLayoutManager(manager);
                        mDangerousRV.setAdapter(wifiAdapter);
                        wifiAdapter.setItems(items);
                    }
                }).subscribe());
    }

    /**
     * The dialog's single button, labelled cancel, closes the activity, so a failed run shows no
     * result list.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getResources().getString(R.string.unable_to_connected));
        builder.setMessage(R.string.check_your_internet);
        builder.setPositiveButton(getResources().getString(R.string.cancel), (dialog, which) -> finish());
        builder.show();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInterAccessFinished(WifiEntry wifiEntry) {
        Log.d("WifiSecurityActivity", "onInterAccessFinished: " + wifiEntry.getLabel() + "-->" + wifiEntry.isReachable());
        // mPing is updated only when the second event arrives. For example, one reachable and one
        // unreachable entry leave 2 - 1 = 1, which gives content state. After a third event mPing no
        // longer changes.
        completedChecks++;
        if (!wifiEntry.isReachable()) {
            successfulChecks--;
        }
        if (completedChecks == 2) {
            if (successfulChecks == 0) {
                mPing.setViewState(MultiStateView.VIEW_STATE_ERROR);
            } else {
                mPing.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            }
        }


    }


    /**
     * Chooses by label and ignores unknown labels. For arp, karma and ssl_strip, level 0 means
     * pass and any other level marks the row as an error and records the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageFinished(NetworkStatus status) {
        Log.d("WifiSecurityActivity", "onMessageFinished: " + status.getLabel() + "-->" + status.getLevel());
        switch (status.getLabel()) {
            case "arp_detect":
                if (status.getLevel() == 0) {
                    mArp.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                } else {
                    mArp.setViewState(MultiStateView.VIEW_STATE_ERROR);
                    detectedThreats.add("arp_detect");
                }
                break;

            case "cert_detect":
                // cert_detect shows content state whatever its level and never adds a threat.
                mCert.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                break;
            case "encrypt_detect":
                // encrypt_detect changes no row; a level above 0 only clears passwordProtected,
                // which the result list reads later.
                if (status.getLevel() > 0) {
                    passwordProtected = false;
                }
                break;
            case "karma_detect":
                if (status.getLevel() == 0) {
                    mKarma.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                } else {
                    mKarma.setViewState(MultiStateView.VIEW_STATE_ERROR);
                    detectedThreats.add("karma_detect");
                }
                break;
            case "ssl_strip_detect":
                if (status.getLevel() == 0) {
                    mSSl.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                } else {
                    mSSl.setViewState(MultiStateView.VIEW_STATE_ERROR);
                    detectedThreats.add("ssl_strip_detect");
                }
                break;

        }
    }
}
