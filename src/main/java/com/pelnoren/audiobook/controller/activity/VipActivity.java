/*
 * Runs the VIP purchase screen: it reads the launch extras, builds the agreement links and a
 * horizontal list of VIP options, and asks PaymentApi for those options, which come back through
 * onSuccess. A buy tap either pays at once or, for a current non-subscription VIP, first shows a
 * dialog with the projected expiry date. Paying fetches a vendor list for the option's product id
 * and opens the web pay screen through an activity-result launcher. A RESULT_OK reply extends the
 * expiry and type stored in UserConfig and relabels the buy button. initView must store the extras
 * before initEvent reads source, and initData must create the adapter and views before onSuccess
 * uses them.
 */
package com.pelnoren.audiobook.controller.activity;

import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.pay.WebPayWebActivity;
import com.pelnoren.audiobook.model.VipOption;
import com.mayday.readit.R;

import app.config.AppConfig;
import app.config.UserConfig;
import app.meldelor.CallbackHost;
import app.meldelor.DialogType;
import app.event2.GlobalEventBus;
import app.home.VipOptionAdapter;
import app.language.LanguageHelper;
import listener.ClickListener;
import statusbar.StatusBarUtils;
import app.user.EventReporter;
import app.user.PaySource;
import app.user.PaymentApi;
import app.user.VipTypeUtil;
import app.util.AppLogger;
import app.util.DensityUtils;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.TextFormatter;
import app.util.TimeUtils;
import app.util.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "我-VIP")
public class VipActivity extends BaseActivity implements PaymentApi.VipOptionCallback {

    /**
     * Holds the option list; its selected option drives confirmPurchase and extendVipPeriod, and
     * its price unit formats the renewal dialog text.
     */
    private VipOptionAdapter vipAdapter;
    private LinearLayout versionLayout;
    private BaseTextView buyBtn, monthHintTv, privilegeTitleTv;
    /**
     * Registered in initData; the pay screen's result comes back through it to onPayResult.
     */
    private ActivityResultLauncher payResultLauncher;
    /**
     * paySource and paySourceId come from the launch extras and are passed on to the pay screen
     * unchanged.
     */
    private String paySource;
    private String paySourceId;
    private final int defaultMonths = 1;
    private String source;

