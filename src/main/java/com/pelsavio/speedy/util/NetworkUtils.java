package com.pelsavio.speedy.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.pelsavio.speedy.SpeedyApplication;

public class NetworkUtils {

    /**
     * Return the internal network type: 1 for mobile, 0 for Wi-Fi, -1 otherwise.
     */
    public static int getNetworkType() {
        // Note the reversed mapping: Android's TYPE_MOBILE is 0 and TYPE_WIFI is 1, but here
        // mobile is 1 and Wi-Fi is 0. No active network, or any other type, gives -1.
        int networkType = -1;
        ConnectivityManager manager = (ConnectivityManager)
                SpeedyApplication.Companion.getAppContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            int type = activeNetworkInfo.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                networkType = 1;
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                networkType = 0;
            }
        }
        return networkType;
    }

    /**
     * Format speed, converting bytes to megabits.
     */
    public static String formatSpeed(String speed) {
        double b = Double.valueOf(speed);
        // Example: "125000" bytes gives 125000 * 8 / 1,000,000 = 1.0, returned as "1.0". Null
        // input throws NullPointerException; non-numeric input throws NumberFormatException.
        double res = b * 8.0 / (1000.0 * 1000.0);
        return "" + res;
    }

    /**
     * When the two values are equal, the download value is returned. Both inputs must parse as
     * doubles.
     */
    public static double max(String uploadMaxSpeed,String downloadMaxSpeed) {
        return Double.valueOf(uploadMaxSpeed) > Double.valueOf(downloadMaxSpeed) ?
                Double.valueOf(uploadMaxSpeed) : Double.valueOf(downloadMaxSpeed);
    }

    /**
     * Gets the total number of bytes transmitted by the device, or -1 if unsupported.
     * @see android.net.TrafficStats#getTotalTxBytes()
     */
    public static long getTxBytes() {
        long txBytes = TrafficStats.getTotalTxBytes();
        if (txBytes != TrafficStats.UNSUPPORTED) {
            return txBytes;
        }
        return -1;
    }

    /**
     * Gets the total number of bytes received by the device, or -1 if unsupported.
     * @see android.net.TrafficStats#getTotalRxBytes()
     */
    public static long getRxBytes() {
        long rxBytes = TrafficStats.getTotalRxBytes();
        if (rxBytes != TrafficStats.UNSUPPORTED) {
            return rxBytes;
        }
        return -1;
    }
}
