/*
 * Keeps its own copy of a list of untyped items and makes one page per item. The resource id from
 * getItemLayout is the view type that onCreateViewHolder inflates into a BannerViewHolder, and
 * subclasses fill the pages in bindData, which also gets the page count.
 */
package com.pelnoren.audiobook.widget.banner.bookDetail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import banner.BannerViewHolder

/**
 * Pages of a [BookCoverViewPager]: one page per item of the data list. Subclasses give each page's
 * layout and bind the item into it.
 */
abstract class BookCoverAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataList: MutableList<Any?> = ArrayList()
    private var itemClickListener: ((item: Any?, position: Int, count: Int) -> Unit)? = null

    abstract fun bindData(holder: BannerViewHolder?, item: Any?, position: Int, count: Int)

    abstract fun getItemLayout(position: Int): Int

    open fun setData(data: List<*>?) {
        dataList.clear()
        // A null list leaves no pages; the whole set is redrawn.
        data?.let { dataList.addAll(it) }
        notifyDataSetChanged()
    }

    fun getDataList(): List<Any?> = dataList

    fun getItem(position: Int): Any? = dataList.getOrNull(position)

    /**
     * The listener gets the tapped page's item, its position and the page count.
     */
    fun setOnItemClickListener(listener: ((item: Any?, position: Int, count: Int) -> Unit)?) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Pages that share a layout share holders, since the layout id is the view type.
     */
    override fun getItemViewType(position: Int): Int = getItemLayout(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return BannerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList.getOrNull(position)
        // A holder that is not a BannerViewHolder reaches bindData as null.
        bindData(holder as? BannerViewHolder, item, position, dataList.size)
        holder.itemView.setOnClickListener {
            // The position is read at tap time, so a page that has moved reports where it now is,
            // and a page being removed reports nothing.
            val current = holder.bindingAdapterPosition
            if (current != RecyclerView.NO_POSITION) {
                itemClickListener?.invoke(dataList.getOrNull(current), current, dataList.size)
            }
        }
    }
}
