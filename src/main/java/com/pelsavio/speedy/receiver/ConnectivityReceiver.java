/*
 * Turns each broadcast it receives, whatever its action or extras, into a data-less
 * WifiChangedEvent on the default EventBus.
 */
package com.pelsavio.speedy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.speedy.event.WifiChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by SpeedyApplication for connectivity changes; each change is passed on as a
 * WifiChangedEvent so that open pages can refresh.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Posted on the thread onReceive runs on, the main thread, so subscribers in the default
        // thread mode run there too.
        EventBus.getDefault().post(new WifiChangedEvent());
    }
}
