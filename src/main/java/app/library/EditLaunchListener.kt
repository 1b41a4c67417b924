/*
 * Bridges the settings dialog's edit action to LibEditActivity. On click, and only while the
 * activity is still present, it reads the library fragment's pager state to pick the video flag,
 * then passes both lists unchanged.
 */
package app.library

import androidx.fragment.app.FragmentActivity

import app.dialog.settings.MoreSettingsDialog
import util.VersionForUpdateUtil
import com.pelnoren.audiobook.controller.activity.LibEditActivity
import com.pelnoren.audiobook.model.EpisodeVideoEntity
import com.pelnoren.audiobook.model.NovelInfo

class EditLaunchListener(private val activity: FragmentActivity?, private val lib: LibraryFragment, private val list: List<NovelInfo>, private val list1: List<EpisodeVideoEntity>) : MoreSettingsDialog.EditLibListener {

    override fun onEditLibClick() {
        activity?.let {
            val viewPagerCur = lib.viewPager
            // 多页时第二页为剧场；仅一页且书城关闭时该页即剧场
            val isInitVideo = viewPagerCur != null
                    && viewPagerCur.childCount > 1
                    && viewPagerCur.currentItem == 1
            val isOnlyInitVideo = viewPagerCur != null
                    && viewPagerCur.childCount == 1
                    && !VersionForUpdateUtil.isBookTabEnabled()
            // The flag is true when the pager has more than one child and is on item 1, or has
            // exactly one child while the book tab is off. Any other state leaves it false.
            val initVideoFlag = isInitVideo || isOnlyInitVideo
            LibEditActivity.start(it, list, list1, initVideoFlag)
        }
    }
}
