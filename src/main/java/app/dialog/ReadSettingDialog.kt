/*
 * Holds the reading screen's settings panel and its helper classes. ReadSettingDialog builds its
 * controls in onCreate, slides the panel up in onStart and down in dismiss, and sends each choice
 * to its OperationListener. After each choice, showSettings re-reads the shared ReadPageConfig
 * from AppConfig and marks the controls to match. The shelf request goes to NovelApi with an
 * AddToShelfCallback, which on success sets the favourite flag and updates the dialog's shelf
 * button and listener. The animator listeners show a view when its slide starts and clear
 * isClosing when the slide-out ends, while the reading screen pushes download progress, the
 * chapter title and side-action flags in through the public update methods.
 */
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
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pelnoren.audiobook.model.ChapterItemDetail
import com.pelnoren.audiobook.widget.AddShelfView
import com.pelnoren.audiobook.model.ReadPageConfig
import app.theme.ReadTheme
import android.graphics.Typeface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import com.pelnoren.audiobook.controller.activity.read.ReadActivity
import read.chapter.adapter.FontAdapter

/**
 * 加入书架请求的回调，成功后更新书架状态
 */
class AddToShelfCallback(
    private val novelInfo: NovelInfo,
    private val dialog: ReadSettingDialog,
    private val silent: Boolean
) : NovelApi.FavoriteCallback {
    /**
     * A failed request only shows a toast. isFavorite stays false, so a later tap tries again.
     */
    override fun onError(code: Int, message: String?) {
        ToastUtils.showToast(R.string.read_book_add_lib_error)
    }

    override fun onSuccess() {
        // The flag is set before saving, so the stored copy is marked as a favourite. The dialog's
        // shelf button and listener are reached through its public members.
        novelInfo.isFavorite = true
        BookShelfManager.getInstance().saveNovel(novelInfo)
        dialog.addShelfView?.setAddShelfWithAnim(true)
        dialog.listener?.onBookshelfAdded()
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
     * Each call makes a fresh AccountApi; nothing is cached.
     */
    override fun invoke(): AccountApi = AccountApi()
}

/**
 * Makes the view visible as its animation starts, so it can stay hidden until then.
 */
class ShowViewOnStartListener(private val view: View) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) = Unit
    override fun onAnimationEnd(animator: Animator) = Unit
    override fun onAnimationCancel(animator: Animator) = Unit

    override fun onAnimationStart(animator: Animator) {
        view.visibility = View.VISIBLE
    }
}

/**
 * The same for a LinearLayout; onStart uses it for the panel's slide-in.
 */
class ShowLayoutOnStartListener(private val layout: LinearLayout) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) = Unit
    override fun onAnimationEnd(animator: Animator) = Unit
    override fun onAnimationCancel(animator: Animator) = Unit

    override fun onAnimationStart(animator: Animator) {
        layout.visibility = View.VISIBLE
    }
}

/**
 * Used by dismiss: clearing isClosing when the slide-out ends lets a later dismiss act again.
 */
class AnimationEndListener(private val dialog: ReadSettingDialog) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) = Unit
    override fun onAnimationCancel(animator: Animator) = Unit

    override fun onAnimationEnd(animator: Animator) {
        dialog.isClosing = false
    }

    override fun onAnimationStart(animator: Animator) = Unit
}

