/*
 * Keeps one shared helper for a speed test's cloud work: it reads the bucket list from remote
 * config, fetches temporary STS credentials over HTTP, and starts asynchronous object uploads with
 * them. fetchStsToken produces the StsToken that uploadObject needs, and fetchBuckets supplies the
 * endpoint and bucket names. Every download reads the shared volatile running flag, which pause
 * and resume toggle. uploadObject adds tasks to pendingUploads, and cancelUploads cancels them.
 * downloadFile either saves a response to a file or just counts its bytes, and updateOuiDatabase
 * uses the file mode to keep a local oui.db.
 */
package com.pelsavio.speed.bucket

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.pelsavio.firebaseutils.config.RemoteConfigManager
import com.pelsavio.speed.credentials.BucketInfo
import com.pelsavio.speed.credentials.StsToken

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

object CloudTransferHelper {
    private val ouiUrl = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/speed_data%2Foui.db?alt=media&token=YOUR_STORAGE_TOKEN"
    private var config = RemoteConfigManager.getInstance()
    /**
     * This is built once, when the object is first used, so later changes to the STS address in
     * remote config are not seen.
     */
    private val stsUrl = config!!.getStsServerAddress() + "sts_api"
    private val TAG = "RequestUtil"
    @Volatile
    private var running = true
    /**
     * This is null only while cancelUploads runs.
     */
    private var pendingUploads: ArrayList<OSSAsyncTask<PutObjectResult>>? = ArrayList<OSSAsyncTask<PutObjectResult>>()
    /**
     * Parses the config string as an object with a "buckets" array, for example
     * {"buckets":[{"endpoint":"e","name":"n"}]}, which gives one BucketInfo whose link is ""
     * because optString fills in an empty string for a missing key. An empty array gives an empty
     * list, and any parse failure gives null.
     */
    fun fetchBuckets(): List<BucketInfo>? {
        var bucketList: MutableList<BucketInfo>? = null
        try {
            val fetched = ArrayList<BucketInfo>()
            val buckets = config!!.getSpeedTestBucketList()
            val jsonArray = JSONObject(buckets).getJSONArray("buckets")
            if (jsonArray != null && jsonArray.length() > 0) {
                for (i in 0 until jsonArray.length()) {
                    val bucketInfo = BucketInfo()
                    bucketInfo.endpoint = (jsonArray.get(i) as JSONObject).optString("endpoint")
                    bucketInfo.name = (jsonArray.get(i) as JSONObject).optString("name")
                    bucketInfo.link = (jsonArray.get(i) as JSONObject).optString("link")
                    fetched.add(bucketInfo)
                }
            }
            bucketList = fetched
        } catch (e: Exception) {
            // a failed fetch yields null
        }
        return bucketList
    }

    /**
     * Downloads the OUI database when no usable copy exists, then moves the backup into place.
     */
    fun updateOuiDatabase(context: Context) {
        val originOuiFile: File = File(context.getFilesDir().getAbsolutePath() + "/" + "oui.db")
        val backupOuiFile: File = File(context.getFilesDir().getAbsolutePath() + "/" + "oui.db_bak")
        // A zero-length oui.db is treated as missing.
        if (originOuiFile.exists() && originOuiFile.length() == 0L) {
            originOuiFile.delete()
        }
        if (!originOuiFile.exists()) {
            if (!backupOuiFile.exists() || backupOuiFile.length() == 0L) {
                try {
                    // The download goes to the backup path, so an unfinished file never replaces
                    // oui.db directly, and downloadFile deletes incomplete files.
                    downloadFile(ouiUrl, path = context.getFilesDir().getAbsolutePath() + "/" + "oui.db_bak")
                } catch (e: Exception) {
                    Log.e("DowloadFile", e.toString())
                }
            }
        }
        // The rename runs whether the backup came from this call or from an earlier one.
        if (backupOuiFile.exists() && backupOuiFile.length() > 0) {
            backupOuiFile.renameTo(originOuiFile)
        }
    }

