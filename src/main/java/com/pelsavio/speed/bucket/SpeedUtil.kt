/*
 * Gives shared static helpers for the speed test: a single cached thread pool for background work,
 * a way to start a SpeedTestTask, and a TCP connect-time probe. execute hands runnables to the
 * same pool that getExecutor returns.
 */
package com.pelsavio.speed.bucket

import android.content.Context
import android.util.Log

import com.pelsavio.speed.getter.SpeedTestTask

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SpeedUtil {
    companion object {
        /**
         * A cached pool makes threads when needed and reuses idle ones, and nothing here shuts it
         * down.
         */
        private val executor: ExecutorService = Executors.newCachedThreadPool()

        fun getExecutor(): ExecutorService {
            return executor
        }

        @JvmStatic
        fun startSpeedTest(context: Context, listener: SpeedTestTask.ResultListener) {
            SpeedTestTask(context, listener).start()
        }


        @JvmStatic
        fun execute(runnable: Runnable) {
            // The Future is thrown away, so an exception from the runnable is held in it and never
            // seen.
            getExecutor().submit(runnable)
        }

        /**
         * Measures the TCP connect time to the host in milliseconds, or returns -1 on failure.
         */
        fun pingHost(host: String, port: Int, timeout: Int): Int {
            val dstAddress = host.substring(host.indexOf("://") + 3)
            val soc: Socket = Socket()
            // The host name is resolved here, before timing starts, so DNS time is not counted,
            // and a name that cannot be resolved makes connect fail.
            val socAddress = InetSocketAddress(dstAddress, port)
            val startTime = System.nanoTime()
            try {
                soc.connect(socAddress, timeout)
                Log.d("debug", "ip address:" + soc.inetAddress.toString())
            } catch (e: SocketTimeoutException) {
                Log.d("SpeedUtil", e.message)
                return -1
            } catch (e: IOException) {
                Log.d("SpeedUtil", e.message)
                return -1
            }
            val endTime = System.nanoTime()
            try {
                soc.close()
            } catch (e: IOException) {
                Log.d("SpeedUtil", e.message)
                return -1
            }
            // Converts nanoseconds to whole milliseconds by truncating, so 23,500,000 ns becomes
            // 23.
            return ((endTime - startTime) / (1000 * 1000)).toInt()
        }

    }
}
