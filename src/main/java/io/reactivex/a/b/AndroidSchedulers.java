/*
 * Gives out the Android main-thread Scheduler. MAIN_THREAD is created once, through the init hook,
 * and mainThread() returns it through the per-call hook.
 */
package io.reactivex.a.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

/**
 * 主线程事件的来源
 */
public final class AndroidSchedulers {

    /**
     * Built once at class load through the init hook, so that hook must be installed before this
     * class is first used.
     */
    private static final Scheduler MAIN_THREAD = io.reactivex.a.a.RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override
        public Scheduler call() throws Exception {
            return mainThreadScheduler();
        }

        public Scheduler mainThreadScheduler() throws Exception {
            return MainHolder.DEFAULT;
        }
    });

    /**
     * The holder class delays creating the Looper-based scheduler until the init callable first
     * reads DEFAULT.
     */
    private static final class MainHolder {
        static final Scheduler DEFAULT = io.reactivex.android.schedulers.AndroidSchedulers.from(Looper.getMainLooper());
    }

    public static Scheduler mainThread() {
        // Applies the onMainThreadHandler hook on every call.
        return io.reactivex.a.a.RxAndroidPlugins.onMainThreadScheduler(MAIN_THREAD);
    }
}
