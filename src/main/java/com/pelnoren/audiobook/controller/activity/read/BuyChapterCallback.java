/*
 * Handles the reply to a chapter purchase made from the reading screen. Every reply stores the new
 * bean balance. Only when over is 0 or 1 does it go on to report the purchase, maybe download more
 * chapters and offer auto-buy, and then reload the chapters. A ScrollToChapterCallback then moves
 * the view back to the bought chapter. Errors are ignored.
 */
package com.pelnoren.audiobook.controller.activity.read;

import app.config.AppConfig;
import app.user.NovelApi;
import app.user.PriceTierInfo;

public class BuyChapterCallback implements NovelApi.BuyChapterCallback {
    final ReadActivity readActivity;
    private final PriceTierInfo.PriceTier priceTier;
    private final int chapterId;
    final int chapterIndex;

    BuyChapterCallback(ReadActivity readActivity, final PriceTierInfo.PriceTier priceTier, int chapterId, int chapterIndex) {
        this.readActivity = readActivity;
        this.priceTier = priceTier;
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onError(int code, String msg) {

    }

    @Override
    public void onBought(int bean, int over) {
        AppConfig.getInstance().setBeanBalance(bean);
        // The balance is saved for any over value, but the steps below run only for 0 or 1.
        if (over == 0 || over == 1) {
            if (ReadActivity.getEventReport(readActivity) != null) {
                int deductionBeans = priceTier.getCost();
                ReadActivity.getEventReport(readActivity).buyChapter(chapterId, deductionBeans, priceTier.getCount(), "commmon");
                // The page-turning flag is set to true here, so the new-user purchase event fires
                // only while the flag is still false.
                if (!ReadActivity.isPageTurning(readActivity)) {
                    ReadActivity.setPageTurning(readActivity, true);
                    ReadActivity.getEventReport(readActivity).newUserBuyChapter(chapterId, deductionBeans, priceTier.getCount());
                }
            }
            // More chapters are fetched only when the novel's finish value is not 1.
            if (ReadActivity.getNovelInfo(readActivity).getFinish() != 1) {
                ReadActivity.callDownloadChapters(readActivity, 2);
            }
            if (!AppConfig.getInstance().isAutoBuyEnabled()) {
                ReadActivity.callShowAutoBuyDialog(readActivity);
            }
            // The reload passes this object on, so ScrollToChapterCallback can read the
            // package-visible readActivity and chapterIndex fields.
            ReadActivity.callReloadChapter(readActivity, ReadActivity.getCanLoad(readActivity), ReadActivity.isDescOrder(readActivity), false, false, new ScrollToChapterCallback(this));
        }
    }
}
