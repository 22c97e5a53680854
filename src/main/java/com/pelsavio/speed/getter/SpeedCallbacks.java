/*
 * Declares the speed-test contract: a getter whose ping, download and upload checks each return a
 * Flowable, a call that stops them all, and the listeners the getter calls at start, on progress
 * and at completion. Each listener has a single method, so callers can pass lambdas or method
 * references.
 */
package com.pelsavio.speed.getter;

import android.content.Context;

import io.reactivex.Flowable;

public interface SpeedCallbacks {

    interface SpeedGetter {
        /**
         * start ping check
         */
        Flowable startPing(PingStartListener pingStartListener, PingCompleteListener pingCompleteListener, PingProgressListener pingProgressListener);

        /**
         * start download check
         */
        Flowable startDownload(DownloadStartListener downloadStartListener, DownloadProgressListener downloadProgressListener, DownloadCompleteListener downloadCompleteListener);

        /**
         * start upload check
         */
        Flowable startUpload(Context context, UploadStartListener uploadStartListener, UploadProgressListener uploadProgressListener, UploadCompleteListener uploadCompleteListener);

        /**
         * stop all check
         */
        void stopAll();
    }

    @FunctionalInterface
    interface PingStartListener {
        void onStart();
    }

    @FunctionalInterface
    interface PingCompleteListener {
        /**
         * In SpeedGetterImpl, ping is the lowest positive probe time over all buckets, or
         * Long.MAX_VALUE when no probe gave a positive value.
         */
        void onResult(long ping);
    }

    @FunctionalInterface
    interface PingProgressListener {
        /**
         * In SpeedGetterImpl, bucketCount receives the bucket count and ping one bucket's probe result.
         */
        void onPingResult(int bucketCount, long ping);
    }

    @FunctionalInterface
    interface DownloadStartListener {
        void onStart();
    }

    @FunctionalInterface
    interface DownloadCompleteListener {
        void onComplete();
    }

    @FunctionalInterface
    interface DownloadProgressListener {
        /**
         * In SpeedGetterImpl, progress is a timer tick index, not a byte count: tick 0 goes to
         * onStart, so progress runs from 1 to 19.
         */
        void onProgress(long progress);
    }

    @FunctionalInterface
    interface UploadProgressListener {
        /**
         * In SpeedGetterImpl, progress is also a tick index, running from 1 to 29 over the
         * upload's thirty ticks.
         */
        void onProgress(long progress);
    }

    @FunctionalInterface
    interface UploadStartListener {
        void onStart();
    }

    @FunctionalInterface
    interface UploadCompleteListener {
        void onComplete();
    }
 }
