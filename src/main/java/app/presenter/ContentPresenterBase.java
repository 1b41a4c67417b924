/*
 * Abstract presenter that adds hooks on top of MvpPresenter, with no shared state of its own.
 * Subclasses must supply chapter and episode-list loading, collecting, payment and balance
 * handling, speed selection, and listen and play statistics reporting.
 */
package app.presenter;

import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.pelnoren.audiobook.model.PayInfo;

import java.util.Map;

import app.callback3.MvpPresenter;

public abstract class ContentPresenterBase extends MvpPresenter {

    public abstract void loadChapter(int bookId, int position, boolean isLoadMore);

    public abstract void collectVideo(int bookId, String hash, Integer action, boolean defaultEpisode);

    public abstract void showPayResult(PayInfo payInfo);

    public abstract void showMeldeLor(MeldeLorInfo meldeLorInfo);

    public abstract void selectSpeed(int index);

    public abstract void refreshBalance(boolean isAuto);

    public abstract void loadEpisodeList(int bookId, boolean isCollected);

    public abstract void reportListen(int ts, int chapterId, int action, int id, boolean interrupt, String hash, Integer position);

    public abstract void loadBookData(int value, Integer packageId, String value2, Integer id, boolean wifi);

    /**
     * Takes a map from long keys to float values alongside the action, identifiers and timing
     * figures.
     */
    public abstract void reportPlayStats(int action, int chapterId, long id, long time, int event, boolean is_wifi, Map<Long, Float> queue_f);
}
