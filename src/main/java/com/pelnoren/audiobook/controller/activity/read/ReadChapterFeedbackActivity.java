/*
 * Shows a screen where a reader reports a problem with one chapter. Novel and chapter details
 * arrive as intent extras. A list of feedback types is loaded through NovelApi, and the user picks
 * one and may type up to 2000 characters before submitting. The selected type sets the edit hint,
 * the feedbackType sent on submit, and whether the commit button is enabled. initEvent reads views
 * found in initData and creates the presenter that loadFeedbackList and submitFeedback use, so it
 * has to run after initData and before any retry or commit.
 */
package com.pelnoren.audiobook.controller.activity.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.BaseAdapter;
import com.pelnoren.audiobook.app.base.BaseTextView;
import app.core.DeviceInfo;
import app.core.RangeChecks;
import app.user.NovelApi;
import app.util.DensityUtils;
import app.util.KeyboardHeightHelper;
import app.util.ToastUtils;
import com.pelnoren.audiobook.controller.activity.base.BaseSoftKeyboardActivity;
import com.pelnoren.audiobook.model.BookChapterFeedbackInfo;
import read.chapter.adapter.ChapterFeedbackAdapter;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.TopView;
import com.pelnoren.audiobook.widget.textview.ScrollViewEditText;
import com.mayday.readit.R;

import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "阅读页-章节反馈")
public class ReadChapterFeedbackActivity extends BaseSoftKeyboardActivity {
    private BaseTextView chapterNameView;//章节名
    private ScrollViewEditText contentEditText;//编辑框
    private BaseTextView wordCountView;//字数
    private StateFrameLayout stateFrameLayout;
    private ChapterFeedbackAdapter adapter;
    private TextView commitButton;

    private BookChapterFeedbackInfo selectedInfo;
    private int novelId;
    private String novelName;
    private int chapterIdx;
    private String chapterName;
    /**
     * Holds the feedbackId of the selected item. It stays 0 until a list loads or an item is
     * clicked.
     */
    private int feedbackType;//反馈类型

    private NovelApi presenter;

    private void onBackClick(View v) {
        Helper.trackViewOnClick(v);
        //点击左侧返回
        finish();
    }

    private void onCommitClick(View v) {
        Helper.trackViewOnClick(v);
        submit();
    }

