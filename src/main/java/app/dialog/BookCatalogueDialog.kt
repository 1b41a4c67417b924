/*
 * Shows a book's chapter catalogue in a full-screen dialog with its content at the bottom: a
 * header with the book's status and chapter count, a sort-order icon, a text that opens a
 * catalogue popup, and a ChapterCatalogFragment placed in a child container. newInstance stores
 * the book in a field. onViewCreated then fills the header, creates the fragment with the book as
 * its argument and commits it. One shared click listener tells the views apart: the icon flips the
 * fragment's sort order and its own arrow, the text opens the fragment's popup, and a tap that
 * reaches the root dismisses.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.audiobook.model.NovelInfo
import com.mayday.readit.R
import app.util.DensityUtils
import app.book.ui.ChapterCatalogFragment
import listener.ClickListener
import app.dialog2.BaseDialogFragment

/**
 * 书籍目录弹窗
 */
class BookCatalogueDialog : BaseDialogFragment() {

    private var novelInfo: NovelInfo? = null
    private var finishedText: TextView? = null
    private var orderIcon: TextView? = null
    private var orderText: TextView? = null
    private var headLayout: LinearLayout? = null
    private var contentLayout: LinearLayout? = null
    private var catalogueContainer: FrameLayout? = null

    private var catalogueFragment: ChapterCatalogFragment? = null

    // 目录排序
    private var ascending: Boolean = true;


    companion object {
        /**
         * When activity is null, setActivity is skipped. The book goes into a field, not into the
         * arguments, so it is set only here.
         */
        fun newInstance(activity: FragmentActivity?, novelInfo: NovelInfo): BookCatalogueDialog {
            return BookCatalogueDialog().apply {
                if (activity != null) {
                    setActivity(activity)
                }
                this.novelInfo = novelInfo
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_detail_catalogue, container, false)
    }

    override fun getStyleResId(): Int {
        return STYLE_NORMAL
    }

    override fun getFragmentTag(): String {
        return BookCatalogueDialog::class.java.name
    }

    override fun getThemeResId(): Int {
        return R.style.CustomDialogFragmentWithDim
    }

    /**
     * Cancelable by back and by an outside tap; the window fills the screen and its content sits
     * at the bottom.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.BOTTOM
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView?.apply {
            finishedText = findViewById<TextView?>(R.id.catalogue_isfinish)
            orderIcon = findViewById<TextView?>(R.id.catalog_order_icon)
            orderText = findViewById<TextView?>(R.id.catalog_order_tv)
            headLayout = findViewById<LinearLayout?>(R.id.head_layout)
            contentLayout = findViewById<LinearLayout?>(R.id.ll_content)
            catalogueContainer = findViewById<FrameLayout?>(R.id.book_detail2_book_catalogue_fragment)
            // The root's listener dismisses on taps that reach it. contentLayout gets the same
            // listener, which ignores it, so taps inside the content are consumed there instead of
            // falling through to the root.
            setOnClickListener(clickListener)
        }
        orderIcon?.setOnClickListener(clickListener)
        orderText?.setOnClickListener(clickListener)
        contentLayout?.setOnClickListener(clickListener)
        novelInfo?.apply {
            // isFinish picks both the status word and the format. A finished book of, say, 120
            // chapters uses book_detail2_catalogue_chapter_total, and a serial one uses
            // book_detail2_catalogue_chapter, each given the word and chapterCount.
            val head = getString(if (isFinish) R.string.home_page_head_end_en else R.string.home_page_head_serial)
            if (isFinish) {
                finishedText?.text = getString(R.string.book_detail2_catalogue_chapter_total, head, chapterCount)
            } else {
                finishedText?.text = getString(R.string.book_detail2_catalogue_chapter, head, chapterCount)
            }
            // The fragment gets this NovelInfo in its arguments under "book_detail". When
            // novelInfo is null none of this runs, so the container stays empty.
            catalogueFragment = ChapterCatalogFragment()
            val args = Bundle()
            args.putParcelable("book_detail", this)
            catalogueFragment?.arguments = args
            catalogueFragment?.let { fragment ->
                fragment.setPopupListener { ascending, chaptersSortByAsc ->
                    orderText?.apply {
                        // The popup listener's own ascending flag, not the dialog's field, picks
                        // the text's drawable and colour. True gives icon_select_02 and
                        // color_black_to_white, and false gives icon_select_01 and
                        // color_black_to_white_50.
                        val end = ContextCompat.getDrawable(this@BookCatalogueDialog.hostActivity,if(ascending)R.drawable.icon_select_02 else R.drawable.icon_select_01)
                        // setCompoundDrawables shows nothing unless bounds are set, hence the
                        // explicit 18dp square.
                        end?.setBounds(0,0,DensityUtils.dp2px(18F),DensityUtils.dp2px(18F));
                        setCompoundDrawables(null,null,end,null)
                    }
                    orderText?.setTextColor(ContextCompat.getColor(this@BookCatalogueDialog.hostActivity, if (ascending) R.color.color_black_to_white else R.color.color_black_to_white_50))
                };
                // replace leaves only this fragment in the container; commit applies the change
                // asynchronously, after this method returns.
                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.book_detail2_book_catalogue_fragment, fragment)
                transaction.commit()
            }
        }
    }
    /**
     * Initialised when the dialog object is constructed, so it already exists when onViewCreated
     * hands it to the views, even though it is declared below.
     */
    private val clickListener = object : ClickListener() {
        override fun onViewClick(view: View?) {
            // Views are told apart by identity against the fields set in onViewCreated.
            if(view == orderIcon) {
                catalogueFragment?.apply {
                    toggleSortOrder();
                    // The dialog's flag starts true and flips on each tap, right after the
                    // fragment is told to toggle. The first tap gives false and
                    // icon_order_36_down; the second gives true and icon_order_36 again. Nothing
                    // happens when the fragment is null.
                    this@BookCatalogueDialog.ascending =!this@BookCatalogueDialog.ascending
                    this@BookCatalogueDialog.orderIcon?.apply{
                      val end = ContextCompat.getDrawable(this@BookCatalogueDialog.hostActivity,if(this@BookCatalogueDialog.ascending)R.drawable.icon_order_36  else  R.drawable.icon_order_36_down)
                      end?.setBounds(0,0,DensityUtils.dp2px(18F),DensityUtils.dp2px(18F));
                       setCompoundDrawables(null,null,end,null)
                    }
                };
            }else if(view == orderText){
                // The popup is anchored to the header layout.
                catalogueFragment?.showCatalogPopup(headLayout);
            }else if(view == contentLayout){
                // 点击内容区域不关闭弹窗
            }else if(view == rootView){
                dismiss();
            }
        }

    }
}
