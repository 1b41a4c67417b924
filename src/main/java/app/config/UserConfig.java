package app.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatDelegate;

import app.user.ContentInfo;
import app.user.FontConfig;
import app.user.PageType;
import app.theme.ReadTheme;
import app.user.PaySource;

import com.pelnoren.audiobook.model.LibBookReadInfo;
import com.pelnoren.audiobook.model.ReadPageConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in user's settings and account state, kept in one SharedPreferences file. Every
 * value is read from and written to the file on each call, so all holders see the same values.
 */
public class UserConfig extends PrefsStore {

    static final String KEY_TOKEN = "token";
    static final String KEY_USER_ID = "user_id";
    static final String KEY_LOGIN_ACCOUNT = "login_account";
    static final String KEY_NEW_USER = "new_user";
    static final String KEY_EMAIL_BOUND = "email_bound";

    static final String KEY_COIN_BALANCE = "coin_balance";
    static final String KEY_COUPON_BALANCE = "coupon_balance";
    static final String KEY_PRAISE = "praise";

    static final String KEY_VIP_EXPIRE_TIME = "vip_expire_time";
    static final String KEY_VIP_TYPE = "vip_type";
    static final String KEY_VIP_BENEFIT = "vip_benefit";
    static final String KEY_VIP_DISCOUNT = "vip_discount";
    static final String KEY_VIP_LEVEL = "vip_level";
    static final String KEY_BOUGHT_LEVEL = "bought_level";
    static final String KEY_EXCLUDED_VIP_TYPES = "excluded_vip_types";
    static final String KEY_VIP_VERSION_ENABLED = "vip_version_enabled";
    static final String KEY_VIP_VERSION_CLOSED = "vip_version_closed";

    static final String KEY_GENDER = "gender";
    static final String KEY_PREFERENCE_NOVEL = "preference_novel";
    static final String KEY_PREFERENCE_FLAG = "preference_flag";
    static final String KEY_JUMP_BOY_NOVEL = "jump_boy_novel";
    static final String KEY_JUMP_GIRL_NOVEL = "jump_girl_novel";
    static final String KEY_JUMP_SKIP = "jump_skip";
    static final String KEY_HOME_PAGE = "home_page";

    static final String KEY_AUTO_BUY = "auto_buy";
    static final String KEY_VIDEO_AUTO_BUY = "video_auto_buy";
    static final String KEY_CLOSED_STATE = "closed_state";
    static final String KEY_PAY_SOURCE = "pay_source";
    static final String KEY_PAY_SOURCE_ID = "pay_source_id";
    static final String KEY_PAY_ITEMS = "pay_items";
    static final String KEY_PAY_INFO_ID = "pay_info_id";
    static final String KEY_CURRENCY_SYMBOL = "currency_symbol";

    static final String KEY_NOTICE_PENDING = "notice_pending_count";
    static final String KEY_NOTICE_REMINDER = "notice_reminder_count";
    static final String KEY_AD_CD_END_TIME = "ad_cd_end_time";
    static final String KEY_FREE_READ_END_TIME = "free_read_end_time";
    static final String KEY_READ_INFOS = "read_infos";
    static final String KEY_READ_RECORD = "read_record";
    static final String KEY_VIDEO_HOME_HIDDEN = "video_home_hidden";
    static final String KEY_LAST_ENTER_VIDEO = "last_enter_video";

    static final String KEY_FLOAT_WINDOW_CLOSED = "float_window_closed";
    static final String KEY_RIGHT_SCREEN_FLOAT = "right_screen_float";
    static final String KEY_THEATER_MUTE = "theater_mute";
    static final String KEY_THEATER_ENTRY = "theater_entry";
    static final String KEY_AGREEMENT_STATE = "agreement_state";
    static final String KEY_PRIVACY_STATE = "privacy_state";
    static final String KEY_CHANNEL_TYPE = "channel_type";
    static final String KEY_PAGE_TYPE = "page_type";
    static final String KEY_FONT_SIZE = "font_size";
    static final String KEY_READ_FONT_ID = "read_font_id";
    static final String KEY_READ_FONT_HASH = "read_font_hash";
    static final String KEY_AUTO_SCROLL_SPEED = "auto_scroll_speed";
    static final String KEY_READ_GUIDE_SHOWN = "read_guide_shown";
    static final String KEY_NOTIFICATION_PROMPT_SHOWN = "notification_prompt_shown";
    static final String KEY_SIGN_IN_TOAST_DATE = "sign_in_toast_date";
    static final String KEY_WHATSAPP_CHECKED = "whatsapp_checked";
    /**
     * The server time offset is not an account key, so reset() keeps it.
     */
    static final String KEY_SERVER_TIME_OFFSET = "server_time_offset";

