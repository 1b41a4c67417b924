package base

import android.content.Context
import android.view.View
import statusbar.StatusBarUtils

/**
 * A [BaseFragment] for the home tabs: it lays its title bar out under the status bar and tells
 * whether the activity behind a context can still take callbacks.
 */
abstract class CallbackFragment : BaseFragment() {

    /**
     * Makes room for the status bar above the title bar: a fixed height grows by the status bar
     * height, and with [padding] the top padding does too.
     */
    fun setupTitleBar(titleBar: View?, padding: Boolean) {
        // A null title bar is left alone.
        StatusBarUtils.fitTitleView(titleBar ?: return, padding)
    }

    /**
     * Whether the activity behind the context is still alive, so results arriving late are not
     * drawn into a finished page.
     */
    fun isContextAlive(context: Context?): Boolean {
        // False whenever the fragment is detached, whatever the context.
        return isAdded && isActivityAlive(context)
    }
}
