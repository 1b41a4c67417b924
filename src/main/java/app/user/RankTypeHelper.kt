/*
 * Maps rank type indexes 0 to 4 to view types, string resources and API codes, and lists the rank
 * tabs to show. Limited rank mode from the user config shrinks that list to the trending and
 * popular entries and changes the view type of type 0. Callers pass the same index to every
 * method, and toRankApiType converts it only when it is sent to the interface.
 */
package app.user

import androidx.annotation.StringRes
import app.config.AppConfig
import com.mayday.readit.R

object RankTypeHelper {

    /**
     * 获取分类项展示的viewType
     * 非icon+相关描述，就是底部带下植的
     * 限制模式全是这种形式
     */
    fun getRankViewType(rankType: Int): Int {
        // For example, type 0 gives 0 in normal mode and 2 in limited mode, type 4 always gives 0,
        // and every other type gives 2.
        return if ((!AppConfig.user().isLimitedRankMode() && 0 == rankType) || 4 == rankType
        ) 0
        else 2
    }

    @StringRes
    fun getRankTypeName(rankType: Int): Int {
        return when (rankType) {
            0 -> R.string.rank_type_trending
            1 -> R.string.rank_type_collection
            2 -> R.string.rank_type_popular
            3 -> R.string.rank_type_best_sellers
            4 -> R.string.rank_type_new_releases
            else -> 0
        }
    }

    fun getPeriodIndex(period: String): Int {
        // "all" gives 0 and "month" gives 1, and any other string gives 2.
        return if ("all" == period) 0 else if ("month" == period) 1 else 2
    }

    //排行类型转为接口使用的类型
    fun toRankApiType(index: Int): Int {
        // For example, trending 0 becomes 3 and new releases 4 becomes 2, while an unknown index
        // falls back to 3, the same code as trending.
        return when (index) {
            0 -> 3
            1 -> 0
            2 -> 4
            3 -> 1
            4 -> 2
            else -> 3
        }
    }

    fun getRankTypes(): List<RankTypeItem> {
        val rankTypes: Array<RankTypeItem>
        // Limited mode keeps only the trending and popular items, so list positions no longer
        // match the rank type numbers.
        if (AppConfig.user().isLimitedRankMode()) {
            rankTypes = arrayOf(
                RankTypeItem(0, R.string.rank_type_trending, R.string.rank_type_title_trending, R.string.rank_type_explain_trending),
                RankTypeItem(2, R.string.rank_type_popular, R.string.rank_type_title_popular, R.string.rank_type_explain_popular)
            )
        } else {
            rankTypes = arrayOf(
                RankTypeItem(0, R.string.rank_type_trending, R.string.rank_type_title_trending, R.string.rank_type_explain_trending),
                RankTypeItem(1, R.string.rank_type_collection, R.string.rank_type_title_collection, R.string.rank_type_explain_collection),
                RankTypeItem(2, R.string.rank_type_popular, R.string.rank_type_title_popular, R.string.rank_type_explain_popular),
                RankTypeItem(3, R.string.rank_type_best_sellers, R.string.rank_type_title_best_sellers, R.string.rank_type_explain_best_sellers),
                RankTypeItem(4, R.string.rank_type_new_releases, R.string.rank_type_title_new_releases, R.string.rank_type_explain_new_releases)
            )
        }
        // Each call builds a new list.
        return listOf(*rankTypes)
    }
}
