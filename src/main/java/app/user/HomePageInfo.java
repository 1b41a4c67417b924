/*
 * Parses the home page JSON into classify entries, one flat ordered list of recommendation items,
 * a float window and custom pages. Each object in recommendUserDefined adds a header item.
 * Depending on its integer form, it then adds a standalone item or content items built from its
 * novels array by addRecommendRow, which appends to the same recommends list right after that
 * header. form picks how many novels are used and how each item is shaped.
 * AppConfig.isKnownPackage switches forms 0, 2, 3 and 4 between one item per novel and items that
 * carry other novels in nested tag and chapter lists.
 */
package app.user;

import com.pelnoren.audiobook.model.ClassifyInfo;
import com.pelnoren.audiobook.model.CustomPageInfo;
import com.pelnoren.audiobook.model.FloatWindowInfo;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.pelnoren.audiobook.model.HomeNovelInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppConfig;

public class HomePageInfo {

    public MeldeLorInfo meldeLor = null;
    public final ArrayList<ClassifyInfo> classifies;
    /**
     * Order carries the structure: each block's header comes first, then whatever addRecommendRow
     * or the form 5 branch appends for it.
     */
    public final ArrayList<HomeNovelInfo> recommends;
    public final FloatWindowInfo floatWindow;
    public final ArrayList<CustomPageInfo> customPages;

    /**
     * Missing arrays give empty lists, never null; meldeLor stays null when absent.
     */
    public HomePageInfo(JSONObject json) {
        // json must not be null: there is no guard, so this first call would throw
        // NullPointerException.
        JSONObject meldeLorJson = json.optJSONObject("meldeLor");
        if (meldeLorJson != null) {
            meldeLor = new MeldeLorInfo(meldeLorJson);
        }
        classifies = parseClassifies(json.optJSONArray("classifyS"));
        JSONArray recommendArray = json.optJSONArray("recommendUserDefined");
        // Filled both here and inside addRecommendRow, which appends to this same field.
        recommends = new ArrayList<HomeNovelInfo>();
        if (recommendArray != null && recommendArray.length() > 0) {
            final int rcmdSize = recommendArray.length();
            for (int i = 0; i < rcmdSize; ++i) {
                JSONObject recommendJsonItem = recommendArray.optJSONObject(i);
                // Non-object entries add nothing, not even a header.
                if (recommendJsonItem != null) {
                    // Header for the block: recommendID goes into novelId, form goes into rating,
                    // and sortOrder is fixed at 4.
                    HomeNovelInfo recommendItem = new HomeNovelInfo();
                    int recommendID = recommendJsonItem.optInt("recommendID");
                    recommendItem.setNovelId(recommendID);
                    String recommendName = recommendJsonItem.optString("name");
                    recommendItem.setName(recommendName);
                    int form = recommendJsonItem.optInt("form");
                    recommendItem.setRating(form);
                    recommendItem.setSortOrder(4);
                    HomeNovelInfo recommendRankItem;
                    // form 6 yields only this header, with chapterCount2 14. If extra is present,
                    // rankType is mapped through RankTypeHelper into payType and firstClassify is
                    // stored as rankPosition. Its novels are never read.
                    if (form == 6) {
                        recommendItem.setChapterCount2(14);
                        JSONObject extra = recommendJsonItem.optJSONObject("extra");
                        if (extra != null) {
                            int rankType = extra.optInt("rankType");
                            recommendItem.setPayType(RankTypeHelper.INSTANCE.toRankApiType(rankType));
                            int firstClassify = extra.optInt("firstClassify");
                            recommendItem.setRankPosition(firstClassify);
                        }
                    } else {
                        recommendItem.setChapterCount2(3);
                    }
                    // Added before any content item, so a block whose novels are missing or empty
                    // still leaves its header.
                    recommends.add(recommendItem);
                    if (form != 6) {
                        JSONArray novels = recommendJsonItem.optJSONArray("novels");
                        // form 5 takes this branch even with novels present, so its novels are
                        // never read; any other form with no novels stops after the header.
                        if (novels == null || novels.length() <= 0 || form == 5) {
                            // form 5 adds a second item built from the block's own name,
                            // recommendID, form, cover and description, with chapterCount2 7 and
                            // sortOrder 4.
                            if (form == 5) {
                                recommendRankItem = new HomeNovelInfo();
                                recommendRankItem.setChapterCount2(7);
                                String rankName = recommendJsonItem.optString("name");
                                recommendRankItem.setName(rankName);
                                recommendRankItem.setSortOrder(4);
                                int rankID = recommendJsonItem.optInt("recommendID");
                                recommendRankItem.setNovelId(rankID);
                                String rankCover = recommendJsonItem.optString("cover");
                                recommendRankItem.setCover(rankCover);
                                int rankForm = recommendJsonItem.optInt("form");
                                recommendRankItem.setRating(rankForm);
                                String rankDescription = recommendJsonItem.optString("description");
                                recommendRankItem.setDescription(rankDescription);
                                recommends.add(recommendRankItem);
                            }
                            continue;
                        } else {
                            // Cap per form, always limited further by novels.length(), with the
                            // first value used when isKnownPackage is true: form 0 takes 8 or 4,
                            // form 1 takes 3, form 2 takes 4 or 5, form 3 takes 6 or 8, form 4
                            // takes 9 or 6, and forms outside 0 to 5 take 4. Example: form 3 with
                            // 5 novels on a known package gives min(6, 5) = 5.
                            int recommendCount = 0;
                            if (form != 0) {
                                if (form != 1) {
                                    if (form != 2) {
                                        if (form != 3) {
                                            if (form != 4) {
                                                if (form != 5) {
                                                    recommendCount = Math.min(4, novels.length());
                                                } else {
                                                    recommendCount = Math.min(1, novels.length());
                                                }
                                            } else {
                                                recommendCount = Math.min(AppConfig.isKnownPackage()
                                                        ? 9 : 6, novels.length());
                                            }
                                        } else {
                                            recommendCount = Math.min(AppConfig.isKnownPackage()
                                                    ? 6 : 8, novels.length());
                                        }
                                    } else {
                                        recommendCount = Math.min(AppConfig.isKnownPackage()
                                                ? 4 : 5, novels.length());
                                    }
                                } else {
                                    recommendCount = Math.min(3, novels.length());
                                }
                            } else {
                                recommendCount = Math.min(AppConfig.isKnownPackage()
                                        ? 8 : 4, novels.length());
                            }
                            // recommendCount is at least 1 here because novels is non-empty, so
                            // every row adds at least one item.
                            addRecommendRow(form, novels, recommendJsonItem, recommendCount);
                        }
                    }
                }
            }
        }
        JSONObject floatWindowJson = json.optJSONObject("floatWindow");
        // Always built, with null passed to FloatWindowInfo when floatWindow is absent.
        floatWindow = new FloatWindowInfo(floatWindowJson);

        customPages = new ArrayList<CustomPageInfo>();
        if (json.has("customPages")) {
            JSONArray customPagesArray = json.optJSONArray("customPages");
            if (customPagesArray != null && customPagesArray.length() > 0) {
                final int size = customPagesArray.length();
                for (int i = 0; i < size; ++i) {
                    // Non-object elements reach CustomPageInfo as null rather than being skipped.
                    CustomPageInfo customPageItem = new CustomPageInfo(customPagesArray.optJSONObject(i));
                    customPages.add(customPageItem);
                }
            }
        }
    }

