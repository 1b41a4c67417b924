/*
 * Bundles split page content with the bookmark's page index and offset.
 */
package app.user

data class SplitContentResult (
    var contentList: ArrayList<*>,
    var bookmarkPageIndex: Int,
    var bookmarkPageOffset: Int,
)
