/*
 * Handles the episode fetch started from a history card: a successful load opens the player from
 * the card's context, and a failure shows the error toast.
 */
package app.webintent

import com.pelnoren.audiobook.controller.activity.video.EpisodePlayActivity
import com.pelnoren.audiobook.model.EpisodeDetailEntity
import app.user.ContentInfo
import app.user.VideoApi
import app.util.ApiErrorHandler
import app.config.AppConfig
import app.db.BookShelfManager

class HistoryCallback(
    private val holder: BookCardHolder,
    private val info: ContentInfo
) : VideoApi.EpisodeDetailCallback {

    override fun onResult(code: Int, message: String?) {
        ApiErrorHandler.showErrorToast(code, message)
        // For code 404012 the config is also refreshed and the video is removed from the
        // bookshelf.
        if (code == 404012) {
            AppConfig.getInstance().refresh()
            BookShelfManager.getInstance().removeVideo(info.videoId)
        }
    }

    override fun onLoaded(entity: EpisodeDetailEntity) {
        EpisodePlayActivity.openDetail(holder.rootView.context, entity, "browseHistory")
    }

}