    public ArrayList<ClassifyInfo> getClassifies() {
        return classifies;
    }

    public ArrayList<CustomPageInfo> getCustomPages() {
        return customPages;
    }

    public FloatWindowInfo getFloatWindow() {
        return floatWindow;
    }

    public MeldeLorInfo getMeldeLor() {
        return meldeLor;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up in this object.
     */
    public ArrayList<HomeNovelInfo> getRecommends() {
        return recommends;
    }

    /**
     * The result size equals the array length, or 0 for a null array, and non-object elements
     * reach ClassifyInfo as null.
     */
    public final ArrayList<ClassifyInfo> parseClassifies(JSONArray jsonArray) {
        ArrayList<ClassifyInfo> classifies = new ArrayList<ClassifyInfo>();
        if (jsonArray != null && jsonArray.length() > 0) {
            int size = jsonArray.length();
            for (int i = 0; i < size; ++i) {
                ClassifyInfo item = new ClassifyInfo(jsonArray.optJSONObject(i));
                classifies.add(item);
            }
        }
        return classifies;
    }

    /**
     * Appends one block's content items to recommends, reading novels 0 to recommendCount - 1, so
     * callers must cap recommendCount at novels.length(). Every item it adds ends up with
     * viewCount set to the block's recommendID and rating set to form. This happens either in the
     * shared tail after the switch or just before an early return.
     */
    public final void addRecommendRow(int form, JSONArray novels, JSONObject recommendJsonItem,
            int recommendCount) {
        for (int i = 0; i < recommendCount; ++i) {
            HomeNovelInfo item = new HomeNovelInfo(novels.optJSONObject(i));
            switch (form) {
                case 0:
                    // With a known package, form 0 becomes a single item at i == 0: tagList gets
                    // novels 0 to recommendCount - 1, chapterList gets every novel, and the method
                    // returns. Example: 10 novels and a count of min(8, 10) = 8 give one item with
                    // 8 tags and 10 chapters.
                    if (AppConfig.isKnownPackage()) {
                        item.setChapterCount2(9);
                        item.setSortOrder(4);
                        // recommendCount is at least 1, so this capacity is never negative and
                        // cannot raise IllegalArgumentException.
                        ArrayList<HomeNovelInfo> tagList =
                                new ArrayList<HomeNovelInfo>(recommendCount - 1);
                        ArrayList<HomeNovelInfo> chapterList = new ArrayList<HomeNovelInfo>();
                        tagList.add(item);
                        chapterList.add(item);
                        int next = i + 1;
                        if (next < novels.length()) {
                            // Each later novel becomes a fresh item with chapterCount2 9 and
                            // sortOrder 1 but no viewCount or rating; only those below
                            // recommendCount also enter tagList.
                            for (int k = next; k < novels.length(); ++k) {
                                HomeNovelInfo homeNovelInfo1 = new HomeNovelInfo(novels.optJSONObject(k));
                                homeNovelInfo1.setChapterCount2(9);
                                homeNovelInfo1.setSortOrder(1);
                                if (k < recommendCount) {
                                    tagList.add(homeNovelInfo1);
                                }
                                chapterList.add(homeNovelInfo1);
                            }
                            item.setTagList(tagList);
                            item.setChapterList(chapterList);
                            // the first item carries the whole row
                            item.setViewCount(recommendJsonItem.optInt("recommendID"));
                            item.setRating(form);
                            recommends.add(item);
                            // The return skips the shared tail after the switch, which is why
                            // viewCount, rating and the add are done just above.
                            return;
                        } else {
                            item.setTagList(tagList);
                            item.setChapterList(chapterList);
                        }
                    } else {
                        // Without a known package, form 0 adds one plain item per novel, up to 4.
                        item.setChapterCount2(4);
                        item.setSortOrder(1);
                    }
                    break;
                case 1:
                    // form 1 adds up to 3 items, with only index 0 marked finished and only index
                    // recommendCount - 1 marked vip. With 5 novels, items 0, 1 and 2 are added, 0
                    // finished and 2 vip; with one novel, the same item gets both.
                    item.setChapterCount2(13);
                    item.setFinished(i == 0);
                    boolean vip = (i == recommendCount - 1);
                    item.setVip(vip);
                    item.setSortOrder(4);

                    // Each item gets its own freshly built list of every novel in the block,
                    // beyond the capped count, including a new copy of its own novel.
                    ArrayList<HomeNovelInfo> seasonList = new ArrayList<HomeNovelInfo>();
                    for (int k = 0; k < novels.length(); ++k) {
                        HomeNovelInfo homeNovelInfo1 = new HomeNovelInfo(novels.optJSONObject(k));
                        homeNovelInfo1.setChapterCount2(13);
                        homeNovelInfo1.setSortOrder(4);
                        seasonList.add(homeNovelInfo1);
                    }
                    item.setChapterList(seasonList);
                    break;
                case 2:
                    // With a known package, form 2 gives novel 0 its own item with chapterCount2
                    // 5. When the count reaches 2, it then builds at i == 1 one grouped item
                    // holding novels 1 to recommendCount - 1 as tags and 1 to the end as chapters.
                    // Example: 6 novels and a count of min(4, 6) = 4 give tags 1, 2, 3 and
                    // chapters 1 to 5.
                    if (AppConfig.isKnownPackage()) {
                        if (i == 0) {
                            item.setChapterCount2(5);
                            item.setSortOrder(4);
                        } else {
                            item.setChapterCount2(11);
                            item.setSortOrder(4);
                            ArrayList<HomeNovelInfo> tagList =
                                    new ArrayList<HomeNovelInfo>(recommendCount);
                            ArrayList<HomeNovelInfo> chapterList = new ArrayList<HomeNovelInfo>();
                            tagList.add(item);
                            chapterList.add(item);
                            int next = i + 1;
                            if (next < novels.length()) {
                                for (int k = next; k < novels.length(); ++k) {
                                    HomeNovelInfo homeNovelInfo1 = new HomeNovelInfo(novels.optJSONObject(k));
                                    homeNovelInfo1.setChapterCount2(11);
                                    homeNovelInfo1.setSortOrder(1);
                                    if (k < recommendCount) {
                                        tagList.add(homeNovelInfo1);
                                    }
                                    chapterList.add(homeNovelInfo1);
                                }
                                item.setTagList(tagList);
                                item.setChapterList(chapterList);
                                item.setViewCount(recommendJsonItem.optInt("recommendID"));
                                item.setRating(form);
                                recommends.add(item);
                                return;
                            } else {
                                item.setTagList(tagList);
                                item.setChapterList(chapterList);
                            }
                        }
                    } else {
                        // Without a known package, novel 0 gets chapterCount2 5 and sortOrder 4
                        // and the others get 4 and 1, one item each, up to 5.
                        if (i == 0) {
                            item.setChapterCount2(5);
                            item.setSortOrder(4);
                        } else {
                            item.setChapterCount2(4);
                            item.setSortOrder(1);
                        }
                    }
                    break;
                case 3:
                    // Same single grouped item as form 0, using chapterCount2 12 and up to 6 tags.
                    if (AppConfig.isKnownPackage()) {
                        item.setChapterCount2(12);
                        item.setSortOrder(4);
                        ArrayList<HomeNovelInfo> tagList =
                                new ArrayList<HomeNovelInfo>(recommendCount);
                        ArrayList<HomeNovelInfo> chapterList = new ArrayList<HomeNovelInfo>();
                        tagList.add(item);
                        chapterList.add(item);
                        int next = i + 1;
                        if (next < novels.length()) {
                            for (int k = next; k < novels.length(); ++k) {
                                HomeNovelInfo homeNovelInfo1 = new HomeNovelInfo(novels.optJSONObject(k));
                                homeNovelInfo1.setChapterCount2(12);
                                homeNovelInfo1.setSortOrder(1);
                                if (k < recommendCount) {
                                    tagList.add(homeNovelInfo1);
                                }
                                chapterList.add(homeNovelInfo1);
                            }
                            item.setTagList(tagList);
                            item.setChapterList(chapterList);
                            item.setViewCount(recommendJsonItem.optInt("recommendID"));
                            item.setRating(form);
                            recommends.add(item);
                            return;
                        } else {
                            item.setTagList(tagList);
                            item.setChapterList(chapterList);
                        }
                    } else {
                        // Without a known package, up to 8 plain items with chapterCount2 4 and
                        // sortOrder 1.
                        item.setChapterCount2(4);
                        item.setSortOrder(1);
                    }
                    break;
                case 4: {
                    // Same single grouped item as form 0, using chapterCount2 10 and up to 9 tags;
                    // without a known package, up to 6 items with chapterCount2 6 and sortOrder 2.
                    if (AppConfig.isKnownPackage()) {
                        item.setChapterCount2(10);
                        item.setSortOrder(4);
                        ArrayList<HomeNovelInfo> tagList =
                                new ArrayList<HomeNovelInfo>(recommendCount);
                        ArrayList<HomeNovelInfo> chapterList =
                                new ArrayList<HomeNovelInfo>(recommendCount);
                        tagList.add(item);
                        chapterList.add(item);
                        int next = i + 1;
                        if (next < novels.length()) {
                            for (int k = next; k < novels.length(); ++k) {
                                HomeNovelInfo homeNovelInfo1 = new HomeNovelInfo(novels.optJSONObject(k));
                                homeNovelInfo1.setChapterCount2(10);
                                homeNovelInfo1.setSortOrder(1);
                                if (k < recommendCount) {
                                    tagList.add(homeNovelInfo1);
                                }
                                chapterList.add(homeNovelInfo1);
                            }
                            item.setTagList(tagList);
                            item.setChapterList(chapterList);
                            item.setViewCount(recommendJsonItem.optInt("recommendID"));
                            item.setRating(form);
                            recommends.add(item);
                            return;
                        } else {
                            item.setTagList(tagList);
                            item.setChapterList(chapterList);
                        }
                    } else {
                        item.setChapterCount2(6);
                        item.setSortOrder(2);
                    }
                    break;
                }
                case 5:
                    item.setChapterCount2(7);
                    item.setSortOrder(4);
                    break;
                // Forms outside 0 to 5 get chapterCount2 4 and sortOrder 1, up to 4 items.
                default:
                    item.setChapterCount2(4);
                    item.setSortOrder(1);
                    break;
            }

            // Shared tail for every item not returned early: the item is tagged with the block's
            // recommendID and form and appended after the block's header.
            int viewCountId = recommendJsonItem.optInt("recommendID");
            item.setViewCount(viewCountId);
            item.setRating(form);
            recommends.add(item);
        }
    }
}
