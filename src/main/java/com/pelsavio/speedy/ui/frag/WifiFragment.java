/*
 * Shows the connected WiFi name and IP address and lists the devices that a scan through SpeedUtil
 * finds on the network. A scan runs only while scanFinished is false, and only a network type of 0
 * sets it false, after the phone itself has been added as the first row. The host activity's
 * progress control shows scan progress, and clicking it clears the list and scans again. The
 * devices list is the one DeviceAdapter displays, so each change to it is followed by an adapter
 * notify call.
 */
package com.pelsavio.speedy.ui.frag;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.speed.bucket.SpeedUtil;
import com.pelsavio.speed.getter.SpeedTestTask;
import com.pelsavio.speed.model.WifiDevice;
import com.pelsavio.speedy.R;
import com.pelsavio.speedy.ui.act.MainActivity;
import com.pelsavio.speedy.ui.adapter.DeviceAdapter;
import com.pelsavio.speedy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Show the WiFi information and the list of devices found on the WiFi network
 * <br/>Automatically scans while opened
 */
public class WifiFragment extends Fragment {
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    private String localIp;
    /**
     * The instance passed to DeviceAdapter in bindViews, so additions here are what the adapter
     * shows.
     */
    private List<WifiDevice> devices = new ArrayList<>();

    private TextView wifiCountView;
    private TextView wifiNameView;
    private TextView ipView;

    /**
     * Starts true so startScan does nothing until a WiFi connection has been seen; onComplete sets
     * it back to true.
     */
    private boolean scanFinished = true;

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_wifi, container, false);

        bindViews(view);
        return view;
    }

    private void bindViews(View rootView) {
        wifiNameView = rootView.findViewById(R.id.user_wifiName);
        ipView = rootView.findViewById(R.id.user_ip);
        wifiCountView = rootView.findViewById(R.id.wifi_count);

        recyclerView = rootView.findViewById(R.id.wifilist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));


        // Replaced before the adapter is built, so the field and the adapter share this list.
        devices = new ArrayList<>();
        adapter = new DeviceAdapter(getContext(), devices);
        recyclerView.setAdapter(adapter);

        // network type 0 is WiFi
        if (NetworkUtils.getNetworkType() == 0) {
            addSelfDevice();
            scanFinished = false;
        }
    }

    private void addSelfDevice() {
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        // WifiInfo gives the address as a little-endian int, so the lowest byte is the first
        // octet; for example 0x6401A8C0 becomes 192.168.1.100.
        localIp = ((ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF));

        // Drops the quotes around the SSID.
        wifiNameView.setText(wifiInfo.getSSID().replaceAll("\"", ""));
        ipView.setText(localIp);

        WifiDevice currentDevice = new WifiDevice();
        currentDevice.setIp(localIp);
        currentDevice.setMac(wifiInfo.getMacAddress());
        currentDevice.setName(getResources().getString(R.string.tv_myphone));
        devices.add(currentDevice);
        // The device was just appended, so the last position is the one inserted.
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
    }

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs right after bindViews, so a scan starts here only if bindViews found WiFi.
        startScan();
        ((MainActivity) getActivity()).setProgressClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh rebuilds the list from scratch, with the local device first when on
                // WiFi, then scans.
                devices.clear();
                if (NetworkUtils.getNetworkType() == 0) {
                    addSelfDevice();
                    scanFinished = false;
                }
                adapter.notifyDataSetChanged();
                startScan();
            }
        });
    }

    private void startScan() {
        if (!scanFinished) {


            ((MainActivity) getActivity()).showProgress();
            SpeedUtil.startSpeedTest(getContext(), new SpeedTestTask.ResultListener() {
                @Override
                public void onDeviceFound(WifiDevice device) {
                    // The phone itself and devices already listed by contains are skipped; the
                    // count label is refreshed even when nothing was added.
                    if (!device.getIp().equals(localIp) && !devices.contains(device)) {
                        devices.add(device);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                    }

                    wifiCountView.setText(String.valueOf(adapter.getItemCount()));
                }

                @Override
                public void onComplete() {
                    // The next scan needs the refresh click, which resets this flag. The activity
                    // may be gone after the fragment detaches.
                    scanFinished = true;
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideProgress();
                    }
                }

                @Override
                public void onCancel() {
                    // A cancelled scan leaves the flag false, so the next startScan call, such as
                    // from a refresh, runs again.
                    scanFinished = false;
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideProgress();
                    }
                }
            });
        }
    }

}
