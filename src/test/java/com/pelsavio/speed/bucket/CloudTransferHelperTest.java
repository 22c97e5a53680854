package com.pelsavio.speed.bucket;

import com.pelsavio.speed.credentials.BucketInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CloudTransferHelperTest {

    @Test
    public void bucketListComesFromRemoteConfigAndIsNullWhenItDoesNotParse() throws Exception {
        assertEquals(List.of(new BucketInfo("http://speedtest.pelsavio.example", "speedy-test", "http://speedtest.pelsavio.example/speed.bin")),
                CloudTransferHelper.INSTANCE.fetchBuckets());
        try {
            SpeedServers.serveBuckets("{\"buckets\":[{\"endpoint\":\"http://a.example\"},{\"name\":\"b\",\"link\":\"http://b.example/f\"}]}");
            assertEquals(List.of(new BucketInfo("http://a.example", "", ""), new BucketInfo("", "b", "http://b.example/f")),
                    CloudTransferHelper.INSTANCE.fetchBuckets());
            SpeedServers.serveBuckets("{\"buckets\":[]}");
            assertEquals(List.of(), CloudTransferHelper.INSTANCE.fetchBuckets());
            for (String broken : new String[]{"{}", "{\"buckets\":{}}", "{\"buckets\":[1]}", "buckets"}) {
                SpeedServers.serveBuckets(broken);
                assertNull(broken, CloudTransferHelper.INSTANCE.fetchBuckets());
            }
        } finally {
            SpeedServers.serveBuckets(null);
        }
    }
}
