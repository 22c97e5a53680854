package io.reactivex.a.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

/**
 * 主线程事件的来源
 */
public final class a_2 {

    /**
     * Built once at class load through the init hook, so that hook must be installed before this
     * class is first used.
     */
    private static final Scheduler a = io.reactivex.a.a.a_2.a(new Callable<Scheduler>() {
        @Override
        public Scheduler call() throws Exception {
            return a();
        }

        public Scheduler a() throws Exception {
            return a_3.a;
        }
    });

    private static final class a_3 {
        static final Scheduler a = io.reactivex.android.schedulers.AndroidSchedulers.from(Looper.getMainLooper());
    }

    public static Scheduler a() {
        // Applies the b_3 hook on every call.
        return io.reactivex.a.a.a_2.a(a);
    }
}
