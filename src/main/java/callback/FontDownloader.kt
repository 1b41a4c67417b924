package callback

import app.http.BackendHosts
import app.util.StoragePaths
import com.pelnoren.http.client.HcDownloader
import task.DelayedTask
import java.io.File

/**
 * Downloads one reader font file into the font folder and reports on the main thread:
 * callback.onToggle(fontId, true) when the file is complete, (fontId, false) otherwise.
 */
class FontDownloader(
    private val url: String,
    private val fontId: Int,
    private val fontHash: String,
    private val callback: ToggleCallback?
) {

    fun start() {
        val target = fontFile(fontId, fontHash)
        // The folder may not exist yet.
        target.parentFile?.mkdirs()
        try {
            // The url is resolved against the backend hosts before downloading.
            HcDownloader.shared().downloadToFile(BackendHosts.resolve(url), target, object : HcDownloader.DownloadListener() {
                override fun onComplete() {
                    finish(true)
                }

                override fun onIncomplete() {
                    // A partial file is removed so that a later isFile check does not take it for
                    // a font.
                    target.delete()
                    finish(false)
                }

                override fun onError(e: Throwable) {
                    target.delete()
                    finish(false)
                }
            })
        } catch (e: Exception) {
            target.delete()
            finish(false)
        }
    }

    private fun finish(success: Boolean) {
        // Results are posted to the main thread, whichever thread the downloader reports on.
        DelayedTask(0) { _, _, _ ->
            callback?.onToggle(fontId, success)
        }.runOnMainThread()
    }

    companion object {
        /** Where the font with this id and hash is kept once downloaded. */
        @JvmStatic
        fun fontFile(fontId: Int, fontHash: String): File =
            File(StoragePaths.readFontDir ?: "", "${fontId}_$fontHash.ttf")
    }
}
