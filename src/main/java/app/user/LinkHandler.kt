/*
 * Routes an incoming deep link by its link name. Each recognised name first reports the click to
 * DeepLinkTracker with a matching action, then asks EventManager to perform the jump. Names match
 * ignoring case, and an empty or unrecognised name does nothing.
 */
package app.user

import android.content.Context
import android.text.TextUtils
import app.webintent.WebIntentRouter
import com.pelnoren.audiobook.app.analysis.EventManager
import app.user.DeepLinkTracker.DeepLinkAction

class LinkHandler(val context: Context) {
    /**
     * 类描述：深度链接等的跳转承接处理
     */

    private val eventManager: EventManager by lazy {
        EventManager(context)
    }

    /**
     * Both arguments are required: the name comes from the route, while the link and novel id come
     * from the builder.
     */
    fun dispatchLink(builder: WebIntentRouter.Builder?, route: WebIntentRouter?) {
        if (route == null) {
            return
        }

        if (builder == null) {
            return
        }
        val linkName = route.linkName
        if (!TextUtils.isEmpty(linkName)) {
            if ("novelInfo".equals(linkName, ignoreCase = true)) {
                val link = builder.link
                DeepLinkTracker.reportDeepLinkClick(link, DeepLinkAction.NovelDetailPageAction)
                eventManager.deepLinkJump(builder.getNovelId())
            } else if ("novelReadingPage".equals(linkName, ignoreCase = true)) {
                val link = builder.link
                DeepLinkTracker.reportDeepLinkClick(link, DeepLinkAction.ReadingPageAction)
                eventManager.deepLinkJump(builder.getNovelId())
            } else if ("onlyLaunchApp".equals(linkName, ignoreCase = true)) {
                val link = builder.link
                DeepLinkTracker.reportDeepLinkClick(link, DeepLinkAction.OnlyLaunchAppAction)

                // A plain launch carries no book, so the jump gets a null novel id.
                eventManager.deepLinkJump(null)
            }
        }
    }
}