    /**
     * createIntent returns null only for a null context, so both checks end in the same early
     * return.
     */
    public static void launch(Context context, String source, String paySource, String paySourceId) {
        Intent intent = createIntent(context, source, paySource, paySourceId);
        if (context == null || intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * paySource must be non-null, because its value is read before launch runs.
     */
    public static void launchWithSource(Context context, String source, PaySource paySource, String paySourceId) {
        launch(context, source, paySource.getValue(), paySourceId);
    }


    /**
     * The option request passes the current language index, and its result arrives in this
     * activity's onSuccess or onFailure. A source visit is reported only when the extra was
     * non-empty.
     */
    @Override
    public void initEvent() {
        PaymentApi paymentApi = new PaymentApi();
        paymentApi.getVipOptions(this, LanguageHelper.getInstance().getLanguageIndex(), this);
        if (!TextUtils.isEmpty(source)) {
            trackSource(source);
        }
    }

    @Override
    public void initData() {
        setContentView(R.layout.vip_layout);
        StatusBarUtils.fitStatusBarHeight(findViewById(R.id.titleView), true);
        buyBtn = findViewById(R.id.buy_btn);
        buyBtn.setOnClickListener(clickListener);
        versionLayout = findViewById(R.id.vip_version_layout);
        privilegeTitleTv = findViewById(R.id.vip_privilege_title);
        ImageView imgBg = findViewById(R.id.imgBg);
        // Uses the light gradient unless the system is in night mode.
        imgBg.setImageResource(!DeviceUtil.isSystemNightMode(this) ? R.drawable.android_gradientbg_light : R.drawable.android_vip_bg_gradient);
        // The banner shows only when it is enabled, has not been closed (flag 0) and the user is
        // VIP; the close button stores 1, so it stays hidden on later visits.
        versionLayout.setVisibility(AppConfig.getUserConfig().isVipVersionEnabled() && (AppConfig.getUserConfig().getVipVersionClosed() == 0) && AppConfig.getUserConfig().isVip() ? View.VISIBLE : View.GONE);
        findViewById(R.id.vip_version_close).setOnClickListener(clickListener);
        TextView privilegeTv = findViewById(R.id.vip_privilege);

        String agreementStr = getString(R.string.user_vip_tips_2, getString(LanguageHelper.getInstance().getAppNameResId()));
        SpannableString spannableString = new SpannableString(agreementStr);
        // Must be set before the clickable spans below are drawn, because their updateDrawState
        // reads this field.
        pinkColor = ContextCompat.getColor(this, R.color.color_Pink);

        ForegroundColorSpan pinkSpan = new ForegroundColorSpan(pinkColor);

        String agreement = getString(R.string.user_vip_tips_agreement1, getString(LanguageHelper.getInstance().getAppNameResId()));
        String automaticAgreement = getString(R.string.user_vip_tips_agreement2);
        // Opens the service agreement page; it draws in pink with no underline rather than the
        // default link style.
        ClickableSpan agreementClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Helper.trackViewOnClick(widget);
                showWebPage(getString(R.string.vip_describe_title, getString(LanguageHelper.getInstance().getAppNameResId())), LanguageHelper.getInstance().localizeUrl("https://www.audiotales.example/agreement/vip-service-en.html"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(pinkColor);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan automaticAgreementClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Helper.trackViewOnClick(widget);
                showWebPage(getString(R.string.vip_describe_monthly_title), LanguageHelper.getInstance().localizeUrl("https://www.audiotales.example/agreement/automatic-renewal-service-en.html"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(pinkColor);
                ds.setUnderlineText(false);
            }
        };
        // The formatted tip must contain both link texts, because each span covers the range where
        // its text first appears.
        int agreementStart = agreementStr.indexOf(agreement);
        int agreementEnd = agreementStart + agreement.length();
        int automaticAgreementStart = agreementStr.indexOf(automaticAgreement);
        int automaticAgreementEnd = automaticAgreementStart + automaticAgreement.length();
        spannableString.setSpan(agreementClick, agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(pinkSpan, agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(automaticAgreementClick, automaticAgreementStart, automaticAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(pinkSpan, automaticAgreementStart, automaticAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        BaseTextView bottomDescribeTv = findViewById(R.id.bottom_describe_tv_2);
        monthHintTv = findViewById(R.id.vip_month_hint_tv);
        // LinkMovementMethod is what sends taps to the ClickableSpan handlers; without it the
        // links would not respond.
        bottomDescribeTv.setMovementMethod(LinkMovementMethod.getInstance());
        bottomDescribeTv.setSelected(true);
        bottomDescribeTv.setText(spannableString);

        vipAdapter = new VipOptionAdapter(this);
        // The excluded VIP types from UserConfig are given to the adapter before any options
        // arrive.
        vipAdapter.parseExcludedTypes(AppConfig.getUserConfig().getExcludedVipTypes());
        // Selecting an option replaces the hint text under the list with that option's message.
        vipAdapter.setListener((item, position) -> {
            updateMonthHint((VipOption) item, position);
        });
        RecyclerView recyclerView = findViewById(R.id.list_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // ItemSpacingDecoration supplies the horizontal padding between and around the option
        // cards.
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        recyclerView.setAdapter(vipAdapter);

        // Sets the first label for the button: buy for non-VIP users, renew for VIP users.
        refreshBuyButton();
        privilegeTv.setText(getString(R.string.vip_detail_benefit_str, AppConfig.getUserConfig().getVipBenefit()));
        // Registered during setup, since the AndroidX result API needs registration before the
        // activity starts; the callback hands each result to onPayResult.
        payResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult()
                , (ActivityResult result) -> {
                    onPayResult(result);
                });
        findViewById(R.id.imgBack).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onSuccess(List<VipOption> list, int renew, String excludeTypes) {
        vipAdapter.setOptions(list, excludeTypes);
        buyBtn.setVisibility(View.VISIBLE);
        if (!ListUtils.isCollectionEmpty(list)) {
            VipOption item = list.get(0);
            monthHintTv.setText(item.getMsg());
        }
        if (!ListUtils.isCollectionEmpty(list)) {
            for (VipOption vipOption : list) {
                if (vipOption.getFreeCoin() > 0) {
                    privilegeTitleTv.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Created as a field initializer during construction, so it is non-null by the time initData
     * attaches it to the views.
     */
    private final ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.buy_btn) {
                confirmPurchase();
            } else if (id == R.id.vip_version_close) {
                AppConfig.getUserConfig().setVipVersionClosed(1);
                versionLayout.setVisibility(View.GONE);
            }
        }
    };

    private int pinkColor;

    @Override
    public void initView() {
        // These keys match the ones written by createIntent; without an intent all three fields
        // stay null.
        if (getIntent() != null) {
            source = getIntent().getStringExtra("source");
            paySource = getIntent().getStringExtra("key_pay_source");
            paySourceId = getIntent().getStringExtra("key_pay_source_id");
        }
    }

    @Override
    public void applySystemBarStyle() {
        StatusBarUtils.setStatusBarDarkMode(this, DeviceUtil.isSystemNightMode(this));
    }

    /**
     * Hands the title and URL to MainWebActivity as the "title" and "url" extras.
     */
    private void showWebPage(String title, String url) {
        Intent intent = new Intent(this, MainWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Sends a "VIP:source" event whose "from" field carries the source passed at launch.
     */
    public void trackSource(String source) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEvent("VIP:source", jsonObject);
    }

    /**
     * Packs the three launch values under the keys that initView reads back.
     */
    public static Intent createIntent(Context context, String source, String paySource, String paySourceId) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("key_pay_source", paySource);
        intent.putExtra("key_pay_source_id", paySourceId);
        return intent;
    }

    /**
     * With no selected option nothing happens. Non-VIP users pay at once, while VIP users with a
     * subscription type are stopped with a toast. Other VIP users see a dialog with the expiry
     * date the purchase would give.
     */
    private void confirmPurchase() {
        VipOption option = vipAdapter.getSelectedOption();
        if (option == null) {
            return;
        }
        int vipType = AppConfig.getUserConfig().getVipType();
        if (!AppConfig.getUserConfig().isVip()) {
            purchaseOption(option);
        } else {
            if (VipTypeUtil.isSubscriptionType(vipType)) {
                Toast.makeText(this, getString(R.string.vip_without_buy), Toast.LENGTH_SHORT).show();
                return;
            }
            // Stored expiry is in seconds; it is scaled to milliseconds for the arithmetic below.
            long expireMillis = AppConfig.getUserConfig().getVipExpireTime() * 1000L;
            // The value is multiplied by milliseconds per day, so it counts days: 30 by default,
            // 90 for types 2 and 5, and 365 for types 3 and 6.
            int addMonths = 30;
            switch (option.getType()) {
                case 2:
                case 5:
                    addMonths = 90;
                    break;
                case 3:
                case 6:
                    addMonths = 365;
                    break;
            }
            // Example: an expiry of 1,000,000 s is 1,000,000,000 ms; a type 2 option adds 90 ×
            // 86,400,000 = 7,776,000,000 ms, giving 8,776,000,000 ms, which is shown as the date
            // for 8,776,000 s.
            expireMillis += addMonths * 24 * 60 * 60 * 1000L;
            String desc;
            // Non-subscription options get a plain renewal text. Subscription options also get a
            // period word and the formatted price.
            if (!VipTypeUtil.isSubscriptionType(option.getType())) {
                desc = getString(R.string.vip_renew_hint, VipTypeUtil.getVipTypeName(this, option.getType()), TimeUtils.formatDateOnly(expireMillis / 1000L));
            } else {
                String sub;
                switch (option.getType()) {
                    case 1:
                    case 4:
                        sub = getString(R.string.month);
                        break;
                    case 2:
                    case 5:
                        sub = getString(R.string.month3);
                        break;
                    case 3:
                    case 6:
                        sub = getString(R.string.year);
                        break;
                    default:
                        sub = "";
                        break;
                }
                desc = getString(R.string.vip_renew_subscription, VipTypeUtil.getVipTypeName(this, option.getType()), TimeUtils.formatDateOnly(expireMillis / 1000L), sub,
                        TextFormatter.formatPrice(vipAdapter.getPriceUnit(), option.getAmount()));
            }
            // The dialog cannot be dismissed by tapping outside. Cancel has no action, and confirm
            // goes on to payment with the same option.
            CallbackHost.createWithTitleAndButtons(DialogType.UnCancelable
                    , this
                    , desc
                    , R.string.cancel
                    , null
                    , R.string.confirm
                    , () -> confirmOption(option)
            ).show();

        }
    }

    private void confirmOption(VipOption option) {
        purchaseOption(option);
    }

    private void purchaseOption(VipOption option) {
        if (option == null) {
            return;
        }
        startPay(option);
    }

    private void updateMonthHint(VipOption vipOption, int selectPosition) {
        monthHintTv.setText(vipOption.getMsg());
    }


    /**
     * An empty product id stops here with a failure toast. Otherwise the vendor list is fetched,
     * and its raw response becomes the pay screen's method list.
     */
    public void startPay(VipOption vipOption) {
        if (TextUtils.isEmpty(vipOption.getProductId())) {
            ToastUtils.showToast(R.string.pay_failure);
        } else {
            PaymentApi paymentApi = new PaymentApi();
            paymentApi.getVendorList(this, vipOption.getProductId(), new PaymentApi.VendorListCallback() {
                @Override
                public void onSuccess(String response) {
                    Intent intent = new Intent(VipActivity.this, WebPayWebActivity.class);
                    intent.putExtra("book_vip", vipOption);
                    intent.putExtra("currency_symbol", "");
                    intent.putExtra("pay_method_list", response);
                    intent.putExtra("pay_type", "pay_type_vip");
                    intent.putExtra("pay_source", paySource);
                    intent.putExtra("pay_source_id", paySourceId);
                    intent.hasExtra("web_activity_pay");
                    // Launching through the registered launcher is what routes the pay screen's
                    // result to onPayResult.
                    payResultLauncher.launch(intent);
                    // Zero resources turn off the transition animation into the pay screen.
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onFailure(int code, String message) {
                    // Failures with an empty message are dropped without feedback.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showText(message);
                    }
                }
            });
        }
    }

    /**
     * Only RESULT_OK extends the stored VIP period. Any result code is then set as this activity's
     * own result for whoever started it.
     */
    private void onPayResult(ActivityResult result) {
        if (result != null) {
            int resultCode = result.getResultCode();
            if (resultCode == RESULT_OK) {
                extendVipPeriod();
            }
            setResult(resultCode);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
    }

    /**
     * The label depends only on isVip, so calling this after extendVipPeriod switches a new
     * member's button to renew.
     */
    private void refreshBuyButton() {
        int vipTipsCount = AppConfig.getUserConfig().getVipType();
        if (!AppConfig.getUserConfig().isVip()) {
            buyBtn.setText(getString(R.string.vip_buy));
        } else {
            buyBtn.setText(getString(R.string.vip_renew));
        }
    }

    /**
     * Pads each card horizontally, with edge 8dp and gap 4dp. The first card gets 16dp left and
     * 8dp right, the last 4dp left and 16dp right, and the rest 4dp left and 8dp right. A single
     * card takes the first-card case, and an unknown position (-1) falls to the middle case.
     */
    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int edgeSpacing = DensityUtils.dp2px(8.0F);
        private final int gapSpacing = DensityUtils.dp2px(4.0F);

        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                                   @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {

            outRect.top = 0;
            outRect.bottom = 0;

            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.left = edgeSpacing * 2;
                outRect.right = edgeSpacing;
            } else if (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
                outRect.left = gapSpacing;
                outRect.right = edgeSpacing * 2;
            } else {
                outRect.left = gapSpacing;
                outRect.right = edgeSpacing;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.logDebug("log_gift", "vip_ondestroy");
    }

    /**
     * A current VIP extends from their stored expiry, while a non-VIP starts from server time and
     * global event 7 is posted. The event is posted before the selection check, so it fires even
     * with no option selected. Example: a non-VIP at server time T buying type 3 gets T plus 365
     * days.
     */
    public void extendVipPeriod() {// 更新到期时间到UserInfo
        VipOption option = vipAdapter.getSelectedOption();
        long baseline;
        if (AppConfig.getUserConfig().isVip()) {
            baseline = AppConfig.getUserConfig().getVipExpireTime() * 1000L;
        } else {
            baseline = TimeUtils.getServerTimeMillis();
            GlobalEventBus.postGlobal(7);
        }
        if (vipAdapter.getSelectedOption() == null || option == null) {
            return;
        }
        int addMonths = 30;
        switch (option.getType()) {
            case 2:
            case 5:
                addMonths = 90;
                break;
            case 3:
            case 6:
                addMonths = 365;
                break;
        }
        long expireMillis = baseline + addMonths * 24 * 60 * 60 * 1000L;

        UserConfig config = AppConfig.getUserConfig();
        // Dividing by 1000 turns the result back into seconds, the unit that getVipExpireTime
        // returns.
        config.setVipExpireTime(expireMillis / 1000);
        config.setVipType(option.getType());
        refreshBuyButton();
    }
}
