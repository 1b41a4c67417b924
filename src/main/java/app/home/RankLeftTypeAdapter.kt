/*
 * Binds the left-hand list of ranking types, showing a localized title for each entry. One entry
 * is selected by adapter position. That entry shows a tag view and bold text, and the others hide
 * the tag and use medium weight.
 */
package app.home

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelnoren.audiobook.widget.textview.TextViewSfPro
import com.mayday.readit.R
import app.user.RankTypeItem
import fonts.FontStyle
import resource.ResourceUtils
import adapters.BaseAdapter

class RankLeftTypeAdapter : BaseAdapter<Any, BaseViewHolder>(R.layout.item_rank_left_type) {

    /**
     * Starts at 0, so the first type is selected until it is changed.
     */
    private var selectedPosition: Int = 0

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Rebinds every row so that both the old and the new selection are restyled; the index
        // itself is not range-checked.
        notifyDataSetChanged()
    }

    public override fun convert(helper: BaseViewHolder, item: Any) {
        rankTypeConvert(helper, item as RankTypeItem)
    }

    fun rankTypeConvert(helper: BaseViewHolder, item: RankTypeItem) {
        val tv_select_tag = helper.getView<View>(R.id.view_select_tag)
        val tv_rank_type_name = helper.getView<TextViewSfPro>(R.id.tv_name)
        // The title comes from a string resource id; the non-null assertion throws if the adapter
        // has no context yet.
        tv_rank_type_name.text = context!!.getString(item.titleRes)
        // Selection is matched against the holder's binding position at bind time.
        if (selectedPosition == helper.bindingAdapterPosition) {
            tv_select_tag.visibility = View.VISIBLE
            tv_rank_type_name.setTextColor(ResourceUtils.getColor(context, R.color.color_20_to_white))
            tv_rank_type_name.setTypeface(FontStyle.BOLD)
        } else {
            tv_select_tag.visibility = View.GONE
            tv_rank_type_name.setTextColor(ResourceUtils.getColor(context, R.color.color_191716_to_white_50))
            tv_rank_type_name.setTypeface(FontStyle.MEDIUM)
        }
    }
}
