package com.pelsavio.speed.getter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.pelsavio.freetmms.gmobi.wifisecurity.detect.NbnsProbe;
import com.pelsavio.speed.bucket.CloudTransferHelper;
import com.pelsavio.speed.bucket.SpeedUtil;
import com.pelsavio.speed.model.WifiDevice;
import com.pelsavio.speed.oui.OuiDatabase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans the /24 of the Wi-Fi address: every host gets a NetBIOS node status query on port 137,
 * and each host that answers, or that the ARP table then lists, is reported as a device with its
 * MAC and the vendor of that MAC. Results reach the listener on the main thread.
 */
public class SpeedTestTask {

    public interface ResultListener {
        void onDeviceFound(WifiDevice device);

        void onComplete();

        void onCancel();
    }

    private final Context context;
    private final ResultListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SpeedTestTask(Context context, ResultListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void start() {
        SpeedUtil.execute(this::scan);
    }

    private void scan() {
        CloudTransferHelper.INSTANCE.updateOuiDatabase(context);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        String prefix = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + ".";

        Map<String, String> names = new HashMap<>();
        ExecutorService pool = Executors.newFixedThreadPool(32);
        for (int i = 1; i < 255; i++) {
            String host = prefix + i;
            pool.execute(() -> {
                String name = HostProbe.query(host);
                if (name != null) {
                    synchronized (names) {
                        names.put(host, name);
                    }
                }
            });
        }
        pool.shutdown();
        try {
            pool.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            pool.shutdownNow();
            mainHandler.post(listener::onCancel);
            return;
        }

        Map<String, String> macs = readArpTable(prefix);
        Map<String, String> hosts = new HashMap<>(macs);
        for (String host : names.keySet()) {
            if (!hosts.containsKey(host)) {
                hosts.put(host, "");
            }
        }
        OuiDatabase ouiDatabase = new OuiDatabase();
        for (Map.Entry<String, String> entry : hosts.entrySet()) {
            WifiDevice device = new WifiDevice();
            device.setIp(entry.getKey());
            device.setMac(entry.getValue());
            device.setName(names.containsKey(entry.getKey()) ? names.get(entry.getKey()) : entry.getKey());
            device.setBrand(ouiDatabase.lookupVendor(context, entry.getValue()));
            mainHandler.post(() -> listener.onDeviceFound(device));
        }
        mainHandler.post(listener::onComplete);
    }

    /**
     * IP to upper-case MAC of the complete ARP entries under the given prefix.
     */
    static Map<String, String> readArpTable(String prefix) {
        Map<String, String> macs = new HashMap<>();
        Pattern macPattern = Pattern.compile("(([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2})");
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            // Skips the header row.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String host = line.split("\\s+")[0];
                Matcher m = macPattern.matcher(line);
                if (host.startsWith(prefix) && m.find() && !m.group(1).equals("00:00:00:00:00:00")) {
                    macs.put(host, m.group(1).toUpperCase(Locale.US));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macs;
    }

    /**
     * One NetBIOS node status query. The reply lists the host's names; the first one is used.
     */
    static class HostProbe extends NbnsProbe {
        HostProbe(String host) throws IOException {
            setHost(host);
            setPort(137);
        }

        /**
         * The host's NetBIOS name, or null when it does not answer within the probe's timeout.
         */
        static String query(String host) {
            HostProbe probe = null;
            try {
                probe = new HostProbe(host);
                probe.sendRequest();
                DatagramPacket reply = probe.receive();
                // 56 bytes of header, question echo and record header, then the name count and
                // 18-byte entries whose first 15 bytes are the space-padded name.
                if (reply.getLength() >= 57 + 15 && reply.getData()[56] > 0) {
                    return new String(reply.getData(), 57, 15, "US-ASCII").trim();
                }
                return host;
            } catch (IOException e) {
                return null;
            } finally {
                if (probe != null) {
                    probe.closeSocket();
                }
            }
        }
    }
}
