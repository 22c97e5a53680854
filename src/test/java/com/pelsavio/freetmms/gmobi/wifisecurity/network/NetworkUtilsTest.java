/*
 * Pins down how NetworkUtils handles IP values: the byte order of intToIp, what getPublicIp takes
 * from a page, and which strings isValidIp accepts.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void intToIpReadsTheLowByteFirst() {
        // 0x0101A8C0: the lowest byte C0 becomes 192, then A8 becomes 168, then 01 and 01.
        assertEquals("192.168.1.1", NetworkUtils.intToIp(0x0101A8C0));
        assertEquals("192.168.1.200", NetworkUtils.intToIp(0xC801A8C0));
        assertEquals("255.255.255.0", NetworkUtils.intToIp(0x00FFFFFF));
        assertEquals("0.0.0.0", NetworkUtils.intToIp(0));
    }

    @Test
    public void publicIpIsTheTrimmedValidAddressInBracketsElseDashes() throws Exception {
        // With no PublicIpPage running, the lookup fails and gives the "--" placeholder.
        assertEquals("--", NetworkUtils.getPublicIp()); // nothing answers
        // Each row holds the HTTP status served, the page body and the expected result; the body
        // also serves as the assertion message.
        String[][] cases = {
                {"200", "<html>\u60a8\u7684IP\u662f\uff1a[ 198.51.100.4 ] \u6765\u81ea\uff1a\u5e7f\u4e1c</html>", "198.51.100.4"},
                {"200", "<html>[198.51.100.4</html>", "--"},
                {"200", "<html>[198.51.100.256]</html>", "--"},
                {"200", "<html>[unknown]</html>", "--"},
                {"503", "<html>[198.51.100.4]</html>", "--"},
        };
        for (String[] c : cases) {
            // Each page is closed after its case, so the next case can serve its own.
            try (PublicIpPage page = new PublicIpPage(Integer.parseInt(c[0]), c[1])) {
                assertEquals(c[1], c[2], NetworkUtils.getPublicIp());
            }
        }
    }

    @Test
    public void validIpHasFourDecimalPartsUpTo255TheFirstBelow() {
        assertTrue(NetworkUtils.isValidIp("10.0.0.1"));
        assertTrue(NetworkUtils.isValidIp("254.254.254.254"));
        // A first part of 255 is rejected while 254 is accepted; the cases that follow cover too
        // few parts, too many parts, an oversized number and letters.
        assertFalse(NetworkUtils.isValidIp("255.1.1.1"));
        assertFalse(NetworkUtils.isValidIp("10.0.0"));
        assertFalse(NetworkUtils.isValidIp("10.0.0.1.5"));
        assertFalse(NetworkUtils.isValidIp("1000.0.0.1"));
        assertFalse(NetworkUtils.isValidIp("a.b.c.d"));
    }
}
