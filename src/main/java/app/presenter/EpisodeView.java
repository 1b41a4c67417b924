package app.presenter;

import android.content.Intent;

import com.pelnoren.audiobook.model.EpisodeDetailEntity;
import com.pelnoren.audiobook.model.EpisodeListEntity;

import java.util.List;

import app.callback3.ViewCallback;

/**
 * View side of the episode screen, combining list, detail and loading-state callbacks with the
 * base ViewCallback.
 */
public interface EpisodeView extends ViewCallback {

    /**
     * goLast asks the view to move to the final episode after showing the info.
     */
    void showEpisodeInfo(EpisodeListEntity episodeListEntity, boolean goLast);

    void showEpisodeList(List friendList);

    void showEpisodeDetail(EpisodeDetailEntity episodeDetailEntity, boolean isPlay);

    void selectPosition(int position);

    void showToast(int type, String msg);

    void showRetry();

    void showEmpty();

    void showContent();

    void hideLoading();

    /**
     * The percent argument is expected to fall between 0 and 100.
     */
    void setProgress(int percent);

    boolean isFavorite();

    void dismissDialog();

    void openIntent(Intent it, boolean animate);

    void refreshList();

    String getEpisodeTitle();

    void onEpisodeChanged();


}
