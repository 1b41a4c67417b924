/*
 * Shows a brief bookmark tip and hands the outcome to a BookmarkListener, with the bookmark and
 * listener passed in through newInstance and held in fields. A tap on the content row passes the
 * bookmark to onOpenBookmark and dismisses. A tap anywhere else on the root, or two seconds
 * passing while the tip is still shown, dismisses and then calls onDismiss.
 */
package app.dialog

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelnoren.audiobook.model.BookmarkDataItem
import com.mayday.readit.R
import listener.ClickListener
import app.ui.binding.LayoutAddBookmarkToastBinding
import app.dialog2.BaseDialogFragment
import task.DelayedTask

class BookmarkTipDialog : BaseDialogFragment() {

    private var bookmark: BookmarkDataItem? = null
    private var listener: BookmarkListener? = null
    private var binding: LayoutAddBookmarkToastBinding? = null

    companion object {
        fun newInstance(activity: FragmentActivity, bookmarkDataItem: BookmarkDataItem, bookmarkListener: BookmarkListener?): BookmarkTipDialog {
            return BookmarkTipDialog().apply {
                setActivity(activity)
                bookmark = bookmarkDataItem
                listener = bookmarkListener
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Inflated without the container; the binding is kept so that the other methods can reach
        // tvContent and llContent.
        return LayoutAddBookmarkToastBinding.inflate(inflater).apply {
            binding = this
        }.root
    }

    override fun getStyleResId(): Int {
        return STYLE_NO_TITLE
    }

    override fun getFragmentTag(): String {
        return "AddBookmarkTipDialog"
    }

    override fun getThemeResId(): Int {
        return R.style.dialog_loading
    }

    private fun bindActions() {
        val clickListener = object : ClickListener() {
            override fun onViewClick(view: View?) {
                if(view == null) return;
                // The content row's tap goes to the listener before the dismiss and does not call
                // onDismiss. Every other tap dismisses first and then calls onDismiss.
                if(view.id == R.id.ll_content){
                    bookmark?.apply {
                        listener?.onOpenBookmark(this);
                    }
                    dismiss();
                }else {
                    dismiss();
                    listener?.onDismiss();
                }
            }
        }
        binding?.llContent?.setOnClickListener(clickListener)
        binding?.root?.setOnClickListener(clickListener)

        val delay = 2000L
        // Fires once after 2000 ms, and its callback arguments are ignored. If a tap already
        // dismissed the tip, isShowing is false and the task does nothing, so onDismiss is not
        // called a second time.
        val task = DelayedTask(0,{obj,data,needRecycler ->
            if(isShowing) {
                dismiss()
                listener?.onDismiss()
            }
        })
        task.start(delay)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        underlineText()
        bindActions()
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCanceledOnTouchOutside(true)
        super.onDialogCreated(dialog)
    }

    private fun underlineText() {
        binding?.tvContent?.apply {
            // Ors the underline flag into the existing flags, so any flags already set stay on.
            paint.flags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    interface BookmarkListener {
        fun onOpenBookmark(bookmarkDataItem: BookmarkDataItem)

        fun onDismiss()
    }


}
