package contract;

import android.text.TextPaint;

import com.pelnoren.audiobook.model.NovelInfo;

import java.util.List;

import app.callback3.MvpModel;
import app.callback3.MvpPresenter;
import app.callback3.ViewCallback;

/**
 * Presenter of the book detail screen: what the screen asks of it. mView and model are the
 * attached view and model under their detail types.
 */
public abstract class BasePresenter extends MvpPresenter {

    public BookDetailView mView;

    public com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailView model;

    @Override
    public void attach(ViewCallback view, MvpModel model) {
        super.attach(view, model);
        this.mView = (BookDetailView) view;
        this.model = (com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailView) model;
    }

    /**
     * Reports that the user added the book to the shelf from the given place.
     */
    public abstract void onFavoriteClicked(String source, int bookId);

    public abstract void onDetailOpened(int novelId, String from, int id);

    public abstract void onRecommendExposed(List<?> recommendIdList);

    public abstract void onDetailAction(String action);

    public abstract void onRankOperate(String novelIds, String period, String rankTypeKey, String category,
                                       String classifyId, String rank, String rankOp, String chapterId);

    public abstract void onTitleLayout(NovelInfo detailInfo, TextPaint textPaint);

    public abstract void onChapterListRequested(int novelId);

    public abstract void onFavoriteToggled(NovelInfo novelInfo, boolean showToast);

    public abstract void onReadRecordRequested(int novelId);

    public abstract void onDownloadRequested(int novelId, String downloadUrl);

    public abstract void onDetailRequested(int novelId);

    public abstract void onRatingRequested(int bookId, NovelInfo novelInfo);

    public abstract void onDownloadClicked(NovelInfo novelInfo, boolean showToast);
}
