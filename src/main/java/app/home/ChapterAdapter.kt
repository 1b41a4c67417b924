/*
 * Binds one row of a chapter list: the title, a highlight for the current chapter, a lock badge
 * for paid chapters and a download-state icon. The download icon is set in two steps. First, a
 * task started with runAsync checks the file cache for the chapter, keyed by the MD5 of the book
 * id plus the chapter index. Then a nested task, posted with runOnMainThread, sets the icon. The
 * chapter object is stored as a tag on the icon view, so the second step can tell whether the row
 * still shows that chapter.
 */
package app.home

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelnoren.audiobook.app.base.BaseTextView
import com.pelnoren.audiobook.model.ChapterInfo
import com.mayday.readit.R
import app.filecache2.Md5Utils
import app.filecache2.PathUtils
import resource.ResourceUtils
import adapters.BaseAdapter
import task.DelayedTask

class ChapterAdapter(enableDownload: Boolean, bookId: Int,) : BaseAdapter<Any, BaseViewHolder>(R.layout.item_drawer_chapter_layout) {

    private var enableDownload = enableDownload
    /**
     * Only used to build the cache key, hashed as the MD5 of its decimal string, so every row in
     * one adapter is looked up under the same book.
     */
    private var bookId = bookId

    public override fun convert(helper: BaseViewHolder, item: Any) {
        // Every item must be a ChapterInfo; any other type makes this cast throw
        // ClassCastException.
        chapterConvert(helper, item as ChapterInfo)
    }

    fun chapterConvert(helper: BaseViewHolder, item: ChapterInfo) {
        val tv_chapter_name = helper.getView<BaseTextView>(R.id.tv_title)
        val tv_des_img = helper.getView<AppCompatImageView>(R.id.tv_des_img)
        tv_chapter_name.text = item.name
        helper.itemView.setBackgroundColor(ResourceUtils.getColor(context, if (item.isCurrentChapter) R.color.color_fe4684_5 else R.color.transparent))
        // The current-chapter colour takes priority over the dimmed colour. For example, with
        // amount 5, isBought false and the row not current, the dimmed colour is used; if that
        // same chapter were current, it would get the current colour instead.
        tv_chapter_name.setTextColor(ResourceUtils.getColor(context, if (item.isCurrentChapter) R.color.color_ff3c7e else if (item.amount > 0 && !item.isBought) R.color.color_black_to_white_30 else R.color.color_black_to_white_90))
        val lockIcon: AppCompatImageView = helper.getView(R.id.lock_icon)
        // Only an amount of exactly 0 hides the badge, so any other amount, including a negative
        // one, shows it.
        lockIcon.visibility = if (item.amount == 0) View.GONE else View.VISIBLE
        if (lockIcon.visibility == View.VISIBLE) {
            lockIcon.setImageResource(if (item.isBought) R.drawable.icon_unlocked_36 else R.drawable.icon_chapter_lock_36)
        }
        // 先检查章节是否已下载，再更新下载图标
        tv_des_img.setTag(R.id.tv_des_img, item)
        // The existence check runs here rather than in the binding call, and its boolean result is
        // captured by the nested task below.
        DelayedTask(0) { _, _, _ ->
            val finish = PathUtils.existsInAny(
                Md5Utils.md5(bookId.toString()),
                item.chapterIndex.toString()
            )
            // tv_des_img is captured at bind time; if the holder was rebound to another chapter
            // before this runs, the result is dropped.
            DelayedTask(0) inner@{ _, _, _ ->
                if (tv_des_img.getTag(R.id.tv_des_img) !== item) return@inner
                // A downloaded chapter gets finish icon 01 if it is current, otherwise 02. A
                // chapter that is not downloaded gets 01 if current, the grey icon if it is paid
                // and unbought, and 02 otherwise.
                if (finish) {
                    if (item.isCurrentChapter) {
                        tv_des_img.setImageResource(R.drawable.icon_chapter_download_finish_01_36)
                    } else {
                        tv_des_img.setImageResource(R.drawable.icon_chapter_download_finish_02_36)
                    }
                } else {
                    if (item.isCurrentChapter) {
                        tv_des_img.setImageResource(R.drawable.icon_chapter_download_01_36)
                    } else {
                        if (item.amount > 0 && !item.isBought) {
                            tv_des_img.setImageResource( R.drawable.icon_chapter_download_grey_36)
                        } else {
                            tv_des_img.setImageResource( R.drawable.icon_chapter_download_02_36)
                        }
                    }
                }
            }.runOnMainThread()
        }.runAsync()
    }
}
