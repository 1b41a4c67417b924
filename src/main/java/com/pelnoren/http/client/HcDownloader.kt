/*
 * Downloads a URL into a local file through a shared OkHttp client, resuming from the file's
 * current length with a Range header. configure must run first to build the client. startDownload
 * then prepares headers and the target file, and hands a RandomAccessFile to download, either on
 * the calling thread or on an IO coroutine. download positions the file from the Content-Range
 * reply, writes the body, reports progress and calls onComplete or onIncomplete from its finally
 * block. shutdown drops the client and cancels its calls, while executeRequest and the fetch
 * methods issue single requests and return the open Response.
 */
package com.pelnoren.http.client

import android.os.Looper
import android.util.Log
import app.http.RequestConfig
import interceptor.HeadersInterceptor
import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Dispatcher
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealCall

class HcDownloader {

    companion object {

        /**
         * Volatile so the double-checked lock in shared() never hands another thread a partly
         * built instance.
         */
        @Volatile
        private var instance: com.pelnoren.http.client.HcDownloader? = null

        /**
         * Lazily creates one process-wide downloader; the second null check inside the lock stops
         * two threads that both saw null from each creating one.
         */
        @JvmStatic
        fun shared(): com.pelnoren.http.client.HcDownloader {
            if (instance == null) {
                synchronized(HcDownloader::class.java) {
                    if (instance == null) {
                        instance = com.pelnoren.http.client.HcDownloader()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Shuts down the shared instance's client but keeps the instance, so shared() afterwards
     * returns the same object with no client until configure runs again; does nothing if shared()
     * was never called.
     */
    fun release() {
        if (null == instance) return
        synchronized(HcDownloader::class.java) {
            instance?.shutdown()
        }
    }

    open class AbsResponseException(msg: String) : Exception(msg)

    class NullBodyOfResponseException : com.pelnoren.http.client.HcDownloader.AbsResponseException("response body is null")
    /**
     * Thrown for a non-2xx reply; responseDesc holds the error body text, or, for a 416 that fails
     * the length check, the probed length, the local length and the probe status code.
     */
    class FailOfResponseException(val responseCode:Int,val responseHeaders:Headers?,val responseDesc:String?) : com.pelnoren.http.client.HcDownloader.AbsResponseException("hcDownload fail,$responseCode")

    /**
     * 文件下载回调
     */
    abstract class DownloadListener {
        /**
         * Call order for one download: onCall before the request runs, onResumeInfo once after a
         * successful reply, progress callbacks per chunk, onError on any caught exception, then
         * onComplete or onIncomplete from the finally block.
         */
        abstract fun onComplete()

        open fun onError(e: Throwable) {}

        /**
         * 文件下载未完成
         */
        abstract fun onIncomplete()

        /**
         * Fraction of total written so far, resumed bytes included; for example 2500 of 5000 gives
         * 0.5. Only called when total is known and positive.
         */
        open fun onProgress(float: Float) {}
        open fun onProgressBytes(cur: Long, total: Long) {}
        /**
         * total comes from Content-Range when resuming, otherwise from the body length; start is
         * the requested offset, cur the position writing actually begins at, and needSeek whether
         * the file was positioned there.
         */
        open fun onResumeInfo(total: Long, start: Long, cur: Long, needSeek: Boolean) {}

        /**
         * 文件下载开启 call
         */
        open fun onCall(call: Call) {}
    }

    private var client: OkHttpClient? = null

    private val calls = ConcurrentHashMap<Int, Connection>()

    /**
     * 关闭对象
     * @param closeable
     */
    private fun closeQuietly(closeable: Closeable?) {
        if (closeable == null) {
            return
        }
        try {
            closeable.close()
        } catch (ignored: Exception) {
            // ignore exception
        }
    }

    /**
     * Runs the call synchronously and streams the body into outputStream, which it closes. offset
     * is where the Range request asked to start and localLength is the current file size;
     * startDownload passes the same value for both. A bufferLimit of 1 or more stops reading once
     * downloadSize reaches it.
     */
    private fun download(client: OkHttpClient, request: Request, offset: Long, outputStream: RandomAccessFile, localLength: Long, callback: DownloadListener?, bufferLimit: Int?) {
        val call = client.newCall(request)
        callback?.onCall(call)
        var response: Response? = null
        // Stays false on every thrown path, so onError is always followed by onIncomplete.
        var complete = false
        try {
            response = call.execute()
            if(!response.isSuccessful) {
                // 416 时校验服务端内容长度与本地文件长度是否一致，一致则视为已下载完成
                if(response.code != 416 || localLength <= 0){
                    val err = response.body?.string()
                    throw com.pelnoren.http.client.HcDownloader.FailOfResponseException(response.code,response.headers,err)
                }
                // A 416 alone cannot tell a finished file from a bad offset, so the full length is
                // fetched without Range; for example, a local file of 5000 bytes and a probe
                // result of (5000, 200) marks the download complete.
                val test = probeContentLength(request,client)
                if(test.first != localLength) {
                    throw com.pelnoren.http.client.HcDownloader.FailOfResponseException(response.code,response.headers,
                        "can't verify content length,${test.first},$localLength,${test.second}")
                }
                complete = true
            } else {
                val body = response.body ?: throw com.pelnoren.http.client.HcDownloader.NullBodyOfResponseException()
                var downloadSize: Long = offset
                // contentLength is -1 when unknown, and on a partial reply it counts only the
                // remaining bytes, so the Content-Range total replaces it below when resuming.
                var total = body.contentLength()
                // Reads in chunks of up to 524288 bytes.
                val buffer = ByteArray(1 shl 19/* BUFFER_SIZE 131072 * 4 */)

                val contentRange = response.headers["Content-Range"].parseContentRange()
                var needSeek = false
                // Example: offset 1000 with Content-Range bytes 1000-4999/5000 seeks to 1000 and
                // sets total to 5000. A start of 500 seeks back to 500 and rewrites from there. A
                // start beyond 1000, or a reply without Content-Range, writes from 0.
                if (offset > 0){
                    needSeek = contentRange?.let {
                        total = it.total
                        if(it.start == offset) {
                            outputStream.seek(offset)
                            downloadSize = offset
                            return@let true
                        }
                        if(it.start in 0..offset) {
                            downloadSize = it.start
                            outputStream.seek(it.start)
                            return@let true
                        }
                        return@let false
                    } ?: false
                    if(!needSeek) {
                        Log.w("hchttp","content range seek fail")
                        // No seek was done, so bytes are written from the start of the file.
                        downloadSize = 0
                    }
                }
                // Listener exceptions are swallowed here and in the progress calls, so a throwing
                // listener cannot abort the transfer.
                try {
                    callback?.onResumeInfo(total,offset,downloadSize,needSeek)
                }catch (e: Exception) {
                }

                val stream = body.byteStream()
                var readSize: Int
                while (stream.read(buffer).also { readSize = it } != -1) {
                    outputStream.write(buffer, 0, readSize)
                    downloadSize += readSize.toLong()
                    if(total > 0) {
                        try {
                            callback?.onProgress(downloadSize.toFloat()/total)
                        }catch (e: Exception) {
                        }
                        try {
                            callback?.onProgressBytes(downloadSize, total)
                        }catch (e: Exception) {
                        }
                    }
                    // downloadSize includes the resumed offset, so with offset 0 and bufferLimit
                    // 1000 the loop stops after the first chunk.
                    if (bufferLimit != null && bufferLimit in 1..downloadSize) {
                        break
                    }
                }
                closeQuietly(stream)
                closeQuietly(outputStream)
                // Complete only when the bytes written reach the known total; an unknown total of
                // -1 always yields incomplete.
                complete = total == downloadSize
            }
        } catch (ex: Exception) {
            callback?.onError(ex)
        } finally {
            // Also closes the file on exception paths that never reached the close after the loop;
            // a second close of an already closed file has no effect.
            closeQuietly(response)
            closeQuietly(outputStream)
            callback?.run {
                if (complete) onComplete() else onIncomplete()
            }
        }
    }

    /**
     * 下载内容到文件
     *
     * @param url 下载 url
     * @param targetFile 目标文件
     * @param callback 回调
     */
    fun downloadToFile(url: String, targetFile: File, callback: DownloadListener?) =
        startDownload(url, targetFile, callback, null, false,null)

    /**
     * Builds a fresh client from config and stores it as the one every request uses. Application
     * interceptors run in the order added: the config interceptor, then the header interceptor,
     * then call tracking. A custom SSL socket factory is applied only when a trust manager is also
     * given.
     */
    @Suppress("unused")

    fun configure(config: RequestConfig) {
        client = OkHttpClient.Builder().apply {
            dispatcher(Dispatcher().apply {
                maxRequests = config.threadCount
            })
            connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
            readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
            writeTimeout(config.writeTimeout, TimeUnit.MILLISECONDS)
            followRedirects(true)
            followSslRedirects(true)

            config.dns?.let {
                dns(it)
            }
            config.hostnameVerifier?.let {
                hostnameVerifier(it)
            }
            val ssl = config.sslSocketFactory
            val tm = config.trustManager
            if(ssl != null && tm!= null) {
                sslSocketFactory(ssl,tm)
            }
            config.proxy?.let {
                proxy(it)
            }

            config.interceptor?.let {
                addInterceptor(it)
            }
            addInterceptor(HeadersInterceptor(config.headers,config.userAgent))
            addInterceptor(CallTrackingInterceptor(this@HcDownloader))
        }.build()
    }

    class CallTrackingInterceptor(
        downloader: HcDownloader
    ) : Interceptor {
        /**
         * Held weakly so the client's interceptor chain does not keep the downloader reachable.
         */
        private val downloaderRef: WeakReference<HcDownloader> = WeakReference(downloader)

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)
            val downloader = downloaderRef.get() ?: return response
            val call = (chain.call() as RealCall).connection
            if(call != null)  {
                downloader.releaseCall(request, call)
            }
            return response
        }
    }

    private fun releaseCall(request: Request, call: Connection) {
        try {
            calls[request.url.hashCode()]
        }catch (e: Exception) {

        }
    }

    class ContentRange(val start: Long, val end: Long, val total: Long)

    private fun String?.parseContentRange(): ContentRange? = this?.split(" ")?.let {
        if(it.size != 2 || "bytes" != it[0]) {
            return@let null
        }
        it[1].split("/").let { rangeAndTotal ->
            if(rangeAndTotal.size != 2) {
                return@let null
            }
            rangeAndTotal[0].split("-").let {
                if (it.size != 2) {
                    return@let null
                }
                return com.pelnoren.http.client.HcDownloader.ContentRange(it[0].toLong(), it[1].toLong(), rangeAndTotal[1].toLong())
            }
        }
    }


    /**
     * Needs configure first. With autoResume true, download runs on the calling thread; with
     * false, it is launched on the IO dispatcher and this returns at once. Either way it resumes
     * from the target file's existing length.
     */
    private fun startDownload(url: String, targetFile: File, callback: DownloadListener?, headers: Map<String?, String?>?, autoResume: Boolean,buffLimit: Int?) {
        val client = this.client ?: throw IllegalStateException("please call init method  before use")

        val builder = Request.Builder()
        if (headers != null && headers.isNotEmpty()) {
            // The marker key is removed from a mutable caller map in place, and a marker value of
            // 1 also drops authorize-token.
            if(headers is MutableMap){
                // 标记值为 "1" 时不携带 authorize-token
                val t = headers["___token-hao-chang-auth@2020"]
                if(t != null) {
                    headers.remove("___token-hao-chang-auth@2020")
                    if(t == "1") {
                        headers.remove("authorize-token")
                    }
                }
            }
            for ((key, value) in headers) {
                if (key != null && key.isNotEmpty() && value != null) {
                    // Names or values OkHttp rejects are skipped instead of failing the download.
                    try {
                        builder.addHeader(key, value)
                    }catch (e: IllegalArgumentException) {
                    }
                }
            }
        }
        val parentFile = targetFile.parentFile
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs()
        }
        // Existing bytes count as already downloaded; a missing file is created empty and starts
        // at 0.
        val offset = if(targetFile.exists()) targetFile.length() else targetFile.createNewFile().let { 0L }
        if(offset > 0)
            builder.addHeader("Range", "bytes=$offset-")

        val request = builder
                .url(url)
                .build()

        // Opened here but closed by download, on whichever thread runs it.
        val out = RandomAccessFile(targetFile,"rw")
        if(autoResume) {
            download(client, request, offset, out, offset, callback, buffLimit)
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                download(client, request, offset, out, offset, callback, buffLimit)
            }
        }
    }

    /**
     * 恢复下载。。。。
     * 在当前线程同步执行。。。请合理使用
     */
    fun resumeDownload(url: String, targetFile: File, callback: DownloadListener?) {
        startDownload(url, targetFile, callback, null, true,null)
    }

    /**
     * 关闭。。。。主线程调用时异步执行
     */
    fun shutdown() {
        // Clearing client first makes later startDownload and executeRequest calls fail at once
        // while the old client is released.
        val b = client ?: return
        client = null
        // On the main thread, the release runs on a new thread so connection closing stays off it;
        // elsewhere it runs inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            object : Thread() {
                override fun run() {
                    releaseClient(b)
                    calls.clear()
                }
            }.start()
        } else {
            releaseClient(b)
            calls.clear()
        }
    }

    private fun releaseClient(client: OkHttpClient) {
        // cancelAll cancels queued and running calls, so in-flight downloads end through onError
        // and then onIncomplete.
        client.dispatcher.cancelAll()
        client.connectionPool.evictAll()
        closeQuietly(client.cache)
    }

    /**
     * The caller owns the returned Response and must close it, and an IOException from execute
     * propagates. With header true, the explicit Accept-Encoding: identity stops OkHttp from
     * asking for gzip, so Content-Length describes the raw bytes.
     */
    @Throws(NullPointerException::class)
    fun executeRequest(url: String,header: Boolean,headers:Map<String, String?>?): android.util.Pair<Call, Response> {
        val client = this.client ?: throw NullPointerException("client is null,please call init method  before use")
        val builder = Request.Builder()
        if (headers != null && headers.isNotEmpty()) {
            // Same marker handling as in startDownload.
            if(headers is MutableMap){
                val t = headers["___token-hao-chang-auth@2020"]
                if(t != null) {
                    headers.remove("___token-hao-chang-auth@2020")
                    if(t.contentEquals("1")) {
                        headers.remove("authorize-token")
                    }
                }
            }
            for ((key, value) in headers) {
                if (key.isNotEmpty() && value != null) {
                    try {
                        builder.addHeader(key, value)
                    }catch (e: IllegalArgumentException) {
                    }
                }
            }
        }

        if(header) {
            builder.addHeader("Accept-Encoding","identity")
        }

        val request = builder.url(url).build()
        val call = client.newCall(request)
        return android.util.Pair(call,call.execute())
    }

    @Throws(NullPointerException::class)
    fun fetchResponse(url: String,header: Boolean): Response  {
        return fetchResponseWithHeaders(url,header,null)
    }

    /**
     * Copies the headers so the caller's map is not changed, then sets the marker to 1, so
     * executeRequest strips the marker and any authorize-token before sending.
     */
    @Throws(NullPointerException::class)
    fun fetchResponseWithHeaders(url: String,header: Boolean, headers:Map<String, String?>?): Response  {
        val fixHeaders = headers?.let { HashMap(it) } ?: HashMap()
        fixHeaders["___token-hao-chang-auth@2020"] = "1"
        return executeRequest(url,header,fixHeaders).second
    }

    /**
     * Re-issues the request without Range and with one extra header, and returns the content
     * length and status code. A failed status or a missing body gives length 0, an unknown length
     * gives -1, and an exception gives -1 with the code, or 0 when no response arrived.
     */
    private fun probeContentLength(request: Request, client: OkHttpClient): Pair<Long,Int> {
        var response: Response? = null
        return try {
            response = client.newCall(request.newBuilder().removeHeader("Range").addHeader("xlsl","1").build()).execute()
            val fileLength = response.takeIf { it.isSuccessful }?.let {
                it.body?.let {
                    val length = it.contentLength()
                    closeQuietly(it)
                    length
                } ?: 0L
            } ?: 0L
            Pair(fileLength,response.code)
        }catch (t: Exception) {
            Pair(-1L,response?.code ?: 0)}
        finally {
            closeQuietly(response)
        }
    }

}
