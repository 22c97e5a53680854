/*
 * Feeds SpeedTestTask.parseArpTable text laid out like /proc/net/arp, header line included, and
 * checks the IP-to-MAC map it builds, with the MACs upper-cased.
 */
package com.pelsavio.speed.getter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class SpeedTestTaskTest {

    @Test
    public void arpTableGivesUpperCaseMacsOfCompleteEntriesOnTheSubnetOnly() throws Exception {
        // The rows are a complete entry, an incomplete one (flags 0x0, zero MAC), a second
        // complete entry, and one outside the 192.168.1. prefix; only the first and third should
        // come out.
        String table = "IP address       HW type     Flags       HW address            Mask     Device\n"
                + "192.168.1.1      0x1         0x2         a4:2b:b0:11:22:33     *        wlan0\n"
                + "192.168.1.23     0x1         0x0         00:00:00:00:00:00     *        wlan0\n"
                + "192.168.1.40     0x1         0x2         3c:5a:b4:01:02:03     *        wlan0\n"
                + "192.168.10.4     0x1         0x2         de:ad:be:ef:00:01     *        eth0\n";
        Map<String, String> expected = new HashMap<>();
        expected.put("192.168.1.1", "A4:2B:B0:11:22:33");
        expected.put("192.168.1.40", "3C:5A:B4:01:02:03");
        assertEquals(expected, SpeedTestTask.parseArpTable(new BufferedReader(new StringReader(table)), "192.168.1."));
    }
}
