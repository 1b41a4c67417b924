package app.dialog

import android.animation.Animator
import android.view.View
import android.widget.LinearLayout
import com.pelnoren.audiobook.model.NovelInfo
import com.mayday.readit.R
import app.util.ToastUtils
import app.db.BookShelfManager
import app.user.AccountApi
import app.user.NovelApi
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pelnoren.audiobook.model.ChapterItemDetail
import com.pelnoren.audiobook.widget.AddShelfView
import com.pelnoren.audiobook.model.ReadPageConfig
import app.theme.ReadTheme
import android.graphics.Typeface

/**
 * 加入书架请求的回调，成功后更新书架状态
 */
class AddToShelfCallback(
    private val novelInfo: NovelInfo,
    private val dialog: ReadSettingDialog,
    private val silent: Boolean
) : NovelApi.FavoriteCallback {
    override fun onError(code: Int, message: String?) {
        ToastUtils.showToast(R.string.read_book_add_lib_error)
    }

    override fun onSuccess() {
        // Local state and the shelf cache are updated before the UI so listeners see the book as
        // shelved.
        novelInfo.isFavorite = true
        BookShelfManager.getInstance().saveNovel(novelInfo)
        dialog.addShelfView?.setAddShelfWithAnim(true)
        dialog.listener?.onBookshelfAdded()
        // Silent adds still animate and notify the listener, only the toast is skipped.
        if (!silent) {
            ToastUtils.showToast(R.string.add_to_the_shelf)
        }
    }
}

/**
 * 延迟创建 [AccountApi] 实例
 */
object AccountApiProvider : () -> AccountApi {
    /**
     * Every call builds a new AccountApi.
     */
    override fun invoke(): AccountApi = AccountApi()
}

class ShowViewOnStartListener(private val view: View) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) = Unit
    override fun onAnimationEnd(animator: Animator) = Unit
    override fun onAnimationCancel(animator: Animator) = Unit

    /**
     * Making the view visible at start lets it animate in from a hidden state.
     */
    override fun onAnimationStart(animator: Animator) {
        view.visibility = View.VISIBLE
    }
}

class ShowLayoutOnStartListener(private val layout: LinearLayout) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) = Unit
    override fun onAnimationEnd(animator: Animator) = Unit
    override fun onAnimationCancel(animator: Animator) = Unit

    override fun onAnimationStart(animator: Animator) {
        layout.visibility = View.VISIBLE
    }
}

class AnimationEndListener(private val dialog: ReadSettingDialog) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) = Unit
    override fun onAnimationCancel(animator: Animator) = Unit

    override fun onAnimationEnd(animator: Animator) {
        // Only the end clears the closing flag; a cancelled animation leaves isClosing as it was.
        dialog.isClosing = false
    }

    override fun onAnimationStart(animator: Animator) = Unit
}

/**
 * The reader's settings panel, shown from the bottom of the reading screen: the add-to-shelf
 * button, the book's download progress and the chapter the reader is on. Adding to the shelf goes
 * through [AddToShelfCallback]; the panel slides in and out, and isClosing is set while it slides
 * out.
 */
class ReadSettingDialog(private val activity: FragmentActivity, var listener: OperationListener?) :
    Dialog(activity) {

    /**
     * The book being read, which the shelf button adds.
     */
    var novelInfo: NovelInfo? = null

    var addShelfView: AddShelfView? = null
        private set
    private var panel: LinearLayout? = null
    private var downloadView: TextView? = null
    private var chapterView: TextView? = null
    private var sideActionsEnabled = true
    private var hasBookmarks = false

    /**
     * True while the panel slides out.
     */
    var isClosing = false

    /**
     * True once the panel's views exist.
     */
    var isCreated = false
        private set

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val context: Context = activity
        val root = FrameLayout(context)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            visibility = View.INVISIBLE
        }
        chapterView = TextView(context)
        downloadView = TextView(context)
        content.addView(chapterView)
        content.addView(downloadView)
        addShelfView = AddShelfView(context, null).apply {
            setOnClickListener { addToShelf(false) }
        }
        content.addView(addShelfView)
        root.addView(content, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        root.setOnClickListener { dismiss() }
        setContentView(root)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        panel = content
        isCreated = true
    }

    override fun onStart() {
        super.onStart()
        val content = panel ?: return
        content.post {
            content.translationY = content.height.toFloat()
            content.animate().translationY(0f).setListener(ShowLayoutOnStartListener(content)).start()
        }
    }

    override fun dismiss() {
        val content = panel
        if (content == null || !isShowing || isClosing) {
            if (!isClosing) super.dismiss()
            return
        }
        isClosing = true
        content.animate().translationY(content.height.toFloat()).setListener(object : Animator.AnimatorListener {
            private val end = AnimationEndListener(this@ReadSettingDialog)
            override fun onAnimationStart(animator: Animator) = end.onAnimationStart(animator)
            override fun onAnimationRepeat(animator: Animator) = end.onAnimationRepeat(animator)
            override fun onAnimationCancel(animator: Animator) = end.onAnimationCancel(animator)
            override fun onAnimationEnd(animator: Animator) {
                end.onAnimationEnd(animator)
                super@ReadSettingDialog.dismiss()
            }
        }).start()
    }

    /**
     * True while the panel is on screen and not sliding out.
     */
    fun isShowingPanel(): Boolean = isShowing && !isClosing && panel?.visibility == View.VISIBLE

    /**
     * Adds the current book to the shelf; silent skips the toast.
     */
    fun addToShelf(silent: Boolean) {
        val novelInfo = novelInfo ?: return
        if (novelInfo.isFavorite) return
        NovelApi().setFavorite(activity, novelInfo.novelId, true, AddToShelfCallback(novelInfo, this, silent))
    }

    fun updateDownloadProgress(progress: Int, total: Int) {
        downloadView?.text = if (total > 0) "$progress/$total" else ""
    }

    fun updateSideActions(enabled: Boolean, hasBookmarks: Boolean) {
        sideActionsEnabled = enabled
        this.hasBookmarks = hasBookmarks
        addShelfView?.isEnabled = enabled
    }

    fun bindChapterDetail(detail: ChapterItemDetail?) {
        chapterView?.text = detail?.title ?: ""
    }

    /**
     * The reading screen's side of the panel: each control of the panel reports through one of
     * these.
     */
    interface OperationListener {
        fun onSettingsOpened()

        /**
         * @param hideSettingPanel whether the whole reading menu goes away with the panel
         * @param saveSetting whether readConfig is to be saved and applied
         */
        fun onSettingsDismissed(hideSettingPanel: Boolean, readConfig: ReadPageConfig?, saveSetting: Boolean)

        fun onSettingClicked()

        fun onCatalogOpened()

        fun onMoreOpened()

        fun onAboutClicked()

        fun onLockClicked()

        fun onBookshelfAdded()

        /**
         * The progress bar was moved to the chapter at this index.
         */
        fun onMoveToPosition(chapter: Int)

        fun onLineSpacingChanged(spacing: Float)

        fun onPageModelChanged(pageType: Int)

        fun onThemeChanged(readTheme: ReadTheme?)

        fun onThemeToggled()

        fun onTypefaceSelected(typeface: Typeface?)

        fun onReaderTouched()

        fun onFontSizeChanged(fontSize: Int)

        fun onDownloadRequested()
    }
}