    /**
     * These switches are not account keys either; reset() leaves them.
     */
    static final String KEY_DEBUG_ENABLED = "debug_enabled";
    static final String KEY_PUSH_ENABLED = "push_enabled";
    static final String KEY_REVIEW_COIN_ENABLED = "review_coin_enabled";
    static final String KEY_WATCH_AD_ENABLED = "watch_ad_enabled";
    static final String KEY_RANK_PERIOD_ENABLED = "rank_period_enabled";
    static final String KEY_LIMITED_RANK_MODE = "limited_rank_mode";
    static final String KEY_DOMESTIC_MODE = "domestic_mode";

    /**
     * The values that belong to one account; reset() removes them, while the device's display
     * choices (font, float windows, mute, page and channel) stay.
     */
    static final String[] ACCOUNT_KEYS = {
            KEY_TOKEN, KEY_USER_ID, KEY_LOGIN_ACCOUNT, KEY_NEW_USER, KEY_EMAIL_BOUND,
            KEY_COIN_BALANCE, KEY_COUPON_BALANCE, KEY_PRAISE,
            KEY_VIP_EXPIRE_TIME, KEY_VIP_TYPE, KEY_VIP_BENEFIT, KEY_VIP_DISCOUNT, KEY_VIP_LEVEL,
            KEY_BOUGHT_LEVEL, KEY_EXCLUDED_VIP_TYPES, KEY_VIP_VERSION_ENABLED, KEY_VIP_VERSION_CLOSED,
            KEY_GENDER, KEY_PREFERENCE_NOVEL, KEY_PREFERENCE_FLAG, KEY_JUMP_BOY_NOVEL,
            KEY_JUMP_GIRL_NOVEL, KEY_JUMP_SKIP, KEY_HOME_PAGE,
            KEY_AUTO_BUY, KEY_VIDEO_AUTO_BUY, KEY_CLOSED_STATE, KEY_PAY_SOURCE, KEY_PAY_SOURCE_ID,
            KEY_PAY_ITEMS, KEY_PAY_INFO_ID, KEY_CURRENCY_SYMBOL,
            KEY_NOTICE_PENDING, KEY_NOTICE_REMINDER, KEY_AD_CD_END_TIME, KEY_FREE_READ_END_TIME,
            KEY_READ_INFOS, KEY_READ_RECORD, KEY_VIDEO_HOME_HIDDEN, KEY_LAST_ENTER_VIDEO};

    /**
     * Each subclass passes the name of its file; AppConfig passes PREFS_NAME.
     */
    public UserConfig(Context context, String prefsName) {
        super(context, prefsName);
    }

    // ---- login ----

    /**
     * Logged-in state follows the token: true while a non-empty token is stored.
     */
    public boolean isLoggedIn() {
        // Only the token counts: a user id stored without a token still reads as logged out.
        return !TextUtils.isEmpty(getString(KEY_TOKEN, ""));
    }

    public String getUserId() {
        return getString(KEY_USER_ID, "");
    }

    public void saveThirdPartyLogin(String token, String userId, boolean isNewUser, boolean hasEmail) {
        // isLoggedIn looks only at the token, so an empty token here leaves the user logged out.
        putString(KEY_TOKEN, token);
        putString(KEY_USER_ID, userId);
        putBoolean(KEY_NEW_USER, isNewUser);
        putBoolean(KEY_EMAIL_BOUND, hasEmail);
    }

    public void setLoginAccount(String account) {
        putString(KEY_LOGIN_ACCOUNT, account);
    }

