/*
 * Checks small user-facing lookups and data types: a reading-time task parsed from JSON, tables
 * that map rank, VIP and icon codes to resources, code-to-type mappings for sources, pages and pay
 * methods, and pay entities sent through a Parcel. Resource ids are turned into text or entry
 * names through the Robolectric application's resources, so expectations name the resource rather
 * than its number. The rank test changes a user preference and restores it in a finally block, so
 * other tests see the default.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.mayday.readit.R;
import com.pelnoren.audiobook.app.pay.RefundWebEntity;
import com.pelnoren.audiobook.model.PayInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.payment.PayMethod;

@RunWith(RobolectricTestRunner.class)
public class UserTypesTest {

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Maps a resource id to its entry name, and 0, meaning no resource, to null, so a missing icon
     * can be checked with assertNull.
     */
    String name(int resId) {
        return resId == 0 ? null : context.getResources().getResourceEntryName(resId);
    }

    @Test
    public void readTimeTaskCountsTheReadingTimeAndItsReward() throws Exception {
        // A task at currentProgress 600 of progress 1800, with 20 of its 50 reward earned and
        // claim type auto.
        ReadTimeTask task = new ReadTimeTask(new JSONObject(
                "{\"reward\":50,\"currentReward\":20,\"progress\":1800,\"currentProgress\":600,"
                        + "\"isDone\":0,\"isClaim\":0,\"rewardClaimType\":\"auto\"}"));
        assertEquals(600, task.getCurrentProgress());
        assertEquals(1800, task.getProgress());
        assertEquals(20, task.getCurrentReward());
        assertTrue(task.isAutoClaim());

        ReadTimeTask same = new ReadTimeTask(new JSONObject(
                "{\"reward\":50,\"currentReward\":20,\"progress\":1800,\"currentProgress\":600,"
                        + "\"isDone\":0,\"isClaim\":0,\"rewardClaimType\":\"auto\"}"));
        // Identical JSON gives equal tasks, and changing currentProgress to 1200 makes them
        // unequal, so equality covers that field.
        assertEquals(task, same);
        same.setCurrentProgress(1200);
        assertNotEquals(task, same);

        // A null JSON gives a task that does not auto-claim, and the claim type match is
        // case-sensitive: Auto does not count.
        ReadTimeTask none = new ReadTimeTask(null);
        assertFalse(none.isAutoClaim());
        assertFalse(new ReadTimeTask(new JSONObject("{\"rewardClaimType\":\"Auto\"}")).isAutoClaim());
    }

    @Test
    public void rankTypesMapToTheirNamesViewsAndApiTypes() {
        // getRankTypeName returns a string resource id, and 0 for type 5, outside the five types.
        assertEquals("Trending", context.getString(RankTypeHelper.INSTANCE.getRankTypeName(0)));
        assertEquals("New Releases", context.getString(RankTypeHelper.INSTANCE.getRankTypeName(4)));
        assertEquals(0, RankTypeHelper.INSTANCE.getRankTypeName(5));
        // toRankApiType maps 0 to 3, 1 to 0, 2 to 4, 3 to 1 and 4 to 2. An unknown type such as 9
        // falls back to 3, the same as type 0.
        assertEquals(List.of(3, 0, 4, 1, 2, 3),
                List.of(0, 1, 2, 3, 4, 9).stream().map(RankTypeHelper.INSTANCE::toRankApiType).toList());
        // Period names map all to 0, month to 1 and week to 2; anything else, even an empty
        // string, gives 2.
        assertEquals(List.of(0, 1, 2, 2),
                List.of("all", "month", "week", "").stream().map(RankTypeHelper.INSTANCE::getPeriodIndex).toList());

        // In the default mode, rank type 0 uses view type 0 and type 1 uses view type 2.
        assertEquals(0, RankTypeHelper.INSTANCE.getRankViewType(0));
        assertEquals(2, RankTypeHelper.INSTANCE.getRankViewType(1));
        // The default list holds all five rank types; item 3 carries a short title, a longer
        // ranking title and an explanation string.
        List<RankTypeItem> all = RankTypeHelper.INSTANCE.getRankTypes();
        assertEquals(5, all.size());
        assertEquals("Best Sellers", context.getString(all.get(3).getTitleRes()));
        assertEquals("Best Sellers Ranking", context.getString(all.get(3).getTitleResId()));
        assertEquals(R.string.rank_type_explain_best_sellers, all.get(3).getTypeExplainResId());

        // RankTypeHelper reads the limited_rank_mode flag when called, so setting it changes the
        // next results. The finally block resets it even when an assertion fails.
        AppConfig.user().putBoolean("limited_rank_mode", true);
        try {
            assertEquals(2, RankTypeHelper.INSTANCE.getRankViewType(0));
            assertEquals(0, RankTypeHelper.INSTANCE.getRankViewType(4));
            List<Integer> limited = new ArrayList<>();
            for (RankTypeItem item : RankTypeHelper.INSTANCE.getRankTypes()) {
                limited.add(item.getRankType());
            }
            // In limited mode only rank types 0 and 2 remain, and view types shift: type 0 uses 2
            // and type 4 uses 0.
            assertEquals(List.of(0, 2), limited);
        } finally {
            AppConfig.user().putBoolean("limited_rank_mode", false);
        }
    }

    @Test
    public void vipTypesMapToTheirNamesAndSubscriptionFlag() {
        // Names come from string resources by VIP type; the unknown type 7 and a null context both
        // give an empty string, not null.
        assertEquals("Monthly VIP", VipTypeUtil.getVipTypeName(context, 1));
        assertEquals("3-Month VIP", VipTypeUtil.getVipTypeName(context, 2));
        assertEquals("Quarterly Subscription", VipTypeUtil.getVipTypeName(context, 5));
        assertEquals("", VipTypeUtil.getVipTypeName(context, 7));
        assertEquals("", VipTypeUtil.getVipTypeName(null, 1));
        // Types 4 and 6 count as subscriptions, while 0 and 3 do not.
        assertFalse(VipTypeUtil.isSubscriptionType(3));
        assertTrue(VipTypeUtil.isSubscriptionType(4));
        assertTrue(VipTypeUtil.isSubscriptionType(6));
        assertFalse(VipTypeUtil.isSubscriptionType(0));
    }

    @Test
    public void iconResolverPicksTheVoiceOrReadIcon() {
        // The first argument chooses voice (0) or read (1 or 2), and the second chooses the icon:
        // 0 a label, for voice only; 1 the details icon; 2 the book icon; other values such as 5
        // give none. For the details icon, a third argument of 3 picks the second variant, while 1
        // and 2 keep the first.
        assertEquals("label_voice", name(IconResolver.getTypeIcon(0, 0, 1)));
        assertEquals("public_details_voice", name(IconResolver.getTypeIcon(0, 1, 1)));
        assertEquals("public_details_voice2", name(IconResolver.getTypeIcon(0, 1, 3)));
        assertEquals("book_listen", name(IconResolver.getTypeIcon(0, 2, 3)));
        assertNull(name(IconResolver.getTypeIcon(1, 0, 1)));
        assertEquals("public_details_read", name(IconResolver.getTypeIcon(1, 1, 2)));
        assertEquals("public_details_read2", name(IconResolver.getTypeIcon(2, 1, 3)));
        assertEquals("book_read", name(IconResolver.getTypeIcon(1, 2, 0)));
        assertNull(name(IconResolver.getTypeIcon(0, 5, 0)));
        // normalizeState keeps 1, 0 and -2 and turns other values, such as 5 or -1, into -1.
        assertEquals(List.of(1, 0, -2, -1, -1),
                List.of(1, 0, -2, 5, -1).stream().map(IconResolver::normalizeState).toList());
    }

    @Test
    public void codesMapToTheirSourcesPagesAndPayMethods() {
        // fromType maps an unknown code such as -3 to NoneType. fromValue is case-sensitive, so
        // VideoHome falls back to OTHER_PAGE, and PayMethod.fromCode gives null for an unknown
        // code.
        assertEquals(SourceType.TwoType.INSTANCE, SourceType.Companion.fromType(2));
        assertEquals(SourceType.NoneType.INSTANCE, SourceType.Companion.fromType(-3));
        assertEquals(PageSource.VIDEO_HOME, PageSource.Companion.fromValue("videoHome"));
        assertEquals(PageSource.OTHER_PAGE, PageSource.Companion.fromValue("VideoHome"));
        assertEquals(PayMethod.payermax_e_bank, PayMethod.fromCode("payermax_e_bank"));
        assertNull(PayMethod.fromCode("Google"));
        // Channel 2 uses TWD and channel 3 USD.
        assertEquals("TWD", PayInfo.getCurrency(2));
        assertEquals("USD", PayInfo.getCurrency(3));
        // A LinkItem passes isChecked with a non-empty title and an https address. An intent:
        // address or an empty title fails.
        assertTrue(new LinkItem("Help", "https://h5.example.com/help", null).isChecked());
        assertFalse(new LinkItem("Help", "intent://help", null).isChecked());
        assertFalse(new LinkItem("", "https://h5.example.com/help", null).isChecked());
    }

    @Test
    public void payEntitiesKeepTheirProductThroughAParcel() throws Exception {
        // Channel 2 with a product id, amount and coin count. The parcel copy must keep product,
        // amount and channel and still pass isChecked, while an empty JSON on channel 1 fails it.
        PayInfo info = new PayInfo(2, new JSONObject("{\"productID\":\"coins_100\",\"amount\":499,\"coin\":100}"));
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first value written.
        parcel.setDataPosition(0);
        PayInfo copy = PayInfo.CREATOR.createFromParcel(parcel);
        assertEquals("coins_100", copy.getProductId());
        assertEquals(499L, copy.getAmount());
        assertEquals(2, copy.getChannel());
        assertTrue(copy.isChecked());
        assertFalse(new PayInfo(1, new JSONObject()).isChecked());

        parcel = Parcel.obtain();
        // The constructor reads the product id, then the pay channel, in the order they are
        // written here.
        parcel.writeString("vip_month");
        parcel.writeString("google");
        parcel.setDataPosition(0);
        RefundWebEntity refund = new RefundWebEntity(parcel);
        // Status is set after construction, so reading 3 back shows that writeToParcel includes
        // it.
        refund.setStatus(3);
        Parcel out = Parcel.obtain();
        refund.writeToParcel(out, 0);
        out.setDataPosition(0);
        RefundWebEntity back = RefundWebEntity.CREATOR.createFromParcel(out);
        assertEquals("vip_month", back.getProductId());
        assertEquals("google", back.getPayChannel());
        assertEquals(3, back.getStatus());
        assertTrue(back.isChecked());
        // clone gives a RefundWebEntity that keeps the product id.
        assertEquals("vip_month", ((RefundWebEntity) back.clone()).getProductId());
    }
}
