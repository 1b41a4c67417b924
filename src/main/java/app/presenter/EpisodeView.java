/*
 * View contract for the episode screen that extends ViewCallback. It adds hooks to show episode
 * lists and details, report unlocked episodes, show balance dialogs and request errors, stop or
 * pause playback, handle collect events and release.
 */
package app.presenter;

import android.content.Intent;

import com.pelnoren.audiobook.model.EpisodeDetailEntity;
import com.pelnoren.audiobook.model.EpisodeListEntity;

import java.util.List;

import app.callback3.ViewCallback;

public interface EpisodeView extends ViewCallback {

    void showEpisodeInfo(EpisodeListEntity episodeListEntity, boolean goLast);

    /**
     * Receives the ids of episodes that became unlocked; the list may hold several ids.
     */
    void onEpisodesUnlocked(List<Integer> episodeIds);

    void showEpisodeDetail(EpisodeDetailEntity episodeDetailEntity, boolean isPlay);

    void showBalanceDialog(int coinBalance);

    void onRequestError(int code, String msg);

    void refreshEpisodeDialog();

    void onUnlockStateChanged();

    void onPlayStop();

    void pausePlayer();

    /**
     * The episode whose detail failed to load.
     */
    void onEpisodeLoadFailed(int episodeId);

    boolean consumeRechargeFlag();

    void onCollectCancelled();

    void openIntent(Intent it, boolean animate);

    void onRelease();

    String getEpisodeTitle();

    void onAutoCollected();


}