    /**
     * Removes the token and the ids stored with it, so isLoggedIn() turns false.
     */
    public void clearLoginInfo() {
        // Only the login keys go; balances, VIP and the other account values stay until reset().
        remove(KEY_TOKEN);
        remove(KEY_USER_ID);
        remove(KEY_LOGIN_ACCOUNT);
        remove(KEY_NEW_USER);
        remove(KEY_EMAIL_BOUND);
    }

    /**
     * The session was dropped by the server: the login info goes.
     */
    public void clear() {
        clearLoginInfo();
    }

    /**
     * Starts over for the next account: every account value goes back to its default.
     */
    public void reset() {
        // Keys outside ACCOUNT_KEYS, such as font size, page type, channel and the server time
        // offset, are kept.
        for (String key : ACCOUNT_KEYS) {
            remove(key);
        }
    }

    // ---- balances ----

    public long getCoinBalance() {
        return getLong(KEY_COIN_BALANCE, 0L);
    }

    public void setCoinBalance(long coinBalance) {
        putLong(KEY_COIN_BALANCE, coinBalance);
    }

    public long getCouponBalance() {
        return getLong(KEY_COUPON_BALANCE, 0L);
    }

    public void setCouponBalance(long couponBalance) {
        putLong(KEY_COUPON_BALANCE, couponBalance);
    }

    /**
     * The coin balance left after a purchase.
     */
    public void setBeanBalance(int bean) {
        // The int is widened to long; the coupon balance is left as it is.
        setCoinBalance(bean);
    }

    /**
     * Coins and coupons are both spent on chapters, so what a user can pay with is their sum.
     */
    public long getAvailableCoins() {
        // Coins 120 and coupons 30 give 150.
        return getCoinBalance() + getCouponBalance();
    }

    /**
     * getCoins includes coupons; getBalanceCoins and goldenCount return coins alone.
     */
    public long getCoins() {
        return getAvailableCoins();
    }

    public long getBalanceCoins() {
        return getCoinBalance();
    }

    public long goldenCount() {
        return getCoinBalance();
    }

    /**
     * These four return the coupon balance alone.
     */
    public long getBalanceTicket() {
        return getCouponBalance();
    }

    public long getBonusBalance() {
        return getCouponBalance();
    }

    public long ticketCount() {
        return getCouponBalance();
    }

    public long getBindCoupons() {
        return getCouponBalance();
    }

    public void setPraise(boolean praise) {
        putBoolean(KEY_PRAISE, praise);
    }

    // ---- VIP ----

    /**
     * Seconds since the epoch; 0 when the user never had VIP.
     */
    public long getVipExpireTime() {
        return getLong(KEY_VIP_EXPIRE_TIME, 0L);
    }

    public void setVipExpireTime(long seconds) {
        putLong(KEY_VIP_EXPIRE_TIME, seconds);
    }

    public long getVipEndTime() {
        return getVipExpireTime();
    }

    /**
     * VIP holds while the stored expiry lies after the server's current time.
     */
    public boolean isVip() {
        // The expiry is in seconds, so it is scaled to milliseconds: an expiry of 1,000 s is
        // 1,000,000 ms, and VIP holds while the server clock reads less.
        return getVipExpireTime() * 1000L > getServerTimeMillis();
    }

    public boolean isVipActive() {
        return isVip();
    }

    public boolean isVipEnabled() {
        return isVip();
    }

    public int getVipType() {
        return getInt(KEY_VIP_TYPE, 0);
    }

    public void setVipType(int vipType) {
        putInt(KEY_VIP_TYPE, vipType);
    }

    public String getVipBenefit() {
        return getString(KEY_VIP_BENEFIT, "");
    }

    public String getVipDiscount() {
        return getString(KEY_VIP_DISCOUNT, "");
    }

    /**
     * Prices are discounted only for a VIP user with a discount on record.
     */
    public boolean isVipDiscountEnabled() {
        return isVip() && !TextUtils.isEmpty(getVipDiscount());
    }

    /**
     * The "open VIP" notice offers the VIP discount.
     */
    public String getVipNoticeValue() {
        return getVipDiscount();
    }

    public int vipLevel() {
        return getInt(KEY_VIP_LEVEL, 0);
    }

    public int boughtLevel() {
        return getInt(KEY_BOUGHT_LEVEL, 0);
    }

    public String getExcludedVipTypes() {
        return getString(KEY_EXCLUDED_VIP_TYPES, "");
    }