    /**
     * 跳转
     */
    public static void start(Context context, int novelId, String novelName, int chapterIdx, String chapterName) {
        Intent intent = new Intent(context, ReadChapterFeedbackActivity.class);
        intent.putExtra("novelId", novelId);
        intent.putExtra("novelName", novelName);
        intent.putExtra("chapterIdx", chapterIdx);
        intent.putExtra("chapterName", chapterName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_read_chapter_feedback);
        stateFrameLayout = findViewById(R.id.state_frame_layout);
        // A retry from the failed state simply repeats the list request.
        stateFrameLayout.setOnRetryListener(() ->
        {
            loadFeedbackList();
        });
        TopView topView = findViewById(R.id.chapter_top_view);
        topView.setAppTitle(R.string.chapter_feedback);
        topView.setRightImageVisibility(View.GONE);
        topView.setLeftImageVisibility(View.VISIBLE);//显示返回键

        topView.getLeftImg().setOnClickListener(this::onBackClick);//点击左返回按钮
        chapterNameView = findViewById(R.id.chapter_name);
        contentEditText = findViewById(R.id.chapter_feedback_content);
        wordCountView = findViewById(R.id.chapter_feedback_edit_numb);
        commitButton = findViewById(R.id.chapter_feedback_commit);
        commitButton.setOnClickListener(this::onCommitClick);
        RecyclerView recyclerView = findViewById(R.id.chapter_feedback_rv);

        // Vertical scrolling is turned off so the list lays out fully and scrolls together with
        // the surrounding NestedScrollView.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter = new ChapterFeedbackAdapter(null);
        recyclerView.setAdapter(adapter);
        final NestedScrollView scrollview = findViewById(R.id.scrollview);//为了处理键盘弹起后EditText要在键盘上面
        new KeyboardHeightHelper(getWindow().getDecorView(), scrollview).attach(new KeyboardHeightHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Scrolls to the display height minus 50dp. For example, a 2000px display at
                // density 3 gives y = 2000 - 150 = 1850, pushing the edit box toward the area
                // above the keyboard.
                scrollview.scrollTo(0, DeviceInfo.getDisplayHeight() - DensityUtils.dpToPx(50));
            }

            @Override
            public void onKeyboardHidden() {
            }
        });
    }

    @Override
    public void initEvent() {
        Intent intent = getIntent();
        if (null != intent) {
            // Missing extras fall back to 0 for the ints and null for the strings.
            novelId = intent.getIntExtra("novelId", 0);
            novelName = intent.getStringExtra("novelName");
            chapterIdx = intent.getIntExtra("chapterIdx", 0);
            chapterName = intent.getStringExtra("chapterName");
            chapterNameView.setText(intent.getStringExtra("chapterName"));
        }

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against the 2000 cap, for example "35/2000". The cap is
                // enforced by the LengthFilter set below.
                wordCountView.setText(String.format("%d/2000", s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, because emptying or filling the text can flip a required
                // description between valid and invalid.
                updateCommitButton();
            }
        });
        contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
        presenter = new NovelApi();
        loadFeedbackList();
        adapter.setOnItemClickListener(this::onItemClick);
    }

    public void submit() {
        submitFeedback();
    }

    public void submitFeedback() {
        // Sends the current text even if empty. Only the commit button state keeps a required
        // description from being skipped. On success it toasts and closes the screen. On error the
        // message is shown only when it is non-empty.
        presenter.submitChapterFeedback(this, novelId, novelName, chapterIdx, chapterName, feedbackType, contentEditText.getText().toString(), new NovelApi.FeedbackCallback() {
            @Override
            public void onError(int type, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showText(msg);
                }
            }

            @Override
            public void onFeedbackSubmitted() {
                ToastUtils.showToast(R.string.commit_chapter_feedback_success);
                finish();
            }
        });
    }

    public void loadFeedbackList() {
        stateFrameLayout.setState(StateFrameLayout.STATE_LOADING);
        presenter.getChapterFeedback(this, new NovelApi.FeedbackListCallback() {
            @Override
            public void onError(int code, String msg) {
                stateFrameLayout.setState(StateFrameLayout.STATE_FAILED);
                // The message is toasted only when RangeChecks rejects the code as an index and
                // the message is non-empty. The failed state is shown in every case.
                if (!RangeChecks.isValidIndex(code) && !TextUtils.isEmpty(msg)) {
                    ToastUtils.showText(msg);
                }
            }

            @Override
            public void onLoaded(List<BookChapterFeedbackInfo> list) {
                stateFrameLayout.setState(StateFrameLayout.STATE_CONTENT);
                // A null or empty list only switches to the content state and leaves the current
                // selection untouched.
                if (null != list && list.size() > 0) {
                    adapter.setNewData(list);
                    // Defaults to the last item, and the first item flagged selected wins. With 4
                    // items and none flagged, pos is 3; if item 1 is flagged, pos is 1.
                    int pos = list.size() - 1;
                    for (int i = 0; i < list.size(); i++) {//取出默认的选项
                        if (list.get(i).isSelected()) {
                            pos = i;
                            break;
                        }
                    }
                    selectedInfo = list.get(pos);
                    feedbackType = selectedInfo.getFeedbackId();
                    adapter.select(pos);
                    if (null != contentEditText) {
                        contentEditText.setHint(selectedInfo.getPrompt());
                    }
                    updateCommitButton();
                }
            }
        });
    }

    @Override
    public void initView() {

    }

    /**
     * Enabled only when a type is selected and either its describeRequired is not 1 or the text is
     * non-empty. With describeRequired 1 and empty text, the button is greyed out and disabled.
     */
    private void updateCommitButton() {
        //信息不完善，禁用提交按钮
        if (null != selectedInfo && (selectedInfo.getDescribeRequired() != 1
                || !TextUtils.isEmpty(contentEditText.getText()))) {
            commitButton.setBackgroundResource(R.drawable.feedback_commit_text_bg2);
            commitButton.setEnabled(true);
        } else {
            commitButton.setBackgroundResource(R.drawable.shape_solid_e5e5e5_to_282832_stroke_none_radius_25dp);
            commitButton.setEnabled(false);
        }
    }

    private void onItemClick(BaseAdapter baseAdapter, View view, int i) {
        // Replaces the adapter field with the clicked adapter, then applies the same selection
        // steps as the default pick in loadFeedbackList.
        adapter = (ChapterFeedbackAdapter) baseAdapter;
        selectedInfo = (BookChapterFeedbackInfo) adapter.getItem(i);
        feedbackType = selectedInfo.getFeedbackId();
        adapter.select(i);
        contentEditText.setHint(selectedInfo.getPrompt());
        updateCommitButton();
    }
}
