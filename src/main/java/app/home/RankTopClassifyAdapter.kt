/*
 * Binds a row of category tabs for the ranking screen. The selected tab shows an indicator view
 * and stronger text colour, and the others hide it. Changing the selection rebinds every row so
 * that both tabs update.
 */
package app.home

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelnoren.audiobook.model.ClassifyInfo
import com.mayday.readit.R
import resource.ResourceUtils
import adapters.BaseAdapter

class RankTopClassifyAdapter : BaseAdapter<Any, BaseViewHolder>(R.layout.item_rank_top_classify) {

    /**
     * Index of the selected tab; 0 by default, so the first tab starts selected.
     */
    private var selectedPosition: Int = 0

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Refreshes all rows instead of just the two affected ones, and accepts any index, so an
        // index outside the list leaves no tab selected.
        notifyDataSetChanged()
    }

    public override fun convert(helper: BaseViewHolder, item: Any) {
        classifyConvert(helper, item as ClassifyInfo)
    }

    fun classifyConvert(helper: BaseViewHolder, item: ClassifyInfo) {
        val tv_select_indicator = helper.getView<View>(R.id.view_select_indicator)
        val tv_classify_name = helper.getView<TextView>(R.id.tv_name)
        tv_classify_name.text = item.name

        // Compares against bindingAdapterPosition, so the styling follows the row's current place
        // in the adapter.
        if (selectedPosition == helper.bindingAdapterPosition) {
            tv_select_indicator.visibility = View.VISIBLE
            tv_classify_name.setTextColor(ResourceUtils.getColor(context, R.color.color_191717_to_white))
        } else {
            tv_select_indicator.visibility = View.GONE
            tv_classify_name.setTextColor(ResourceUtils.getColor(context, R.color.color_black_to_white_50))
        }
    }
}
