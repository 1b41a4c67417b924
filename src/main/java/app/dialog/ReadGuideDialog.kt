/*
 * Full-screen reading guide overlay shown as a bottom sheet with no dim, full height and dragging
 * turned off. A tap anywhere on the root view records in the reader config that the guide was
 * shown and closes the sheet.
 */
package app.dialog

import android.view.View
import android.view.WindowManager
import app.config.AppConfig
import app.dialog2.BaseBottomSheetFragment
import listener.ClickListener
import com.mayday.readit.R

/**
 * 阅读引导弹窗
 */
class ReadGuideDialog : BaseBottomSheetFragment() {

    companion object {
        fun create(): ReadGuideDialog {
            return ReadGuideDialog()
        }
    }

    override fun getDimAmount(): Float {
        return 0.0f
    }

    override fun getPeekHeight(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_read_guide_layout
    }

    override fun getStyle(): Int {
        return R.style.CustomBottomSheetStyle
    }

    override fun getHeight(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun onViewReady(view: View) {
        setDraggable(false)
        view.findViewById<View>(R.id.ll_root_view)?.setOnClickListener(object : ClickListener() {
            override fun onClick(v: View?) {
                AppConfig.getReaderConfig().setReadGuideShown(true)
                dismiss()
            }
        })
    }

    /**
     * Nothing happens here, so the shown flag is written only by the root-view tap.
     */
    override fun onDismissed() {

    }
}
