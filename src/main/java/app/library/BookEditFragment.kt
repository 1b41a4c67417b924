/*
 * Lets the user select books in a three-column grid and delete the selected ones from favorites.
 * Selection is kept on each NovelInfo's isUnlocked flag rather than in a separate set. The parent
 * fragment drives the screen through fragment results: K1 selects or clears all and K2 asks for
 * deletion. This fragment reports the selection state and count back under K4, and sends K3 once
 * the list is empty. Books are staged in the static pendingBooks by newInstance and moved into the
 * list by initViews. A delete goes from a confirm dialog to removeFavorite, then to shelf cleanup
 * and pruning of the list.
 */
package app.library

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import app.db.BookShelfManager
import app.meldelor.CallbackHost
import app.meldelor.DialogType
import app.home.decoration.GridEdgeDecoration
import app.shelf.UserNovelAdapter
import task.DelayedTask
import app.user.NovelApi
import app.util.ToastUtils
import com.pelnoren.audiobook.model.NovelInfo
import com.mayday.readit.R
import adapters.BaseAdapter

class BookEditFragment : BaseFragment() {

    val deleteHelperLazy: NovelApi by lazy { NovelApi() }
    val deleteHelper: NovelApi get() = deleteHelperLazy

    /**
     * Built on first access with true as its constructor argument; every item click is routed to
     * onItemClick.
     */
    val adapterLazy: UserNovelAdapter by lazy {
        UserNovelAdapter(true).also {
            it.setOnItemClickListener { adapter, view, position ->
                onItemClick(adapter, view, position)
            }
        }
    }
    val adapter: UserNovelAdapter get() = adapterLazy

