/*
 * Static helpers that inspect the device's Wi-Fi connection and probe the network. isWifiSafe
 * makes the main decision: with no Wi-Fi connected it answers true. Otherwise it grades the
 * connected network's security from scan results when location permission is granted. It falls
 * back to the saved network configurations when permission is missing or no scan result matches,
 * and most failures along that path resolve to true. Other helpers read the SSID, BSSID, local,
 * gateway and public IPv4 addresses, time a TCP connect to test reachability, and detect a captive
 * portal by expecting HTTP 204.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtils {

    private static final String NETWORK_UTILS_TAG = "NetworkUtils";

    /**
     * Returns false for a null context and when the system reports no Wi-Fi NetworkInfo.
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Probes only port 443, so a host that answers on other ports but refuses 443 counts as
     * unreachable.
     */
    public static final boolean isReachable(String ipAddr){
        long latency = NetworkUtils.measureLatency(ipAddr, 443);
        Log.d(NETWORK_UTILS_TAG, "latency:" + latency);
        return latency < Long.MAX_VALUE;
    }

    /**
     * Returns the TCP connect time in nanoseconds, or Long.MAX_VALUE as the failure sentinel; a 35
     * ms connect returns about 35,000,000.
     */
    public static long measureLatency(String ip, int port) {
        long result = Long.MAX_VALUE;
        Socket socket = new Socket();
        InetSocketAddress remoteAddr = new InetSocketAddress(ip, port);

        long start = System.nanoTime();
        try {
            // The connect gives up after 2000 ms, and a timeout is reported the same way as any
            // other I/O error.
            socket.connect(remoteAddr, 2 * 1000);
        } catch (SocketTimeoutException ex) {
            // measure timeout
            return result;
        } catch (IOException ex) {
            // network error, return MAX_VALUE
            return result;
        }
        long end = System.nanoTime();

        // Always close sockets connection created
        try {
            socket.close();
            // The result is assigned only after close succeeds, so a failing close also yields
            // MAX_VALUE even though the connect worked.
            result = end - start;
        } catch (IOException e) {}

        return result;
    }

    /**
     * Any answer other than 204 returns true, such as a portal's 302 redirect or its 200 login
     * page; exceptions such as no network return false.
     */
    public static boolean isCaptivePortal() {
        HttpURLConnection urlc = null;
        InputStream in = null;
        try {
            URL url = new URL("http://clients3.google.com/generate_204");
            urlc = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so a portal's 302 is seen as 302 rather than as the code
            // of the page it leads to.
            urlc.setInstanceFollowRedirects(false);
            urlc.setConnectTimeout(1000 * 10);
            urlc.setReadTimeout(1000 * 10);
            urlc.setUseCaches(false);

            in = urlc.getInputStream();
            int code = urlc.getResponseCode();
            Log.e(NETWORK_UTILS_TAG, "isWifiSetPortal getResponseCode: " + code);

            if (code != HttpURLConnection.HTTP_NO_CONTENT) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {

            }
            if (urlc != null) {
                urlc.disconnect();
            }
        }
        return false;
    }

    /**
     * Returns true when Wi-Fi is not connected, since there is no Wi-Fi network to grade.
     */
    public static boolean isWifiSafe(Context context) {
        if (!NetworkUtils.isWifiConnected(context)) {
            Log.d(NETWORK_UTILS_TAG, "Wifi is not connected");
            return true;
        }

        // Either location permission is enough; scan results need it to be read on recent Android
        // versions.
        boolean hasLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        boolean safe = hasLocationPermission;

        // if the above check was positive, check the connected wifi settings
        if (safe) {
            safe = NetworkUtils.isCurrentWifiSafe(context);
        } else {
            Log.d(NETWORK_UTILS_TAG, "no location permission");
            // if location permission denied, check against the configured Wi-Fi settings
            safe = NetworkUtils.isConfiguredWifiSafe(context);
        }
        return safe;
    }

    /**
     * Grades the network from the scan result whose BSSID matches the connection, and falls back
     * to isConfiguredWifiSafe when none matches or an exception occurs.
     */
    private static boolean isCurrentWifiSafe(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            // Missing connection info is treated as safe.
            if (connectionInfo == null) return true;

            for (ScanResult result : wifiManager.getScanResults()) {
                // If getBSSID returns null, equals throws NullPointerException, which the catch
                // turns into the configured-network fallback.
                if (connectionInfo.getBSSID().equals(result.BSSID)) {
                    Log.i(NETWORK_UTILS_TAG, "Current connect wifi, SSID:" + result.SSID + "  capability:" + result.capabilities);

                    // Checked in this order: empty means false; any WEP means false even if WPA
                    // also appears; then WPA, PSK or EAP means true; anything else, such as
                    // "[ESS]" for an open network, means false.
                    return TextUtils.isEmpty(result.capabilities) ? false
                            : result.capabilities.contains("WEP") ? false
                            : result.capabilities.contains("WPA") ? true
                            : result.capabilities.contains("PSK") ? true
                            : result.capabilities.contains("EAP");
                }
            }

            Log.w(NETWORK_UTILS_TAG, "not same bssid for connect wifi " + connectionInfo.getSSID());

        } catch (Exception e) {
            Log.e(NETWORK_UTILS_TAG, "exception in isConnectedWifiSafe:" + e);
        }

        return isConfiguredWifiSafe(context);
    }

    /**
     * Grades the saved configuration that is CURRENT, or ENABLED with an SSID equal to the current
     * one. Returns true when the list is null, nothing matches, or an exception occurs.
     */
    private static boolean isConfiguredWifiSafe(Context context) {
        try {
            WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();

            // The raw SSID keeps its surrounding double quotes, matching how
            // WifiConfiguration.SSID stores names, so equals can succeed.
            String currentSSID = readWifiName(context, false);

            if (networks != null) {
                for (WifiConfiguration wifi : networks) {
                    if (wifi.status == WifiConfiguration.Status.CURRENT ||
                            (wifi.status == WifiConfiguration.Status.ENABLED && currentSSID!=null && wifi.SSID!=null && currentSSID.equals(wifi.SSID))) {
                        return isSecureConfiguration(wifi);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(NETWORK_UTILS_TAG, "exception in isConnectedWifiSafe:" + e);
        }

        return true;
    }

    /** Checks if we consider this configuration secure or not */
    private static boolean isSecureConfiguration(WifiConfiguration config) {

        // look for anything but NONE
        for (int i = 1; i < WifiConfiguration.KeyMgmt.strings.length; i++) {
            // Index 0 of KeyMgmt is NONE, so the loop starts at 1; any other allowed scheme, for
            // example WPA_PSK, marks the network secure.
            if (config.allowedKeyManagement.get(i)) {
                Log.i(NETWORK_UTILS_TAG,"Wifi: " + config.SSID + ", KeyMgmt: " + WifiConfiguration.KeyMgmt.strings[i]);
                return true;
            }
        }
        Log.i(NETWORK_UTILS_TAG,"Wifi: " + config.SSID + ", KeyMgmt: NONE");
        return false;
    }

    /**
     * Strips quotes, so a network shown as "Home" with quotes is returned as Home.
     */
    public static String getWifiName(Context context) {
        return readWifiName(context, true);
    }


    /**
     * Returns null when Wi-Fi is disabled or any exception occurs; pass false to keep the quotes
     * for comparison with saved configurations.
     */
    public static String readWifiName(Context context, boolean requireValidate) {
        String ssid = null;
        try {
            WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (!wifiManager.isWifiEnabled())
                return null;

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (requireValidate)
                ssid = wifiInfo.getSSID().replaceAll("\"", "");
            else
                ssid = wifiInfo.getSSID();

        } catch (Exception e) {
            Log.e(NETWORK_UTILS_TAG, "exception in getConnectedWifiName:" + e);
        }

        return ssid;
    }

    /**
     * Returns null when Wi-Fi is disabled or the lookup throws.
     */
    public static String getConnectedWifiBssid(Context context) {
        String bssid = null;
        try {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            if (!wifiManager.isWifiEnabled())
                return null;

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            bssid = wifiInfo.getBSSID();

        } catch (Exception e) {
            Log.e(NETWORK_UTILS_TAG, "exception in getConnectedWifiBSSID:" + e);
        }

        return bssid;
    }

    /**
     * Walks every interface and keeps the last non-loopback IPv4 address seen, so with both Wi-Fi
     * and mobile data up the result depends on enumeration order; null if none is found.
     */
    public static String getLocalIp() {
        String localIp = null;
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        localIp = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        Log.d(NETWORK_UTILS_TAG, "local ip = " + localIp);
        return localIp;
    }

    /**
     * Returns null when no DhcpInfo is available; the DNS values are only logged.
     */
    public static String getGatewayIp(Context context){
        DhcpInfo dhcpInfo = getDhcpInfo(context);
        String getwayIp = null;
        if (dhcpInfo != null) {
            getwayIp = intToIp(dhcpInfo.gateway);
        }
        Log.d(NETWORK_UTILS_TAG, "gate way ip = " + getwayIp + ";dns1 = " + (dhcpInfo != null ? intToIp(dhcpInfo.dns1) : null) + ";dns2 = " + (dhcpInfo != null ? intToIp(dhcpInfo.dns2) : null));
        return getwayIp;
    }

    public static final String intToIp(int i) {
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            return "" + String.valueOf((i & 0xFF) ) + "." +
                    String.valueOf(((i >> 8) & 0xFF)) + "." +
                    String.valueOf(((i >> 16) & 0xFF)) + "." +
                    String.valueOf((i >> 24 & 0xFF)) ;
        } else {
            return "" + String.valueOf((i >> 24 & 0xFF)) + "." +
                    String.valueOf(((i >> 16) & 0xFF)) + "." +
                    String.valueOf(((i >> 8) & 0xFF)) + "." +
                    String.valueOf((i & 0xFF));
        }
    }

    /**
     * Returns null only when the Wi-Fi service is unavailable.
     */
    public static DhcpInfo getDhcpInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            return wifiManager.getDhcpInfo();
        }
        return null;
    }

    public static String getPublicIp() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://2018.ip138.com/ic.asp").openConnection();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "gb2312"));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null){
                    response.append(line);
                }

                inputStream.close();

                // Without brackets the start is 0 and the end is -1, so substring throws and the
                // catch returns "--".
                int postionStart = response.indexOf("[") + 1;
                int postionEnd =  response.indexOf("]");

                String ip = response.substring(postionStart, postionEnd);
                return isValidIp(ip.trim())? ip.trim() : "--";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "--";
    }

    public static boolean isValidIp(String ip) {
        if (ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
            String[] parts = ip.split("\\.");
            return Integer.parseInt(parts[0]) < 255 && Integer.parseInt(parts[1]) <= 255 && Integer.parseInt(parts[2]) <= 255 && Integer.parseInt(parts[3]) <= 255;
        } else {
            return false;
        }
    }
}
