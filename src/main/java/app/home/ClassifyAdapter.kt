/*
 * Binds a list of category chips and tracks which one is selected by its adapter position. The
 * selected row is styled by comparing the stored index with each holder's binding position. The
 * selected item can be read back by index.
 */
package app.home

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelnoren.audiobook.model.ClassifyInfo
import com.mayday.readit.R
import resource.ResourceUtils
import adapters.BaseAdapter

class ClassifyAdapter : BaseAdapter<Any, BaseViewHolder>(R.layout.item_book_store_rank_classify) {

    /**
     * Index into data; starts at 0, so the first chip counts as selected until it is changed.
     */
    private var selectedPosition = 0

    fun setSelectedPosition(position: Int) {
        // Only stores the index and triggers no refresh, so rows that are already bound keep their
        // old style until the caller notifies the adapter.
        selectedPosition = position
    }

    fun getSelectedItem(): ClassifyInfo? {
        // Returns null for an empty list or an index outside 0..size-1. For example, with 3 items
        // and selectedPosition 3, the result is null.
        return if (!data.isEmpty() && selectedPosition >= 0 && selectedPosition < data.size) {
            data[selectedPosition] as ClassifyInfo
        } else null
    }

    public override fun convert(helper: BaseViewHolder, item: Any) {
        classifyConvert(helper, item as ClassifyInfo)
    }

    fun classifyConvert(helper: BaseViewHolder, item: ClassifyInfo) {
        // The selected style depends on bindingAdapterPosition at bind time, so a row changes
        // style only when it is rebound.
        val viewHolder = helper.getView<TextView>(R.id.tv_name)
        // 设置标题内容
        viewHolder.text = item.name
        // 判断是否为当前选中项
        if (selectedPosition == helper.bindingAdapterPosition) {
            // 选中状态
            viewHolder.setTextColor(ResourceUtils.getColor(context, R.color.color_white_to_ff3c7e))
            viewHolder.setBackgroundResource(R.drawable.shape_solid_ff3c7e_100_to_ff3c7e_20_stroke_none_radius_13dp)
        } else {
            // 未选中状态
            viewHolder.setTextColor(ResourceUtils.getColor(context, R.color.color_black_to_white_50))
            viewHolder.setBackgroundResource(R.drawable.shape_solid_black_to_white_5_stroke_none_radius_13dp)
        }
    }
}
