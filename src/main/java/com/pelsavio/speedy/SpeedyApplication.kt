/*
 * Sets up app-wide services at process start: it keeps the application context in a shared static,
 * then initializes DBFlow, Instabug with no invocation trigger, WifiPrefs and a connectivity
 * receiver. MultiDex is installed in attachBaseContext, which runs before onCreate.
 */
package com.pelsavio.speedy

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import com.instabug.library.Instabug
import com.instabug.library.invocation.InstabugInvocationEvent
import com.raizlabs.android.dbflow.config.FlowManager
import com.pelsavio.freetmms.gmobi.wifisecurity.network.WifiPrefs
import com.pelsavio.speedy.receiver.ConnectivityReceiver

class SpeedyApplication : MultiDexApplication() {

    companion object {
        /**
         * Assigned only in onCreate, so code that reads it before the application is created gets
         * null.
         */
        var appContext: Context? = null
        val instabugToken: String = "YOUR_INSTABUG_APP_TOKEN"
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this

        FlowManager.init(this)

        Instabug.Builder(this, instabugToken)
                .setInvocationEvent(InstabugInvocationEvent.NONE)
                .build()

        WifiPrefs.init(this)

        registerConnectivityReceiver()
    }

    private fun registerConnectivityReceiver() {
        // Registered on the application itself, so CONNECTIVITY_ACTION broadcasts reach it for as
        // long as the process runs.
        registerReceiver(ConnectivityReceiver(), IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        })
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

}