    public boolean isVipVersionEnabled() {
        return getBoolean(KEY_VIP_VERSION_ENABLED, false);
    }

    public int getVipVersionClosed() {
        return getInt(KEY_VIP_VERSION_CLOSED, 0);
    }

    public void setVipVersionClosed(int closed) {
        putInt(KEY_VIP_VERSION_CLOSED, closed);
    }

    // ---- preferences ----

    /**
     * 0 means no preference yet; 2 is male and 3 is female.
     */
    public int getGender() {
        return getInt(KEY_GENDER, 0);
    }

    public int gender() {
        return getGender();
    }

    public void setGender(int gender) {
        putInt(KEY_GENDER, gender);
    }

    public void setPreferenceNovel(int preferenceType) {
        putInt(KEY_PREFERENCE_NOVEL, preferenceType);
    }

    public int getReadingPreference() {
        return getInt(KEY_PREFERENCE_NOVEL, 0);
    }

    /**
     * 0 until a reading preference has been saved for the user, then 1.
     */
    public int getPreferenceFlag() {
        return getInt(KEY_PREFERENCE_FLAG, 0);
    }

    public void setPreferenceFlag(int flag) {
        putInt(KEY_PREFERENCE_FLAG, flag);
    }

    public int getPreferenceStatus() {
        return getPreferenceFlag();
    }

    public void setPreferenceStatus(int status) {
        setPreferenceFlag(status);
    }

    public void setJumpTo(int boyNovel, int girlNovel, int skip) {
        putInt(KEY_JUMP_BOY_NOVEL, boyNovel);
        putInt(KEY_JUMP_GIRL_NOVEL, girlNovel);
        putInt(KEY_JUMP_SKIP, skip);
    }

    /**
     * The page a launch enters first, as the server names it.
     */
    public void setHomePage(String homePage) {
        putString(KEY_HOME_PAGE, homePage);
    }

    public String getSettingEnterPage() {
        return getString(KEY_HOME_PAGE, "");
    }

    public String getSettingEnterConfig() {
        return getSettingEnterPage();
    }

    public boolean isDomesticMode() {
        return getBoolean(KEY_DOMESTIC_MODE, false);
    }

    // ---- purchase ----

    public void setAutoBuy(int autoBuy) {
        putInt(KEY_AUTO_BUY, autoBuy);
    }

    public boolean isAutoBuyEnabled() {
        // Only 1 turns auto-buy on; unset or any other value leaves it off.
        return getInt(KEY_AUTO_BUY, 0) == 1;
    }

    public boolean isAutoBuy() {
        return isAutoBuyEnabled();
    }

    public void setVideoAutoBuy(int videoAutoBuy) {
        putInt(KEY_VIDEO_AUTO_BUY, videoAutoBuy);
    }

    /**
     * The video auto-buy value, sent along whenever the reading auto-buy changes.
     */
    public int getAutoBuyMode() {
        return getInt(KEY_VIDEO_AUTO_BUY, 0);
    }

    /**
     * 1 closed, 0 open, -1 when the state could not be loaded.
     */
    public void setClosedState(int closedState) {
        putInt(KEY_CLOSED_STATE, closedState);
    }

    public boolean isPayHidden() {
        // Pay is hidden only at 1; the -1 of a failed load shows pay, as 0 does.
        return getInt(KEY_CLOSED_STATE, 0) == 1;
    }

    /**
     * Records where a purchase started; the id may be null.
     */
    public void setPaySource(PaySource source, String sourceId) {
        // source must not be null, as its getValue is called. A null id is stored as "", so
        // getSourceId returns "" when there is none.
        putString(KEY_PAY_SOURCE, source.getValue());
        putString(KEY_PAY_SOURCE_ID, sourceId == null ? "" : sourceId);
    }

    public void reportPaySource(PaySource source, String sourceId) {
        setPaySource(source, sourceId);
    }

    public void reportSource(PaySource source, String sourceId) {
        setPaySource(source, sourceId);
    }

    public void recordSource(PaySource source, String sourceId) {
        setPaySource(source, sourceId);
    }

    public void setSource(PaySource source, String sourceId) {
        setPaySource(source, sourceId);
    }

