/*
 * Adapter for the user's saved novels, where an entry whose type is -2 is drawn as an "add" tile
 * instead of a book. editMode is fixed at construction. It decides whether each row shows a
 * selection checkbox, driven by isUnlocked, or a reading-progress percentage. Full binds go
 * through bindNovelItem, while the payload variant only repaints the checkbox. The update and
 * remove methods change entries in data in place and then notify.
 */
package app.shelf

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import adapters.BaseAdapter
import app.image.display.RoundedCornersTransform
import image.ImageLoader
import image.ImageOptions
import image.ImageRequestBuilder
import resource.ResourceUtils
import app.util.CountFormatter
import app.util.DensityUtils
import app.util.ListUtils

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelnoren.audiobook.app.base.BaseTextView
import com.pelnoren.audiobook.model.NovelInfo
import com.mayday.readit.R

class UserNovelAdapter(private val editMode : kotlin.Boolean): BaseAdapter<NovelInfo, BaseViewHolder>(R.layout.lib_user_novel_en_item) {
    /**
     * Lazy, so getContext() is first called when a cover is displayed rather than at construction;
     * it uses 10dp corners and caching is on.
     */
    private val mDisplayImageOptions: ImageOptions by lazy {
        val roundRadius = DensityUtils.dpToPx(10f)
        ImageRequestBuilder.newBuilder()
            .transform(RoundedCornersTransform(roundRadius))
            .placeholder(ResourceUtils.getDrawable(getContext(), R.drawable.cover_bg_10))
            .error(ResourceUtils.getDrawable(getContext(), R.drawable.cover_bg_10))
            .fallback(ResourceUtils.getDrawable(getContext(), R.drawable.cover_bg_10))
            .setCache(true)
            .build()
    }

    init {
        setHasStableIds(true)
    }

    override fun convert(holder: BaseViewHolder, item: NovelInfo) {
        bindNovelItem(holder, item)
    }

    override fun convert(holder: BaseViewHolder, item: NovelInfo, payloads: List<Any>) {
        // The payload is matched case-insensitively and only acts in edit mode; any other payload
        // is ignored here.
        super.convert(holder, item, payloads)
        for (payLoad in payloads) {
            if (payLoad is String && payLoad.equals("payload_change_check", ignoreCase = true) && editMode) {
                holder.getView<ImageView>(R.id.iv_select).setImageResource(
                    if(item.isUnlocked) R.drawable.public_checkbox_fill_36
                    else R.drawable.public_checkbox_unfill_36
                )
            }
        }
    }

    /**
     * 绑定填充小说item布局
    */
    fun bindNovelItem(holder: BaseViewHolder, item: NovelInfo) {
        val cover = holder.getView<ImageView>(R.id.cover)
        val updateIcon = holder.getView<View>(R.id.update_icon)
        val nameTv = holder.getView<BaseTextView>(R.id.name_tv)
        val groupAdd = holder.getView<Group>(R.id.group_add)
        val selectImg = holder.getView<ImageView>(R.id.iv_select)
        val reading = holder.getView<TextView>(R.id.tv_read_progress)
        // The add tile shows its group and hides cover and name with INVISIBLE, keeping the cell
        // size, while the update badge is fully GONE.
        if (item.type == -2) {
            groupAdd.visibility = View.VISIBLE
            cover.visibility = View.INVISIBLE
            nameTv.visibility = View.INVISIBLE
            updateIcon.visibility = View.GONE
        } else {
            ImageLoader.getInstance().display(item.picture, cover, mDisplayImageOptions)
            nameTv.text = item.name
            // The badge shows only when chapterStatus is positive and below lastUpChapterIdx, e.g.
            // 12 vs 15 shows it, 15 vs 15 hides it, and 0 always hides it.
            if (item.chapterStatus > 0) {
               updateIcon.visibility =
                    if(item.chapterStatus < item.lastUpChapterIdx) View.VISIBLE
                    else View.GONE
            } else {
                updateIcon.visibility = View.GONE
            }
            groupAdd.visibility = View.GONE
            cover.visibility = View.VISIBLE
            nameTv.visibility = View.VISIBLE
        }

        //编辑模式
        selectImg.visibility = if(editMode) View.VISIBLE else View.GONE

        if(editMode) {
            //编辑模式
            selectImg.setImageResource(
                if(item.isUnlocked) R.drawable.public_checkbox_fill_36
                else R.drawable.public_checkbox_unfill_36
            )

            reading.visibility = View.GONE
        } else {
            //非编辑模式
            if(item.type == -2) {
                reading.visibility = View.GONE   //添加按钮
            } else {
                // readingProgress is scaled by 100 before formatting, e.g. 0.256 passes 25.6 to
                // formatOneDecimal and a percent sign is appended.
                if(item.readingProgress > 0.0) {
                    reading.visibility = View.VISIBLE

                    reading.text = CountFormatter.formatOneDecimal(item.readingProgress * 100) + "%"
                } else reading.visibility = View.GONE
            }
        }
    }

    /**
     * 更新小说信息
    */
    fun updateItem(position: Int, id: Int, updateTime: Long, lastUpdateIdx: Int) {
        // Empty data or a position past the end does nothing.
        if(ListUtils.isCollectionEmpty(data) || position > data.size-1){
            return
        }

        val novelInfo = data[position]
        // If the row at position no longer holds this novel, the search falls back to matching by
        // id; updateTime is stored in createTime and lastUpdateIdx in chapterStatus.
        if(novelInfo.novelId == id) {
            novelInfo.createTime = updateTime
            novelInfo.chapterStatus = lastUpdateIdx
            notifyItemChanged(position)
        } else {
            updateItemById(id, updateTime, lastUpdateIdx)
        }
    }

    /**
     * 更新小说信息
     */
    fun updateItemById(bookId: Int, updateTime: Long, lastUpdateIdx: Int) {
        // Only the first matching novel is updated, followed by a full refresh; no match means no
        // notify.
        for (novelInfo in data) {
            if (novelInfo.novelId == bookId) {
                novelInfo.createTime = updateTime
                novelInfo.chapterStatus = lastUpdateIdx
                notifyDataSetChanged()
                break
            }
        }
    }

    fun removeById(bookId: Int) {
        // Only the first entry with this novelId is removed.
        val indexOf = data.indexOfFirst { bookId == it.novelId }
        if (indexOf > -1) {
            data.removeAt(indexOf)
            notifyDataSetChanged()
        }
    }

    /**
     * Returns a new list without add tiles, so empty data or only add tiles give an empty list.
     */
    fun getSelectableItems(): MutableList<NovelInfo> {
        val list = mutableListOf<NovelInfo>()

        if(data.size > 0) {
            data.forEach {
                if(it.type != -2) list.add(it)
            }
        }

        return list
    }

}
