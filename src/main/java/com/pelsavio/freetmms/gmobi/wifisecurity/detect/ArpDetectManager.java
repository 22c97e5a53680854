/*
 * Starts and stops ARP detection. start creates the result handler, a HandlerThread whose looper
 * drives ArpDetectHandler, and sends that handler message 0. stop sends message 1 and quits the
 * thread. ArpResultHandler turns message 2 into an EventBus NetworkStatus "arp_detect" event: 1
 * for an attack, 0 otherwise.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.detect;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pelsavio.freetmms.gmobi.wifisecurity.network.NetworkStatus;

import java.lang.ref.WeakReference;

public class ArpDetectManager {
    private HandlerThread thread;
    private ArpDetectHandler detectHandler;
    private ArpResultHandler handler;

    public void start(Context context) {
        // The no-argument Handler constructor binds to the calling thread's looper, so start must
        // run on a thread that has one.
        handler = new ArpResultHandler(this, context);
        thread = new HandlerThread("ArpDetectThread");
        thread.start();

        // getLooper blocks until the started thread has prepared its looper.
        detectHandler = new ArpDetectHandler(thread.getLooper());
        detectHandler.setup(context, handler);
        detectHandler.sendMessage(detectHandler.obtainMessage(0));
    }

    public void stop() {
        if (thread != null) {
            detectHandler.sendMessage(detectHandler.obtainMessage(1));
            // quitSafely still delivers message 1, which is already queued, before the looper
            // stops.
            thread.quitSafely();
            thread = null;
        }
    }


    public static class ArpResultHandler extends Handler {
        private Context context;
        /**
         * A weak reference, so pending results do not keep the manager alive; once it is
         * collected, results are dropped.
         */
        private WeakReference<ArpDetectManager> managerRef;

        public ArpResultHandler(ArpDetectManager manager, Context context) {
            managerRef = new WeakReference<>(manager);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            ArpDetectManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    boolean res = (boolean) msg.obj;
                    org.greenrobot.eventbus.EventBus.getDefault().post(new NetworkStatus("arp_detect", res ? 1 : 0));
                    break;
                default:
                    break;
            }
        }
    }
}
