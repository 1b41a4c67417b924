/*
 * Holds an episode label string and a selection flag, and both take part in equality and hashing.
 */
package app.user

class EpisodePageData(
        val nums: String,
        var isSelect: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EpisodePageData) return false
        if (nums != other.nums) return false
        // Entries with the same nums but a different selection are unequal, and toggling isSelect
        // changes hashCode.
        if (isSelect != other.isSelect) return false
        return true
    }

    override fun hashCode(): Int {
        var result = nums.hashCode()
        result = 31 * result + (if (isSelect) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "EpisodePageData(nums=$nums, isSelect=$isSelect)"
    }


}
