/*
 * Finds devices on the phone's /24 Wi-Fi subnet. scan probes hosts 1 to 254 in parallel through
 * HostProbe and waits for the pool to finish. It then merges in MACs from /proc/net/arp, looks up
 * each vendor in an OuiDatabase and posts every device, then onComplete, through a main-thread
 * Handler. The found map is the only state the probe threads share, and they guard it by
 * synchronizing on it.
 */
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
 * MAC (from the ARP table, else the unit ID of its reply) and the vendor of that MAC. Results reach
 * the listener on the main thread, in address order, then onComplete.
 */
public class SpeedTestTask {

    /**
     * Every callback arrives on the main thread; onCancel takes the place of onComplete when the
     * scanning thread is interrupted while it waits.
     */
    public interface ResultListener {
        void onDeviceFound(WifiDevice device);

        void onComplete();

        void onCancel();
    }

    private final Context context;
    private final ResultListener listener;
    /**
     * Bound to the main looper, so listener calls run on the UI thread whichever thread scan runs
     * on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SpeedTestTask(Context context, ResultListener listener) {
        // The application context is kept so the task does not hold on to an Activity while it
        // scans.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void start() {
        SpeedUtil.execute(this::scan);
    }

    private void scan() {
        // Transfers are resumed before downloading because a finished speed test paused them.
        CloudTransferHelper.INSTANCE.resume();
        CloudTransferHelper.INSTANCE.updateOuiDatabase(context);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // getIpAddress packs the address with its first part in the lowest byte.
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // Example: a packed value whose bytes from the lowest up are C0, A8, 01 gives the prefix
        // 192.168.1. and the last byte is dropped, because the scan covers a /24.
        String prefix = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + ".";

        Map<String, WifiDevice> found = new HashMap<>();
        // 32 threads for 254 blocking probes gives about eight rounds.
        ExecutorService pool = Executors.newFixedThreadPool(32);
        // From 1 to 254: the subnet's .0 and .255 are skipped.
        for (int i = 1; i < 255; i++) {
            String host = prefix + i;
            pool.execute(() -> {
                WifiDevice device = HostProbe.query(host);
                if (device != null) {
                    synchronized (found) {
                        // Keyed by host so that the second loop can walk addresses in order, no
                        // matter which probe finished first.
                        found.put(host, device);
                    }
                }
            });
        }
        pool.shutdown();
        try {
            // The return value is not checked; after 30 seconds the scan goes on with whatever
            // found holds.
            pool.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Interrupts the probes still running and reports onCancel instead of any devices.
            pool.shutdownNow();
            mainHandler.post(listener::onCancel);
            return;
        }

        // The probes have made the kernel resolve every answering host, so the ARP table now
        // lists their MACs; those win over the MAC a reply states.
        Map<String, String> macs = readArpTable(prefix);
        OuiDatabase ouiDatabase = new OuiDatabase();
        // Reported in address order.
        for (int i = 1; i < 255; i++) {
            String host = prefix + i;
            WifiDevice device = found.get(host);
            // A host that is silent on port 137 but present in the ARP table is still listed,
            // named by its IP.
            if (device == null && macs.containsKey(host)) {
                device = new WifiDevice();
                device.setIp(host);
                device.setName(host);
            }
            if (device == null) {
                continue;
            }
            if (macs.containsKey(host)) {
                // A MAC from the ARP table overrides the one taken from the NetBIOS reply.
                device.setMac(macs.get(host));
            }
            device.setBrand(ouiDatabase.lookupVendor(context, device.getMac()));
            // Copied into a new local because device is reassigned, and the lambda needs a value
            // that is effectively final.
            WifiDevice result = device;
            mainHandler.post(() -> listener.onDeviceFound(result));
        }
        // Posted after every device post, and the Handler runs messages in order, so onComplete
        // always comes last.
        mainHandler.post(listener::onComplete);
    }

    /**
     * IP to upper-case MAC of the complete ARP entries under the given prefix.
     */
    static Map<String, String> readArpTable(String prefix) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            return parseArpTable(reader, prefix);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing or unreadable file gives an empty map, and the devices then rely only on the
        // NetBIOS replies.
        return new HashMap<>();
    }

    /**
     * Parses the text of /proc/net/arp: a header row, then IP, HW type, flags, MAC, mask and
     * device. Incomplete entries show an all-zero MAC and are left out.
     */
    static Map<String, String> parseArpTable(BufferedReader reader, String prefix) throws IOException {
        Map<String, String> macs = new HashMap<>();
        // Matches six hex pairs joined by colons anywhere in the line; in this layout that is the
        // hardware address column.
        Pattern macPattern = Pattern.compile("(([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2})");
        // Skips the header row.
        reader.readLine();
        String line;
        while ((line = reader.readLine()) != null) {
            // The first field, split on whitespace, is the IP.
            String host = line.split("\\s+")[0];
            Matcher m = macPattern.matcher(line);
            // The prefix keeps its trailing dot, so 192.168.1. does not match a host such as
            // 192.168.10.5.
            if (host.startsWith(prefix) && m.find() && !m.group(1).equals("00:00:00:00:00:00")) {
                // Upper-cased to match the %02X form that HostProbe builds.
                macs.put(host, m.group(1).toUpperCase(Locale.US));
            }
        }
        return macs;
    }

    /**
     * One NetBIOS node status query. The reply lists the host's names; the first one is used.
     */
    static class HostProbe extends NbnsProbe {
        /**
         * Declares IOException; if construction fails, query catches it and returns null.
         */
        HostProbe(String host) throws IOException {
            setHost(host);
            setPort(137);
        }

        /**
         * The host as a device, or null when it does not answer within the probe's timeout. The
         * reply's first name is its name, else its IP; the MAC is the unit ID that follows the
         * names, "" when the reply has none or only zeros.
         */
        static WifiDevice query(String host) {
            HostProbe probe = null;
            try {
                probe = new HostProbe(host);
                probe.sendRequest();
                DatagramPacket reply = probe.receive();
                byte[] data = reply.getData();
                WifiDevice device = new WifiDevice();
                device.setIp(host);
                device.setName(host);
                // 56 bytes of header, question echo and record header, then the name count and
                // 18-byte entries whose first 15 bytes are the space-padded name, then the
                // statistics, which start with the 6-byte unit ID.
                int count = reply.getLength() > 56 ? data[56] & 0xFF : 0;
                // All 15 name bytes must lie inside the reply; otherwise the name stays the IP.
                if (count > 0 && reply.getLength() >= 57 + 15) {
                    device.setName(new String(data, 57, 15, "US-ASCII").trim());
                }
                // Example: a count of 3 puts the unit ID at 57 + 54 = 111, and it is read only if
                // the reply is at least 117 bytes. With a count of 0 it sits right after the count
                // byte, at 57.
                int unitId = 57 + 18 * count;
                if (reply.getLength() >= unitId + 6) {
                    String mac = String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", data[unitId],
                            data[unitId + 1], data[unitId + 2], data[unitId + 3], data[unitId + 4], data[unitId + 5]);
                    if (!mac.equals("00:00:00:00:00:00")) {
                        device.setMac(mac);
                    }
                }
                return device;
            } catch (IOException e) {
                return null;
            } finally {
                if (probe != null) {
                    // Runs on every path, so 254 probes do not leave sockets open.
                    probe.closeSocket();
                }
            }
        }
    }
}
