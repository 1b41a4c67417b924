/*
 * Lists coin packages and returns RESULT_OK to its caller after a completed purchase. createIntent
 * or launch puts the pay source and its id into extras, and initView reads them back. initData
 * builds the list, the retry hook and the result launcher. initEvent stores the pay source in the
 * user config and calls loadItems, which uses the stateLayout and adapter created in initData.
 * loadItems switches StateFrameLayout between loading, empty, content and failed. A tapped package
 * goes to PayActivity through payLauncher, and onPayResult decides from its result whether this
 * screen closes.
 */
package com.pelnoren.audiobook.controller.activity.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.controller.activity.PayActivity;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.TopView;
import com.mayday.readit.R;

import app.adapter.RechargeAdapter;
import app.config.AppConfig;
import app.language.LanguageHelper;
import app.user.PaySource;
import app.user.PaymentApi;
import app.user.PaymentItemEntity;

/**
 * Coin recharge: lists the coin packages for the app's currency and hands the chosen one to
 * PayActivity. The pay source (where the user came from) is stored before the packages load, so
 * the order made from this screen carries it.
 */
public class GoldenRechargeActivity extends BaseActivity {

    /**
     * Extra keys. Both values are strings: the PaySource value, not the PaySource itself, and the
     * id.
     */
    public static final String KEY_SOURCE = "key_pay_source";
    public static final String KEY_SOURCE_ID = "key_pay_source_id";

    public String source;
    public String sourceId;
    public StateFrameLayout stateLayout;
    public RechargeAdapter adapter;
    public ActivityResultLauncher<Intent> payLauncher;

    /**
     * Either value may be null; the extra is then null and is handled in initView and initEvent.
     */
    public static Intent createIntent(Context context, String source, String sourceId) {
        Intent intent = new Intent(context, GoldenRechargeActivity.class);
        intent.putExtra(KEY_SOURCE, source);
        intent.putExtra(KEY_SOURCE_ID, sourceId);
        return intent;
    }

    public static void launch(Context context, PaySource source, String sourceId) {
        // A null context starts nothing, silently.
        if (context == null) {
            return;
        }
        // A null PaySource gives a null extra, which paySourceOf later maps.
        Intent intent = createIntent(context, source == null ? null : source.getValue(), sourceId);
        // Android needs NEW_TASK to start an activity from a context that is not an activity, such
        // as the application context.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The PaySource whose value is the given text; UNKNOW when none is. */
    public static PaySource paySourceOf(String value) {
        // A linear search that returns the first match; TextUtils.equals compares nulls without
        // throwing.
        for (PaySource source : PaySource.getAll()) {
            if (TextUtils.equals(source.getValue(), value)) {
                return source;
            }
        }
        return PaySource.UNKNOW;
    }

    @Override
    public void initView() {
        source = getIntent().getStringExtra(KEY_SOURCE);
        sourceId = getIntent().getStringExtra(KEY_SOURCE_ID);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_golden_recharge);
        TopView topView = findViewById(R.id.recharge_top_view);
        topView.setTitleWithBackRes(R.string.screens_recharge_title);
        stateLayout = findViewById(R.id.recharge_state_layout);
        RecyclerView list = findViewById(R.id.recharge_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter calls onPayClick with the PayInfo of the tapped package.
        adapter = new RechargeAdapter(this, this::onPayClick);
        list.setAdapter(adapter);
        // The failed state's retry runs the same load again.
        stateLayout.setOnRetryListener(this::loadItems);
        // registerForActivityResult throws if it is called after the activity has reached STARTED,
        // so it has to stay in this early setup step.
        payLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPayResult);
    }

    @Override
    public void initEvent() {
        // Stored before loadItems runs, so the order created later carries it; a null id is stored
        // as "".
        AppConfig.getUserConfig().setPaySource(paySourceOf(source), sourceId == null ? "" : sourceId);
        loadItems();
    }

    public final void loadItems() {
        stateLayout.setState(StateFrameLayout.STATE_LOADING);
        // Sends the same PaySource that was just stored, together with the current language index.
        new PaymentApi().getCoinItems(this, LanguageHelper.getInstance().getLanguageIndex(), paySourceOf(source), new PaymentApi.CoinItemCallback() {
            @Override
            public void onSuccess(PaymentItemEntity entity) {
                // A null entity, a null list and an empty list all show the empty state.
                if (entity == null || entity.getPayInfoList() == null || entity.getPayInfoList().isEmpty()) {
                    stateLayout.setState(StateFrameLayout.STATE_EMPTY);
                    return;
                }
                // The currency symbol comes from the same answer and is given to the adapter with
                // the packages.
                adapter.setItems(entity.getPayInfoList(), entity.getCurrencySymbol());
                stateLayout.setState(StateFrameLayout.STATE_CONTENT);
            }

            @Override
            public void onFailure(int code, String message) {
                // The error code and message are dropped; the failed state offers the retry set in
                // initData.
                stateLayout.setState(StateFrameLayout.STATE_FAILED);
            }
        });
    }

    public final void onPayClick(PayInfo payInfo) {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("PayInfo", payInfo);
        payLauncher.launch(intent);
    }

    /** A finished purchase closes the screen with RESULT_OK; anything else keeps it open. */
    public final void onPayResult(ActivityResult result) {
        // Cancelled or failed payments leave this screen open, so another package can be picked.
        if (result.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
