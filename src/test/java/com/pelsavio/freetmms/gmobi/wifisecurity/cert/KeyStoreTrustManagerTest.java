/*
 * Runs CertPinner against a local LoopbackInternet and waits for the NetworkStatus it posts on
 * EventBus.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.cert;

import static org.junit.Assert.assertEquals;

import com.pelsavio.freetmms.gmobi.wifisecurity.LoopbackInternet;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.NetworkStatus;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The key store's CA is trusted in the whole chain's test; here a certificate outside it is
 * rejected, and CertPinner reads the rejection as a finding.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyStoreTrustManagerTest {
    /**
     * A blocking queue lets the test thread wait for a status posted from another thread.
     */
    private final BlockingQueue<NetworkStatus> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onStatus(NetworkStatus status) {
        events.add(status);
    }

    @Test
    public void certificateOutsideTheKeyStoreIsACertDetectFinding() throws Exception {
        EventBus.getDefault().register(this);
        try (LoopbackInternet rogue = new LoopbackInternet("", null)) {
            CertPinner.pinCertificate(RuntimeEnvironment.getApplication());
            // poll returns null if no event comes within 20 seconds, and the next line then fails
            // with a NullPointerException.
            NetworkStatus status = events.poll(20, TimeUnit.SECONDS);
            assertEquals("cert_detect", status.getLabel());
            assertEquals(1, status.getLevel());
        } finally {
            // Unregistered in finally, so a failing test leaves no subscriber on the shared
            // default bus.
            EventBus.getDefault().unregister(this);
        }
    }
}
