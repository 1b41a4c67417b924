/*
 * Lists the operations a screen implements on top of ViewCallback. They show chapters, record
 * titles, states, counts, pages, details and simple records, tips and errors, and refresh, retry
 * and empty states. They also clear records, hide loading and launch an Intent for the caller.
 */
package app.audiobook.view;

import android.content.Intent;

import com.pelnoren.audiobook.data.entity.SimpleNovelRecordEntity;
import com.pelnoren.audiobook.model.ChapterInfo;

import app.user.BookDetail;

import app.callback3.ViewCallback;

public interface BookDetailView extends ViewCallback {
    void showChapter(int position, ChapterInfo chapterInfo);

    void showRecordTitle(int position, String title);

    void showRecordState(int position, boolean first, boolean second);

    void showRecordCount(int first, int second, int third);

    void showRecordPage(int first, int second);

    void showRecordDetail(BookDetail detail);

    void showSimpleRecord(SimpleNovelRecordEntity record);

    void showRecordTip(int code, String message);

    void showRecordError(int code, String message);

    void showRefresh();

    void showRetry();

    void showEmpty();

    void showRecordInfo(String first, String second, String third);

    void clearRecords();

    void hideLoading();

    void showRecordItem(int position, String name, boolean flag);

    void openIntent(Intent intent);
}
