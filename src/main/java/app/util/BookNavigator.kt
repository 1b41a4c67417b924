/*
 * Starts the book screens from home-page and recommendation items, choosing the target activity
 * and its extras from numeric type codes. openHomeNovel treats chapterCount2 as an item type: 7
 * opens a book list, and any other value opens the detail screen with a list of related items
 * gathered either from the item itself or from its neighbours in novelList. The other two methods
 * open a single detail page or a recommendation list.
 */
package app.util

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import app.config.AppConfig
import app.user.PaySource
import com.pelnoren.audiobook.controller.activity.BookListDetailsActivity
import com.pelnoren.audiobook.controller.activity.BookMoreRecommendActivity
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity
import com.pelnoren.audiobook.model.HomeNovelInfo
import com.pelnoren.audiobook.model.NovelInfo

object BookNavigator {

    @JvmStatic
    fun openHomeNovel(
        context: Context?, novel: HomeNovelInfo?, novelList: List<HomeNovelInfo>?, category: Int,mSource:String
    ) {
        if (context == null) return
        if (novel == null) return
        //打开书单
        if (novel.chapterCount2 == 7) {
            val intent1 = Intent(context, BookListDetailsActivity::class.java)
            intent1.putExtra(BookListDetailsActivity.recommendIdKey, novel.novelId)
            intent1.putExtra(BookListDetailsActivity.titleNameKey, novel.name)
            intent1.putExtra("category", category.toString() + "")
            context.startActivity(intent1)
        } else {
            val chapterList = java.util.ArrayList<Any?>()
            // Type 13 items bring their own list when it is non-empty; only if that yields nothing
            // are neighbours in novelList used.
            if (novel.chapterCount2 == 13) {
                if (novel.chapterList != null && novel.chapterList.isNotEmpty()) {
                    chapterList.addAll(novel.chapterList)
                }
            }
            if (chapterList.isEmpty()) {
                //组装列表
                if (novelList != null) {
                    val index: Int = novelList.indexOf(novel)
                    if (novel.chapterCount2 == 13) {
                        // Collects the unbroken run of type 13 items around novel, first forward
                        // from its own index, then backward down to index 0 by prepending; e.g.
                        // types [5,13,13,13,9] with novel at index 2 give items 1, 2, 3 in list
                        // order.
                        for (i in index..<novelList.size) {
                            if (novelList[i].chapterCount2 == 13) {
                                chapterList.add(novelList[i])
                            } else {
                                break
                            }
                        }
                        for (i in index - 1 downTo -1 + 1) {
                            if (novelList[i].chapterCount2 == 13) {
                                chapterList.add(0, novelList[i])
                            } else {
                                break
                            }
                        }
                    } else {
                        // Other types only get a list when the next item is type 11: novel itself
                        // followed by that item's chapterList, or by its tagList when chapterList
                        // is null or empty.
                        if (index + 1 < novelList.size && novelList[index + 1].chapterCount2 == 11) {
                            chapterList.add(novel)
                            if (novelList[index + 1].chapterList != null && novelList[index + 1].chapterList
                                    .isNotEmpty()
                            ) {
                                chapterList.addAll(novelList[index + 1].chapterList)
                            } else {
                                chapterList.addAll(novelList[index + 1].tagList)
                            }
                        }
                    }
                }
            }
            // viewCount is passed as a string both to the source report and to the detail screen.
            AppConfig.getInstance().reportSource(PaySource.HOME_RECOMMEND,novel.viewCount.toString() + "")
            BookDetailKtActivity.startWithList(
                context, novel, category.toString() + "", novel.viewCount.toString() + "", mSource, chapterList as java.util.ArrayList<NovelInfo>
            )
        }
    }

    @JvmStatic
    fun openNovelDetail(context: Context?, novel: NovelInfo?, source: String?) {
        if (context != null && novel != null) {
            val intent = Intent(context, BookDetailKtActivity::class.java)
            intent.putExtra("detail_info", novel)
            intent.putExtra("source", source)
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    fun openRecommendList(context: Context?, recommendId: Int, recommendName: String?, type: Int, category: Int) {
        if (context == null) return

        val intent: Intent
        // Type 5 opens the book list screen under its own extra keys; every other type opens the
        // more-recommendations screen with plain "recommend_id" and "recommend_name" keys, and
        // both get category as a string.
        if (type == 5) {
            intent = Intent(context, BookListDetailsActivity::class.java)
            intent.putExtra(BookListDetailsActivity.recommendIdKey, recommendId)
            intent.putExtra(BookListDetailsActivity.titleNameKey, recommendName)
        } else {
            intent = Intent(context, BookMoreRecommendActivity::class.java)
            intent.putExtra("recommend_id", recommendId)
            intent.putExtra("recommend_name", recommendName)
        }
        intent.putExtra("category", category.toString() + "")
        context.startActivity(intent)
    }
}
