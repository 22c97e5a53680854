/*
 * Keeps process-wide caches of a chosen storage bucket, a bucket list and an STS token. Each cache
 * counts as fresh for 30 minutes (30 × 60 × 1000 = 1,800,000 ms) after its write time. When a
 * cache is stale or empty, the getters fetch through CloudTransferHelper, and getBucketInfo then
 * picks the endpoint with the fastest connect on port 443. Only setBucketInfo and getStsToken
 * write a cached value and its timestamp, so a bucket chosen by getBucketInfo is not cached until
 * a caller passes it to setBucketInfo.
 */
package com.pelsavio.speed.bucket;

import android.util.Log;

import com.pelsavio.speed.credentials.BucketInfo;
import com.pelsavio.speed.credentials.StsToken;

import java.util.List;

public class BucketInfoUtils {
    /**
     * Epoch-millisecond write times, compared against System.currentTimeMillis() for the 30-minute
     * age check.
     */
    static long lastBucketTime = 0;
    static long lastListTime = 0;
    static long lastStsTime = 0;
    static List<BucketInfo> bucketList = null;
    static BucketInfo bucketInfo = null;
    static StsToken stsToken = null;

    public static void setBucketInfo(BucketInfo bucketInfo) {
        BucketInfoUtils.bucketInfo = bucketInfo;
        lastBucketTime = System.currentTimeMillis();
    }

    public static BucketInfo getBucketInfo() {
        Log.d("BucketInfoUtils", "getBucketInfo: start");
        BucketInfo res = null;
        if (bucketInfo != null && (System.currentTimeMillis() - lastBucketTime) < 30 * 60 * 1000) {
            res = bucketInfo;
        } else {
            Log.d("BucketInfoUtils", "getBucketInfo: ");
            List<BucketInfo> buckets = CloudTransferHelper.INSTANCE.fetchBuckets();
            // A failed fetch gives no list, and so no bucket.
            if (buckets == null) {
                return null;
            }
            // Worked case: pings of 120, -1 and 80 pick the third bucket. If no ping is positive,
            // res stays null and null is returned.
            long minPing = Long.MAX_VALUE;
            // Pick the bucket with the lowest positive connect time on port 443
            for (BucketInfo b : buckets) {
                long ping = SpeedUtil.Companion.pingHost(b.getEndpoint(), 443, 1000);
                if (ping < minPing && ping > 0) {
                    res = b;
                    minPing = ping;
                }
            }
            Log.d("BucketInfoUtils", "getBucketInfo: " + res);
            Log.e("BucketInfoUtils", "getBucketInfo: end");
        }
        return res;
    }

    /**
     * Synchronized so that concurrent callers share one fetch. A null fetch result is stored, but
     * the null check makes the next call fetch again.
     */
    public static synchronized StsToken getStsToken() {
        StsToken res;
        if (stsToken != null && (System.currentTimeMillis() - lastStsTime) < 30 * 60 * 1000) {
            res = stsToken;
        } else {
            Log.d("BucketInfoUtils", "getStsToken: ");
            res = CloudTransferHelper.INSTANCE.fetchStsToken();
            Log.d("BucketInfoUtils", "getStsToken: " + (res != null));
            stsToken = res;
            lastStsTime = System.currentTimeMillis();
        }
        return res;
    }

    public static List<BucketInfo> getBucketList() {
        List<BucketInfo> res;
        if (bucketList != null && (System.currentTimeMillis() - lastListTime) < 30 * 60 * 1000) {
            res = bucketList;
        } else {
            res = CloudTransferHelper.INSTANCE.fetchBuckets();
        }
        return res;
    }
}
