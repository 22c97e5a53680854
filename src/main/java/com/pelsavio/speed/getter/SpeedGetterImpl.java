/*
 * Runs network speed checks against the bucket list from BucketInfoUtils. Upload and download each
 * queue transfer tasks on a shared cached thread pool, and merge that with a fixed-rate timer. The
 * timer's ticks, not the transfers' progress, drive the start, progress and complete listeners.
 * Ping probes each bucket's endpoint in parallel on io threads, keeps the lowest positive time in
 * a static field that is reset on each run, and reports it once every probe has finished. When
 * bucket data can't be fetched, a SpeedException is emitted as an item rather than an error, and
 * stopAll shuts the pool down and cancels or pauses outstanding transfers.
 */
package com.pelsavio.speed.getter;

import android.content.Context;
import android.util.Log;

import com.pelsavio.speed.bucket.SpeedUtil;
import com.pelsavio.speed.bucket.BucketInfoUtils;
import com.pelsavio.speed.bucket.CloudTransferHelper;
import com.pelsavio.speed.bucket.HttpClientHolder;
import com.pelsavio.speed.credentials.BucketInfo;
import com.pelsavio.speed.credentials.StsToken;
import com.pelsavio.speed.error.SpeedException;
import com.pelsavio.speed.getter.SpeedCallbacks.DownloadCompleteListener;
import com.pelsavio.speed.getter.SpeedCallbacks.DownloadProgressListener;
import com.pelsavio.speed.getter.SpeedCallbacks.DownloadStartListener;
import com.pelsavio.speed.getter.SpeedCallbacks.PingCompleteListener;
import com.pelsavio.speed.getter.SpeedCallbacks.PingProgressListener;
import com.pelsavio.speed.getter.SpeedCallbacks.PingStartListener;
import com.pelsavio.speed.getter.SpeedCallbacks.UploadCompleteListener;
import com.pelsavio.speed.getter.SpeedCallbacks.UploadProgressListener;
import com.pelsavio.speed.getter.SpeedCallbacks.UploadStartListener;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class SpeedGetterImpl implements SpeedCallbacks.SpeedGetter {
    private static final String TAG = "SpeedGetterImpl";
    /**
     * Period of the progress timers: download ticks at 0, 500, ..., 9500 ms, and upload, after a
     * 2000 ms delay, at 2000 through 16500 ms.
     */
    final long intervalMs = 500;
    final int timeoutMs = 10000;
    /**
     * The field is static, so every instance shares it; startPing resets it, and probe threads
     * update it only while holding the class lock.
     */
    static long minPing = Long.MAX_VALUE;
    /**
     * Upload object keys append the bucket index and then the pass index, so bucket 1 on pass 3
     * writes "speed.OBJ13".
     */
    String filePrefix = "speed.OBJ";
    /**
     * Uploads and downloads share this pool, and stopAll shuts it down for good, so this instance
     * queues no further transfer tasks after that.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    public SpeedGetterImpl() {
    }

    @Override
    public Flowable startUpload(Context context, UploadStartListener uploadStartListener,
                           UploadProgressListener uploadProgressListener,
                           UploadCompleteListener uploadCompleteListener) {
        // The merged Flowable has two sources: one publisher queues the upload tasks, and one
        // timer reports to the listeners. Subscribers get the publisher's SpeedException item on
        // failure.
        return Flowable.<Object>merge(Flowable.fromPublisher(emiter -> {
                    List<BucketInfo> bucketList;
                    byte[] data;
                    StsToken stsToken;
                    // The 5 MiB buffer is allocated once and shared by every task, so three
                    // buckets give 6 × 3 = 18 uploads, or 90 MiB in total. The upload goes ahead
                    // only if both the bucket list and the token are present.
                    if ((bucketList = BucketInfoUtils.getBucketList()) != null &&
                            (data = new byte[5 * 1024 * 1024]) != null &&
                            (stsToken = BucketInfoUtils.getStsToken()) != null) {
                        // each bucket is uploaded to six times in parallel
                        for (int j = 0; j < 6; j++) {
                            for (int i = 0; i < bucketList.size(); i++) {
                                int finalI = i;
                                int finalJ = j;
                                Runnable task = () -> {
                                    // A null entry in the list falls back to the bucket given by
                                    // BucketInfoUtils.getBucketInfo().
                                    BucketInfo bucketinfo =
                                            bucketList.get(finalI) != null ? bucketList.get(finalI) : BucketInfoUtils.getBucketInfo();
                                    CloudTransferHelper.INSTANCE.uploadObject(context,
                                            bucketinfo.getEndpoint(),
                                            bucketinfo.getName(),
                                            filePrefix + finalI + finalJ,
                                            stsToken,
                                            data);
                                };
                                // Once stopAll has shut the pool down, tasks are skipped instead
                                // of being handed to a pool that would reject them.
                                if (!executor.isShutdown()) {
                                    executor.execute(task);
                                }
                            }

                        }

                        // Completion comes right after the tasks are queued, not when the uploads
                        // finish, so the end of the test is marked only by the timer.
                        emiter.onComplete();
                    } else {
                        emiter.onNext(new SpeedException("Upload Test Error"));
                    }
                }),

                        Flowable.interval(2000, intervalMs, TimeUnit.MILLISECONDS)
                                .take(30)
                                .subscribeOn(Schedulers.io())
                                .doOnNext((Long second) -> {
                                    // The first tick, two seconds after subscription, counts as
                                    // the start, and the next 29 ticks report progress values 1 to
                                    // 29.
                                    if (second == 0) {
                                        uploadStartListener.onStart();
                                    } else {
                                        uploadProgressListener.onProgress(second);
                                    }
                                })
                                .doOnError((e) -> {
                                })
                                .doOnComplete(uploadCompleteListener::onComplete));
    }


    @Override
    public Flowable startDownload(DownloadStartListener downloadStartListener,
                             DownloadProgressListener downloadProgressListener,
                             DownloadCompleteListener downloadCompleteListener) {

        // Resuming first undoes the pause left by an earlier download's completion or by stopAll,
        // before new downloads are queued.
        CloudTransferHelper.INSTANCE.resume();
        // Each bucket's link gets one download task, queued the same way as the uploads.
        return Flowable.<Object>merge(Flowable.fromPublisher(emitter -> {
            List<BucketInfo> bucketList;
            if ((bucketList = BucketInfoUtils.getBucketList()) != null) {
                for (int i = 0; i < bucketList.size(); i++) {
                    int finalI = i;
                    Runnable task = () -> {
                        BucketInfo bucketinfo = bucketList.get(finalI);
                        CloudTransferHelper.INSTANCE.downloadFile(bucketinfo.getLink(), 0, -1, "");
                    };
                    if (!executor.isShutdown()) {
                        executor.execute(task);
                    }
                }

                // As with upload, the publisher completes once the tasks are queued, and the timer
                // bounds the test.
                emitter.onComplete();
            } else {
                emitter.onNext(new SpeedException("Download Test Error"));
            }
        }),

                Flowable.interval(0, intervalMs, TimeUnit.MILLISECONDS)
                        .take(20)
                        .subscribeOn(Schedulers.io())
                        .doOnNext((Long second) -> {
                            // With no initial delay, onStart fires at once, then progress runs
                            // from 1 to 19 every 500 ms.
                            if (second == 0) {
                                downloadStartListener.onStart();
                            } else {
                                downloadProgressListener.onProgress(second);
                            }
                        })
                        .doOnError((e) -> {
                        })
                        .doOnComplete(() -> {
                            // The helper is paused before the listener hears of completion, so it
                            // is already paused when completion is reported.
                            CloudTransferHelper.INSTANCE.pause();
                            downloadCompleteListener.onComplete();
                        }));
    }

    @Override
    public Flowable startPing(PingStartListener pingStartListener,
                         PingCompleteListener pingCompleteListener,
                         PingProgressListener pingProgressListener) {
        // Without this reset, a low ping from an earlier run would stay the minimum, because the
        // field is static.
        minPing = Long.MAX_VALUE;
        // Lambdas can only capture effectively final locals, so this holder lets the loop build up
        // one merged Flowable over all buckets.
        AtomicReference<Flowable> pingCheckTask = new AtomicReference<>();

        // On subscription the publisher calls onStart, then emits the whole bucket list as one
        // item, or a SpeedException if there is none.
        Flowable dataFlow = Flowable.fromPublisher(emitter -> {
            if (pingStartListener != null) {
                pingStartListener.onStart();
            }
            List<BucketInfo> bucketList;
            if ((bucketList = BucketInfoUtils.getBucketList()) != null) {
                emitter.onNext(bucketList);
                emitter.onComplete();
            }else {
                emitter.onNext(new SpeedException("Ping Test Error"));
            }

        });

        // The returned Flowable carries only the list or the exception. The probes run in a
        // separate subscription started on completion, so results arrive only through the
        // listeners.
        return dataFlow.subscribeOn(Schedulers.io())
                .doOnNext((data) -> {
                    if (!(data instanceof SpeedException)) {
                        // build one merged task pinging every bucket
                        for (BucketInfo bucketInfo : (List<BucketInfo>) data) {
                            Flowable pingTask = Flowable.just(bucketInfo)
                                    .doOnNext((bucket) -> {
                                                // Port 443 is probed for each bucket's endpoint, and
                                                // each probe runs on its own io thread.
                                                long ping = SpeedUtil.Companion.pingHost(bucket.getEndpoint(), 443, 1000);
                                                // Only positive results count, so results of 45, 0
                                                // and 30 leave minPing at 30. The lock orders
                                                // updates made from parallel probe threads.
                                                synchronized (SpeedGetterImpl.class) {
                                                    if (ping < minPing && ping > 0) {
                                                        minPing = ping;
                                                    }
                                                }
                                                Log.d(TAG, "getPingTest: " + Thread.currentThread() + "-->" + ping);
                                                if (pingProgressListener != null) {
                                                    // The list size goes with every result, so the
                                                    // listener can tell when it has seen one result per
                                                    // bucket.
                                                    pingProgressListener.onPingResult(((List<BucketInfo>) data).size(), ping);
                                                }
                                                // This is called for every probed bucket as its
                                                // probe finishes, not only for the fastest one.
                                                BucketInfoUtils.setBucketInfo(bucket);
                                            }
                                    )
                                    .subscribeOn(Schedulers.io());

                            // The first task is stored as it is, and each later one is merged with
                            // what has built up, giving merge(merge(a, b), c). Each task
                            // subscribes on io, so all the probes run at once.
                            if (pingCheckTask.get() == null) {
                                pingCheckTask.set(pingTask);
                            } else {
                                pingCheckTask.set(Flowable.merge(pingCheckTask.get(), pingTask));
                            }
                        }
                    }
                })
                .doOnError((error) -> {
                })
                .doOnComplete(() -> {
                    // An empty bucket list leaves no ping task, and Long.MAX_VALUE is reported.
                    (pingCheckTask.get() != null ? pingCheckTask.get() : Flowable.empty())
                            .subscribeOn(Schedulers.io())
                            .doOnComplete(() -> {

                                // This fires only after every merged probe has completed, so
                                // minPing holds the lowest positive result by then.
                                if (pingCompleteListener != null) {
                                    pingCompleteListener.onResult(minPing);

                                }

                            })
                            .subscribe();
                });
    }

    /**
     * The pool is shut down, uploads are cancelled, the transfer helper is paused, and every call
     * on the shared HTTP client's dispatcher is cancelled.
     */
    @Override
    public void stopAll() {
        Log.d(TAG, "stopAllTask: ");
        if (executor != null) {
            if (!executor.isShutdown()) {
                // shutdownNow interrupts running tasks and drops queued ones. The pool is never
                // recreated, so later start calls queue no transfers.
                executor.shutdownNow();
            }
        }

        CloudTransferHelper.INSTANCE.cancelUploads();
        // A later startDownload resumes the helper, but its tasks are still skipped because the
        // pool has been shut down.
        CloudTransferHelper.INSTANCE.pause();
        HttpClientHolder.getInstance().getClient().dispatcher().cancelAll();
    }
}
