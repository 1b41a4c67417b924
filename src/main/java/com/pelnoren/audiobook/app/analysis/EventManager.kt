/*
 * Implements IEventReport by putting the user id and event details into a Bundle and dispatching
 * it under platform-specific names. event() sends to Firebase, Branch and Facebook. eventBranch()
 * sends to Branch alone. getEventName translates the internal constant for each platform. Every
 * send is wrapped in try/catch, so one failing platform is logged and never stops the others or
 * the caller.
 */
package com.pelnoren.audiobook.app.analysis

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import app.util.AppLogger
import app.config.AppConfig
import branch.EventType

/**
 * context may be null. In that case event() skips only Firebase, while eventBranch() skips the
 * whole send.
 */
class EventManager(val context: Context?) : IEventReport {

    /**
     * Selects which naming table getEventName applies.
     */
    enum class Platform {
        BRANCH, FIREBASE, FACEBOOK
    }

    /**
     * Adds UserID from AppConfig's current user. userLogin and newUserRegister build their own
     * bundle from the id passed in instead.
     */
    private fun getBundle(): Bundle {
        val bundle = Bundle()
        val userId = AppConfig.user().userId
        bundle.putString("UserID", userId)
        return bundle
    }

    override fun userLogin(userId: String) {
        val bundle = Bundle()
        bundle.putString("UserID", userId)
        event(EVENT_NAME_LOGIN, bundle)
    }

    override fun newUserRegister(userId: String) {
        val bundle = Bundle()
        bundle.putString("UserID", userId)
        event(EVENT_NAME_COMPLETED_REGISTRATION, bundle)
    }

    /**
     * Goes to Branch only. EVENT_VIEW_AD_START has no mapping, so Branch receives the raw constant
     * name.
     */
    override fun clickAdPlay() {
        val bundle = getBundle()
        eventBranch(EVENT_VIEW_AD_START, bundle)
    }

    override fun adPlayDone() {
        val bundle = getBundle()
        eventBranch(EVENT_VIEW_AD_END, bundle)
    }

    /**
     * Numbers are stored as strings; for example, novelId 42 becomes "42". On Firebase this event
     * is logged as SPEND_VIRTUAL_CURRENCY.
     */
    override fun buyChapter(novelId: Int, coinCounts: Int, chapterCounts: Int, type: String) {
        val bundle = getBundle()
        bundle.putString("NovelID", novelId.toString())
        bundle.putString("CoinCounts", coinCounts.toString())
        bundle.putString("ChapterCounts", chapterCounts.toString())
        bundle.putString("Type", type)

        event(EVENT_PURCHASED_CHAPTER, bundle)
    }

    /**
     * EVENT_NOVEL_FIRST_SUBSCRIBED has no mapping, so all three platforms receive the raw constant
     * name.
     */
    override fun newUserSubscribedChapter(novelId: Int, coinCounts: Int, chapterCounts: Int) {
        val bundle = getBundle()
        bundle.putString("NovelID", novelId.toString())
        bundle.putString("CoinCounts", coinCounts.toString())
        bundle.putString("ChapterCounts", chapterCounts.toString())
        event(EVENT_NOVEL_FIRST_SUBSCRIBED, bundle)
    }

    override fun newUserBuyChapter(novelId: Int, coinCounts: Int, chapterCounts: Int) {
        val bundle = getBundle()
        bundle.putString("NovelID", novelId.toString())
        bundle.putString("CoinCounts", coinCounts.toString())
        bundle.putString("ChapterCounts", chapterCounts.toString())
        event(EVENT_NOVEL_FIRST_PURCHASED, bundle)
    }

    override fun deepLinkJump(novelId: String?) {
        val bundle = getBundle()
        // A null id leaves the key out of the bundle rather than storing a null value.
        if (novelId != null) {
            bundle.putString("NovelID", novelId)
        }
        eventBranch(EVENT_JUMP_SUCCESSFUL, bundle)
    }

    override fun novelSearch(key: String) {
        val bundle = getBundle()
        bundle.putString("Key", key)
        event(EVENT_NOVEL_SEARCH, bundle)
    }

    override fun novelDetail(novelId: Int) {
        val bundle = getBundle()
        bundle.putString("NovelID", novelId.toString())
        event(EVENT_NOVEL_DETAIL, bundle)
    }

    override fun novelDetailRead(novelId: Int) {
        val bundle = getBundle()
        bundle.putString("NovelID", novelId.toString())
        event(EVENT_NOVEL_DETAIL_READ, bundle)
    }

    /**
     * The Branch call does not use context, yet a null context still suppresses the send.
     */
    private fun eventBranch(eventName: String, bundle: Bundle) {
        context?.let {
            try {
                BranchManager.ins().eventOther(getEventName(Platform.BRANCH, eventName), bundle)
            } catch (e: Exception) {
                AppLogger.logError("log_event", e)
            }
        }
    }

    /**
     * Platforms are called in the order Firebase, Branch, Facebook, and all three receive the same
     * Bundle instance.
     */
    private fun event(eventName: String, bundle: Bundle) {
        context?.let {
            try {
                firebaseEvent(it, getEventName(Platform.FIREBASE, eventName), bundle)
            } catch (e: Exception) {
                AppLogger.logError("log_event", e)
            }
        }

        try {
            BranchManager.ins().eventOther(getEventName(Platform.BRANCH, eventName), bundle)
        } catch (e: Exception) {
            AppLogger.logError("log_event", e)
        }

        try {
            // Without a context, FBLogManager.ins() returns the stored logger, or a no-op Impl if
            // ins(context) never succeeded.
            FBLogManager.ins().logEvent(getEventName(Platform.FACEBOOK, eventName), bundle)
        } catch (e: Exception) {
            AppLogger.logError("log_event", e)
        }
    }

