/*
 * Runs SpeedGetterImpl.startPing over four served endpoints with different delays. It checks that
 * the reported ping skips non-positive and failed times and picks the smallest time that is left.
 */
package com.pelsavio.speed.getter;

import com.pelsavio.speed.bucket.SpeedServers;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeedGetterImplTest {

    @Test
    public void pingIsTheLowestPositiveConnectTime() throws Exception {
        try (SpeedServers net = new SpeedServers()) {
            // A 600 ms delay on this host means that a result of 600 or more would show the slow
            // endpoint winning.
            net.latency("slow.speedtest.pelsavio.example", 600);
            // 10 ms, 600 ms, about 0 ms (loopback without a relay: not positive) and no answer (-1)
            SpeedServers.serveBuckets("{\"buckets\":[{\"endpoint\":\"http://speedtest.pelsavio.example\"},"
                    + "{\"endpoint\":\"http://slow.speedtest.pelsavio.example\"},{\"endpoint\":\"http://127.0.0.1\"},"
                    + "{\"endpoint\":\"http://nowhere.invalid\"}]}");
            CompletableFuture<Long> ping = new CompletableFuture<>();
            // The ping reaches the test through the callback, which completes the future that get
            // then waits on for up to ten seconds.
            new SpeedGetterImpl().startPing(null, ping::complete, null).subscribe();
            long ms = ping.get(10, TimeUnit.SECONDS);
            assertTrue(String.valueOf(ms), ms > 0 && ms < 600);
        } finally {
            SpeedServers.serveBuckets(null);
        }
    }
}
