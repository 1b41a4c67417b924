/*
 * Shows the system notice list and records when the user opened it. initViews saves the current
 * time in seconds as the current user's system-message read time. It then sets up the RecyclerView
 * with a 12 dp bottom gap per item, hooks retry to the state layout and loads notices through
 * UserActivityApi. The callback switches the state layout between content, empty and failed, and
 * keeps the list visible only when there is content.
 */
package user.home;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.user.UserActivityApi;

import base.BaseFragment;

import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.mayday.readit.R;

import data.DataManager;

import app.adapter.NoticeAdapter;

import app.util.DensityUtils;
import app.util.ToastUtils;

import java.util.Date;
import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "我-系统消息")
public class SystemMessageFragment extends BaseFragment {
    public RecyclerView messageList;
    public NoticeAdapter messageAdapter;
    public StateFrameLayout stateLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_system_message_fragment;
    }

    @Override
    public void initViews() {
        // Milliseconds divided by 1000 give Unix seconds. parseInt accepts values up to 2147483647
        // and throws NumberFormatException beyond that.
        int timestamp = Integer.parseInt(String.valueOf(new Date().getTime() / 1000L));
        // The read time is stored before any data loads, so it is recorded even if the request
        // later fails.
        DataManager.messages().setSystemMessageReadTime(DataManager.user().getUserId(), timestamp);
        this.messageList = (RecyclerView) this.findView(R.id.system_fragment_rv);
        this.stateLayout = (StateFrameLayout) this.findView(R.id.stateFrameLayout);
        this.messageList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.messageAdapter = new NoticeAdapter(null, 1);
        this.messageList.setAdapter(this.messageAdapter);
        // Converted once and captured by the decoration, so every item gets the same bottom
        // offset, including the last one.
        int padding = DensityUtils.dp2px(12.0F);
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = padding;
            }
        };
        this.messageList.addItemDecoration(decoration);
        // Retry from the failed state reruns the same request through loadMessages.
        this.stateLayout.setOnRetryListener(this::onRetry);
        this.retryLoad();
    }

    private void onRetry() {
        this.loadMessages();
    }

    private void retryLoad() {
        this.loadMessages();
    }

    public void loadMessages() {
        UserActivityApi api = new UserActivityApi();
        api.loadNoticeList(this.getActivity(), new UserActivityApi.NoticeListCallback() {
            @Override
            public void onSuccess(List noticeList, List userActivities) {
                // Only noticeList is shown here; null or empty switches to the empty state and
                // hides the list.
                if (noticeList != null && noticeList.size() > 0) {
                    SystemMessageFragment.this.messageList.setVisibility(View.VISIBLE);
                    SystemMessageFragment.this.stateLayout.setState(StateFrameLayout.STATE_CONTENT);
                    SystemMessageFragment.this.messageAdapter.setNewData(noticeList);
                } else {
                    SystemMessageFragment.this.messageList.setVisibility(View.GONE);
                    SystemMessageFragment.this.stateLayout.setState(StateFrameLayout.STATE_EMPTY);
                }

            }

            @Override
            public void onFailure(int code, String message) {
                // The toast appears only for a non-empty server message, but the state still
                // becomes failed so the retry listener can reload.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showText(message);
                }

                SystemMessageFragment.this.stateLayout.setState(StateFrameLayout.STATE_FAILED);
                SystemMessageFragment.this.messageList.setVisibility(View.GONE);
            }
        });
    }
}
