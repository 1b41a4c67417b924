/*
 * Declares the display hooks a presenter subclass of MvpPresenter must provide for showing a
 * novel: messages, loading, progress and footer states, novel info with its subscribe and favorite
 * flags, detail text, list items, chapter titles and lists, and book status. Every method is
 * abstract, so each concrete subclass implements all of them. Nothing here fixes the order in
 * which they are called.
 */
package app.audiobook.view;

import android.text.TextPaint;

import com.pelnoren.audiobook.model.NovelInfo;

import java.util.List;

import app.callback3.MvpPresenter;

public abstract class BasePresenter extends MvpPresenter {
    public BasePresenter() {
    }

    public abstract void showMessage(String noticeMsg);

    public abstract void showLoading(int state);

    public abstract void showProgress(int progress);

    public abstract void showFooter(int state);

    public abstract void showNovelInfo(NovelInfo novelInfo, TextPaint textPaint);

    public abstract void showSubscribeState(NovelInfo novelInfo, boolean subscribe);

    public abstract void showFavoriteState(NovelInfo novelInfo, boolean collect);

    /**
     * All eight arguments are Strings, so callers must pass them in exactly this order; swapping
     * two of them still compiles but shows the wrong text.
     */
    public abstract void showNovelDetails(String author, String intro, String category, String adultPicHost
            , String rankText, String anchorIntro, String tags, String anchor);

    public abstract void showNovelItem(int position, NovelInfo novelInfo);

    public abstract void showChapterTitle(String chapterName, int count);

    public abstract void showChapterList(List subscribe);

    public abstract void showChapterItem(int position, String name, int subscribe);

    public abstract void showBookStatus(int status, String recordName);
}