    public void setHomeRecommend(PaySource source, String sourceId) {
        setPaySource(source, sourceId);
    }

    /**
     * A source known only by name; it carries no id.
     */
    public void setPaySourceName(String sourceName) {
        putString(KEY_PAY_SOURCE, sourceName);
        // The id is cleared, so an earlier source's id is not left paired with this name.
        putString(KEY_PAY_SOURCE_ID, "");
    }

    public String getSource() {
        return getString(KEY_PAY_SOURCE, "");
    }

    public String getSourceName() {
        return getSource();
    }

    public String getOrderSource() {
        return getSource();
    }

    public String getSourceId() {
        return getString(KEY_PAY_SOURCE_ID, "");
    }

    /**
     * The raw JSON array of pay items as last returned by the server.
     */
    public void setPayItems(String payItems) {
        putString(KEY_PAY_ITEMS, payItems);
    }

    public String getPayInfoList() {
        return getString(KEY_PAY_ITEMS, "");
    }

    public void setPayInfoList(String payInfoList) {
        setPayItems(payInfoList);
    }

    public String getPayInfoId() {
        return getString(KEY_PAY_INFO_ID, "");
    }

    public void setPayInfoId(String payInfoId) {
        putString(KEY_PAY_INFO_ID, payInfoId);
    }

    public void setCurrencySymbol(String currencySymbol) {
        putString(KEY_CURRENCY_SYMBOL, currencySymbol);
    }

    public String getCurrency() {
        return getString(KEY_CURRENCY_SYMBOL, "");
    }

    /**
     * The pay items hold server text in the language they were fetched in, so a language change
     * drops them until they are fetched again.
     */
    public void clearLanguageCache() {
        remove(KEY_PAY_ITEMS);
        remove(KEY_PAY_INFO_ID);
    }

    // ---- notices and rewards ----

    public void saveNoticeCounts(int pendingCount, int reminderCount) {
        putInt(KEY_NOTICE_PENDING, pendingCount);
        putInt(KEY_NOTICE_REMINDER, reminderCount);
    }

    public int getDailyShowCount() {
        return getInt(KEY_NOTICE_PENDING, 0);
    }

    public int getTotalShowCount() {
        return getInt(KEY_NOTICE_REMINDER, 0);
    }

    /**
     * Today on the server's clock, as yyyy-MM-dd in the device's time zone.
     */
    public String getCurrentDate() {
        // Locale.ENGLISH keeps the digits ASCII in every device language, so keys and comparisons
        // built from this date agree.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(getServerTimeMillis()));
    }

    /**
     * The sign-in tip shows at most once a day.
     */
    public boolean shouldShowSignInToast() {
        // An empty stored date never equals today, so the tip shows the first time.
        return !TextUtils.equals(getString(KEY_SIGN_IN_TOAST_DATE, ""), getCurrentDate());
    }

    public void markSignInToastShown() {
        putString(KEY_SIGN_IN_TOAST_DATE, getCurrentDate());
    }

    /**
     * Seconds since the epoch at which the ad cooldown ends; 0 when none ran.
     */
    public long getAdCdEndTime() {
        return getLong(KEY_AD_CD_END_TIME, 0L);
    }

    public void setAdCdEndTime(long seconds) {
        putLong(KEY_AD_CD_END_TIME, seconds);
    }

    public long getAdCooldownTime() {
        return getAdCdEndTime();
    }

    public long getFreeReadEndTime() {
        return getLong(KEY_FREE_READ_END_TIME, 0L);
    }

    public void setFreeReadEndTime(long endTime) {
        putLong(KEY_FREE_READ_END_TIME, endTime);
    }

    // ---- reading ----

