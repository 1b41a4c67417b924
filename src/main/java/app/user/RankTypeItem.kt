package app.user

import androidx.annotation.StringRes

/**
 * One rank type of the rank screen: the type, its name in the type list, the title shown above the
 * list and the line explaining it.
 */
class RankTypeItem(
    val rankType: Int,
    @StringRes val titleRes: Int,
    @StringRes val titleResId: Int,
    @StringRes val typeExplainResId: Int,
)