    // Maps an internal event name to the platform's own event name; unmapped names pass through unchanged
    private fun getEventName(platform: Platform, eventName: String): String {
        // The parameter is shadowed so each branch can overwrite it. Any platform a branch leaves
        // out keeps the input name.
        var eventName = eventName
        // For example, (FACEBOOK, EVENT_NOVEL_SEARCH) returns "fb_mobile_search", and (FIREBASE,
        // EVENT_NOVEL_SEARCH) returns FirebaseAnalytics.Event.SEARCH.
        if (eventName == EVENT_NOVEL_SEARCH) {
            when (platform) {
                Platform.BRANCH -> eventName = EventType.SEARCH.name
                Platform.FACEBOOK -> eventName = FACEBOOK_SEARCH_CONTENT
                Platform.FIREBASE -> eventName = FirebaseAnalytics.Event.SEARCH
            }
        } else if (eventName == EVENT_NOVEL_DETAIL) {
            // Only Branch is renamed here; Firebase and Facebook receive "EVENT_NOVEL_DETAIL".
            if (platform == Platform.BRANCH) {
                eventName = EventType.VIEW_ITEM.name
            }
        } else if (eventName == EVENT_NOVEL_DETAIL_READ) {
            when (platform) {
                Platform.BRANCH -> eventName = EventType.VIEW_ITEMS.name
                Platform.FACEBOOK -> eventName = FACEBOOK_CONTENT_VIEW
                Platform.FIREBASE -> eventName = FirebaseAnalytics.Event.SELECT_CONTENT
            }
        } else if (eventName == EVENT_NOVEL_FIRST_PURCHASED) {
            when (platform) {
                Platform.BRANCH -> eventName = EventType.UNLOCK_ACHIEVEMENT.name
                Platform.FACEBOOK -> eventName = FACEBOOK_UNLOCK_ACHIEVEMENT
                Platform.FIREBASE -> eventName = FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT
            }
        } else if (eventName == EVENT_PURCHASED_CHAPTER) {
            when (platform) {
                // Branch gets a literal string here instead of an EventType name.
                Platform.BRANCH -> eventName = "SPEND_CREDITS"
                Platform.FACEBOOK -> eventName = FACEBOOK_SPEND_CREDITS
                Platform.FIREBASE -> eventName = FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY
            }
        } else if (eventName == EVENT_VIEW_AD_END) {
            // Only reachable through eventBranch, since adPlayDone never calls event().
            if (platform == Platform.BRANCH) {
                eventName = EventType.VIEW_AD.name
            }
        } else if (eventName == EVENT_NAME_COMPLETED_REGISTRATION) {
            when (platform) {
                Platform.BRANCH -> eventName = EventType.COMPLETE_REGISTRATION.name
                Platform.FACEBOOK -> eventName = FACEBOOK_COMPLETED_REGISTRATION
                Platform.FIREBASE -> eventName = FirebaseAnalytics.Event.SIGN_UP
            }
        } else if (eventName == EVENT_NAME_LOGIN) {
            // Facebook falls into else and receives "EVENT_NAME_LOGIN" unchanged.
            when (platform) {
                Platform.BRANCH -> eventName = EventType.LOGIN.name
                Platform.FIREBASE -> eventName = FirebaseAnalytics.Event.LOGIN
                else -> {}
            }
        }
        return eventName
    }

    companion object {

        /**
         * Looks up the FirebaseAnalytics instance on every call rather than holding one.
         */
        private fun firebaseEvent(context: Context, eventName: String, bundle: Bundle) {
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle)
        }

        /**
         * Internal names used by the reporting methods. Any name that getEventName does not handle
         * reaches platforms exactly as written here.
         */
        private const val EVENT_PURCHASED_CHAPTER =
            "EVENT_PURCHASED_CHAPTER"
        private const val EVENT_NOVEL_SEARCH = "EVENT_NOVEL_SEARCH"
        private const val EVENT_NOVEL_DETAIL =
            "EVENT_NOVEL_DETAIL"
        private const val EVENT_NOVEL_DETAIL_READ =
            "EVENT_NOVEL_DETAIL_READ"
        private const val EVENT_NOVEL_FIRST_PURCHASED =
            "EVENT_NOVEL_FIRST_PURCHASED"
        private const val EVENT_NOVEL_FIRST_SUBSCRIBED =
            "EVENT_NOVEL_FIRST_SUBSCRIBED"

        private const val EVENT_JUMP_SUCCESSFUL = "EVENT_JUMP_SUCCESSFUL"

        private const val EVENT_VIEW_AD_START = "EVENT_VIEW_AD_START"
        private const val EVENT_VIEW_AD_END = "EVENT_VIEW_AD_END"

        private const val EVENT_NAME_COMPLETED_REGISTRATION =
            "EVENT_NAME_COMPLETED_REGISTRATION"
        private const val EVENT_NAME_LOGIN = "EVENT_NAME_LOGIN"

        /**
         * Event names sent to Facebook by getEventName.
         */
        private const val FACEBOOK_SPEND_CREDITS = "fb_mobile_spent_credits"
        private const val FACEBOOK_UNLOCK_ACHIEVEMENT = "fb_mobile_achievement_unlocked"
        private const val FACEBOOK_COMPLETED_REGISTRATION = "fb_mobile_complete_registration"

        private const val FACEBOOK_CONTENT_VIEW = "fb_mobile_content_view"
        private const val FACEBOOK_SEARCH_CONTENT = "fb_mobile_search"
    }
}
