/*
 * Wraps the back end's novel, chapter, bookmark, favorite, ad-reward, feedback and settings
 * endpoints, plus local analytics reporting, behind callback-style methods. Each request method
 * fills a parameter map, configures an ApiRequest.Builder with an endpoint tag, HTTP verb and
 * loading mode, and executes it. Data callbacks turn the JSON body into models in parseData, and
 * onSuccess passes that result to a local deliver method, which calls the caller's interface and
 * often echoes request arguments back. Some success paths write shared state into AppConfig, such
 * as coin and coupon balances or settings. A chapter download runs as a chain: download to a temp
 * file, move it to its final name, then notify.
 */
package app.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import analytics.core.DataApi;
import analytics.core.SourceType;
import app.config.AppConfig;
import app.config.AppSettingsEditor;
import app.core.DeviceInfo;
import app.filecache2.ChapterFileStore;
import app.filecache2.Md5Utils;
import app.filecache2.PathUtils;
import app.language.OpenCcDataManager;
import app.util.AppLogger;

import com.adjust.sdk.Adjust;
import com.pelnoren.audiobook.app.http.ApiRequest;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.model.BannerListInfo;
import com.pelnoren.audiobook.model.BookChapterFeedbackInfo;
import com.pelnoren.audiobook.model.BookmarkDataItem;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.FloatWindowInfo;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.pelnoren.audiobook.model.LibBookReadInfo;
import com.pelnoren.audiobook.model.NovelInfo;

import download.DownloadListener;
import download.FileDownloader;

import method.HttpMethod;
import network.LoadingMode;

import request.RequestLogger;
import task.DelayedTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, so calls do not share state through this object. Shared state lives in
 * AppConfig prefs and settings, which several response handlers overwrite. Most handlers check for
 * a null callback before calling it, so a caller that does not care about the result can usually
 * pass null.
 */
public class NovelApi {

    /**
     * Driven by uploadFcmToken. onError receives the status and message exactly as the request's
     * onFailure got them, and success carries no payload.
     */
    public interface FcmTokenCallback {
        void onTokenUploaded();

        void onError(int code, String msg);
    }

    /**
     * Driven by updateChapterMark. Success carries no data, because the request uses a plain
     * SimpleCallback with no parse step.
     */
    public interface ChapterMarkCallback {
        void onSuccess();

        void onError(int code, String msg);
    }

    /**
     * onLoaded echoes the offset, classify ID, period and rank type that the caller gave
     * getRankList, so a listener serving several rank tabs can match a response to its request. id
     * comes back unchanged on both success and error for the same reason.
     */
    public interface RankCallback {
        void onLoaded(int offset, int classifyId, int period, int rankType, List<NovelInfo> novels, String description, int id);

        void onError(int code, String msg, int id);
    }

    /**
     * The offset given to onLoaded is getChapterList's category_id argument, which is the same
     * value sent as the "offset" parameter. finish is the caller's own flag passed straight
     * through, not a value read from the response.
     */
    public interface ChapterListCallback {
        void onLoaded(ArrayList<ChapterInfo> data, boolean finish, int offset);

        void onError(int code, String msg);
    }

    /**
     * Fed by fetchNovelDetail with a BookDetail built from the whole data object of the response.
     */
    public interface NovelDetailCallback {
        void onLoaded(BookDetail detail);

        void onError(int code, String msg);
    }

    /**
     * onBought receives the buyType the caller passed, which was sent as "autoBuy", and the
     * integer "status" field read from the response.
     */
    public interface BuyChapterCallback {
        void onBought(int buyType, int success);

        void onError(int code, String msg);
    }

    /**
     * chapterSeq echoes the chapter index passed to getChapterSale, so a listener can pair a price
     * tier with the chapter it asked about.
     */
    public interface ChapterSaleCallback {
        void onLoaded(int chapterSeq, PriceTierInfo detail);

        void onError(int code, String msg);
    }

    /**
     * Receives the catalog that getClassifyList builds from the response's "items" array.
     */
    public interface ClassifyCallback {
        void onLoaded(ClassifyCatalog data);

        void onError(int code, String msg);
    }

    /**
     * balanceChanged is true when the coin or coupon balance in the response differs from the
     * value stored in AppConfig prefs before this response was saved. onPlayFailed echoes the
     * chapter index of the failed report.
     */
    public interface PlayCallback {
        void onPlayed(PayCenterInfo data, boolean balanceChanged);

        void onPlayFailed(int seq, int code, String msg);
    }

    /**
     * categoryId echoes the category requested from getFirstPage, so a home screen with several
     * categories can route the page to the right tab.
     */
    public interface FirstPageCallback {
        void onLoaded(HomePageInfo data, int categoryId);

        void onError(int code, String msg);
    }

    /**
     * Shared by getRecommendNovels and getRecommendSection. The first takes the title from
     * RecommendGroup.getTitle(), the second from the response's "name" field.
     */
    public interface RecommendCallback {
        void onLoaded(String title, List<NovelInfo> data);

        void onError(int code, String msg);
    }

    /**
     * Driven by the download chain in downloadChapter. onFailed gets the chapter index on an empty
     * URL, a download failure or a failed move, and onFileReady gets the final file under its
     * chapter name, not the temp file.
     */
    public interface DownloadCallback {
        void onFailed(int seq);

        void onFileReady(File srcFile, int chapter);
    }

    /**
     * reportEvents calls onReported only from its failure handler, handing back the event list
     * string that was not delivered.
     */
    public interface EventCallback {
        void onReported(String event);
    }

    /**
     * Receives the TaskPanelData from getFavorites, which bundles the favorite novels, the float
     * window, task tips and an optional gift object.
     */
    public interface FavoritesCallback {
        void onLoaded(TaskPanelData data);

        void onError(int code, String msg);
    }

    /**
     * Driven by submitChapterFeedback, with no payload on success.
     */
    public interface FeedbackCallback {
        void onFeedbackSubmitted();

        void onError(int code, String msg);
    }

    /**
     * Receives the feedback options parsed from the "items" array by getChapterFeedback.
     */
    public interface FeedbackListCallback {
        void onLoaded(List<BookChapterFeedbackInfo> data);

        void onError(int code, String msg);
    }

    /**
     * chapterSeq comes back on both success and error, so the reader can tell which chapter's ad
     * reward was granted or refused.
     */
    public interface ThirdAdCallback {
        void onLoaded(int chapterSeq, PlayQuotaInfo info);

        void onError(int code, String msg, int chapterSeq);
    }

    /**
     * Receives the reward data from watchUnityAd, whose balances have already been saved to
     * AppConfig when onLoaded runs.
     */
    public interface UnityAdCallback {
        void onLoaded(PlayRewardConfig data);

        void onError(int code, String msg);
    }

    /**
     * Driven by submitAppraise, with no payload on success.
     */
    public interface AppraiseCallback {
        void onSuccess();

        void onError(int code, String msg);
    }

    /**
     * Declares no methods; hideBanner accepts one but calls nothing on it.
     */
    public interface BannerHideCallback {
    }


    /**
     * Receives the bookmark that addBookmark builds from the response's data object.
     */
    public interface BookmarkCallback {
        void onLoaded(BookmarkDataItem dataItem);

        void onError(int code, String msg);
    }

    /**
     * Receives the list from fetchBookmarks, which is empty rather than null when the body lacks a
     * "list" array or none of its entries parse.
     */
    public interface BookmarksCallback {
        void onLoaded(List<Chapter> data);

        void onError(int code, String msg);
    }

    /**
     * onDeleted echoes the bookmark ID the caller passed to deleteBookmark, so the list can remove
     * that entry without a reload.
     */
    public interface DeleteBookmarkCallback {
        void onDeleted(int id);

        void onError(int code, String msg);
    }

    /**
     * Receives the cover, the description and the novels that getRecommendCover parses, in that
     * order.
     */
    public interface RecommendGroupCallback {
        void onLoaded(String cover, String description, List<NovelInfo> data);

        void onError(int code, String msg);
    }

    /**
     * Receives the banners parsed from the "bannerList" array by getBanners.
     */
    public interface BannerCallback {
        void onLoaded(List<BannerListInfo> data);

        void onError(int code, String msg);
    }

    /**
     * Receives the gift object parsed by showMeldeLor from the "meldeLor" child of the response.
     */
    public interface MeldeLorCallback {
        void onLoaded(MeldeLorInfo data);

        void onError(int code, String msg);
    }

