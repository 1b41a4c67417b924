/*
 * Contract for the book-detail model. It loads a novel's details, chapter pages and read record,
 * toggles favorites, submits ratings, downloads chapters and sends rank, exposure and action
 * reports. Results for details, favorites and ratings come back through the BookDetailListener
 * given to setListener. attachView takes contract.BookDetailView, which is a separate type from
 * this interface despite the shared simple name.
 */
package com.pelnoren.audiobook.controller.activity.bookdetail;

import android.content.Context;

import java.util.List;

import app.user.BookDetail;

import app.callback3.MvpModel;

public interface BookDetailView extends MvpModel {

    /**
     * showToast is carried through to onFavoriteError and onFavoriteChanged, so the caller decides
     * whether feedback is shown.
     */
    void setFavorite(Context context, int novelId, boolean shouldFavorite, boolean showToast);

    void loadNovelDetail(Context context, int novelId);

    void submitRating(Context context, int novelId, int rating);

    void loadChapterList(Context context, int chapterId, int page);

    void loadReadRecord(int novelId);

    void attachView(contract.BookDetailView view);

    void setListener(BookDetailListener listener);

    void reportRankOperate(Context context, String novelIds, String period, String rankTypeKey, String category, String classifyId, String rank, String rankOp, String chapterId);

    void reportRecommendExposure(List recommendIdList);

    void reportDetailAction(String action);

    void downloadChapter(int chapterId, String downloadUrl);

    /**
     * Callback set through setListener. Each load, favorite or rating request reports back through
     * one success method and one error method.
     */
    interface BookDetailListener {
        void onDetailLoaded(BookDetail bookDetail);

        void onFavoriteError(int code, String message, boolean showToast);

        void onRatingSuccess(int rating, int novelId);

        void onDetailError(int code, String message);

        void onRatingError(int code, String message, boolean showToast);

        /**
         * The favorite state is passed as an int rather than a boolean, together with the success
         * and toast flags.
         */
        void onFavoriteChanged(int isFavorite, boolean isSuccess, boolean isShowToast);

    }
}
