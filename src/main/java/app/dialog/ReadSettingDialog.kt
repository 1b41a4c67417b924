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

/**
 * 加入书架请求的回调，成功后更新书架状态
 */
class AddToShelfCallback(
    private val novelInfo: NovelInfo,
    private val dialog: ReadSettingDialog,
    private val silent: Boolean
) : NovelApi.ResultCallback {
    override fun onFailure(code: Int, message: String?) {
        ToastUtils.show(R.string.read_book_add_lib_error)
    }

    override fun onSuccess() {
        // Local state and the shelf cache are updated before the UI so listeners see the book as
        // shelved.
        novelInfo.setInShelf(true)
        BookShelfManager.getInstance().saveNovel(novelInfo)
        dialog.addShelfView?.setAddShelfWithAnim(true)
        dialog.listener?.onAddedToShelf()
        // Silent adds still animate and notify the listener, only the toast is skipped.
        if (!silent) {
            ToastUtils.show(R.string.add_to_the_shelf)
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
