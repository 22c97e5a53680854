/*
 * Reads the kernel ARP table once on its own thread and adds each newly seen IP-to-MAC pair to the
 * handler's shared ipMacMap and to its own foundEntries. The scanner for group 2 then calls
 * detectAttack, so the verdict uses whatever the groups have gathered by then.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.detect;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArpTableScanner implements Runnable {
    private ArpDetectHandler handler;
    /**
     * Holds only the pairs this scanner added; it is used for the log count.
     */
    private Map<String, String> foundEntries = new HashMap<>();
    public Thread thread;
    private int groupIndex;

    public ArpTableScanner(ArpDetectHandler handler, int groupIndex) {
        this.handler = handler;
        this.groupIndex = groupIndex;
    }

    @Override
    public void run() {
        readArpTable();
        Log.d("ArpDetectRunnable", "arp detect group: " + groupIndex + " find " + foundEntries.size() + " IP_MAC");
        if (groupIndex == 2) {
            handler.detectAttack();
        }
    }

    public void readArpTable() {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"))) {

            if (bufferedReader != null) {
                // Skips the header row of /proc/net/arp.
                bufferedReader.readLine();

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    String ip = line.substring(0, line.indexOf(" ")), mac;
                    // Matches the first run of two to six colon-separated hex pairs. The IP and
                    // the 0x flag columns contain no colon, so in a normal row the match is the
                    // MAC column.
                    Pattern mPattern = Pattern.compile("((([0-9,A-F,a-f]{1,2}:){1,5})[0-9,A-F,a-f]{1,2})");
                    Matcher m = mPattern.matcher(line);

                    if (m.find()) {
                        mac = m.group(1);
                        // All-zero MACs are skipped and never enter the map.
                        if (!mac.equals("00:00:00:00:00:00")) {
                            // An IP already mapped keeps its MAC, so later groups only add IPs not
                            // seen before.
                            if (TextUtils.isEmpty(handler.ipMacMap.get(ip))) {
                                // Upper-casing with Locale.US makes the MAC comparisons in
                                // detectAttack independent of letter case.
                                foundEntries.put(ip, mac.toUpperCase(Locale.US));
                                handler.ipMacMap.put(ip, mac.toUpperCase(Locale.US));
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
