/*
 * Shows a two-button download prompt built from dialog_download_book_layout. newInstance attaches
 * the host activity, and setCallback stores the listener. onViewCreated wires the buttons once the
 * layout exists. A download tap only reports to the callback and leaves the dialog open, so the
 * caller has to close it through dismissDialog. Cancel, back press or an outside tap close it
 * directly.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.StyleRes
import androidx.fragment.app.FragmentActivity
import app.dialog2.BaseDialogFragment
import com.mayday.readit.R
import listener.ClickListener

class DownloadBookDialog : BaseDialogFragment() {
    /**
     * Stays null until setCallback runs, and a download tap before then does nothing.
     */
    private var callback: DownloadCallback? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_download_book_layout, container, false)
    }

    override fun getStyleResId(): Int {
        return 0
    }

    override fun getFragmentTag(): String {
        return "DownloadBookDialog"
    }

    @StyleRes
    override fun getThemeResId(): Int {
        return R.style.CustomDialogFragmentWithDim
    }

    fun dismissDialog() {
        dismiss()
    }

    fun getCallback(): DownloadCallback? {
        return callback
    }

    /**
     * Each lookup uses a safe call, so a layout without tv_cancel or tv_download leaves that
     * button unbound instead of failing.
     */
    fun bindButtons(view: View) {
        view.findViewById<View>(R.id.tv_cancel)?.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                dismissDialog()
            }
        })
        view.findViewById<View>(R.id.tv_download)?.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                callback?.onDownload()
            }
        })
    }

    fun setCallback(mListener: DownloadCallback) {
        callback = mListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindButtons(view)
    }

    /**
     * Window size and gravity are set before the base call, so they are already in place for the
     * base class: full width, height fitted to the content, centred.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
        }
        super.onDialogCreated(dialog)
    }

    interface DownloadCallback {
        fun onDownload()
    }

    companion object Factory {
        fun newInstance(activity: FragmentActivity?): DownloadBookDialog {
            return DownloadBookDialog().apply { setActivity(activity) }
        }
    }
}