    /**
     * Last-read positions by novel id, from the stored JSON array; empty when none is stored or
     * the text does not parse.
     */
    public SparseArray<LibBookReadInfo> getReadInfos() {
        SparseArray<LibBookReadInfo> readInfos = new SparseArray<>();
        String json = getString(KEY_READ_INFOS, "");
        // Text that does not parse as an array gives the empty result.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    // Entries that are not objects are skipped.
                    if (obj != null) {
                        LibBookReadInfo info = new LibBookReadInfo(obj);
                        // A later entry for the same novel id replaces an earlier one.
                        readInfos.put(info.getNovelId(), info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return readInfos;
    }

    /**
     * The content last read or watched, kept for the resume card.
     */
    public void setContentInfo(ContentInfo info) {
        // info must not be null, as its toJson is called.
        putString(KEY_READ_RECORD, info.toJson());
    }

    public String getReadRecordJson() {
        return getString(KEY_READ_RECORD, "");
    }

    public void clearReadRecord() {
        remove(KEY_READ_RECORD);
    }

    public int getFontSize() {
        // 18 until the user picks a size.
        return getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public void setFontSize(int size) {
        putInt(KEY_FONT_SIZE, size);
    }

    public void saveReadFont(FontConfig font) {
        // Id and hash are stored in one call, as a pair.
        putInt(KEY_READ_FONT_ID, font.getFontId());
        putString(KEY_READ_FONT_HASH, font.getFontHash());
    }

    public void setAutoScrollSpeed(int speed) {
        putInt(KEY_AUTO_SCROLL_SPEED, speed);
    }

    public boolean isReadGuideShown() {
        return getBoolean(KEY_READ_GUIDE_SHOWN, false);
    }

    public void setReadGuideShown(boolean shown) {
        putBoolean(KEY_READ_GUIDE_SHOWN, shown);
    }

    public void setShowReadGuide(boolean shown) {
        setReadGuideShown(shown);
    }

    /**
     * Follows the saved app night mode, which the reader theme writes when it goes dark or light.
     */
    public boolean isNightMode() {
        // Read from the device-wide settings rather than this file, so sign-out and reset() leave
        // it.
        return AppConfig.getAppSettings().getNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }

    // ---- pages and display ----

    /**
     * The page the user was on, as a PageType code; 0 when none was recorded.
     */
    public int getSavedPageType() {
        return getInt(KEY_PAGE_TYPE, 0);
    }

    void savePageType(PageType pageType) {
        // Package-private: AppConfig calls it when a screen pauses.
        putInt(KEY_PAGE_TYPE, pageType.getCode());
    }

    public int getChannelType() {
        return getInt(KEY_CHANNEL_TYPE, 0);
    }

    public void setChannelType(int channelType) {
        putInt(KEY_CHANNEL_TYPE, channelType);
    }

    public int getLastChannel() {
        return getChannelType();
    }

    public int getVideoHomeHidden() {
        return getInt(KEY_VIDEO_HOME_HIDDEN, 0);
    }

    public void setVideoHomeHidden(int hidden) {
        putInt(KEY_VIDEO_HOME_HIDDEN, hidden);
    }

    public boolean getLastEnterVideo() {
        return getBoolean(KEY_LAST_ENTER_VIDEO, false);
    }

    /**
     * -1 until a launch decides; 0 opens the theater.
     */
    public void setTheaterEntry(int entry) {
        putInt(KEY_THEATER_ENTRY, entry);
    }

    public void setDefaultTab(int tab) {
        setTheaterEntry(tab);
    }

    public void setVideoState(int state) {
        setTheaterEntry(state);
    }

    public void setAgreementState(int state) {
        putInt(KEY_AGREEMENT_STATE, state);
    }

    public void setPrivacyState(int state) {
        putInt(KEY_PRIVACY_STATE, state);
    }

    public boolean getTheaterMute() {
        return getBoolean(KEY_THEATER_MUTE, false);
    }

    public void setTheaterMute(boolean mute) {
        putBoolean(KEY_THEATER_MUTE, mute);
    }

    /**
     * Set to 1 once the user closes a float window; from then on float windows stay hidden.
     */
    public void setFloatWindowCloseState(int state) {
        putInt(KEY_FLOAT_WINDOW_CLOSED, state);
    }

    public boolean isFloatWindowDisabled() {
        // Only 1 hides them; unset or any other value keeps float windows shown.
        return getInt(KEY_FLOAT_WINDOW_CLOSED, 0) == 1;
    }

    public boolean isFloatHidden() {
        return isFloatWindowDisabled();
    }

    /**
     * The right-screen float is on until the user closes it (state 0).
     */
    public void setRightScreenFloatState(int state) {
        putInt(KEY_RIGHT_SCREEN_FLOAT, state);
    }

    public boolean isRightScreenFloatEnabled() {
        // The default is 1, so the float shows until a 0 is stored; every other value counts as
        // on.
        return getInt(KEY_RIGHT_SCREEN_FLOAT, 1) != 0;
    }

    public boolean isNotificationPromptShown() {
        return getBoolean(KEY_NOTIFICATION_PROMPT_SHOWN, false);
    }

    public void setNotificationPromptShown(boolean shown) {
        putBoolean(KEY_NOTIFICATION_PROMPT_SHOWN, shown);
    }

    public boolean isWhatsAppChecked() {
        return getBoolean(KEY_WHATSAPP_CHECKED, false);
    }

    public void markWhatsAppChecked() {
        putBoolean(KEY_WHATSAPP_CHECKED, true);
    }

    // ---- switches ----

    public boolean isDebugEnabled() {
        return getBoolean(KEY_DEBUG_ENABLED, false);
    }

    public boolean isPushEnabled() {
        // Defaults to on, unlike the other switches.
        return getBoolean(KEY_PUSH_ENABLED, true);
    }

    public boolean isReviewCoinEnabled() {
        return getBoolean(KEY_REVIEW_COIN_ENABLED, false);
    }

    public boolean isWatchAdEnabled() {
        return getBoolean(KEY_WATCH_AD_ENABLED, false);
    }

    public boolean isRankPeriodEnabled() {
        return getBoolean(KEY_RANK_PERIOD_ENABLED, false);
    }

    public boolean isLimitedRankMode() {
        return getBoolean(KEY_LIMITED_RANK_MODE, false);
    }

    /** The reader's pick of channel: the gender (2 boys, 3 girls, 1 skipped, 0 none yet). */
    public int getModeType() {
        return getGender();
    }

    /** The server's reading preference (2 boys, 3 girls), for a reader who picked no channel. */
    public int getModeLevel() {
        return getReadingPreference();
    }

    // ---- server time ----

    /**
     * Server clock minus local clock, in milliseconds.
     */
    public void setServerTimeOffset(long offset) {
        putLong(KEY_SERVER_TIME_OFFSET, offset);
    }

    public long getServerTimeMillis() {
        // Local 1,000,000 ms with an offset of 5,000 gives 1,005,000 ms; with no offset stored the
        // local clock is used as it is.
        return System.currentTimeMillis() + getLong(KEY_SERVER_TIME_OFFSET, 0L);
    }

    public long getServerTimeSeconds() {
        // Integer division truncates: 1,005,999 ms gives 1,005 s.
        return getServerTimeMillis() / 1000L;
    }

    /**
     * The request timestamp, in server seconds.
     */
    public long getTimestamp() {
        return getServerTimeSeconds();
    }

    /**
     * A link is the app's own when it starts with the schema the server configured; with no schema
     * stored no link is.
     */
    public boolean isValidDeepLink(String link) {
        String schema = AppConfig.getSettings().getString(AppSettingsEditor.KEY_SCHEMA, "");
        return !TextUtils.isEmpty(schema) && link != null && link.startsWith(schema);
    }

    // ---- reader page settings ----

    /** The reader's text size in sp until one is chosen in its settings. */
    static final int DEFAULT_FONT_SIZE = 18;

    /**
     * Kept in memory per UserConfig instance, never in the file.
     */
    private ReadPageConfig readPageConfig;

    /**
     * The reader's page settings, one object for the whole app, starting on the first light theme,
     * the kept font size (the paginator reads paragraphSpacing as the text size) and single line
     * spacing, the first of the settings dialog's options.
     */
    public ReadPageConfig getReadPageConfig() {
        // The font size is read only when the object is built; a later setFontSize does not change
        // an object that already exists.
        if (readPageConfig == null) {
            readPageConfig = new ReadPageConfig();
            readPageConfig.setTheme(ReadTheme.LIGHT_THEME_1);
            readPageConfig.setParagraphSpacing(getFontSize());
            readPageConfig.setLineSpacing(1.0f);
        }
        return readPageConfig;
    }

    public ReadPageConfig getReaderSettings() {
        return getReadPageConfig();
    }

    public ReadPageConfig getReadSetting() {
        return getReadPageConfig();
    }
}
