/*
 * Shows recharge options in a RecyclerView and tracks the selected one by product id. setData
 * replaces the list and preselects its first option. A tap on a row selects the PayInfo stored in
 * that row's tag, and every selection change redraws all rows through notifyDataSetChanged.
 * getSelectedItem finds the selection again by id. In night mode, row colors and backgrounds come
 * from a context whose configuration forces night mode, whatever the current system setting is.
 */
package app.home

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.TextFormatter
import com.pelnoren.audiobook.model.PayInfo
import com.mayday.readit.R
import listener.ClickListener
import resource.ResourceUtils

/**
 * 充值 Adapter
 */
class RechargeAdapter(
    val mContext: Context,
    private val nightMode: Boolean = false
) :
    RecyclerView.Adapter<RechargeAdapter.RechargeViewHolder>() {

    /**
     * Backs every position. Changes made to it from outside show on screen only after a notify
     * call.
     */
    val payInfos: MutableList<PayInfo> = ArrayList()

    private var nightContext: Context? = null
    /**
     * Replaced only when setData gets a non-null productId, so an earlier value survives later
     * calls that pass null. It is passed to formatPrice together with each row's amount.
     */
    private var defaultProductId = ""
    /**
     * An empty string means nothing is selected, unless some PayInfo itself has an empty
     * productId.
     */
    private var selectedProductId = ""

    init {
        if (nightMode) {
            // A fresh Configuration with only uiMode set, so resources read through nightContext
            // resolve as night.
            val configuration = Configuration()
            configuration.uiMode = Configuration.UI_MODE_NIGHT_YES
            nightContext = mContext.createConfigurationContext(configuration)
        }
    }

    fun setData(list: List<PayInfo>?, productId: String?) {
        productId?.let { defaultProductId = it }

        payInfos.clear()

        // Cleared before the new list is read, so a null list leaves no selection, and a non-empty
        // list preselects its first item.
        selectedProductId = ""
        list?.let {
            payInfos.addAll(it)
            selectedProductId = it.firstOrNull()?.productId ?: ""
        }

        notifyDataSetChanged()
    }

    fun selectFirstItem() {
        val selectId = payInfos.firstOrNull()?.productId ?: ""
        // Redraws only when the selection actually changes. On an empty list the selection becomes
        // an empty string.
        if (selectedProductId != selectId) {
            selectedProductId = selectId
            notifyDataSetChanged()
        }
    }

    fun getSelectedItem() = payInfos.find { it.productId == selectedProductId }

    fun isNightMode(): Boolean {
        return nightMode
    }

    fun getItem(position: Int): PayInfo? {
        // Returns null for out-of-range positions such as -1, and bind then leaves the row
        // untouched.
        if (position >= 0 && position < payInfos.size) {
            return payInfos[position]
        }
        return null
    }

    override fun getItemCount() = payInfos.size

    inner class RechargeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val mViewBg: View by lazy { itemView.findViewById<View>(R.id.view_bg)!! }
        private val mTvCoinNum: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_coin_num)!! }
        private val mTvCoinGiveNum: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_coin_give_num)!! }
        private val mTvGivePercent: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_give_percent)!! }
        private val mTvPriceNum: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_price_num)!! }

        init {
            // The tag is written in bind, so a row that has not been bound yet carries no PayInfo
            // and its click is ignored.
            itemView.setOnClickListener(object : ClickListener() {
                override fun onViewClick(view: View?) {
                    val tagData = view?.getTag(R.id.tag_0)
                    if (tagData is PayInfo) {
                        selectedProductId = tagData.productId
                        notifyDataSetChanged()
                    }
                }
            })
        }

        fun bind(info: PayInfo?) {
            if (info != null) {
                // Example: coin 120 with addCoin 20 shows 100 as the base amount and 20 as the
                // bonus. With addCoin 0, the bonus text is removed from the layout, while the
                // percent text stays invisible but keeps its space.
                val isGiveCoin = info.addCoin > 0
                mTvCoinGiveNum.visibility = if (isGiveCoin) View.VISIBLE else View.GONE
                mTvGivePercent.visibility = if (isGiveCoin) View.VISIBLE else View.INVISIBLE
                // 设置文本显示
                mTvCoinNum.text = (info.coin - info.addCoin).toString()
                mTvCoinGiveNum.text =
                    itemView.context.getString(R.string.recharge_add_coin, info.addCoin)
                mTvGivePercent.text =
                    itemView.context.getString(R.string.recharge_add_coin_percent, info.addRatio)
                mTvPriceNum.text = TextFormatter.formatPrice(defaultProductId, info.amount)

                itemView.setTag(R.id.tag_0, info)

                // Selected and unselected rows differ in background and in the colors of the coin,
                // bonus and price texts. mTvGivePercent is not recolored here.
                val ctx: Context? = if (isNightMode()) nightContext else mContext
                ctx?.let {
                    if (selectedProductId == info.productId) {
                        mViewBg.background =
                            ResourceUtils.getDrawable(it, R.drawable.shape_bg_read_recharge_select)
                        mTvCoinNum.setTextColor(
                            ResourceUtils.getColor(
                                it,
                                R.color.color_a92265_to_white
                            )
                        )
                        mTvCoinGiveNum.setTextColor(
                            ResourceUtils.getColor(
                                it,
                                R.color.color_a92265_50_to_white_60
                            )
                        )
                        mTvPriceNum.setTextColor(
                            ResourceUtils.getColor(
                                it,
                                R.color.color_ff3c7e_to_white
                            )
                        )
                    } else {
                        mViewBg.background =
                            ResourceUtils.getDrawable(it, R.drawable.shape_bg_read_recharge_unselect)
                        mTvCoinNum.setTextColor(
                            ResourceUtils.getColor(
                                it,
                                R.color.color_626364_100_to_white_80
                            )
                        )
                        mTvCoinGiveNum.setTextColor(
                            ResourceUtils.getColor(
                                it,
                                R.color.color_33_to_white_50
                            )
                        )
                        mTvPriceNum.setTextColor(
                            ResourceUtils.getColor(
                                it,
                                R.color.color_626364_100_to_white_80
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_read_recharge, parent, false)
        return RechargeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RechargeViewHolder, position: Int) {
        // Reads bindingAdapterPosition rather than the position argument. When that is -1, getItem
        // returns null and nothing is bound.
        holder.bind(getItem(holder.bindingAdapterPosition))
    }
}
