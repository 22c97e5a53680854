/*
 * Runs ARP spoofing detection on a background looper. setup lists every host .1 to .254 that
 * shares the text before the last dot of the device's IP, leaving out the device and the gateway.
 * Message 0 sends NetBIOS probes to those hosts so the kernel resolves their MACs, then schedules
 * three ArpTableScanner threads at 500, 1000 and 3000 ms, which fill the shared ipMacMap. The
 * group-2 scanner calls detectAttack, which looks for the gateway's MAC among other hosts and asks
 * DiamondProbe to confirm a suspect. The verdict goes to ArpResultHandler as message 2, and
 * message 1 interrupts running scanner threads.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.detect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.freetmms.gmobi.wifisecurity.network.NetworkUtils;
import com.pelsavio.freetmms.gmobi.wifisecurity.detect.ArpDetectManager.ArpResultHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArpDetectHandler extends Handler {
    private Context context;
    private String gatewayIp;
    private int groupIndex;
    /**
     * Candidate hosts to probe; stays empty if setup found no local or gateway IP.
     */
    private List<String> targetIps = new ArrayList<>();
    private ArpResultHandler resultHandler;
    /**
     * Maps IP to upper-case MAC, written by scanner threads; an IP keeps the first MAC seen.
     * Cleared at each start, and detectAttack removes the gateway's entry.
     */
    public Map<String, String> ipMacMap = new HashMap<>();

    /**
     * One slot per scan group, filled in group order by GroupLauncher; stopScanners reads it while
     * holding this handler's lock.
     */
    private ArpTableScanner[] scanners = null;

    public ArpDetectHandler(Looper looper) {
        super(looper);
    }

    /**
     * Must run before message 0; without it targetIps is empty and gatewayIp is null.
     */
    public void setup(Context context, ArpResultHandler resultHandler) {
        this.context = context;
        this.resultHandler = resultHandler;

        String ownIp = NetworkUtils.getLocalIp();
        // detectAttack uses gatewayIp as the gateway key.
        gatewayIp = NetworkUtils.getGatewayIp(this.context);

        if (!TextUtils.isEmpty(ownIp) && !TextUtils.isEmpty(gatewayIp)) {
            targetIps.clear();
            String prefix = ownIp.substring(0, ownIp.lastIndexOf(".") + 1);
            for (int i = 1; i < 255; i++) {
                String host = prefix + i;
                targetIps.add(host);
            }
            targetIps.remove(ownIp);
            targetIps.remove(gatewayIp);
        }
    }

    /**
     * Called on the group-2 scanner thread, not on this handler's looper.
     */
    public void detectAttack() {
        boolean isAttack = false;
        String gateWayMac = ipMacMap.get(gatewayIp);
        // With the gateway removed, the map holds only other hosts, so count equals size only when
        // every one of them shares the gateway MAC.
        ipMacMap.remove(gatewayIp);
        int count = 0;
        for (String item : ipMacMap.values()) {
            if (item.equals(gateWayMac)) {
                count++;
            }
        }

        // another host answering with the gateway's MAC hints at ARP spoofing
        if (count != ipMacMap.size()) {
            // Example: {gw:AA, .5:AA, .7:BB} becomes {.5:AA, .7:BB}, count 1, size 2, so
            // attackerMac is AA. An empty map gives count 0 equal to size 0 and a false result.
            String attackerMac = null;
            for (String item : ipMacMap.values()) {
                if (item.equals(gateWayMac)) {
                    attackerMac = item;
                    break;
                }
            }
            if (attackerMac != null) {
                // attacker found
                Log.i("ArpDetectHandler", "arp attack found");
                isAttack = true;
                try {
                    Log.i("ArpDetectHandler", "diamond timeout:" + 1000);
                    // Probes the IP that holds the gateway MAC with a 1000 ms timeout. Its answer
                    // replaces the provisional true; if socket creation throws, isAttack stays
                    // true.
                    DiamondProbe probe = new DiamondProbe(findAttackerIp(attackerMac), 1000);
                    isAttack = probe.isAttackDetected();
                    Log.i("ArpDetectHandler", "arp detect result:" + isAttack);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("ArpDetectHandler", "IOException");
                }
            }
        }

        Log.i("ArpDetectHandler", "arp attack result:" + isAttack);
        if (resultHandler != null) {
            // The boolean is boxed into msg.obj and cast back by ArpResultHandler.
            resultHandler.sendMessage(resultHandler.obtainMessage(2, isAttack));
        }
    }

    /**
     * Checks every entry and keeps the last match in HashMap iteration order; returns "" when no
     * IP has that MAC.
     */
    private String findAttackerIp(String attackerMac) {
        String attackerIp = "";
        for (Map.Entry<String, String> entry : ipMacMap.entrySet()) {
            if (attackerMac.equals(entry.getValue())) {
                attackerIp = entry.getKey();
            }
        }
        Log.i("ArpDetectHandler", "arp attack ip:" + attackerIp);
        return attackerIp;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Log.d("ArpDetectHandler", "receive message: start detect");
                // Probes are sent synchronously on the looper thread before any scanner is
                // scheduled.
                sendNbnsProbes();
                startScanners();
                break;
            case 1:
                Log.d("ArpDetectHandler", "receive message: stop detect");
                stopScanners();
                break;
            default:
                break;
        }
    }

    private void stopScanners() {
        synchronized (this) {
            if (scanners == null) {
                return;
            }
            for (int i = 0; i < scanners.length; i++) {
                if (scanners[i] != null && scanners[i].thread != null) {
                    scanners[i].thread.interrupt();
                    scanners[i].thread = null;
                }
            }
        }
    }

    private void sendNbnsProbes() {
        NbnsProbe probe = null;
        try {
            probe = new NbnsProbe();
            for (int i = 0; i < targetIps.size(); i++) {
                String host = targetIps.get(i);
                probe.setHost(host);
                probe.setPort(137);
                probe.sendRequest();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closes the socket even when a send failed partway through the sweep.
        if (probe != null) {
            probe.closeSocket();
        }
    }

    private void startScanners() {
        // Clears results from a previous run before new scanners write to the map.
        ipMacMap.clear();

        // Each GroupLauncher run uses this index and then increments it, so the three posts start
        // groups 0, 1 and 2 in order.
        groupIndex = 0;
        int defGroupCount = 3;
        scanners = new ArpTableScanner[defGroupCount];

        // A single launcher instance is posted three times.
        GroupLauncher launcher = new GroupLauncher();
        for (int i = 0; i < defGroupCount; i++) {
            scanners[i] = null;
            if (i == 0) {
                this.postDelayed(launcher, 500L);
            } else if (i == 1) {
                this.postDelayed(launcher, 1000L);
            } else {
                // The third group first sends a second round of probes, so the last scan reads the
                // table after both rounds.
                sendNbnsProbes();
                this.postDelayed(launcher, 3000L);
            }
        }
    }

    /**
     * Runs on the handler's looper. It starts a max-priority scanner thread for the current
     * groupIndex and stores it in scanners.
     */
    private class GroupLauncher implements Runnable {
        ArpTableScanner scanner;

        @Override
        public void run() {
            synchronized (this) {
                scanner = new ArpTableScanner(ArpDetectHandler.this, groupIndex);
                // Keeps groupIndex within the array, so extra runs do not start threads.
                if (scanners.length > groupIndex) {
                    scanner.thread = new Thread(scanner, "arp detect Group Index = " + groupIndex);
                    scanner.thread.setPriority(Thread.MAX_PRIORITY);
                    scanner.thread.start();
                    scanners[groupIndex] = scanner;
                    groupIndex++;
                }
            }
        }
    }
}
