/*
 * Shows an uncancelable two-button dialog on the top activity when a novel is not published. The
 * action passed with the last label calls openHome, which returns to HomeActivity.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;

import app.meldelor.CallbackHost;
import app.meldelor.DialogType;

import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.mayday.readit.R;

/**
 * 小说尚未发布的错误处理辅助类
 */
public abstract class NovelNotPublishedHelper {

    public static void openHome(final Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP closes the activities above an existing HomeActivity and hands
        // the intent to it instead of creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        activity.startActivity(intent);
    }

    public static void showNotPublishedDialog() {
        final Activity act = ActivityTracker.getTopActivity();
        // Skips the dialog when there is no tracked activity or it is finishing, since a dialog
        // can't be shown on a closing window.
        if (act != null && !act.isFinishing()) {
            //此处弹窗
            CallbackHost.createTwoButtons(DialogType.UnCancelable,
                    act,
                    R.string.novel_not_published,
                    R.string.close,
                    null,
                    R.string.chapter_not_published_other_novel,
                    () -> openHome(act)).show();
        }
    }

}