    //call this to get a new sts token
    fun fetchStsToken(): StsToken? {
        try {
            val client: OkHttpClient = HttpClientHolder.getInstance().getClient()
            val request: Request = Request.Builder()
                .url(stsUrl)
                .build()
            // This is a synchronous call that blocks the calling thread. The body is parsed
            // whatever the HTTP status is, and a body that is not JSON throws, which gives null.
            val response: Response = client.newCall(request).execute()
            val responseString = response.body!!.string()
            response.close()
            val body = JSONObject(responseString)
            val stsToken = StsToken()
            stsToken.accessKeyId = body.optString("AccessKeyId")
            stsToken.accessKeySecret = body.optString("AccesskeySecret")
            stsToken.securityToken = body.optString("SecurityToken")
            stsToken.tokenExpiration = body.optString("TokenExpiration")
            // Fields missing from the response come back as empty strings.
            return stsToken
        } catch (e: Exception) {
        }
        return null
    }

    fun uploadObject(
        context: Context, endpoint: String,
        bucketName: String, objectName: String,
        token: StsToken, uploadData: ByteArray
    ) {
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时
        conf.socketTimeout = 15 * 1000 // socket超时
        conf.maxConcurrentRequest = 5 // 最大并发请求数
        conf.maxErrorRetry = 2 // 失败后最大重试次数

        val credentialProvider: OSSCredentialProvider = OSSStsTokenCredentialProvider(
            token.accessKeyId,
            token.accessKeySecret,
            token.securityToken
        )
        // A new client is built on every call, using the timeouts and retry limits set above.
        val oss = OSSClient(context, endpoint, credentialProvider, conf)

        val put = PutObjectRequest(bucketName, objectName, uploadData)
        try {
            if (pendingUploads != null) {
                // No completion callback is passed, and the task is kept only so that it can be
                // cancelled.
                val task = oss.asyncPutObject(put, null)
                pendingUploads?.add(task)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When endRange is -1, the whole resource is requested. Otherwise only a byte range is asked
     * for: startRange 0 and endRange 1048575 requests the first 1048576 bytes. File mode returns
     * 0, and count mode returns the number of bytes read. Any error also returns 0.
     */
    fun downloadFile(
        url: String, startRange: Long = -1, endRange: Long = -1,
        path: String = ""
    ): Long {
        var fs: FileOutputStream? = null
        try {
            val client: OkHttpClient = HttpClientHolder.getInstance().getClient()
            var request: Request? = null
            if (endRange == -1L) {
                request = Request.Builder()
                    .url(url)
                    .build()
            } else {
                request = Request.Builder()
                    .url(url)
                    .addHeader("RANGE", "bytes=" + startRange + "-" + endRange)
                    .build()
            }
            val response: Response = client.newCall(request).execute()
            // A non-2xx status goes to the catch block and gives 0.
            if (!response.isSuccessful) throw Exception("DownloadFile error")
            val buffer = ByteArray(2 * 1024)
            var len = 0
            var total = 0L
            val input: InputStream = response.body!!.byteStream()
            // With an empty path the data is read and thrown away, and only its size is kept.
            if (!TextUtils.isEmpty(path)) {
                fs = FileOutputStream(path)
                // Clearing running stops the loop early, and the truncated file is then deleted,
                // with the same return value.
                while (running && input.read(buffer).also { len = it } != -1) {
                    fs.write(buffer, 0, len)
                    fs.flush()
                }
                fs.close()
                if (len != -1) File(path).delete()
                return 0
            } else {
                while (running && input.read(buffer).also { len = it } != -1) {
                    total += len
                }
                // A pause partway through returns the count read so far.
                return total
            }
        } catch (e: Exception) {
            Log.e(TAG, "DownloadFile error:" + e.message)
            // A file cut short by a failed read or write is closed and deleted.
            if (fs != null) {
                fs.close()
                File(path).delete()
            }
        }
        return 0
    }

    fun pause() {
        // Because the flag is shared, this stops every download that is running.
        running = false
    }

    fun resume() {
        running = true
    }

    // The list is detached while cancelling, so uploads started meanwhile are skipped.
    fun cancelUploads() {
        val tasks: ArrayList<OSSAsyncTask<PutObjectResult>>? = pendingUploads
        pendingUploads = null
        var index = 0
        val len = if (tasks != null) tasks.size else 0
        while (index < len) {
            val task: OSSAsyncTask<PutObjectResult>? = if (tasks != null) tasks[index] else null
            if (task != null) {
                task.cancel()
            }
            index++
        }
        if (tasks != null) {
            tasks.clear()
        }
        // Putting the emptied list back lets uploadObject record tasks again.
        pendingUploads = tasks
    }
}
