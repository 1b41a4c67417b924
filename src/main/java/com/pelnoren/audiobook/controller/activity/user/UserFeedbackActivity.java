/*
 * Collects free-text feedback. A text watcher keeps a character counter and the commit button's
 * style in step with the input, and the commit button sends the text through
 * NovelApi.submitSuggestion. On success the edit and commit areas are hidden and a success area is
 * shown; on error only the message is toasted. initData binds the views and creates feedbackModel,
 * which initEvent and submitFeedback rely on.
 */
package com.pelnoren.audiobook.controller.activity.user;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import resource.ResourceUtils;
import app.user.NovelApi;
import app.util.ToastUtils;

import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.controller.activity.base.BaseSoftKeyboardActivity;
import com.pelnoren.audiobook.widget.TopView;
import com.mayday.readit.R;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "我-反馈与建议")
public class UserFeedbackActivity extends BaseSoftKeyboardActivity  {

    public EditText contentInput;
    public BaseTextView numberView;
    public BaseTextView commitView;
    public NovelApi feedbackModel;
    public View editLayout;
    public View commitLayout;
    public LinearLayout successLayout;


    @Override
    public void initEvent() {
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length over the cap, e.g. 15 typed characters show
                // as 15/2000; the length filter set below keeps it at most 2000/2000.
                numberView.setText(String.format("%d/2000", s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any content gives the bg2 background and white text; empty input returns to the
                // plain background and the white_100_to_white_50 color.
                boolean isHasContent = s.length() > 0 ? true:false;
                commitView.setBackground(isHasContent ?getResources().getDrawable(R.drawable.feedback_commit_text_bg2) : getResources().getDrawable(R.drawable.feedback_commit_text_bg));
                commitView.setTextColor(ResourceUtils.getColor(UserFeedbackActivity.this,isHasContent ? R.color.white : R.color.color_white_100_to_white_50));
            }
        });

        // Caps input at 2000 characters, the same figure as the counter; longer pasted text is cut
        // to that length by the filter.
        contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_user_feedback_acativity);

        TopView topView = findViewById(R.id.feedback_topView);
        topView.setBottomLineVisible(false);
        topView.setAppTitle(R.string.user_feedback);
        topView.setLeftImageVisibility(View.VISIBLE);
        topView.getLeftImg().setOnClickListener(this::onBackClick);

        contentInput = findViewById(R.id.feedback_content);
        numberView = findViewById(R.id.feedback_edit_numb);
        commitView = findViewById(R.id.commit_feedback);
        editLayout = findViewById(R.id.edit_layout);
        commitLayout = findViewById(R.id.commit_layout);
        successLayout = findViewById(R.id.success_layout);

        commitView.setOnClickListener(this::onCommitClick);

        feedbackModel = new NovelApi();
    }

    @Override
    public void initView() {

    }

    private void onBackClick(View view) {
        Helper.trackViewOnClick(view);

        finish();
    }

    private void onCommitClick(View view) {
        Helper.trackViewOnClick(view);
        submitFeedback();
    }
    private void submitFeedback(){
        // Only a truly empty text is refused; input of only spaces passes TextUtils.isEmpty and is
        // sent.
        if(TextUtils.isEmpty(contentInput.getText().toString())){
            ToastUtils.showToast(R.string.feedback_toast);
            return;
        }

        feedbackModel.submitSuggestion(UserFeedbackActivity.this, contentInput.getText().toString(), new NovelApi.SuggestCallback() {
            @Override
            public void onSuggestionSubmitted() {
                // Success swaps the form for the success layout; the input keeps its text but
                // stays hidden.
                editLayout.setVisibility(View.GONE);
                commitLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int code, String msg) {
                // On error the form stays visible so the user can send again; an empty message
                // gives no feedback at all.
                if(!TextUtils.isEmpty(msg)){
                    ToastUtils.showText(msg);
                }

            }
        });

    }


}
