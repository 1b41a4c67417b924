package com.pelnoren.audiobook.controller.activity.bookdetail;

import android.content.Context;

import java.util.List;

import kf.BookDetailPage;

import app.user.BookDetail;

import app.callback3.MvpModel;

/**
 * Operations the book detail screen asks for; results come back through BookDetailListener.
 */
public interface BookDetailView extends MvpModel {

    void loadDetail(Context context, int novelId, boolean isLogin, boolean loading);

    void loadBookInfo(Context context, int novelId);

    void loadBanner(Context context, int columnId, int novelId);

    void loadChapterList(Context context, int chapterId, int page);

    void setFavoriteStatus(int status);

    void attachView(BookDetailPage view);

    void setListener(BookDetailListener listener);

    /**
     * Reports where the user came from; all arguments are passed as strings.
     */
    void reportSource(Context context, String pageCode, String modulePosition, String moduleId, String moduleTitle, String contentPosition, String contentId, String contentTitle, String contentType);

    void showRecommendList(List partnerReadList);

    void showToast(String message);

    void showError(int errorType, String errorMessage);

    /**
     * Callbacks from the loads above to the screen.
     */
    interface BookDetailListener {
        void onDetailLoaded(BookDetail bookDetail);

        void onActionResult(int actionType, String message, boolean isSuccess);

        /**
         * isShow is an int flag, not a boolean.
         */
        void onProgressChanged(int isShow, int ResId);

        void onRequestError(int code, String msg);

        void onRequestFailed(int code, String msg, boolean showToast);

        void onFavoriteChanged(int isFavorite, boolean isSuccess, boolean isShowToast);

    }
}
