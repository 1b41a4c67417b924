package recommend

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pelnoren.audiobook.model.NovelInfo
import image.ImageLoader
import image.ImageRequestBuilder

/**
 * The cover pages of the shelf's recommend card: one cover per page, going round the novels
 * without end (the card's auto-scroll only ever steps forward). Each page view carries its
 * NovelInfo as tag, so the card can show the name and description of the page shown.
 */
class LibRecommendAdapter(private val context: Context) : PagerAdapter() {
    private val novels = ArrayList<NovelInfo>()
    private val pages = SparseArray<View>()
    private val options = ImageRequestBuilder.newBuilder().cacheInMemory(true).build()

    fun setup(viewPager: ViewPager?, list: List<NovelInfo>?) {
        novels.clear()
        list?.let { novels.addAll(it) }
        // Old page views go with the old list; notifyDataSetChanged has the pager build new ones.
        pages.clear()
        viewPager?.offscreenPageLimit = 1
        notifyDataSetChanged()
    }

    fun getPageView(position: Int): View? = pages.get(position)

    /**
     * Int.MAX_VALUE pages make the pager endless; an empty list gives 0, so instantiateItem never
     * takes a modulo by zero.
     */
    override fun getCount(): Int = if (novels.isEmpty()) 0 else Int.MAX_VALUE

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * POSITION_NONE makes every page rebuild on notifyDataSetChanged, so a new list replaces the
     * shown covers.
     */
    override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Pages wrap onto the list: with 3 novels, page 7 shows novels[1].
        val novel = novels[position % novels.size]
        val cover = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            tag = novel
        }
        ImageLoader.getInstance().displayImage(novel.cover, cover, options)
        container.addView(cover)
        // Only live pages are kept, by pager position; getPageView gives null for pages not built
        // or already destroyed.
        pages.put(position, cover)
        return cover
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        pages.remove(position)
    }
}
