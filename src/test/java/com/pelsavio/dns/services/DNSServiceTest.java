/*
 * Checks with Robolectric that builderFor puts both model addresses, in order, and the session
 * name into the VpnService.Builder, without calling establish.
 */
package com.pelsavio.dns.services;

import static org.junit.Assert.assertEquals;

import com.pelsavio.dns.model.DnsModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DNSServiceTest {

    @Test
    public void interfaceGetsBothDnsAddressesAndTheSessionName() throws Exception {
        DnsModel model = new DnsModel();
        model.setFirstDNS("9.9.9.9");
        model.setSecondDNS("149.112.112.112");
        // create() runs onCreate, which registers the service with EventBus; destroy at the end
        // unregisters it, so the shared bus keeps no stale subscriber.
        ServiceController<DNSService> service = Robolectric.buildService(DNSService.class).create();
        // the builder's settings (hidden VpnConfig) are what establish() hands to the system
        Object config = ReflectionHelpers.getField(service.get().builderFor(model, "Speedy"), "mConfig");
        // The list's order is the order of the addDnsServer calls.
        assertEquals(Arrays.asList("9.9.9.9", "149.112.112.112"), ReflectionHelpers.getField(config, "dnsServers"));
        assertEquals("Speedy", ReflectionHelpers.getField(config, "session"));
        service.destroy();
    }
}
