/*
 * Shows the user's personal activity messages and records when the screen was opened. initViews
 * saves the current time in seconds as the user-message read time for the current user. It builds
 * the list with a 12 dp bottom gap, hooks retry to the state layout and loads data through
 * UserActivityApi.loadNoticeList. From that callback only the userActivities list is displayed,
 * with the state layout set to content, empty or failed.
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

@TrackTitle(title = "我-个人消息")
public class UserMessageFragment extends BaseFragment {
    public RecyclerView messageList;
    public NoticeAdapter messageAdapter;
    public StateFrameLayout stateLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_me_message_fragment;
    }

    @Override
    public void initViews() {
        // Seconds since the epoch, forced through a String into int; parseInt throws once the
        // value exceeds 2147483647.
        int timestamp = Integer.parseInt(String.valueOf(new Date().getTime() / 1000L));
        // Saved before the request runs, so opening the screen marks messages read whatever the
        // load result.
        DataManager.messages().setUserMessageReadTime(DataManager.user().getUserId(), timestamp);
        this.messageList = (RecyclerView) this.findView(R.id.user_fragment_rv);
        this.stateLayout = (StateFrameLayout) this.findView(R.id.stateFrameLayout);
        this.messageList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        // Passes 0 where the system message screen passes 1 to the same adapter type.
        this.messageAdapter = new NoticeAdapter(null, 0);
        this.messageList.setAdapter(this.messageAdapter);
        int padding = DensityUtils.dp2px(12.0F);
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item, including the last, gets the 12 dp gap below it.
                outRect.bottom = padding;
            }
        };
        this.messageList.addItemDecoration(decoration);
        // Failed-state retry goes through onRetry back into loadMessages, so the same call is
        // repeated.
        this.stateLayout.setOnRetryListener(this::onRetry);
        this.retryLoad();
    }

    public final void onRetry() {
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
                // Null or empty userActivities shows the empty state even when the notice list has
                // entries.
                if (userActivities != null && userActivities.size() > 0) {
                    UserMessageFragment.this.messageList.setVisibility(View.VISIBLE);
                    UserMessageFragment.this.stateLayout.setState(StateFrameLayout.STATE_CONTENT);
                    UserMessageFragment.this.messageAdapter.setNewData(userActivities);
                } else {
                    UserMessageFragment.this.messageList.setVisibility(View.GONE);
                    UserMessageFragment.this.stateLayout.setState(StateFrameLayout.STATE_EMPTY);
                }

            }

            @Override
            public void onFailure(int code, String message) {
                // The server message is toasted only when non-empty, and the failed state is set
                // either way.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showText(message);
                }

                UserMessageFragment.this.messageList.setVisibility(View.GONE);
                UserMessageFragment.this.stateLayout.setState(StateFrameLayout.STATE_FAILED);
            }
        });
    }
}
