/*
 * Loads the genre catalog and shows every genre it holds in a three-column grid, where a tap opens
 * that genre's book list. initViews sets up the grid, the tap handler and the retry handler, then
 * starts the first load. loadGenres moves the state layout to loading, flattens the catalog's
 * sections into one list and swaps it into the adapter. It then shows the empty or content state.
 * A failed load keeps any grid already shown and only toasts; otherwise it shows the failed state,
 * from which retry runs loadGenres again.
 */
package discover

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.BaseAdapter
import app.decoration.GridSpacingDecoration
import app.home.GenreAdapter
import app.user.CategoryItem
import app.user.ClassifyCatalog
import app.user.NovelApi
import app.util.ApiErrorHandler
import app.util.DensityUtils
import base.BaseFragment
import com.mayday.readit.R
import com.pelnoren.audiobook.controller.activity.BookClassifyDetailActivity
import com.pelnoren.audiobook.model.ClassifyInfo
import com.pelnoren.audiobook.widget.StateFrameLayout

/**
 * The genres tab of the discover page: every genre of every catalog in a three-column grid; a tap
 * opens that genre's book list.
 */
class DiscoverFragment : BaseFragment() {

    /**
     * Found in initViews; every state change goes through a safe call, so a layout without this
     * view just shows no states.
     */
    private var stateLayout: StateFrameLayout? = null
    private val genreAdapter = GenreAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_discover_genres

    override fun initViews() {
        stateLayout = findView(R.id.state_frame_layout)
        val list = findView<RecyclerView>(R.id.rv_genres)
        list?.layoutManager = GridLayoutManager(context, 3)
        list?.addItemDecoration(GridSpacingDecoration(DensityUtils.dp2px(12f), DensityUtils.dp2px(16f)))
        list?.adapter = genreAdapter
        // The position indexes the list that loadGenres hands the adapter, which holds only
        // ClassifyInfo items, so the cast below matches it.
        genreAdapter.setOnItemClickListener(BaseAdapter.OnItemViewClickListener { _, _, position ->
            val ctx = context ?: return@OnItemViewClickListener
            val info = genreAdapter.getItem(position) as ClassifyInfo
            BookClassifyDetailActivity.start2(ctx, info.category, info, -1, false)
        })
        stateLayout?.setOnRetryListener { loadGenres() }
        loadGenres()
    }

    private fun loadGenres() {
        // With no context the load is skipped entirely and the state layout keeps whatever state
        // it had.
        val ctx = context ?: return
        stateLayout?.setState(StateFrameLayout.STATE_LOADING)
        NovelApi().getClassifyList(ctx, object : NovelApi.ClassifyCallback {
            override fun onLoaded(data: ClassifyCatalog) {
                val genres = ArrayList<Any>()
                // Each section is cast to CategoryItem, so a section of another type throws; a
                // null classifyList adds nothing and non-ClassifyInfo entries are dropped. For
                // example, sections holding 3 and 2 genres give 5 cells, in catalog order.
                for (section in data.getSections()) {
                    (section as CategoryItem).classifyList?.forEach {
                        if (it is ClassifyInfo) {
                            genres.add(it)
                        }
                    }
                }
                genreAdapter.setNewData(genres)
                stateLayout?.setState(if (genres.isEmpty()) StateFrameLayout.STATE_EMPTY else StateFrameLayout.STATE_CONTENT)
            }

            override fun onError(code: Int, msg: String?) {
                // A failed reload after an earlier success keeps the old grid and only toasts; a
                // failure with nothing shown yet leaves the failed state for retry.
                if (genreAdapter.itemCount > 0) {
                    ApiErrorHandler.showErrorToast(code, msg)
                    stateLayout?.setState(StateFrameLayout.STATE_CONTENT)
                } else {
                    stateLayout?.setState(StateFrameLayout.STATE_FAILED)
                }
            }
        })
    }
}
