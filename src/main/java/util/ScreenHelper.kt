package util

import android.app.Activity
import androidx.core.view.WindowCompat
import app.util.ActivityTracker

/**
 * Lays the current screen out edge to edge (content drawn under the status and navigation bars)
 * or back inside the system bars.
 */
object ScreenHelper {

    @JvmStatic
    fun setEdgeToEdge(enabled: Boolean) {
        val activity: Activity = ActivityTracker.getTopActivity() ?: return
        // Inverted: edge to edge means the decor must not fit the system windows. With no top
        // activity, nothing changes.
        WindowCompat.setDecorFitsSystemWindows(activity.window, !enabled)
    }
}
