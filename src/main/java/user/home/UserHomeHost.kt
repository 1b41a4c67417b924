package user.home

/**
 * Implemented by the activity hosting [UserHomeFragment] to act on the page's taps that lead out
 * of it.
 */
interface UserHomeHost {
    /** The "earn reward" entry was tapped. */
    fun onEarnRewardClick()
}
