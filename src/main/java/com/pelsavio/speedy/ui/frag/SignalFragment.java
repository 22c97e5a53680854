/*
 * Shows live signal strength on a dashboard gauge, read either from the Wi-Fi connection or from
 * the cellular network, as chosen by NetworkUtils.getNetworkType. The rate button toggles a test.
 * Code 0 starts a Timer that polls the Wi-Fi RSSI on a background thread and posts each reading
 * through the handler. Code 1 registers a PhoneStateListener that converts LTE or 3G strength on
 * each change. Both paths write the shared rssiLevel, a dBm value shifted up by 100, which feeds
 * the gauge and the record button's list. stopTest and onPause undo either path and reset the
 * buttons and the gauge.
 */
package com.pelsavio.speedy.ui.frag;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.pelsavio.speedy.R;
import com.pelsavio.speedy.ui.adapter.SignalAdapter;
import com.pelsavio.speedy.util.NetworkUtils;
import com.pelsavio.speedy.widget.DashboardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SignalFragment extends Fragment {
    private DashboardView dashboardView;
    private WifiInfo wifiInfo;
    private WifiManager wifiManager;
    /**
     * Latest reading in dBm plus 100, so -60 dBm is held as 40. The timer task and the telephony
     * listener write it; the gauge update and the record button read it.
     */
    private int rssiLevel;
    /**
     * Wi-Fi polling period in milliseconds, computed when a Wi-Fi test starts.
     */
    private long interval;

    private Button recordButton;
    private Button rateButton;
    /**
     * Bound to the looper of the thread that creates the fragment. Timer readings are posted
     * through it so the gauge and toast calls run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Recorded dBm values, one entry per record click, handed to the adapter in bindViews.
     */
    private List rssiValues = new ArrayList();
    private RecyclerView signalList;
    private SignalAdapter signalAdapter;
    /**
     * Replaced by initTimer before each Wi-Fi start, because a cancelled Timer and an already
     * scheduled TimerTask cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask timerTask;
    private TelephonyManager telephonyManager;
    private SignalStrengthListener signalStrengthListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_signal, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onPause() {
        // Leaving the screen ends any running test the same way stopTest does. timer is set here,
        // because bindViews already called initTimer.
        super.onPause();
        timer.cancel();
        stopSignalListening();
        recordButton.setBackgroundResource(R.mipmap.record_button_normal);
        recordButton.setTextColor(getResources().getColor(R.color.item_tv_9));
        recordButton.setClickable(false);
        rateButton.setText(getResources().getString(R.string.SignalTab_Start));
        dashboardView.setPercent(0);
    }

    public void bindViews(View view) {
        dashboardView = view.findViewById(R.id.dashboardView);
        recordButton = view.findViewById(R.id.btn_record);
        rateButton = view.findViewById(R.id.btn_rate);
        recordButton.setOnClickListener(new RecordClickListener());
        // Recording stays disabled until a test starts; showTestingState enables it.
        recordButton.setClickable(false);

        rateButton.setOnClickListener(new RateClickListener());


        dashboardView.setOnItemSelectListener(new DashboardView.OnItemSelectListener() {
            @Override
            public void onItemSelected() {
                showDialog();
            }
        });
        // The connection info read here is what the rate button later uses to size the polling
        // interval.
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        signalList = view.findViewById(R.id.signallist);
        signalList.setLayoutManager(new LinearLayoutManager(getContext()));
        signalAdapter = new SignalAdapter(getContext(), rssiValues);
        signalList.setAdapter(signalAdapter);
        // A Timer exists from the start, so cancel in onPause and stopTest has a target even if no
        // test ran.
        initTimer();
    }

    /**
     * Builds a fresh Timer and task but does not schedule them; the caller does that. Each run
     * reads the RSSI on the timer's thread, then hands the decision to the handler.
     */
    private void initTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                wifiInfo = wifiManager.getConnectionInfo();
                // Example: an RSSI of -70 dBm gives 30. Any RSSI below -100 dBm gives a negative
                // level, which the posted runnable treats as disconnected.
                rssiLevel = wifiInfo.getRssi() + 100;
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-negative level goes to the gauge. A negative one shows
                                    // the disconnected toast and ends the test, which also cancels
                                    // this timer.
                                    if (rssiLevel >= 0) {
                                        interval = 10;
                                        dashboardView.setPercent(rssiLevel);
                                    } else {
                                        Toast.makeText(getActivity(),
                                                getResources().getString(R.string.SignalTab_WifiDisconnected), Toast.LENGTH_SHORT).show();
                                        stopTest();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
            }
        };
    }

    /**
     * Opens a dialog with the dialog_signal layout and no buttons when a dashboard item is
     * selected.
     */
    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_signal, null);
        dialog.setView(view);
        dialog.show();
    }


    public void startSignalListening(Context context) {
        // The telephony manager kept here is the one stopSignalListening unregisters from.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only signal-strength changes are requested here, until stopSignalListening.
        signalStrengthListener = new SignalStrengthListener();
        telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private void stopSignalListening() {
        // The null check lets this run when no listener was registered, as in a Wi-Fi test.
        // Nulling the field makes a second call do nothing.
        if (signalStrengthListener != null) {
            telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
            signalStrengthListener = null;
        }
    }

    /**
     * Turns cellular strength updates into rssiLevel and the gauge position.
     */
    class SignalStrengthListener extends PhoneStateListener {

        @Override
        public void onCellLocationChanged(CellLocation location) {
            if (location instanceof GsmCellLocation) {
                ((GsmCellLocation) location).getCid();
            } else if (location instanceof CdmaCellLocation) {
                ((CdmaCellLocation) location).getBaseStationId();
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // the LTE RSRP: from API 29 the LTE cell's own value, before that the tenth field of the
            // text form
            int lteSignal;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                List<CellSignalStrengthLte> lte = signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
                lteSignal = lte.isEmpty() ? CellInfo.UNAVAILABLE : lte.get(0).getRsrp();
            } else {
                lteSignal = Integer.parseInt(signalStrength.toString().split(" ")[9]);
            }
            // GSM ASU to dBm: an ASU of 20 gives 2 * 20 - 113 = -73 dBm, which shows as 27.
            int gsmSignal = (2 * signalStrength.getGsmSignalStrength()) - 113;
            // LTE uses the RSRP from above, so -95 dBm shows as 5. The four listed 3G types use
            // the GSM figure. Any other network type leaves rssiLevel and the gauge unchanged.
            if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                rssiLevel = lteSignal + 100;
                dashboardView.setPercent(rssiLevel);
            } else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
                rssiLevel = gsmSignal + 100;
                dashboardView.setPercent(rssiLevel);
            }
            super.onSignalStrengthsChanged(signalStrength);
        }
    }

    /**
     * Cancels both reading paths and restores the idle controls: a disabled record button, the
     * Start label and an empty gauge.
     */
    private void stopTest() {
        timer.cancel();
        stopSignalListening();
        recordButton.setBackgroundResource(R.mipmap.record_button_normal);
        recordButton.setTextColor(getResources().getColor(R.color.item_tv_9));
        recordButton.setClickable(false);
        rateButton.setText(getResources().getString(R.string.SignalTab_Start));
        dashboardView.setPercent(0);
    }

    class RecordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Converts the level back to dBm, so 40 is stored as -60, then announces the new entry
            // as the adapter's last item.
            rssiValues.add(rssiLevel - 100);
            signalAdapter.notifyItemInserted(signalAdapter.getItemCount() - 1);
        }
    }

    class RateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The button label holds the test state. While it reads Stop, a click ends the test;
            // otherwise the network code picks how to start.
            if (rateButton.getText().toString().equals(getResources().getString(R.string.SignalTab_Stop))) {
                stopTest();
            } else {
                int networkType = NetworkUtils.getNetworkType();
                if (networkType == 1) {
                    startSignalListening(getContext());
                    showTestingState();
                } else if (networkType == 0) {
                    // The period is 15 ms per dB above -100 dBm. At -60 dBm it is 40 * 15 = 600
                    // ms, so weaker signals are polled more often.
                    interval = Math.abs(wifiInfo.getRssi() + 100) * 15;
                    // A new timer and task are needed because stopTest or onPause cancelled the
                    // previous ones.
                    initTimer();
                    timer.schedule(timerTask, 0, interval);
                    showTestingState();

                } else {
                    // Any other network code gets the Wi-Fi disconnected message, and nothing
                    // starts.
                    Toast.makeText(getActivity(), getResources().getString(R.string.SignalTab_WifiDisconnected), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showTestingState() {
        // Puts the controls into the running state: the Stop label, which the rate button checks,
        // and an enabled record button.
        rateButton.setText(getResources().getString(R.string.SignalTab_Stop));
        recordButton.setBackgroundResource(R.drawable.select_button_white);
        recordButton.setTextColor(getResources().getColor(R.color.item_tv_6));
        recordButton.setClickable(true);
    }
}
