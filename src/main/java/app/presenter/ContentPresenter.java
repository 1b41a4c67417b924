/*
 * Declares the presenter side of an episode playback screen. The view is attached through
 * attachView, data is requested with an event type and item, and a registered Listener can receive
 * results. Other methods open links and episode lists, report play and progress, and handle
 * sharing, favorites, coupons, downloads and purchase or recharge screens.
 */
package app.presenter;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.List;

import app.user.CheckableItem;

import app.callback3.MvpModel;

public interface ContentPresenter extends MvpModel {

    void requestData(Context context, String eventType, CheckableItem checkableItem);

    void openUrl(Context context, int chapterId, String hash, Integer position);

    void openEpisodeList(Context context, int packageId);

    void reportPlay(int packageId, int chapterId, int type, int action, boolean readSettings, String hash, Integer position);

    void attachView(EpisodeView view);

    void showShare(Activity activity, boolean readSettings);

    void setFavorite(boolean isFavorite);

    void showCoupon(Context context, int packageId, boolean type);

    void setListener(Listener listener);

    void selectEpisode(int position);

    void showEpisodes(Context context, int bookId, List<Integer> episodeList, boolean showAll);

    void downloadEpisode(Context context, int type, Integer packageId, String value, Integer id, boolean wifi) ;

    void showLoadingDialog(Context context);

    void openBuy(Context context);

    void reportPlayProgress(int value, int chapterId, long prog, long dur, int packageId, boolean is_wifi, String eft, Integer api_port, Map<Long, Float> obj);

    boolean isPlaying();

    void openRecharge(Context context);

    /**
     * Receives a result keyed by an event string, together with the item it concerns.
     */
    interface Listener {
        void onResult(String eventKey, CheckableItem checkableItem);
    }

}
