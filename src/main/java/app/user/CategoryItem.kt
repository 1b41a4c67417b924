package app.user

/**
 * classifyList and name may be null.
 */
data class CategoryItem (
    var category: Int,
    var classifyList: List<*>?,
    var name: String?,
)