/**
 * The reader's settings panel, shown from the bottom of the reading screen: the chapter the reader
 * is on, the book's download progress and the add-to-shelf button; font size, line spacing,
 * themes, page mode and fonts, each reported to the reading screen at once; and its catalogue,
 * bookmark, download, unlock and night buttons. Adding to the shelf goes through
 * [AddToShelfCallback]; the panel slides in and out, and isClosing is set while it slides out.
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
    private var fontSizeView: TextView? = null
    private var bookmarkView: View? = null
    private var sideActionsEnabled = true
    private var hasBookmarks = false

    /** The page settings the reading screen shows, which its callbacks change. */
    private val pageConfig: ReadPageConfig
        get() = AppConfig.getReadSettings().readPageConfig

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
        setContentView(R.layout.dialog_read_setting)
        // The whole screen is this layout. A tap on fl_read_setting_root that no child takes
        // closes the panel with hideSettingPanel false.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        chapterView = findViewById(R.id.tv_read_setting_chapter)
        downloadView = findViewById(R.id.tv_read_setting_download)
        addShelfView = findViewById<AddShelfView>(R.id.add_shelf_view).apply {
            // This tap is not silent, so a success shows a toast.
            setOnClickListener { addToShelf(false) }
        }
        findViewById<View>(R.id.fl_read_setting_root).setOnClickListener { close(false) }
        fontSizeView = findViewById(R.id.tv_font_size)
        findViewById<View>(R.id.tv_font_size_minus).setOnClickListener { changeFontSize(-1) }
        findViewById<View>(R.id.tv_font_size_plus).setOnClickListener { changeFontSize(1) }
        val spacings = findViewById<LinearLayout>(R.id.ll_line_spacing)
        // Each option reports its multiplier on tap and keeps it as its tag, for showSettings to
        // compare against the config.
        for (spacing in LINE_SPACINGS) {
            spacings.addView(option(activity.getString(R.string.read_setting_line_spacing, spacing)) {
                listener?.onLineSpacingChanged(spacing)
            }.apply { tag = spacing })
        }
        val themes = findViewById<LinearLayout>(R.id.ll_read_themes)
        // Theme options have no text; each shows its theme's backgroundRes and keeps the theme as
        // its tag.
        for (theme in ReadTheme.listSelectable()) {
            themes.addView(option(null) { listener?.onThemeChanged(theme as ReadTheme) }.apply {
                tag = theme
                setBackgroundResource((theme as ReadTheme).backgroundRes)
            })
        }
        // Tags 0 and 1 match the page-type values passed to onPageModelChanged.
        findViewById<View>(R.id.tv_page_mode_page).apply { tag = 0 }.setOnClickListener { changePageMode(0) }
        findViewById<View>(R.id.tv_page_mode_scroll).apply { tag = 1 }.setOnClickListener { changePageMode(1) }
        findViewById<RecyclerView>(R.id.rv_read_fonts).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = FontAdapter(activity).apply {
                setSelectListener(object : FontAdapter.FontSelectListener {
                    override fun onFontSelected(typeface: Typeface, position: Int) {
                        listener?.onTypefaceSelected(typeface)
                    }
                })
            }
        }
        // Closes with hideSettingPanel true; the catalogue then opens only when the host is a
        // ReadActivity.
        findViewById<View>(R.id.tv_read_catalogue).setOnClickListener {
            close(true)
            (activity as? ReadActivity)?.openCatalog()
        }
        bookmarkView = findViewById<View>(R.id.tv_read_bookmark).apply {
            setOnClickListener {
                close(true)
                listener?.onCatalogOpened()
            }
        }
        findViewById<View>(R.id.tv_read_download).setOnClickListener {
            close(true)
            listener?.onLockClicked()
        }
        findViewById<View>(R.id.tv_read_unlock).setOnClickListener {
            close(true)
            listener?.onDownloadRequested()
        }
        // Unlike the other side buttons, this one keeps the panel open and only refreshes the
        // controls.
        findViewById<View>(R.id.tv_read_night).setOnClickListener {
            listener?.onThemeToggled()
            showSettings()
        }
        panel = findViewById(R.id.ll_read_setting_panel)
        // Set last, after every view is found and wired.
        isCreated = true
    }

    override fun onStart() {
        super.onStart()
        listener?.onMoreOpened()
        showSettings()
        val content = panel ?: return
        // Posted because the panel's height is 0 until it is laid out. The panel then starts its
        // own height below its place and slides to 0; a 600px panel, for example, moves from 600
        // to 0.
        content.post {
            content.translationY = content.height.toFloat()
            content.animate().translationY(0f).setListener(ShowLayoutOnStartListener(content)).start()
        }
    }

    /** An option of a row: its tap reports the choice and marks what is chosen now. */
    private fun option(text: String?, onChosen: () -> Unit): TextView = TextView(activity).apply {
        this.text = text
        gravity = Gravity.CENTER
        // Zero width with weight 1 shares the row equally: the three spacings each take a third.
        layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        setOnClickListener {
            onChosen()
            showSettings()
        }
    }

    private fun changeFontSize(step: Int) {
        // The reported value is the current one plus step, never below 1. At 1, minus reports 1
        // again; at 5, plus reports 6.
        listener?.onFontSizeChanged((pageConfig.paragraphSpacing + step).coerceAtLeast(1))
        showSettings()
    }

    private fun changePageMode(pageType: Int) {
        listener?.onPageModelChanged(pageType)
        showSettings()
    }

    /** The controls show the settings the page has now. */
    private fun showSettings() {
        val config = pageConfig
        fontSizeView?.text = config.paragraphSpacing.toString()
        for (row in intArrayOf(R.id.ll_line_spacing, R.id.ll_read_themes)) {
            // Rows missing from the layout are skipped.
            val options = findViewById<ViewGroup>(row) ?: continue
            for (i in 0 until options.childCount) {
                val option = options.getChildAt(i)
                option.isSelected = option.tag == config.theme || option.tag == config.fontSize
            }
        }
        findViewById<View>(R.id.tv_page_mode_page)?.isSelected = config.pageWidth == 0
        findViewById<View>(R.id.tv_page_mode_scroll)?.isSelected = config.pageWidth == 1
        // The bookmark button reflects the flags last passed to updateSideActions; until then it
        // is enabled and not selected.
        bookmarkView?.isEnabled = sideActionsEnabled
        bookmarkView?.isSelected = hasBookmarks
    }

    /**
     * The panel goes; hideSettingPanel when another screen or panel takes its place.
     */
    private fun close(hideSettingPanel: Boolean) {
        // Reports the current config with saveSetting false, before the slide-out starts.
        listener?.onSettingsDismissed(hideSettingPanel, pageConfig, false)
        dismiss()
    }

    override fun dismiss() {
        val content = panel
        // Without a panel, or when not showing, the dialog closes at once unless a slide-out is
        // already running. A call made while sliding out returns and is dropped, so repeated taps
        // start only one animation.
        if (content == null || !isShowing || isClosing) {
            if (!isClosing) super.dismiss()
            return
        }
        // Set before the animation so that repeated calls see it; AnimationEndListener clears it
        // when the slide ends.
        isClosing = true
        content.animate().translationY(content.height.toFloat()).setListener(object : Animator.AnimatorListener {
            private val end = AnimationEndListener(this@ReadSettingDialog)
            override fun onAnimationStart(animator: Animator) = end.onAnimationStart(animator)
            override fun onAnimationRepeat(animator: Animator) = end.onAnimationRepeat(animator)
            override fun onAnimationCancel(animator: Animator) = end.onAnimationCancel(animator)
            override fun onAnimationEnd(animator: Animator) {
                end.onAnimationEnd(animator)
                // super@ReadSettingDialog calls Dialog.dismiss directly. Calling this override
                // here would find isClosing already false and start another slide.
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
        // Does nothing without a book or when it is already a favourite. A successful request sets
        // isFavorite, so later taps stop here.
        val novelInfo = novelInfo ?: return
        if (novelInfo.isFavorite) return
        NovelApi().setFavorite(activity, novelInfo.novelId, true, AddToShelfCallback(novelInfo, this, silent))
    }

    fun updateDownloadProgress(progress: Int, total: Int) {
        // A total of 0 or below clears the text; progress 3 with total 10 shows "3/10".
        downloadView?.text = if (total > 0) "$progress/$total" else ""
    }

    /**
     * Stores both flags so that every later refresh reapplies them; enabled also switches the
     * shelf button.
     */
    fun updateSideActions(enabled: Boolean, hasBookmarks: Boolean) {
        sideActionsEnabled = enabled
        this.hasBookmarks = hasBookmarks
        addShelfView?.isEnabled = enabled
        showSettings()
    }

    fun bindChapterDetail(detail: ChapterItemDetail?) {
        // A null detail or title leaves the text empty.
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

    companion object {
        /** The line spacing multipliers the panel offers. */
        private val LINE_SPACINGS = floatArrayOf(1.0f, 1.3f, 1.6f)
    }
}