    /**
     * Driven by uploadPlayData, with no payload on success.
     */
    public interface UploadPlayCallback {
        void onPlayDataUploaded();

        void onError(int code, String msg);
    }

    /**
     * Driven by submitSuggestion, with no payload on success.
     */
    public interface SuggestCallback {
        void onSuggestionSubmitted();

        void onError(int code, String msg);
    }

    /**
     * Shared by setFavorite and removeFavorite, which report only success or failure.
     */
    public interface FavoriteCallback {
        void onSuccess();

        void onError(int code, String msg);
    }

    /**
     * Driven by deleteReadHistory, with no payload on success.
     */
    public interface DeleteHistoryCallback {
        void onSuccess();

        void onError(int code, String msg);
    }

    /**
     * floating comes from the response's "floatWindow" object, and getReadHistory builds it even
     * when that object is absent.
     */
    public interface HistoryCallback {
        void onLoaded(List<NovelInfo> data, FloatWindowInfo floating);

        void onError(int code, String msg);
    }

    /** Told when the reader fails to read a chapter, with the reason. */
    public interface ReadFailCallback {
        void onFailed(String message);
    }

    /**
     * Declares no methods; reportSourceLog accepts one but its handlers are empty.
     */
    public interface SourceLogCallback {
    }

    /**
     * onSearched echoes every search argument, including the raw key, even when the key was empty
     * and so was not sent to the server.
     */
    public interface SearchCallback {
        void onSearched(String key, int offset, int category, int classifyId, int finish, int size, List<NovelInfo> data);

        void onError(int code, String msg);
    }

    /**
     * onSuccess fires only after fetchSettings' parseData has written the new settings into
     * AppConfig.
     */
    public interface SettingsCallback {
        void onSuccess();

        void onError(int code, String msg);
    }


    /* Network API starts here ======================================================================================= */

