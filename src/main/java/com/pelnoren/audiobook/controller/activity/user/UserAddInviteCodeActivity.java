/*
 * Lets the user enter an invite code and shows the invite reward and its rules. initData binds the
 * views and click and retry handlers; initEvent sets up a non-scrolling one-row list and the
 * UserActivityApi, then loadInviteInfo calls bindInviteUser with an empty code and uses the reply
 * to fill the page. submitInviteCode sends the typed code through the same call. Both replies
 * drive one shared set of views: the gold text, the rule row, and either the bound markers or the
 * input with its submit button.
 */
package com.pelnoren.audiobook.controller.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.InviteCodeAdapter;
import app.core.AppConfig;
import app.core.RangeChecks;
import app.meldelor.CallbackHost;
import app.meldelor.DialogType;
import app.language.LanguageHelper;
import app.user.UserActivityApi;
import app.util.ToastUtils;

import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.TopView;
import com.mayday.readit.R;

import java.util.ArrayList;
import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "填写邀请码")
public class UserAddInviteCodeActivity extends BaseActivity {
    public TextView goldView;
    public EditText codeInput;
    public ImageView okImage;
    public TextView okView;
    public TextView moveGoldView;
    public RecyclerView recyclerView;
    public InviteCodeAdapter adapter;
    public UserActivityApi inviteModel;
    public TextView submitBtn;
    public NestedScrollView scrollView;
    public StateFrameLayout stateLayout;
    /**
     * Kept as a field so the dialog's confirm action in submitInviteCode can dismiss it.
     */
    public CallbackHost dialog;

    /**
     * The text is trimmed before both the check and the submit, so input of only spaces shows the
     * prompt toast and sends nothing, and "  AB12 " is sent as "AB12".
     */
    private void onSubmitClick(View view) {
        Helper.trackViewOnClick(view);

        if("".equals(codeInput.getText().toString().trim())) {
            ToastUtils.showToast(R.string.me_add_invite_code);
        } else {
            submitInviteCode(codeInput.getText().toString().trim());
        }
    }

    private void onRetry() {
        // Shows loading before the request; the callbacks in loadInviteInfo later switch it to
        // content or failed.
        stateLayout.setState(StateFrameLayout.STATE_LOADING);
        loadInviteInfo();
    }

    /**
     * Uses recyclerView, which initData sets, so initData must have run first; it also creates
     * inviteModel, which loadInviteInfo and submitInviteCode both need.
     */
    @Override
    public void initEvent() {
        //禁止recyclerview滚动
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(manager);
        // Starts with no rows; the only row comes from adapter.setData in the bind callbacks.
        adapter = new InviteCodeAdapter(null);
        recyclerView.setAdapter(adapter);

        inviteModel = new UserActivityApi();

        loadInviteInfo();
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_user_add_invite_code);

        TopView topView = findViewById(R.id.addInviteCode_title);
        topView.bindBackClick();
        topView.setTitleWithBackRes(R.string.me_fill_in_the_invitation_code);

        goldView = findViewById(R.id.addInviteCode_gold);
        codeInput = findViewById(R.id.addInviteCode_code);
        okImage = findViewById(R.id.addInviteCode_fill_in_ok);
        okView = findViewById(R.id.addInviteCode_ok);
        moveGoldView = findViewById(R.id.addInviteCode_moveGold);
        recyclerView = findViewById(R.id.addInviteCode_rv);
        recyclerView.setNestedScrollingEnabled(false);
        submitBtn = findViewById(R.id.addInviteCode_btn);
        submitBtn.setOnClickListener(this::onSubmitClick);
        scrollView = findViewById(R.id.nested_scrollView);
        stateLayout = findViewById(R.id.stateFrameLayout);
        stateLayout.setOnRetryListener(this::onRetry);
    }

    @Override
    public void initView() {

    }

    public String translate(String originText) {
        return LanguageHelper.getInstance().convertText(originText);
    }

    public void loadInviteInfo() {
        // Sends an empty code; the reply fills the gold text and rule row, and hasBound picks
        // which group of views is shown.
        inviteModel.bindInviteUser(UserAddInviteCodeActivity.this, "", new UserActivityApi.InviteBindCallback() {

            @Override
            public void onSuccess(int resultCode, String msg, boolean hasBound, String invitedText, String invitedGoldText) {
                scrollView.setVisibility(View.VISIBLE);
                goldView.setText(translate(invitedGoldText));

                //邀请纳金币规则
                List<String> list = new ArrayList<>();
                list.add(translate(invitedText));
                if (list.size() > 0) {
                    adapter.setData(list);
                }

                // hasBound true shows the bound marker, its text and the gold move view and hides
                // the input and submit button; false does the reverse, so only one of the two
                // groups is visible.
                okImage.setVisibility(hasBound ? View.VISIBLE : View.GONE);
                okView.setVisibility(hasBound ? View.VISIBLE : View.GONE);
                moveGoldView.setVisibility(hasBound ? View.VISIBLE : View.GONE);

                codeInput.setVisibility(hasBound ? View.GONE : View.VISIBLE);
                submitBtn.setVisibility(hasBound ? View.GONE : View.VISIBLE);
                stateLayout.setState(StateFrameLayout.STATE_CONTENT);
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                stateLayout.setState(StateFrameLayout.STATE_FAILED);
                // The failed state is set in every case; the scroll view is hidden only when
                // resultCode passes RangeChecks.isValidIndex, and a non-empty msg is also toasted.
                if (RangeChecks.isValidIndex(resultCode)) {
                    scrollView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showText(msg);
                }
            }
        });
    }

    public void submitInviteCode(String code) {
        inviteModel.bindInviteUser(UserAddInviteCodeActivity.this, code, new UserActivityApi.InviteBindCallback() {

            @Override
            public void onSuccess(int resultCode, String msg, boolean hasBound, String invitedText, String invitedGoldText) {
                // A reply with resultCode other than 0 comes to onSuccess, yet it only toasts msg
                // and leaves every view as it was.
                if (resultCode != 0) {
                    ToastUtils.showText(msg);
                } else {
                    // Reply texts go through translate only when AppConfig.isKnownPackage() is
                    // false and are shown as received otherwise, while the dialog message below is
                    // translated in both cases.
                    goldView.setText(!AppConfig.isKnownPackage() ? translate(invitedGoldText) : invitedGoldText);

                    List<String> list = new ArrayList<>();
                    list.add(!AppConfig.isKnownPackage() ? translate(invitedText) : invitedText);
                    if (list.size() > 0) {
                        adapter.setData(list);
                    }

                    // Does by hand the same view switch that a hasBound reply makes in
                    // loadInviteInfo.
                    codeInput.setVisibility(View.GONE);
                    submitBtn.setVisibility(View.GONE);
                    okImage.setVisibility(View.VISIBLE);
                    okView.setVisibility(View.VISIBLE);
                    moveGoldView.setVisibility(View.VISIBLE);

                    // Uncancelable dialog with one confirm button, whose action calls onConfirm to
                    // dismiss the dialog held in the field.
                    dialog = CallbackHost.createSingleButton(DialogType.UnCancelable, UserAddInviteCodeActivity.this,translate(msg), R.string.confirm, () -> onConfirm());
                    dialog.show();
                }
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                // A failed submit only toasts; the input, button and state layout stay as they
                // were, so the user can edit the code and send it again.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showText(msg);
                }
            }

            public final void onConfirm() {
                dialog.dismiss();
            }
        });
    }
}
