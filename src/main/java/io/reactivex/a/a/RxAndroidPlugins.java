/*
 * Hook points for the main-thread Scheduler. initMainThreadScheduler builds the first scheduler,
 * through onInitMainThreadHandler when one is set. onMainThreadScheduler passes each request
 * through onMainThreadHandler when one is set. Both reject null input, the init path also rejects
 * a null result, and any Throwable from a callable or hook leaves as an unchecked exception
 * through Exceptions.propagate.
 */
package io.reactivex.a.a;

import io.reactivex.Scheduler;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

public final class RxAndroidPlugins {

    /**
     * Optional hooks; null means no hook. Volatile so that a hook set on one thread is seen by the
     * others.
     */
    private static volatile Function<Callable<Scheduler>, Scheduler> onInitMainThreadHandler;

    /**
     * Applied to the scheduler on every request, not only once.
     */
    private static volatile Function<Scheduler, Scheduler> onMainThreadHandler;

    /**
     * Example: a Callable that returns null throws the NullPointerException inside the try; the
     * catch passes it to propagate, which rethrows it unchanged because it is already unchecked.
     */
    static Scheduler callRequireNonNull(Callable<Scheduler> scheduler) {
        try {
            Scheduler result = scheduler.call();
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        } catch (Throwable e) {
            // Runtime exceptions and errors are rethrown as they are; checked ones are wrapped in
            // a RuntimeException.
            throw Exceptions.propagate(e);
        }
    }

    /**
     * When a hook is set, the hook decides the scheduler; the default Callable is only handed to
     * it, and is called only if the hook calls it.
     */
    static Scheduler applyRequireNonNull(Function<Callable<Scheduler>, Scheduler> initHandler, Callable<Scheduler> defaultScheduler) {
        // raw call selects the generic hook overload instead of this one
        Scheduler scheduler = (Scheduler) apply((Function) initHandler, (Object) defaultScheduler);
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return scheduler;
    }

    static <T, R> R apply(Function<T, R> handler, T value) {
        try {
            return handler.apply(value);
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    public static Scheduler initMainThreadScheduler(Callable<Scheduler> scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Read once so the hook cannot turn null between the check and the call.
        Function<Callable<Scheduler>, Scheduler> f = onInitMainThreadHandler;
        if (f == null) {
            return callRequireNonNull(scheduler);
        }

        return applyRequireNonNull(f, scheduler);
    }

    public static Scheduler onMainThreadScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Read once, as in initMainThreadScheduler.
        Function<Scheduler, Scheduler> f = onMainThreadHandler;
        // With no hook, the scheduler is returned unchanged.
        if (f == null) {
            return scheduler;
        }
        return apply(f, scheduler);
    }
}