    public void uploadFcmToken(final Context context, String fcmToken, final FcmTokenCallback callback) {
        // Posts the push token together with the Adjust advertising ID and the device ID, so the
        // server can tie the token to this install. Adjust.getAdid() can return null before Adjust
        // has assigned an ID, and that value goes into the map as it is.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", fcmToken);
        params.put("adid", Adjust.getAdid());
        params.put("androidID", DeviceInfo.getDeviceId());
        // A SimpleCallback has no typed result here, so only the outcome, success or status plus
        // message, reaches the caller.
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onTokenUploaded();
                }
            }
        }).setTag("/v3/{}/user/fcmToken").setMethod(HttpMethod.POST).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).setParams(params).withCommonParams().setShowLoading(false).create().execute();
    }

    public void updateChapterMark(final Context context, final int novelID, final int chapterIdx, final int mark, final ChapterMarkCallback callback) {
        // Sends the novel, chapter index and mark as strings in a PUT. Unlike most requests in
        // this class, it does not call withCommonParams.
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelID", String.valueOf(novelID));
        params.put("chapterIdx", String.valueOf(chapterIdx));
        params.put("mark", String.valueOf(mark));
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).setTag("/v3/{}/novel/mark").setMethod(HttpMethod.PUT).setParams(params).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).create().execute();
    }

    public void getRankList(final Context context, final int offset, final int category, final int classifyID, final int period, final int rankType, String from, final int id, final RankCallback callback) {
        // Maps the numeric period and rank type onto request parameters and an endpoint. Period 1
        // sends "month", 2 sends "week", and any other value sends no period at all. Rank types 0
        // to 4 pick one of five endpoints; for example, rankType 3 with period 2 queries the
        // bestsellers endpoint with period=week.
        final HashMap<String, Object> params = new HashMap<>();
        String api = "";
        switch (period) {
            case 1:
                params.put("period", "month");
                break;
            case 2:
                params.put("period", "week");
                break;
            default:
                break;
        }
        switch (rankType) {
            case 0:
                api = "/v3/{}/novel/rank/trendings";
                break;
            case 1:
                api = "/v3/{}/novel/rank/favorites";
                break;
            case 2:
                api = "/v3/{}/novel/rank/recommends";
                break;
            case 3:
                api = "/v3/{}/novel/rank/bestsellers";
                break;
            case 4:
                api = "/v3/{}/novel/rank/newBooks";
                break;
            default:
                break;
        }
        // An unknown rank type leaves api empty, so the method returns without sending a request
        // or calling the callback, and a caller waiting for an answer gets none.
        if (TextUtils.isEmpty(api)) return;
        // The numeric filters are sent as strings, which matches how the other request methods
        // here format their parameters.
        params.put("category", String.valueOf(category));
        params.put("classifyID", String.valueOf(classifyID));
        params.put("offset", String.valueOf(offset));
        // source is sent only when from is non-empty, so a null or blank origin omits the
        // parameter.
        if (!TextUtils.isEmpty(from)) {
            params.put("source", from);
        }
        // The novel list and description travel in an untyped Pair. deliver casts first to the
        // list and second to the description, so parseData must keep that order.
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<android.util.Pair>() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message, id);
                }
            }

            @Override
            public void onSuccess(android.util.Pair data) {
                deliver(data);
            }

            public void deliver(android.util.Pair data) {
                if (callback != null)
                    callback.onLoaded(offset, classifyID, period, rankType, (List<NovelInfo>) data.first, (String) data.second, id);
            }

            @Override
            public android.util.Pair parseData(JSONObject data) {
                String description = "";
                List<NovelInfo> items = null;
                JSONArray itemsArray;
                // A missing data object yields a Pair of a null list and an empty description. A
                // present object with no "items" array yields an empty list instead.
                if (data != null) {
                    itemsArray = data.optJSONArray("items");
                    description = data.optString("description");
                    items = new ArrayList<>();
                    if (itemsArray != null && itemsArray.length() > 0) {
                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject obj = itemsArray.optJSONObject(i);
                            // Each element is wrapped even when optJSONObject returns null for a
                            // non-object entry, so the list length equals the array length.
                            items.add(new NovelInfo(obj));
                        }
                    }
                }
                return new android.util.Pair(items, description);
            }
        }).setTag(api).setMethod(HttpMethod.GET).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).setParams(params).withCommonParams().create().execute();
    }

    public void getChapterList(final Context context, int bid, int offset, final int count, final int category_id, final boolean asc, final boolean finish, boolean isLoadMore, final ChapterListCallback callback) {
        // category_id is copied into a final local so the anonymous callback can echo it as the
        // offset. It is also sent as "offset", while the offset argument goes out as "chapterIdx".
        final int chapter = category_id;
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelID", String.valueOf(bid));
        params.put("chapterIdx", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        // order is "0" for ascending and "1" for descending, and the same flag later decides how
        // parseData walks the array.
        params.put("order", asc ? "0" : "1");
        params.put("offset", String.valueOf(category_id));
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<ArrayList<ChapterInfo>>() {
            @Override
            public void onSuccess(ArrayList<ChapterInfo> data) {
                deliver(data);
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            public void deliver(ArrayList<ChapterInfo> data) {
                if (callback != null) callback.onLoaded(data, finish, chapter);
            }

            @Override
            public ArrayList<ChapterInfo> parseData(JSONObject data) {
                // A missing data object returns null, while a missing or empty "chapters" array
                // returns an empty list, so a listener may receive either.
                if (data == null) return null;
                JSONArray itemsArray = data.optJSONArray("chapters");
                ArrayList<ChapterInfo> items = new ArrayList<>();
                if (itemsArray == null || itemsArray.length() <= 0) return items;
                JSONObject obj;
                // Ascending requests keep the array order as received.
                if (asc) {
                    for (int i = 0, length = itemsArray.length(); i < length; i++) {
                        obj = itemsArray.optJSONObject(i);
                        items.add(new ChapterInfo(obj));
                    }
                } else {
                    ChapterInfo item;
                    // Descending requests walk the array from the end, so the list handed back is
                    // the reverse of the response order. For example, an array holding chapters 5,
                    // 4, 3 becomes the list 3, 4, 5.
                    for (int i = itemsArray.length() - 1; i >= 0; i--) {
                        obj = itemsArray.optJSONObject(i);
                        item = new ChapterInfo(obj);
                        items.add(item);
                    }
                }
                return items;
            }
        }).setTag("/v3/{}/novel/chapter").setMethod(HttpMethod.GET).setLoadingMode(isLoadMore ? LoadingMode.HTTP_LOADING_DEFAULT : LoadingMode.HTTP_LOADING_NONE).setParams(params).withCommonParams().setShowLoading(false).create().execute();
    }

    public void getNovelDetail(Context context, int bid, NovelDetailCallback callback) {
        // Shortcut that fetches the detail with showDialog set to true, so the default loading
        // mode is used.
        fetchNovelDetail(context, bid, true, callback);
    }

    public void fetchNovelDetail(Context context, int bid, boolean showDialog, final NovelDetailCallback callback) {
        // showDialog only switches the loading mode between default and none;
        // setShowLoading(false) is applied either way.
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelID", String.valueOf(bid));
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<BookDetail>() {
            @Override
            public void onSuccess(BookDetail data) {
                deliver(data);
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            public void deliver(BookDetail book) {
                if (callback != null) callback.onLoaded(book);
            }

            @Override
            public BookDetail parseData(JSONObject data) {
                if (data != null) {
                    return new BookDetail(data);
                }
                return null;
            }
        }).setTag("/v3/{}/novel/detail").setMethod(HttpMethod.GET).setLoadingMode(showDialog ? LoadingMode.HTTP_LOADING_DEFAULT : LoadingMode.HTTP_LOADING_NONE).setParams(params).withCommonParams().setShowLoading(false).create().execute();
    }

    public void buyChapter(final Context context, final int novelID, final int chapterIdx, final int coupon, final int buyType, final BuyChapterCallback callback) {
        // Buys chapters starting at chapterIdx. The coupon argument is sent as "count" and buyType
        // as "autoBuy", and no common parameters are added.
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelID", String.valueOf(novelID));
        params.put("chapterIdx", String.valueOf(chapterIdx));
        params.put("count", String.valueOf(coupon));
        params.put("autoBuy", String.valueOf(buyType));
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                deliver(data);
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            public void deliver(Integer data) {
                if (callback != null) callback.onBought(buyType, data);
            }

            @Override
            public Integer parseData(JSONObject data) {
                if (data != null) {
                    // optInt returns 0 when "status" is missing, so an absent field reaches
                    // onBought as 0 rather than as an error.
                    return data.optInt("status");
                }
                return null;
            }
        }).setTag("/v3/{}/user/buy/chapter").setMethod(HttpMethod.PUT).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(params).setShowLoading(false).create().execute();
    }

    public void getChapterSale(Context context, int bid, final int seq, final ChapterSaleCallback callback) {
        // Fetches the price tiers for one chapter. seq is final so the callback can echo it back
        // as chapterSeq.
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelID", String.valueOf(bid));
        params.put("chapterIdx", String.valueOf(seq));
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<PriceTierInfo>() {
            @Override
            public void onSuccess(PriceTierInfo data) {
                deliver(data);
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            public void deliver(PriceTierInfo data) {
                if (callback != null) callback.onLoaded(seq, data);
            }

            @Override
            public PriceTierInfo parseData(JSONObject data) {
                if (data != null) {
                    return new PriceTierInfo(data);
                }
                return null;
            }
        }).setTag("/v3/{}/user/buy/sale").setMethod(HttpMethod.GET).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).setParams(params).create().execute();
    }

    public void getClassifyList(Context context, final ClassifyCallback callback) {
        // Sends no parameters beyond the common ones.
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<ClassifyCatalog>() {
            @Override
            public void onSuccess(ClassifyCatalog data) {
                deliver(data);
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            public void deliver(ClassifyCatalog data) {
                if (callback != null) callback.onLoaded(data);
            }

            @Override
            public ClassifyCatalog parseData(JSONObject data) {
                if (data != null) {
                    // optJSONArray returns null when "items" is missing, and that null is passed
                    // to the ClassifyCatalog constructor.
                    return new ClassifyCatalog(data.optJSONArray("items"));
                }
                return null;
            }
        }).setTag("/v3/{}/novel/classify").setMethod(HttpMethod.GET).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).withCommonParams().create().execute();
    }

    public void reportPlayProgress(final Context context, int novelID, final int chapterIdx, int timestamp, final PlayCallback callback) {
        // Reports playback of a chapter at the given play time. The response carries balances that
        // become the new stored values.
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelID", String.valueOf(novelID));
        params.put("chapterIdx", String.valueOf(chapterIdx));
        params.put("playTime", String.valueOf(timestamp));
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<PayCenterInfo>() {
            @Override
            public void onSuccess(PayCenterInfo data) {
                deliver(data);
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) callback.onPlayFailed(chapterIdx, status, message);
            }

            public void deliver(PayCenterInfo data) {
                // balanceChanged must be computed before the setters below run; after them both
                // sides would be equal and the flag would always be false. For example, stored
                // coins 100 and response coins 90 give true.
                boolean balanceChanged = (data.getCoinBalance() != AppConfig.getPrefs().getCoinBalance() || data.getCouponBalance() != AppConfig.getPrefs().getCouponBalance());
                AppConfig.getPrefs().setCoinBalance(data.getCoinBalance());
                AppConfig.getPrefs().setCouponBalance(data.getCouponBalance());
                // The praise flag from the response is also saved to prefs.
                AppConfig.getPrefs().setPraise(data.isPraise());
                if(callback != null){
                    callback.onPlayed(data, balanceChanged);
                }
            }

            @Override
            public PayCenterInfo parseData(JSONObject data) {
                if (data != null) {
                    return new PayCenterInfo(data);
                }
                return null;
            }
        }).setTag("/v3/{}/novel/play").setMethod(HttpMethod.PUT).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).setParams(params).withCommonParams().setShowLoading(!(context instanceof ReadActivity)).create().execute();
    }

    public void deletePlayRecord(Context context, int bid, int seq) {
        // Fire-and-forget DELETE on the play endpoint with playTime fixed at "0". The bare
        // SimpleCallback means no result reaches the caller.
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelID", String.valueOf(bid));
        params.put("chapterIdx", String.valueOf(seq));
        params.put("playTime", "0");
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback()).setTag("/v3/{}/novel/play").setMethod(HttpMethod.DELETE).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).setParams(params).withCommonParams().setShowLoading(false).create().execute();
    }

    public void getFirstPage(final Context context, final int categoryId, final int classifyID, final FirstPageCallback callback) {
        // The category is always sent, but pageID is sent only when classifyID is positive, so 0
        // or a negative value requests the category's default page.
        HashMap<String, Object> params = new HashMap<>();
        params.put("category", String.valueOf(categoryId));
        if (classifyID > 0) {
            params.put("pageID", String.valueOf(classifyID));
        }
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<HomePageInfo>() {
            @Override
            public void onSuccess(HomePageInfo data) {
                deliver(data);
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            public void deliver(HomePageInfo data) {
                if (callback != null) callback.onLoaded(data, categoryId);
            }

            @Override
            public HomePageInfo parseData(JSONObject data) {
                // A missing data object gives null; otherwise HomePageInfo is built from the whole
                // object.
                return data == null ? null : new HomePageInfo(data);
            }
        }).setTag("/v3/{}/login/firstpage").setMethod(HttpMethod.GET).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).withCommonParams().setParams(params).setShowLoading(false).create().execute();
    }

    public void getRecommendNovels(Context context, Boolean isFresh, final RecommendCallback callback) {
        // source is fixed to "bookcase". isFresh is a boxed Boolean, so a null argument throws
        // when it is unboxed to choose the loading mode.
        HashMap<String, Object> params = new HashMap<>();
        params.put("source", "bookcase");
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<RecommendGroup>() {

            @Override
            public void onSuccess(RecommendGroup data) {
                deliver(data);
            }

            @Override
            public RecommendGroup parseData(JSONObject data) throws JSONException {
                return data == null ? null : new RecommendGroup(data);
            }

            @Override
            public void onFailure(int status, String message) {
                // The callback is used here and in deliver without a null check, so a caller of
                // this method must pass a non-null callback.
                callback.onError(status, message);
            }

            public void deliver(RecommendGroup data) {
                callback.onLoaded(data.getTitle(), data.getRecommends());
            }
        }).setTag("/v3/{}/novel/recommends").setMethod(HttpMethod.GET).setLoadingMode(isFresh ? LoadingMode.HTTP_LOADING_DEFAULT : LoadingMode.HTTP_LOADING_NONE).setParams(params).create().execute();
    }

    public void getRecommendSection(Context context, int id, int count, final int offset, final RecommendCallback callback) {
        // Pages through one recommendation group. offset 0 shows the default loading indicator and
        // later pages show none.
        HashMap<String, Object> params = new HashMap<>();
        params.put("recommendID", String.valueOf(id));
        params.put("count", String.valueOf(count));
        params.put("offset", String.valueOf(offset));
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<android.util.Pair>() {

            @Override
            public void onSuccess(android.util.Pair dataInfo) {
                deliver(dataInfo);
            }

            @Override
            public android.util.Pair parseData(JSONObject data) {
                // A missing data object gives a null Pair; otherwise first is the "name" string
                // and second is the novel list, the order deliver casts in.
                android.util.Pair dataInfo = null;
                if (data != null) {
                    String title = data.optString("name");
                    JSONArray jsonArray = data.optJSONArray("novels");
                    List<NovelInfo> novelInfos = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            novelInfos.add(new NovelInfo(jsonArray.optJSONObject(i)));
                        }
                    }
                    dataInfo = new android.util.Pair(title, novelInfos);
                }
                return dataInfo;
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            public void deliver(android.util.Pair dataInfo) {
                if (callback != null) {
                    callback.onLoaded((String) dataInfo.first, (List<NovelInfo>) dataInfo.second);
                }
            }
        }).setTag("/v3/{}/novel/recommend").setMethod(HttpMethod.GET).setLoadingMode(offset == 0 ? LoadingMode.HTTP_LOADING_DEFAULT : LoadingMode.HTTP_LOADING_NONE).setParams(params).create().execute();
    }

    public void getRecommendCover(Context context, int id, int count, final int offset, final RecommendGroupCallback callback) {
        // Calls the same endpoint as getRecommendSection but keeps the cover and description. They
        // are stored in ContentLinePos as first, second and third in that order, which deliver
        // relies on when casting.
        HashMap<String, Object> params = new HashMap<>();
        params.put("recommendID", String.valueOf(id));
        params.put("count", String.valueOf(count));
        params.put("offset", String.valueOf(offset));
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<ContentLinePos>() {

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(ContentLinePos data) {
                deliver(data);
            }

            @Override
            public ContentLinePos parseData(JSONObject data) {
                ContentLinePos result = null;
                // A missing "novels" array still produces a result with an empty list, while a
                // missing data object produces null.
                if (data != null) {
                    String cover = data.optString("cover");
                    String description = data.optString("description");
                    JSONArray jsonArray = data.optJSONArray("novels");
                    List<NovelInfo> novelInfos = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            novelInfos.add(new NovelInfo(jsonArray.optJSONObject(i)));
                        }
                    }
                    result = new ContentLinePos(cover, description, novelInfos);
                }
                return result;
            }

            public void deliver(ContentLinePos data) {
                if (callback != null) {
                    callback.onLoaded((String) data.first, (String) data.second, (List<NovelInfo>) data.third);
                }
            }
        }).setTag("/v3/{}/novel/recommend").setMethod(HttpMethod.GET).setLoadingMode(offset == 0 ? LoadingMode.HTTP_LOADING_DEFAULT : LoadingMode.HTTP_LOADING_NONE).setParams(params).create().execute();
    }

    public void downloadChapter(String url, final int chapterIdx, final int novelID, int dirCode, final DownloadCallback callback) {
        // An empty or null URL fails at once through onFailed with the chapter index, and no
        // download starts.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) callback.onFailed(chapterIdx);
            return;
        }
        // Relative URLs are made absolute by prefixing the content host. Anything starting with
        // "http" is left alone, which also covers https.
        if (!url.startsWith("http")) url = "https://content.example" + url;
        // Chapter files for one novel share a directory named by md5Half of its ID, so dirPath is
        // the same for every chapter of that novel.
        String dirPath = Md5Utils.md5Half(String.valueOf(novelID));
        final String fileUrl = url;
        File tmpFile;
        // dirCode picks which PathUtils lookup is used: 0 getFile, 1 getSecondaryFile, 2
        // getAltFile, and any other value falls back to getFile. saveChapterFile repeats this
        // mapping, so the temp file and the final file resolve through the same lookup.
        if (dirCode == 0) {
            // The download target is "<chapter>_temp"; for example, chapter 12 downloads to
            // "12_temp" and becomes "12" only after a successful move.
            tmpFile = PathUtils.getFile(dirPath, chapterIdx + "_temp");
        } else if (dirCode == 1) {
            tmpFile = PathUtils.getSecondaryFile(dirPath, chapterIdx + "_temp");
        } else if (dirCode == 2) {
            tmpFile = PathUtils.getAltFile(dirPath, chapterIdx + "_temp");
        } else {
            tmpFile = PathUtils.getFile(dirPath, chapterIdx + "_temp");
        }
        AppLogger.logDebug("log_content", "tempFile--->" + tmpFile.exists() + "--length-->" + tmpFile.length() + "--path-->" + tmpFile.getPath());
        // A final copy is needed so the failure handler can delete the partial file from inside
        // the anonymous listener.
        final File tempFile = tmpFile;
        new FileDownloader(url, tmpFile, chapterIdx, true, new DownloadListener() {
            @Override
            public void onStart(long count) {
                AppLogger.logDebug("HcDownLoadManager", "new --->start --->requestTxtChapterDetail: " + chapterIdx);
            }

            @Override
            public void onProgress(long finished, long total) {

            }

            @Override
            public void onComplete(File file, int chapter, String url) {
                AppLogger.logDebug("log_content", "download Done--->" + file.exists() + "--length-->" + file.length() + "--path-->" + file.getPath());
                // Completion is handed to a zero-delay DelayedTask carrying the file, the chapter
                // and the URL as extras, and onFileResult unpacks them in that order before the
                // move.
                new DelayedTask(0, (task, code, extra) -> onFileResult(novelID, dirPath, dirCode, callback, task, code, extra), file, chapter, url).start();
            }

            @Override
            public void onCancel() {

            }

            public final void onFileResult(int novelID, String dirPath, int dirCode, DownloadCallback callback, DelayedTask task, int code, Object[] extra) {
                // Only a File in the first extra goes on to the move; the chapter and URL are then
                // read from the second and third positions.
                if (extra.length < 1) return;
                Object obj = extra[0];
                if (obj instanceof File) {
                    File file = (File) obj;
                    int chapter = (int) extra[1];
                    String u = (String) extra[2];
                    saveChapterFile(file, u, novelID, chapter, dirPath, dirCode, callback);
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                String source = "requestTxtChapterDetail-onFailure";
                HashMap<String, Object> eventMap = new HashMap<>();
                HashMap<String, Object> subParams = new HashMap<>();
                eventMap.put("name", "check_read_issue");
                eventMap.put("type", "download");
                eventMap.put("step", "3");
                subParams.put("novelId", novelID);
                subParams.put("chapterId", chapterIdx);
                subParams.put("source", source);
                subParams.put("downloadUrl", fileUrl);
                subParams.put("errorCode", status);
                // A null message is logged as the text "null" so the analytics map holds no null
                // values.
                subParams.put("errorStr", msg == null ? "null" : msg);
                DataApi.getDefaultInstance().trackWithExtra(SourceType.DEVELOP, eventMap, subParams);
                if (callback != null) callback.onFailed(chapterIdx);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                AppLogger.logDebug("HcDownLoadManager", "new --->onFailure --->requestTxtChapterDetail: " + chapterIdx + "\t errorStr:" + msg + "errorCode:" + status);
            }
        }).start();
    }

    /**
     * synchronized on this NovelApi, so completions from parallel downloads move their files one
     * at a time. It resolves the final file with the same dirCode mapping as downloadChapter, then
     * moves the temp file onto it through ChapterFileStore with 5 as its retry argument.
     */
    public final synchronized void saveChapterFile(File file, String u, int novelID, int chapter, String dirPath, int dirCode, DownloadCallback callback) {
        File saveFile;
        if (dirCode == 0) {
            saveFile = PathUtils.getFile(dirPath, String.valueOf(chapter));
        } else if (dirCode == 1) {
            saveFile = PathUtils.getSecondaryFile(dirPath, String.valueOf(chapter));
        } else if (dirCode == 2) {
            saveFile = PathUtils.getAltFile(dirPath, String.valueOf(chapter));
        } else {
            saveFile = PathUtils.getFile(dirPath, String.valueOf(chapter));
        }
        AppLogger.logDebug("log_content", "fileNew--->" + saveFile.exists() + "--length-->" + saveFile.length() + "--path-->" + saveFile.getPath());
        // moveRes pairs a success flag with a failure reason. handleDownloadResult casts first to
        // Boolean, so the pair's order matters.
        androidx.core.util.Pair moveRes = ChapterFileStore.moveFileWithRetry(file, saveFile, 5);
        AppLogger.logDebug("log_content", "fileNew2--->" + saveFile.exists() + "--length-->" + saveFile.length() + "--path-->" + saveFile.getPath());
        String source = "requestTxtChapterDetail-onSuccess";
        HashMap<String, Object> eventMap = new HashMap<>();
        HashMap<String, Object> subParams = new HashMap<>();
        eventMap.put("name", "check_read_issue");
        eventMap.put("type", "download");
        eventMap.put("step", "3");
        subParams.put("novelId", novelID);
        subParams.put("chapterId", chapter);
        subParams.put("source", source);
        subParams.put("downloadUrl", u);
        subParams.put("fileName", saveFile.getName());
        // The move outcome is logged as isRename and renameFailReason even when it succeeded, with
        // a null reason logged as "null".
        subParams.put("isRename", moveRes.first);
        subParams.put("renameFailReason", moveRes.second == null ? "null" : moveRes.second);
        subParams.put("fileFrom", file.getAbsolutePath());
        subParams.put("fileTo", saveFile.getAbsolutePath());
        DataApi.getDefaultInstance().trackWithExtra(SourceType.DEVELOP, eventMap, subParams);
        final File fileTo = saveFile;
        // The move result goes back as the only extra of another zero-delay DelayedTask, whose
        // handler chooses between onFileReady and onFailed.
        new DelayedTask(0, (task, code, extra) -> handleDownloadResult(callback, fileTo, chapter, file, task, code, extra), moveRes).dispatch();
    }

    public static void handleDownloadResult(DownloadCallback callback, File saveFile, int chapter, File file, DelayedTask task, int code, Object[] extra) {
        // Anything other than a Pair in the first extra is ignored, and then no callback fires for
        // this chapter.
        if (extra.length > 0) {
            Object e0 = extra[0];
            if (e0 instanceof androidx.core.util.Pair) {
                androidx.core.util.Pair result = (androidx.core.util.Pair) e0;
                // A successful move hands the caller the final file. A failed one deletes the temp
                // file so a stale "_temp" is not left in place, then reports the chapter as
                // failed.
                if ((Boolean) result.first) {
                    if (callback != null) callback.onFileReady(saveFile, chapter);
                } else {
                    if (file.exists()) {
                        file.delete();
                    }
                    if (callback != null) callback.onFailed(chapter);
                }
            }
        }
    }

    public void getFavorites(final Context context, int count, final int offset, final FavoritesCallback callback) {
        // Loads one page of favorites by count and offset, then overlays reading progress stored
        // on the device.
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", String.valueOf(count));
        params.put("offset", String.valueOf(offset));
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<TaskPanelData>() {
            @Override
            public void onSuccess(TaskPanelData data) {
                deliver(data);
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            public void deliver(TaskPanelData data) {
                if (callback != null) callback.onLoaded(data);
            }

            @Override
            public TaskPanelData parseData(JSONObject data) {
                TaskPanelData panelData = null;
                MeldeLorInfo meldeLorInfo = null;
                if (data != null) {
                    JSONArray jsonArray = data.optJSONArray("novels");
                    JSONObject newObj;
                    // Reading progress is looked up in a SparseArray keyed by novel ID, read once
                    // from prefs before the loop.
                    SparseArray<LibBookReadInfo> readInfos = AppConfig.getPrefs().getReadInfos();
                    List<NovelInfo> items = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            newObj = jsonArray.optJSONObject(i);
                            NovelInfo novel = new NovelInfo(newObj);
                            LibBookReadInfo readInfo = readInfos.get(novel.getNovelId());
                            // For a novel with stored progress, the create time is replaced with
                            // the last read time and the chapter status with the last chapter
                            // index, overwriting the server's values for that novel.
                            if (readInfo != null) {
                                novel.setCreateTime(readInfo.getLastReadTime());
                                novel.setChapterStatus(readInfo.getLastChapterIdx());
                            }
                            items.add(novel);
                        }
                    }
                    JSONObject taskTipobj = data.optJSONObject("taskTips");
                    TaskTip taskTipInfo = new TaskTip(taskTipobj);

                    // meldeLor stays null when absent. By contrast, taskTips and floatWindow
                    // objects are always constructed, even from a null JSON object.
                    JSONObject meldeLorObj = data.optJSONObject("meldeLor");
                    if (meldeLorObj != null) {
                        meldeLorInfo = new MeldeLorInfo(meldeLorObj);
                    }

                    JSONObject floatWindowObj = data.optJSONObject("floatWindow");
                    FloatWindowInfo floatWindowInfo = new FloatWindowInfo(floatWindowObj);

                    // The panel takes the items, float window, task tips and gift in that
                    // constructor order, and the gift may be null.
                    panelData = new TaskPanelData(items, floatWindowInfo, taskTipInfo, meldeLorInfo);
                }
                return panelData;
            }
        }).setTag("/v3/{}/user/favorite").setMethod(HttpMethod.GET).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).setParams(params).withCommonParams().setShowLoading(false).create().execute();
    }


    public void watchThirdAd(final Context context, final int novelID, final int chapterIdx, boolean isReadingPage, final ThirdAdCallback callback) {
        // Claims the reward for a third-party ad view. page is "reading" inside the reader and
        // "welfare" otherwise, and the same string becomes the location in the reward report.
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelID", String.valueOf(novelID));
        params.put("chapterIdx", String.valueOf(chapterIdx));
        final String page = isReadingPage ? "reading" : "welfare";
        params.put("page", page);
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<PlayQuotaInfo>() {
            @Override
            public void onSuccess(PlayQuotaInfo data) {
                deliver(data);
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message, chapterIdx);
                }
                // The failure is reported to analytics after the caller is told, with isUnity
                // false so the event is tagged adMob.
                reportRewardFailure(page, chapterIdx, status, message, false);
            }

            public void deliver(PlayQuotaInfo data) {
                // New balances are stored before the caller is told, so a listener that reads
                // AppConfig in onLoaded sees the updated values.
                AppConfig.getPrefs().setCoinBalance(data.getCoinBalance());
                AppConfig.getPrefs().setCouponBalance(data.getCouponBalance());
                if (callback != null) callback.onLoaded(chapterIdx, data);
                reportRewardSuccess(page, chapterIdx, data.getPlayTimes(), data.getMaxPlayTimes(), false);
            }

            @Override
            public PlayQuotaInfo parseData(JSONObject data) {
                return data == null ? null : new PlayQuotaInfo(data);
            }
        }).setTag("/v3/{}/thirdAd/watch").setMethod(HttpMethod.PUT).setParams(params).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).withCommonParams().create().execute();
    }

    public void watchUnityAd(final Context context, final UnityAdCallback callback) {
        // Same flow as watchThirdAd but fixed to the welfare page with no chapter: 0 is reported
        // as the chapterId and the ad type is tagged unity.
        HashMap<String, Object> params = new HashMap<>();
        final String page = "welfare";
        params.put("page", page);
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<PlayRewardConfig>() {
            @Override
            public void onSuccess(PlayRewardConfig data) {
                deliver(data);
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
                reportRewardFailure(page, 0, status, message, true);
            }

            public void deliver(PlayRewardConfig data) {
                AppConfig.getPrefs().setCoinBalance(data.getCoinBalance());
                AppConfig.getPrefs().setCouponBalance(data.getCouponBalance());
                if (callback != null) callback.onLoaded(data);
                reportRewardSuccess(page, 0, data.getPlayTimes(), data.getMaxPlayTimes(), true);
            }

            @Override
            public PlayRewardConfig parseData(JSONObject data) {
                return data == null ? null : new PlayRewardConfig(data);
            }
        }).setTag("/v3/{}/unityAd/watch").setMethod(HttpMethod.PUT).setParams(params).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).create().execute();
    }


    public void addBookmark(Context context, int bid, int chapter, int pos, String desc, final BookmarkCallback callback) {
        // pos is sent as the "start" offset and desc as the bookmarked "words". The request uses
        // the play loading mode rather than the default.
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelID", String.valueOf(bid));
        params.put("chapterIdx", String.valueOf(chapter));
        params.put("start", String.valueOf(pos));
        params.put("words", desc);
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<BookmarkDataItem>() {
            @Override
            public void onSuccess(BookmarkDataItem data) {
                deliver(data);
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            public void deliver(BookmarkDataItem data) {
                if (callback != null) callback.onLoaded(data);
            }

            @Override
            public BookmarkDataItem parseData(JSONObject data) {
                return data == null ? null : new BookmarkDataItem(data);
            }
        }).setTag("/v3/{}/novel/bookmark").setMethod(HttpMethod.PUT).setParams(params).setLoadingMode(LoadingMode.HTTP_LOADING_PLAY).create().execute();
    }

    public void deleteBookmark(Context context, final int id, final DeleteBookmarkCallback callback) {
        // Deletes one bookmark by ID with the play loading mode. The ID is echoed to onDeleted
        // because success carries no data.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookmarkId", String.valueOf(id));
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null) callback.onDeleted(id);
            }
        }).setTag("/v3/{}/novel/bookmark").setMethod(HttpMethod.DELETE).setParams(params).setLoadingMode(LoadingMode.HTTP_LOADING_PLAY).create().execute();
    }

    public void getCurrentBookmarks(Context context, int bid, int seq, BookmarksCallback callback) {
        // Each of these four shortcuts puts seq into exactly one of fetchBookmarks' index slots
        // and leaves the rest at 0, which fetchBookmarks drops, so one request asks for a single
        // kind of bookmark query.
        fetchBookmarks(context, bid, 0, 0, 0, seq, callback);
    }

    public void getNearbyBookmarks(Context context, int bid, int seq, BookmarksCallback callback) {
        fetchBookmarks(context, bid, 0, 0, seq, 0, callback);
    }

    public void getLastBookmarks(Context context, int bid, int seq, BookmarksCallback callback) {
        fetchBookmarks(context, bid, seq, 0, 0, 0, callback);
    }

    public void getFirstBookmarks(Context context, int bid, int seq, BookmarksCallback callback) {
        fetchBookmarks(context, bid, 0, seq, 0, 0, callback);
    }

    public final void fetchBookmarks(Context context, int bid, int lastChapterIndex, int firstChapterIndex, int nearbyChapterIndex, int currentIndex, final BookmarksCallback callback) {
        // Only positive indexes become parameters, so a seq of 0 or less sends just the novel ID.
        // For example, getNearbyBookmarks(ctx, 7, 3, cb) sends novelID=7 and nearbyChapterIdx=3.
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelID", String.valueOf(bid));
        if (lastChapterIndex > 0)
            params.put("lastChapterIdx", String.valueOf(lastChapterIndex));
        if (firstChapterIndex > 0)
            params.put("firstChapterIdx", String.valueOf(firstChapterIndex));
        if (nearbyChapterIndex > 0)
            params.put("nearbyChapterIdx", String.valueOf(nearbyChapterIndex));
        if (currentIndex > 0)
            params.put("currentChapterIdx", String.valueOf(currentIndex));
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<List<Chapter>>() {

            @Override
            public void onSuccess(List<Chapter> data) {
                deliver(data);
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            public void deliver(List<Chapter> chapters) {
                if (callback != null)
                    callback.onLoaded(chapters);
            }

            @Override
            public List<Chapter> parseData(JSONObject data) {
                List<Chapter> chapters = new ArrayList<>();
                if (data != null) {
                    JSONArray obj = data.optJSONArray("list");
                    if (obj != null && obj.length() > 0) {
                        Chapter chapter;
                        for (int i = 0; i < obj.length(); i++) {
                            // getJSONObject throws for a non-object entry; that entry is skipped
                            // with a printed stack trace rather than failing the whole list.
                            try {
                                chapter = new Chapter(obj.getJSONObject(i));
                                chapters.add(chapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return chapters;
            }
        }).setTag("/v3/{}/novel/bookmarks").setMethod(HttpMethod.GET).setParams(params).withCommonParams().setLoadingMode(LoadingMode.HTTP_LOADING_NONE).create().execute();
    }

    public void getReadHistory(Context context, final HistoryCallback callback) {
        // Sends no parameters beyond the common ones; the result pairs the novel list with the
        // float window.
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<android.util.Pair>() {
            @Override
            public void onSuccess(android.util.Pair data) {
                deliver(data);
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            public void deliver(android.util.Pair data) {
                if (callback != null) callback.onLoaded((List<NovelInfo>) data.first, (FloatWindowInfo) data.second);
            }

            @Override
            public android.util.Pair parseData(JSONObject data) {
                if (data != null) {
                    JSONArray novels = data.optJSONArray("novels");
                    // parseNovelArray returns an empty list when "novels" is missing, so first is
                    // never null when data is present.
                    List<NovelInfo> infos = parseNovelArray(novels);

                    JSONObject floatWindowObj = data.optJSONObject("floatWindow");
                    // The float window is built even when "floatWindow" is absent, so deliver
                    // passes a non-null object whenever data was present.
                    FloatWindowInfo floatWindowInfo = new FloatWindowInfo(floatWindowObj);
                    return new android.util.Pair(infos, floatWindowInfo);
                }
                return null;
            }
        }).setTag("/v3/{}/user/novel/history").setMethod(HttpMethod.GET).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).withCommonParams().setShowLoading(false).create().execute();
    }

    public void deleteReadHistory(Context context, String ids, final DeleteHistoryCallback callback) {
        // ids is sent as given under "novelIDs"; no joining or validation happens here.
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelIDs", ids);
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null) callback.onSuccess();
            }
        }).setTag("/v3/{}/user/novel/history").setMethod(HttpMethod.DELETE).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(params).create().execute();
    }

    public void setFavorite(Context context, int id, boolean isAdd, final FavoriteCallback callback) {
        // isAdd picks PUT to add and DELETE to remove, both on the favorite endpoint that
        // getFavorites reads.
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelID", String.valueOf(id));
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null) callback.onSuccess();
            }
        }).setTag("/v3/{}/user/favorite").setMethod(isAdd ? HttpMethod.PUT : HttpMethod.DELETE).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(params).create().execute();
    }

    public void removeFavorite(Context context, String ids, final FavoriteCallback callback) {
        // Removes through DELETE on the same endpoint, but with a caller-built ID string sent
        // under "novelID" instead of a single number.
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelID", ids);
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null) callback.onSuccess();
            }
        }).setTag("/v3/{}/user/favorite").setMethod(HttpMethod.DELETE).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(params).create().execute();
    }

    public void reportSourceLog(Context context, String novelID, String period, String recommendID, String category, String classifyID, String from, String eventType, String objectID, SourceLogCallback callback) {
        // Each non-empty argument becomes one parameter. recommendID is sent as "recommend" and
        // objectID as "recommendId", so the two names differ only in suffix.
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(novelID)) {
            params.put("novelId", novelID);
        }
        if (!TextUtils.isEmpty(period)) {
            params.put("period", period);
        }
        if (!TextUtils.isEmpty(recommendID)) {
            params.put("recommend", recommendID);
        }
        if (!TextUtils.isEmpty(category)) {
            params.put("category", category);
        }
        if (!TextUtils.isEmpty(classifyID)) {
            params.put("classifyID", classifyID);
        }
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }
        if (!TextUtils.isEmpty(eventType)) {
            params.put("eventType", eventType);
        }
        if (!TextUtils.isEmpty(objectID)) {
            params.put("recommendId", objectID);
        }
        // Both handlers are empty, so the callback argument goes unused and failures pass
        // silently.
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(int status, String message) {
            }


        }).setTag("/v3/{}/statistics/source/log").setMethod(HttpMethod.POST).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).setParams(params).withCommonParams().setShowLoading(false).create().execute();
    }

    public void reportAdLoadSuccess(long loadTime, com.google.android.gms.ads.rewarded.RewardedAd info, String step, String location) {
        // Logs an AdLoad event for a loaded rewarded ad without any network request. The load time
        // is stored as a string, and the ad unit ID is added only when an ad object is given.
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("step", step);
        eventParams.put("location", location);
        eventParams.put("state", "success");
        eventParams.put("adType", "adMob");
        eventParams.put("loadDuration", String.valueOf(loadTime));
        if (info != null) {
            eventParams.put("unitId", info.getAdUnitId() == null ? "null" : info.getAdUnitId());
        }
        DataApi.getDefaultInstance().logMessage("AdLoad", eventParams);
    }

    public void reportUnityLoadSuccess(long loadTime, String placementId, String step, String location) {
        // Empty or null placement IDs are logged as the text "null", so the field is present in
        // every event.
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("step", step);
        eventParams.put("location", location);
        eventParams.put("state", "success");
        eventParams.put("adType", "unity");
        eventParams.put("loadDuration", String.valueOf(loadTime));
        eventParams.put("placementId", TextUtils.isEmpty(placementId) ? "null" : placementId);
        DataApi.getDefaultInstance().logMessage("AdLoad", eventParams);
    }

    public void reportAdLoadFailure(long loadTime, com.google.android.gms.ads.LoadAdError error, String step, String location) {
        // Copies the error's domain, message and code, plus a nested cause map when the error has
        // one, with null strings logged as "null". A null error logs only the common fields.
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("step", step);
        eventParams.put("location", location);
        eventParams.put("state", "fail");
        eventParams.put("adType", "adMob");
        eventParams.put("loadDuration", String.valueOf(loadTime));
        if (error != null) {
            eventParams.put("domain", error.getDomain() == null ? "null" : error.getDomain());
            eventParams.put("message", error.getMessage() == null ? "null" : error.getMessage());
            eventParams.put("code", error.getCode());
            com.google.android.gms.ads.AdError cause = error.getCause();
            if (cause != null) {
                HashMap<String, Object> causeMap = new HashMap<>();
                causeMap.put("domain", cause.getDomain() == null ? "null" : cause.getDomain());
                causeMap.put("message", cause.getMessage() == null ? "null" : cause.getMessage());
                causeMap.put("code", cause.getCode());
                eventParams.put("cause", causeMap);
            }
        }
        DataApi.getDefaultInstance().logMessage("AdLoad", eventParams);
    }

    public void reportUnityLoadFailure(long loadTime, String placementId, String message, String errorType, String step, String location) {
        // The placement ID, message and error type each fall back to "null" when empty, so every
        // unity failure event carries all three fields.
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("step", step);
        eventParams.put("location", location);
        eventParams.put("state", "fail");
        eventParams.put("adType", "unity");
        eventParams.put("loadDuration", String.valueOf(loadTime));
        eventParams.put("placementId", TextUtils.isEmpty(placementId) ? "null" : placementId);
        eventParams.put("message", TextUtils.isEmpty(message) ? "null" : message);
        eventParams.put("errorType", TextUtils.isEmpty(errorType) ? "null" : errorType);
        DataApi.getDefaultInstance().logMessage("AdLoad", eventParams);
    }

    public void reportWelfareShow(long duration, boolean isCompleted, String placementId, String state) {
        // The state field is fixed at "success" while the caller's state goes into adState.
        // duration is logged raw and in whole seconds by integer division, so 2500 becomes 2, and
        // isCompleted is logged as click 1 or 0.
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("state", "success");
        eventParams.put("adType", "unity");
        eventParams.put("location", "welfare");
        eventParams.put("placementId", TextUtils.isEmpty(placementId) ? "null" : placementId);
        eventParams.put("adState", (TextUtils.isEmpty(state)) ? "null" : state);
        eventParams.put("duration", duration);
        eventParams.put("durationSec", duration / 1000);
        eventParams.put("click", isCompleted ? 1 : 0);
        DataApi.getDefaultInstance().logMessage("AdShow", eventParams);
    }

    public final void reportRewardSuccess(String location, int chapterIndex, int playTimes, int maxPlayTimes, boolean isUnity) {
        // Numbers are logged as strings under the same step name that reportRewardFailure uses,
        // and isUnity switches the ad type between unity and adMob.
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("location", location);
        eventParams.put("chapterId", String.valueOf(chapterIndex));
        eventParams.put("state", "success");
        eventParams.put("adType", isUnity ? "unity" : "adMob");
        eventParams.put("step", "AdRewardRespose");
        eventParams.put("playTimes", String.valueOf(playTimes));
        eventParams.put("maxTimes", String.valueOf(maxPlayTimes));
        DataApi.getDefaultInstance().logMessage("AdReward", eventParams);
    }

    public final void reportRewardFailure(String location, int chapterIndex, int errCode, String errMessage, boolean isUnity) {
        // A null error message is logged as "null", and the code is stored as a string like the
        // other numeric fields.
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("location", location);
        eventParams.put("chapterId", String.valueOf(chapterIndex));
        eventParams.put("state", "fail");
        eventParams.put("adType", isUnity ? "unity" : "adMob");
        eventParams.put("step", "AdRewardRespose");
        eventParams.put("message", errMessage == null ? "null" : errMessage);
        eventParams.put("code", String.valueOf(errCode));
        DataApi.getDefaultInstance().logMessage("AdReward", eventParams);
    }

    public void submitAppraise(final Context context, boolean isSpinner, final AppraiseCallback callback) {
        // rewardType is "videoConfig" for the spinner and "chapterConfig" otherwise.
        HashMap<String, Object> params = new HashMap<>();
        params.put("rewardType", isSpinner ? "videoConfig" : "chapterConfig");
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null) callback.onSuccess();
            }
        }).setTag("/v3/{}/appraise").setMethod(HttpMethod.PUT).setParams(params).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).create().execute();
    }

    public void searchNovels(Context context, String key, int offset, boolean showLoading, int categoryId, int classifyId, int finishType, int size, SearchCallback callback) {
        // key is copied into info so deliver echoes the caller's key even when it was empty and
        // not sent. The other filters are always sent, and showLoading picks the loading mode.
        String info = key;
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(key)) {
            params.put("key", key);
        }
        params.put("offset", String.valueOf(offset));
        params.put("category", String.valueOf(categoryId));
        params.put("classifyID", String.valueOf(classifyId));
        params.put("finish", String.valueOf(finishType));
        params.put("size", String.valueOf(size));
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<List<NovelInfo>>() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(List<NovelInfo> data) {
                deliver(data);
            }

            public void deliver(List<NovelInfo> data) {
                if (callback != null)
                    callback.onSearched(info, offset, categoryId, classifyId, finishType, size, data);
            }

            @Override
            public List<NovelInfo> parseData(JSONObject data) {
                // A missing data object gives null, while a missing "items" array gives an empty
                // list.
                if (data != null) {
                    JSONArray itemsArray = data.optJSONArray("items");
                    List<NovelInfo> items = new ArrayList<>();
                    if (itemsArray != null && itemsArray.length() > 0) {
                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject obj = itemsArray.optJSONObject(i);
                            items.add(new NovelInfo(obj));
                        }
                    }
                    return items;
                }
                return null;
            }
        }).setTag("/v3/{}/novel/search").setMethod(HttpMethod.POST).setLoadingMode(showLoading ? LoadingMode.HTTP_LOADING_DEFAULT : LoadingMode.HTTP_LOADING_NONE).setParams(params).create().execute();
    }

    public void getBanners(Context context, int position, BannerCallback callback) {
        // Banners are requested per screen position, and the position is sent as a string.
        HashMap<String, Object> params = new HashMap<>();
        params.put("position", String.valueOf(position));
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<List<BannerListInfo>>() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(List<BannerListInfo> data) {
                deliver(data);
            }

            public void deliver(List<BannerListInfo> data) {
                if (callback != null) callback.onLoaded(data);
            }

            @Override
            public List<BannerListInfo> parseData(JSONObject data) {
                if (data != null) {
                    JSONArray itemsArray = data.optJSONArray("bannerList");
                    List<BannerListInfo> items = new ArrayList<>();
                    if (itemsArray != null && itemsArray.length() > 0) {
                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject obj = itemsArray.optJSONObject(i);
                            items.add(new BannerListInfo(obj));
                        }
                    }
                    // A missing "bannerList" array yields an empty list, while a missing data
                    // object yields null.
                    return items;
                }
                return null;
            }
        }).setTag("/v3/{}/banner").setMethod(HttpMethod.GET).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).setParams(params).withCommonParams().setShowLoading(false).create().execute();
    }

    public void uploadPlayData(Context context, String jsonData, UploadPlayCallback callback) {
        // jsonData is sent as one parameter without parsing or validation.
        HashMap<String, Object> params = new HashMap<>();
        params.put("jsonData", jsonData);
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null) callback.onPlayDataUploaded();
            }
        }).setTag("/v3/{}/novel/upload_play").setMethod(HttpMethod.POST).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).setParams(params).withCommonParams().setShowLoading(false).create().execute();
    }

    /**
     * The gift bag is read from the "meldeLor" child of the response, not from the root.
     */
    public void showMeldeLor(Context context, String id, MeldeLorCallback callback) {
        // Opens one gift bag by its ID in a PUT request, using the default loading mode.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);

        new ApiRequest.Builder(context, new ApiRequest.DataCallback<MeldeLorInfo>() {

            @Override
            public void onSuccess(MeldeLorInfo data) {
                deliver(data);
            }

            public void deliver(MeldeLorInfo data) {
                if (callback != null) callback.onLoaded(data);
            }

            @Override
            public MeldeLorInfo parseData(JSONObject data) {
                if (data != null) {
                    // optJSONObject returns null when the child is missing, and that null is
                    // passed to the MeldeLorInfo constructor.
                    return new MeldeLorInfo(data.optJSONObject("meldeLor"));
                }
                return null;
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }
        }).setTag("/v3/{}/user/meldeLor/show").setMethod(HttpMethod.PUT).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(params).withCommonParams().setShowLoading(false).create().execute();
    }


    public void hideBanner(Context context, int id, BannerHideCallback callback) {
        // Sends a PUT with the banner ID; both handlers are empty, so neither the outcome nor the
        // callback is used.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {

            @Override
            public void onFailure(int status, String message) {
            }

            @Override
            public void onSuccess(Object data) {
            }
        }).setTag("/v3/{}/banner").setMethod(HttpMethod.PUT).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).setParams(params).withCommonParams().setShowLoading(false).create().execute();
    }


    public final List<NovelInfo> parseNovelArray(JSONArray results) {
        // A null array gives an empty list. Each index adds a NovelInfo, even when optJSONObject
        // returns null for a non-object entry.
        List<NovelInfo> novels = new ArrayList<>();
        if (results != null) {
            JSONObject obj;
            for (int i = 0; i < results.length(); i++) {
                obj = results.optJSONObject(i);
                novels.add(new NovelInfo(obj));
            }
        }
        return novels;
    }

    public void reportEvents(Context context, final String eventList, EventCallback callback) {
        // An empty or null list returns at once without a request.
        if (TextUtils.isEmpty(eventList)) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("eventList", eventList);
        // Only onFailure is overridden, so success calls nothing and failure gives the callback
        // the same list string back.
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onReported(eventList);
                }
            }
        }).setTag("/v3/{}/event").setMethod(HttpMethod.POST).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).setParams(params).withCommonParams().setShowLoading(false).create().execute();
    }

    public void submitChapterFeedback(Context context, int novelID, String novelName, int chapterIdx, String chapterName, int opinionId, String text, FeedbackCallback callback) {
        // opinionId is sent as "itemId" and the free text as "supplement", next to the novel and
        // chapter identifiers and names.
        HashMap<String, Object> params = new HashMap<>();
        params.put("novelId", String.valueOf(novelID));
        params.put("novelName", novelName);
        params.put("chapterIdx", String.valueOf(chapterIdx));
        params.put("chapterName", chapterName);
        params.put("itemId", String.valueOf(opinionId));
        params.put("supplement", text);
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null) callback.onFeedbackSubmitted();
            }
        }).setTag("/v3/{}/feedback/chapter").setMethod(HttpMethod.POST).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(params).withCommonParams().create().execute();
    }

    public void getChapterFeedback(Context context, final FeedbackListCallback callback) {
        // Loads the feedback options for chapters; only the common parameters are sent.
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<List<BookChapterFeedbackInfo>>() {
            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(List<BookChapterFeedbackInfo> data) {
                deliver(data);
            }

            public void deliver(List<BookChapterFeedbackInfo> data) {
                if (callback != null) callback.onLoaded(data);
            }

            @Override
            public List<BookChapterFeedbackInfo> parseData(JSONObject data) {
                if (data != null) {
                    JSONArray arr = data.optJSONArray("items");
                    List<BookChapterFeedbackInfo> list = new ArrayList<>();
                    if (arr != null && arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            list.add(new BookChapterFeedbackInfo(arr.optJSONObject(i)));
                        }
                    }
                    return list;
                }
                return null;
            }
        }).setTag("/v3/{}/feedback/chapter").setMethod(HttpMethod.GET).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).withCommonParams().create().execute();
    }

    public void submitSuggestion(Context context, String content, SuggestCallback callback) {
        // The suggestion text is sent as "content" with the default loading mode.
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", content);
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null) callback.onSuggestionSubmitted();
            }
        }).setTag("/v3/{}/feedback/suggest").setMethod(HttpMethod.POST).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(params).withCommonParams().create().execute();
    }

    public void fetchSettings(Context context, final SettingsCallback settingsCallback) {
        // Settings are applied inside parseData, before onSuccess runs, so when the
        // SettingsCallback hears success AppConfig already holds the new values.
        ApiRequest.Builder builder = new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {
            @Override
            public void onFailure(int status, String message) {
                if (settingsCallback != null) {
                    settingsCallback.onError(status, message);
                }
            }

            @Override
            public Object parseData(JSONObject data) {
                if (data != null) {
                    // The request log level falls back to 1 when the field is absent.
                    RequestLogger.getInstance().setLogLevel(data.optInt("requestLogLevel", 1));

                    AppSettingsEditor settings = AppConfig.getSettings();
                    settings.setSchema(data.optString("schema"));
                    settings.setAudit(data.optBoolean("isAudit"));

                    settings.setThirdAdUnitId(data.optString("thirdAdvertUnitID"));
                    settings.setWelfareThirdAdUnitId(data.optString("welfarePageThirdAdvertUnitID"));

                    JSONObject unity = data.optJSONObject("unityAdvertUnitID");
                    // The unity game and unit IDs are updated only when the nested object exists;
                    // otherwise the stored values stay as they were.
                    if (unity != null) {
                        settings.setUnityGameId(unity.optString("gameID"));
                        settings.setUnityUnitId(unity.optString("unitID"));
                    }
                    // fbReportGooglePay falls back to 1 when absent.
                    settings.setFbReportGooglePay(data.optInt("fbReportGooglePay", 1));
                    // The three OpenCC fields form one LinkItem, and a data update is checked only
                    // when item.isChecked() returns true.
                    LinkItem item = new LinkItem(data.optString("openccVersion"), data.optString("openccOcd2"),
                            data.optString("openccHash"));
                    JSONObject jump = data.optJSONObject("jumpTo");
                    if (jump != null) {
                        // jumpTo's three values are saved together and only when the object is
                        // present, with optInt giving 0 for any missing key.
                        AppConfig.getPrefs().setJumpTo(jump.optInt("boyNovel"), jump.optInt("girlNovel"), jump.optInt("skip"));
                    }
                    if (item.isChecked()) {
                        OpenCcDataManager.getInstance().checkUpdate(context, item);
                    }

                    AppConfig.getPrefs().setHomePage(data.optString("homePage"));
                }
                // The base class's parseData result is returned as the success payload after the
                // settings have been written.
                return super.parseData(data);
            }

            @Override
            public void onSuccess(Object data) {
                if (settingsCallback != null) {
                    settingsCallback.onSuccess();
                }
            }
        }).setTag("/v3/{}/settings/config").setMethod(HttpMethod.GET).withCommonParams().setLoadingMode(LoadingMode.HTTP_LOADING_NONE);
        // The OpenCC version stored on the device is added as a request header only when it is
        // non-empty.
        String openccVersion = AppConfig.getSettings().getOpenccVersion();
        if (!TextUtils.isEmpty(openccVersion))
            builder.addHeader("openccVersion", openccVersion);
        builder.create().execute();
    }


    // The reward page's names for the ad load/show reports above.
    public void reportAdLoaded(long loadTime, com.google.android.gms.ads.rewarded.RewardedAd info, String step, String location) {
        // Passes every argument unchanged to reportAdLoadSuccess.
        reportAdLoadSuccess(loadTime, info, step, location);
    }

    public void reportAdLoadFailed(long loadTime, com.google.android.gms.ads.LoadAdError error, String step, String location) {
        // Passes every argument unchanged to reportAdLoadFailure.
        reportAdLoadFailure(loadTime, error, step, location);
    }

    public void reportUnityAdSuccess(long loadTime, String placementId, String step, String location) {
        // Passes every argument unchanged to reportUnityLoadSuccess.
        reportUnityLoadSuccess(loadTime, placementId, step, location);
    }

    public void reportUnityAdFailure(long loadTime, String placementId, String message, String errorType, String step, String location) {
        // Passes every argument unchanged to reportUnityLoadFailure.
        reportUnityLoadFailure(loadTime, placementId, message, errorType, step, location);
    }

    public void reportUnityAdComplete(long duration, boolean isCompleted, String placementId, String state) {
        // Passes every argument unchanged to reportWelfareShow, where isCompleted is logged as
        // click.
        reportWelfareShow(duration, isCompleted, placementId, state);
    }
}
