/*
 * Lets the user look up and bind an invitation code. On start it queries the server through
 * UserActivityApi, and the reply shows one of three things: the input with its commit button, an
 * already-bound code, or endView. Committing first checks the code with checkBindParty. A status
 * of 0 opens a confirm dialog, and only confirming sends the "bind" request, through the same
 * sendRequest path as the query. The mode field remembers which request was last sent, so the
 * state frame's retry repeats it. handleBindError and handleResponseError turn failures into
 * toasts and view changes.
 */
package com.pelnoren.audiobook.controller.activity;

import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.controller.activity.base.BaseSoftKeyboardActivity;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.TopView;
import com.mayday.readit.R;

import app.core.RangeChecks;
import app.meldelor.CallbackHost;
import app.meldelor.DialogType;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

import app.user.UserActivityApi;
import app.util.ToastUtils;

/**
 * 添加邀请码
 */
@TrackTitle(title = "添加邀请码")
public class InvitationCodeActivity extends BaseSoftKeyboardActivity {

    /**
     * 绑定模式，分为绑定模式和查询模式
     */
    public String mode;

    /**
     * 界面状态管理
     */
    public StateFrameLayout stateFrame;

    /**
     * 活动结束页面
     */
    public BaseTextView endView;

    /**
     * 绑定控件组
     */
    public LinearLayout bindLayout;

    /**
     * 输入框
     */
    public EditText codeInput;

    /**
     * 绑定之前label
     */
    public BaseTextView bindingCodeLabel;

    /**
     * 显示绑定的code
     */
    public BaseTextView bindingCode;

    /**
     * Created in initEvent and used for the query, the pre-bind check and the bind request.
     */
    public UserActivityApi userApi;


    /**
     * 提交按钮
     */
    public BaseTextView commitButton;

    /**
     * Stays null until showBindDialog runs; onBindCancelled checks for null before dismissing.
     */
    public CallbackHost confirmDialog;

    /**
     * 查询是否绑定邀请码
     */
    @Override
    public void initEvent() {
        userApi = new UserActivityApi();
        // Set before the first request so that a retry from the failed state repeats the query.
        mode = "query";
        // sendRequest reads codeInput, so the views bound in initData must already exist here.
        sendRequest("query");
    }



    @Override
    public void initData() {
        setContentView(R.layout.activity_invitation_code_actitvity);
        TopView topView = findViewById(R.id.invitationCode_topView);
        stateFrame = findViewById(R.id.stateFrameLayout);
        bindLayout = findViewById(R.id.bind_layout);
        endView = findViewById(R.id.party_activity_end);
        topView.setTitleWithBackRes(R.string.me_move_invitation_edit_code);
        topView.setBottomLineVisible(false);
        codeInput = findViewById(R.id.invitation_code);
        bindingCodeLabel = findViewById(R.id.binding_code_text);
        bindingCode = findViewById(R.id.binding_code);
        commitButton = findViewById(R.id.invitationCode_commit);

        codeInput.setVisibility(View.VISIBLE);
        commitButton.setVisibility(View.VISIBLE);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Looks only at the raw length, spaces included. A lone space gets the selected
                // background, but onCommitClick still ignores it after trimming.
                commitButton.setBackground(s.length() > 0 ? ContextCompat.getDrawable(InvitationCodeActivity.this, R.drawable.invitation_code_commit_btn_the_select_bg) : ContextCompat.getDrawable(InvitationCodeActivity.this, R.drawable.invitation_code_commit_btn_uncheck_bg));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        commitButton.setOnClickListener(this::onCommitClick);

        stateFrame.setOnRetryListener(this::retryQuery);
    }
    private void onCommitClick(View v) {

        Helper.trackViewOnClick(v);
        // Input that is blank after trimming does nothing; anything else goes to the pre-bind
        // check in submitBind.
        if ("".equals(codeInput.getText().toString().trim())) {
            return;
        }
        submitBind();
    }

    /**
     * 点击重试
     */
    private void retryQuery() {
        stateFrame.setState(StateFrameLayout.STATE_LOADING);
        // Any mode other than "query" resends the bind. Mode becomes "bind" only in
        // onBindConfirmed.
        sendRequest(!mode.equals("query") ? "bind" : "query");
    }

    @Override
    public void initView() {

    }

    /**
     * 请求失败处理
     */
    public void handleResponseError(int code, String message) {
        // A 404 hides the bind controls, shows endView and toasts the fixed end-of-activity string
        // instead of the server message. For example, (404, "x") shows the resource string, not
        // "x".
        if (code == 404) {
            bindLayout.setVisibility(View.GONE);
            endView.setVisibility(View.VISIBLE);
        } else if (RangeChecks.isValidIndex(code)) {
            stateFrame.setState(StateFrameLayout.STATE_FAILED);
        }
        // For codes other than 404, the server message is toasted only when it is non-empty. For
        // example, (500, "") shows no toast.
        if (code == 404 || !TextUtils.isEmpty(message)) {
            ToastUtils.showText(code == 404 ? getString(R.string.me_move_the_invitation_code_activity_end) : message);
        }
    }