    var recyclerView: RecyclerView? = null
    var deleteDialog: CallbackHost? = null
    /**
     * The same list is handed to the adapter in initViews and again after a delete, and every
     * selection count or check is computed by scanning it.
     */
    val books: MutableList<NovelInfo> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_lib_edit_book
    }

    override fun initViews() {
        // The listeners are registered on parentFragmentManager with this fragment as lifecycle owner, so results
        // sent under K1 and K2 arrive only while this fragment is at least started.
        parentFragmentManager.setFragmentResultListener(K1, this) { key: String, bundle: Bundle ->
            onSelectAllResult(key, bundle)
        }
        parentFragmentManager.setFragmentResultListener(K2, this) { key: String, bundle: Bundle ->
            onDeleteResult(key, bundle)
        }

        // Copies the staged books, then clears and nulls the static list, so only the first
        // initViews after newInstance receives them; a recreated fragment starts empty.
        if (pendingBooks != null) {
            books.addAll(pendingBooks!!)
        }
        pendingBooks?.clear()
        pendingBooks = null

        val recycler = findView(R.id.rv_content) as RecyclerView?
        recyclerView = recycler
        if (recycler != null) {
            // Three columns per row.
            recycler.layoutManager = GridLayoutManager(activity, 3)
            recycler.addItemDecoration(GridEdgeDecoration(false))
            recycler.adapter = adapter
        }
        adapter.setNewData(books)
    }

    fun onSelectAllResult(requestKey: String, result: Bundle) {
        when (requestKey) {
            K1 -> {
                if (books.isEmpty()) {
                    return
                }
                // A true flag clears every book without reporting anything under K4; without it
                // the request toggles.
                val uncheckAll = result.getBoolean(BUNDLE_SELECT_ALL_UNCHECK, false)
                if (uncheckAll) {
                    for (book in books) {
                        book.isUnlocked = false
                    }
                } else {
                    // Toggle: clear everything when all are checked, otherwise check all
                    val allSelected = books.all { it.isUnlocked }
                    if (allSelected) {
                        for (book in books) {
                            book.isUnlocked = false
                        }
                    } else {
                        for (book in books) {
                            book.isUnlocked = true
                        }
                    }
                    // Reports true when the toggle just checked everything; for example, with 3
                    // books of which 2 are checked, allSelected is false, all 3 become checked and
                    // the K4 count is 3.
                    sendSelection(!allSelected)
                }
                // The payload string lets the adapter tell that only the check state of each row
                // changed.
                adapter.notifyItemRangeChanged(0, adapter.data.size, "payload_change_check")
            }
        }
    }

    /**
     * Neither the key nor the bundle is read; any K2 result opens the confirm dialog.
     */
    fun onDeleteResult(requestKey: String, result: Bundle) {
        showDeleteConfirm()
    }

    fun onItemClick(adapter: BaseAdapter<*, *>, view: View, position: Int) {
        val book = adapter.getItem(position) as NovelInfo
        book.isUnlocked = !book.isUnlocked
        adapter.notifyItemChanged(position, "payload_change_check")
        // A newly checked book settles the answer; an unchecked one needs a scan for any other
        // checked book.
        val anySelected = if (book.isUnlocked) true else books.any { it.isUnlocked }
        sendSelection(anySelected)
    }

    fun showDeleteConfirm() {
        val activity = activity
        if (activity != null) {
            // Cancelable two-button dialog; confirm passes the captured activity on to
            // confirmDelete.
            deleteDialog = CallbackHost.createTwoButtons(
                DialogType.Cancelable,
                activity,
                R.string.delete_favorite_tip,
                R.string.confirm, {
                    confirmDelete(activity)
                }, R.string.cancel, {
                    cancelDelete()
                }
            )
        }

        deleteDialog?.show()
    }

    fun confirmDelete(activity: FragmentActivity) {
        if (deleteDialog != null) {
            deleteDialog!!.dismiss()
        }
        val deleteBooks = ArrayList<NovelInfo>()
        val bookIterator: Iterator<NovelInfo> = books.iterator()
        while (bookIterator.hasNext()) {
            val bookInfo = bookIterator.next()
            if (bookInfo.isUnlocked) {
                deleteBooks.add(bookInfo)
            }
        }
        // Each id is added with a leading comma, so the string starts with one: ids 7 and 9 give
        // ",7,9", and substring(1) sends "7,9". With nothing selected, ids stays empty, the length
        // check fails and no request is made.
        var ids = ""
        val deleteIterator: Iterator<NovelInfo> = deleteBooks.iterator()
        while (deleteIterator.hasNext()) {
            val bookInfo = deleteIterator.next()
            ids = "${ids},${bookInfo.novelId}"
        }
        if (ids.length > 1) {
            deleteHelper.removeFavorite(activity, ids.substring(1), object : NovelApi.FavoriteCallback {
                override fun onSuccess() {
                    // The shelf cleanup takes the selection before the loop below removes the
                    // selected books from the list.
                    refreshBooks()
                    // Walks backwards so that removeAt does not shift the indices still to be
                    // visited.
                    for (i in books.size - 1 downTo 0) {
                        if (books[i].isUnlocked) {
                            books.removeAt(i)
                        }
                    }
                    adapter.setNewData(books)
                    // No checked books remain after the loop, so this reports false with a count
                    // of 0.
                    sendSelection(false)
                    if (books.isEmpty()) {
                        // An empty bundle under K3 tells the parent that no books are left.
                        parentFragmentManager.setFragmentResult(K3, bundleOf())
                    }
                }

                // On error the list and selection stay unchanged; only the message is shown.
                override fun onError(code: Int, msg: String) {
                    ToastUtils.showText(msg)
                }
            })
        }
    }

    fun cancelDelete() {
        if (deleteDialog != null) {
            deleteDialog!!.dismiss()
        }
    }

    /**
     * The count is recomputed from the list on every call, so it always matches the current flags.
     */
    fun sendSelection(selected: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean(BUNDLE_SELECT_BOOK, selected)
        bundle.putInt(BUNDLE_SELECT_NUMS, getSelectedCount())
        parentFragmentManager.setFragmentResult(K4, bundle)
    }

    fun getSelectedCount(): Int {
        val selectedBooks = books.filter { it.isUnlocked }
        return selectedBooks.size
    }

    /**
     * Snapshots the selected books now, before the caller removes them from the list, then removes
     * each one from BookShelfManager inside a DelayedTask created with 0.
     */
    private fun refreshBooks() {
        val selectedBooks = books.filter { it.isUnlocked }
        val task = DelayedTask(0) { _, _, _ ->
            for (book in selectedBooks) {
                BookShelfManager.getInstance().removeBook(book.novelId)
            }
        }
        task.start()
    }

    companion object {
        val K1: String = "key_select_all_book"
        val K2: String = "key_delete_book"
        val K3: String = "key_del_all_book"
        val K4: String = "key_select_book"
        val BUNDLE_SELECT_ALL_UNCHECK: String = "bundle_select_all_uncheck"
        val BUNDLE_SELECT_BOOK: String = "bundle_select_book"
        val BUNDLE_SELECT_NUMS: String = "bundle_select_nums"

        /**
         * Static hand-off between newInstance and initViews; a second newInstance before initViews
         * replaces the first list.
         */
        var pendingBooks: MutableList<NovelInfo>? = null

        fun newInstance(books: List<NovelInfo>): BookEditFragment {
            pendingBooks = ArrayList()
            pendingBooks?.addAll(books)
            return BookEditFragment()
        }
    }
}
