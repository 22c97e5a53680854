/*
 * Tests CloudTransferHelper against the local test servers. Its bucket list comes from the JSON
 * that SpeedServers.serveBuckets publishes, and its OUI download must leave no database file when
 * the transfer is cut short. The served JSON and the singleton INSTANCE are shared state, so the
 * first test puts the default back with serveBuckets(null) in a finally block.
 */
package com.pelsavio.speed.bucket;

import android.content.Context;

import com.pelsavio.speed.credentials.BucketInfo;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CloudTransferHelperTest {

    @Test
    public void bucketListComesFromRemoteConfigAndItAndTheChosenBucketAreNullWhenItDoesNotParse() throws Exception {
        // With nothing served, the default list holds one bucket whose endpoint, name and link are
        // all filled.
        assertEquals(List.of(new BucketInfo("http://speedtest.pelsavio.example", "speedy-test", "http://speedtest.pelsavio.example/speed.bin")),
                CloudTransferHelper.INSTANCE.fetchBuckets());
        try {
            SpeedServers.serveBuckets("{\"buckets\":[{\"endpoint\":\"http://a.example\"},{\"name\":\"b\",\"link\":\"http://b.example/f\"}]}");
            // A missing key becomes an empty string instead of failing the parse: the first entry
            // has only an endpoint, the second only a name and a link.
            assertEquals(List.of(new BucketInfo("http://a.example", "", ""), new BucketInfo("", "b", "http://b.example/f")),
                    CloudTransferHelper.INSTANCE.fetchBuckets());
            SpeedServers.serveBuckets("{\"buckets\":[]}");
            assertEquals(List.of(), CloudTransferHelper.INSTANCE.fetchBuckets());
            // The chosen bucket is cleared first so that the loop can show a failed parse leaves
            // it null instead of picking one.
            BucketInfoUtils.setBucketInfo(null);
            // None of these gives an array of objects under buckets: the key is missing, the value
            // is an object, the element is a number, or the text is not JSON.
            for (String broken : new String[]{"{}", "{\"buckets\":{}}", "{\"buckets\":[1]}", "buckets"}) {
                SpeedServers.serveBuckets(broken);
                assertNull(broken, CloudTransferHelper.INSTANCE.fetchBuckets());
                assertNull(broken, BucketInfoUtils.getBucketInfo()); // no bucket to choose from
            }
        } finally {
            SpeedServers.serveBuckets(null);
        }
    }

    @Test
    public void anOuiDownloadCutPartwayIsNotTakenForTheDatabase() throws Exception {
        try (StorageServer storage = new StorageServer()) {
            storage.cut = 4096; // a third of the file, then the connection drops
            Context app = RuntimeEnvironment.getApplication();
            CloudTransferHelper.INSTANCE.resume();
            CloudTransferHelper.INSTANCE.updateOuiDatabase(app);
            // Only the file's absence is checked, so any failed update that writes nothing also
            // passes.
            assertFalse(new File(app.getFilesDir(), "oui.db").exists());
        }
    }
}
