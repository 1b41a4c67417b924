/*
 * Builds one process-wide media3 disk cache with an HTTP upstream, and uses it to prefetch the
 * opening bytes of media files. init must run first: until then every companion function does
 * nothing or returns null or false. prefetch works on a single-thread dispatcher. It waits, asks
 * the server for the length with a HEAD request, then a CacheWriter writes a prefix keyed by the
 * URL path, and each finished writer is recorded in downloadTasks. createDataSourceFactory hands
 * players a source that reads through the same cache and key rule, so prefetched bytes are reused.
 * release cancels the writers, frees the cache and clears the instance so init can build it again.
 */
package com.pelnoren.audiobook.controller.activity.video

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import util.Logger
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.math.min

class VideoActivityInit(context: Context) {

    /**
     * Because the executor has one thread, prefetch coroutines run one after another and use the
     * shared cacheDataSource in turn.
     */
    private val scope: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private var cacheDir: File? = null

    private val cache: Cache
    private val cacheDataSourceFactory: CacheDataSource.Factory
    private val cacheDataSource: CacheDataSource

    /**
     * The map is keyed by URI path. An entry is added only after its prefix has finished caching.
     */
    private val downloadTasks: ConcurrentHashMap<String, CacheWriter> = ConcurrentHashMap()

    init {
        // 获取缓存目录
        val downloadRootDir = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), context.packageName)
        } else {
            File(context.filesDir, context.packageName)
        }
        cacheDir = File(downloadRootDir, MEDIA_CACHE_DIR)

        // 创建缓存配置（200MB缓存大小）
        cache = SimpleCache(
            File(downloadRootDir, MEDIA_CACHE_DIR),
            LeastRecentlyUsedCacheEvictor(MAX_MEDIA_CACHE_SIZE),
            StandaloneDatabaseProvider(context)
        )

        // 创建缓存数据源工厂
        cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setCacheKeyFactory { spec -> cacheKeyOf(spec) }
            .setUpstreamDataSourceFactory(
                DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true)
            )
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

        cacheDataSource = cacheDataSourceFactory.createDataSource()


    }

    /**
     * Returns 0 when the status is not 200, when Content-Length is missing or not a number (toLong
     * throws and is caught), or when any network error occurs. The connection is disconnected in
     * every case.
     */
    private fun fetchContentLength(url: String): Long {
        var connection: HttpURLConnection? = null
        return try {
            val mediaUrl = URL(url)
            connection = mediaUrl.openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD" // 只获取响应头
            connection.connect()

            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val contentLength = connection.getHeaderField("Content-Length")
                contentLength.toLong()
            } else {
                0L
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        } finally {
            connection?.disconnect()
        }
    }

    companion object {

        private val MEDIA_CACHE_DIR = "media_cache"

        // 缓存大小为200MB
        private val MAX_MEDIA_CACHE_SIZE = 1024 * 1024 * 200L
        private const val PREFETCH_DELAY = 500L // 预缓存前的延迟时间
        private const val PREFETCH_BUFFER_SIZE = 1024 * 1024L // 预缓存大小上限（1MB）
        private const val PREFETCH_SIZE_PERCENT = 0.05f // 预缓存5%


        @Volatile
        private var instance: VideoActivityInit? = null

        private fun cacheKeyOf(dataSpec: DataSpec): String {
            val mediaPath = dataSpec.key
            // An explicit DataSpec key wins; otherwise the URI path is used. For example,
            // ".../x/v.mp4?t=1" and ".../x/v.mp4?t=2" both map to "/x/v.mp4".
            val key = if (mediaPath.isNullOrBlank()) dataSpec.uri.path.orEmpty() else mediaPath
            Logger.logDebug("log_media_cache", "key---->$key")
            return key
        }

        private fun logCacheProgress(dataSpec: Uri, requestLength: Long, bytesCached: Long, newBytesCached: Long) {
            Logger.logDebug("log_media_cache", "mediaPath--->${dataSpec.path}---requestLength---->${requestLength}---bytesCached---->${bytesCached}---newBytesCached---->${newBytesCached}")
        }

        /**
         * 预缓存媒体开头部分
         */
        fun prefetch(mediaUrl: String) {
            // Nothing happens without an instance, for a blank or non-http URL, for a blank path,
            // or when that path is already recorded.
            val initInstance = instance ?: return
            if (mediaUrl.isBlank() || !mediaUrl.startsWith("http")) return
            try {
                val mediaUri = Uri.parse(mediaUrl)
                val mediaPath = mediaUri.path.orEmpty()
                if (mediaPath.isBlank() || initInstance.downloadTasks.containsKey(mediaPath)) {
                    return // 路径为空或已在预缓存，直接返回
                }

                // The coroutine runs in GlobalScope, so it is not tied to any screen's lifecycle.
                // It waits 500 ms before sending the HEAD request.
                GlobalScope.launch(initInstance.scope) {
                    delay(PREFETCH_DELAY)
                    val mediaSize = initInstance.fetchContentLength(mediaUrl)
                    Logger.logDebug("log_media_cache", "mediaPath--->${mediaUrl}---mediaSize---->${mediaSize}")

                    // 预缓存媒体大小的5%，最多1MB
                    if (mediaSize > 0) {
                        val cacheKey = mediaPath
                        // For example, a 10 MB file (10,485,760 bytes) gives 524,288 bytes, while
                        // a 40 MB file gives 2 MB and is capped at 1,048,576.
                        val preCacheSize = min((mediaSize * PREFETCH_SIZE_PERCENT).toLong(), PREFETCH_BUFFER_SIZE)
                        val cacheDataSpec = DataSpec.Builder().setUri(mediaUri).setKey(cacheKey).setLength(preCacheSize)
                            .build()

                        val downloadTask = CacheWriter(
                            initInstance.cacheDataSource,
                            cacheDataSpec,
                            null,
                            { requestLength, bytesCached, newBytesCached ->
                                logCacheProgress(mediaUri, requestLength, bytesCached, newBytesCached)
                            }
                        )
                        try {
                            // cache() blocks this thread until the prefix is written, fails or is
                            // cancelled. Only a successful writer is stored; failures are logged
                            // and not rethrown.
                            downloadTask.cache()
                            initInstance.downloadTasks[cacheKey] = downloadTask

                        } catch (t: Throwable) {
                            Logger.logError("log_media_cache", t)
                        }
                    }
                }
            } catch (e: Exception) {
                // 忽略预缓存错误
                e.printStackTrace()
            }
        }

        /**
         * 取消所有预缓存任务
         */
        fun cancelAllDownloads() {
            val instance = instance ?: return
            // Cancellation is requested on every recorded writer, but the map is not cleared, so
            // later prefetch calls for those paths are still skipped.
            instance.downloadTasks.values.forEach { it.cancel() }
        }

        /**
         * 获取下载任务
         */
        fun getDownloadTask(url: String?): CacheWriter? {
            if (url == null) return null
            return try {
                // The lookup uses only the URI path, so host and query do not matter. A malformed
                // URL yields null.
                val mediaPath = Uri.parse(url).path ?: return null
                instance?.downloadTasks?.get(mediaPath)
            } catch (e: Exception) {
                null // 忽略无效URL
            }
        }

        /**
         * 创建媒体数据源工厂
         */
        fun createDataSourceFactory(): MediaSource.Factory? {
            val instance = instance ?: return null
            // Progressive sources built from this factory read through the cache first and fall
            // back to HTTP.
            return ProgressiveMediaSource.Factory(instance.cacheDataSourceFactory)
        }

        /**
         * 检查媒体是否已缓存
         */
        fun isCached(mediaUrl: String?): Boolean {
            val instance = instance ?: return false
            if (mediaUrl == null) return false
            // The whole mediaUrl string is used as the cache key, and the check asks whether bytes
            // 0 to 999 are present under that key.
            return instance.cache.isCached(mediaUrl, 0L, 1_000L)
        }

        /**
         * 初始化媒体缓存
         */
        @JvmStatic
        fun init(context: Context) {
            // Double-checked locking on the @Volatile instance makes sure only one cache is built.
            // The first context wins, and later calls change nothing.
            if (instance == null) {
                synchronized(VideoActivityInit::class.java) {
                    if (instance == null) {
                        instance = VideoActivityInit(context)
                    }
                }
            }
            instance?.cacheDir
        }

        /**
         * 释放资源
         */
        fun release() {
            // Writers are asked to cancel before the cache is released. Setting instance to null
            // turns every companion call into a no-op until init runs again.
            instance?.downloadTasks?.values?.forEach { it.cancel() }
            instance?.cache?.release()
            instance = null
        }
    }


}