    public void submitBind() {
        // Status 0 from the check opens the confirm dialog. A non-zero status goes to
        // handleBindError, and a transport failure goes to handleResponseError.
        userApi.checkBindParty(this, codeInput.getText().toString().trim(),  new UserActivityApi.BindCheckCallback() {
            @Override
            public void onSuccess(int status, String message) {
                if (status == 0) {
                    showBindDialog();
                } else {
                    handleBindError(status, message);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                handleResponseError(httpCode, errorMessage);
            }
        });
    }


    public void sendRequest(String model) {
        // Serves both the query and the bind; model picks the branch, and the current trimmed
        // input is sent in both cases.
        userApi.queryOrBindParty(this, codeInput.getText().toString().trim(), model, new UserActivityApi.BindPartyCallback() {
            @Override
            public void onSuccess(int result, int status, String message) {
                bindLayout.setVisibility(View.VISIBLE);
                if (model.equals("query")) {
                    // During a query, status -2 is handled like a bind error, which shows endView.
                    if (status == -2) {
                        handleBindError(status, message);
                    } else {
                        // A result of 0 means no code is bound yet, so the input returns. Any
                        // other result is shown as the bound code: a result of 12345 displays
                        // "12345" and hides the input and button.
                        if (result == 0) {
                            endView.setVisibility(View.GONE);
                            codeInput.setVisibility(View.VISIBLE);
                            commitButton.setVisibility(View.VISIBLE);
                        } else {
                            codeInput.setVisibility(View.GONE);
                            commitButton.setVisibility(View.GONE);
                            bindingCode.setText(String.valueOf(result));
                            bindingCodeLabel.setVisibility(View.VISIBLE);
                            bindingCode.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (model.equals("bind")) {
                    if (status == 0) {
                        // If the server returns 0, the typed text is shown instead. For example,
                        // result 0 with input "678" displays "678".
                        bindingCode.setText(result == 0 ? codeInput.getText().toString() : String.valueOf(result));
                        codeInput.setVisibility(View.GONE);
                        commitButton.setVisibility(View.GONE);
                        bindingCode.setVisibility(View.VISIBLE);
                        bindingCodeLabel.setVisibility(View.VISIBLE);
                    } else {
                        handleBindError(status, message);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                handleResponseError(errorCode, errorMessage);
            }
        });
    }

    public final void showBindDialog() {
        confirmDialog = CallbackHost.createWithTitleAndButtons(DialogType.Cancelable, this, getString(R.string.me_move_recommendation_code_binding_msg,
                Integer.parseInt(codeInput.getText().toString().trim())), R.string.confirm, this::onBindConfirmed, R.string.cancel, this::onBindCancelled).setTitle(getString(R.string.me_move_recommendation_code_binding));
        confirmDialog.show();
        // After show(), the content view is cast to TextView. Its text is replaced with
        // Html.fromHtml of the same formatted string, so markup in the resource renders, and the
        // size is set to 13 sp.
        TextView ipMessageView = (TextView) confirmDialog.getContentView();
        ipMessageView.setText(Html.fromHtml(getString(R.string.me_move_recommendation_code_binding_msg,Integer.parseInt(codeInput.getText().toString().trim()))));
        ipMessageView.setTextSize(13);
        ((TextView) confirmDialog.getRightButton()).setTextColor(ContextCompat.getColor(InvitationCodeActivity.this, R.color.color_e3b547));
    }


    public void handleBindError(int status, String message) {
        // Each listed status shows its own toast, and -2 also swaps the bind controls for endView.
        // Unlisted statuses show nothing.
        switch (status) {
            case -1:
                ToastUtils.showText(formatErrorMessage(message));
                break;
            case 1:
                ToastUtils.showToast(R.string.me_move_recommendation_code_error);
                break;
            case 2:
                ToastUtils.showToast(R.string.me_move_recommendation_code_binding_cap);
                break;
            case -2: {
                bindLayout.setVisibility(View.GONE);
                endView.setVisibility(View.VISIBLE);
                ToastUtils.showText(formatErrorMessage(message));
                break;
            }
            case 3:
                ToastUtils.showToast(R.string.me_move_recommendation_code_repeat_binding);
                break;
        }
        // Every status, listed or not, ends by returning the frame to the content state.
        stateFrame.setState(StateFrameLayout.STATE_CONTENT);
    }

    public String formatErrorMessage(String message) {
        // Returns the message unchanged; statuses -1 and -2 toast it through here.
        return message;
    }


    public final void onBindConfirmed() {
        sendRequest("bind");
        // Updated after the request is sent, so that a retry from a failed bind resends "bind"
        // rather than querying.
        mode = "bind";
        confirmDialog.dismiss();
    }

    public final void onBindCancelled() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

}
