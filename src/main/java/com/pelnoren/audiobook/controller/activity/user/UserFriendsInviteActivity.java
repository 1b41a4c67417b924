/*
 * Lists the user's invite records page by page and lets the user share the invite text passed in
 * the shareText intent extra. initData binds the views, the load-more and retry listeners and the
 * list; initEvent reads shareText and loads the current page. Each load goes through
 * requestRecords, whose callbacks share the page counter with onLoadMore: page 0 replaces the
 * adapter's rows and later pages append. The top bar's back button and the system back both return
 * RESULT_OK to the caller.
 */
package com.pelnoren.audiobook.controller.activity.user;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.InviteFriendAdapter;
import resource.ResourceUtils;
import app.core.RangeChecks;
import listener.ClickListener;
import app.user.UserActivityApi;
import app.util.ToastUtils;
import app.webintent.CollectionUtils;

import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.TopView;
import com.mayday.readit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

import refresh.RefreshLayout;

@TrackTitle(title = "邀请更多好友")
public class UserFriendsInviteActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public String shareText;
    /**
     * Zero-based index of the page last asked for; onLoadMore raises it, and onFailure lowers it
     * again but not below 0.
     */
    public int page = 0;
    public InviteFriendAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public StateFrameLayout stateLayout;
    public TextView moveView;
    public ConstraintLayout titleView;
    public ConstraintLayout listBackground;

    private void onBackClick(View view) {
        Helper.trackViewOnClick(view);

        finishWithResult();
    }

    /**
     * The page is raised before the request and rolled back on failure, so a failed load-more
     * asks for the same page on the next try.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {

        // adapter is created by initRecyclerView during initData; before that no page is
        // requested.
        if (adapter == null) {
            return;
        }
        page++;
        requestRecords(false);
    }

    private void onRetry() {
        stateLayout.setState(StateFrameLayout.STATE_LOADING);
        // Retries with the current page, which onFailure has already rolled back, so this asks
        // again for the page that failed.
        loadRecords();
    }

    @Override
    public void initEvent() {
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, and shareInvite then puts that null
        // into the share intent.
        shareText = intent.getStringExtra("shareText");
        loadRecords();
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_user_invite_friends2);

        TopView topView = findViewById(R.id.userInviteFriends_topview);
        refreshLayout = findViewById(R.id.refresh_layout);

        topView.setTitleWithBackRes(R.string.me_invited_record);
        topView.getLeftImg().setOnClickListener(this::onBackClick);
        recyclerView = findViewById(R.id.userInviteFriends_rv);
        stateLayout = findViewById(R.id.stateFrameLayout);
        titleView = findViewById(R.id.title_view);
        listBackground = findViewById(R.id.cl_rv_bg);

        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        stateLayout.setOnRetryListener(this::onRetry);
        initRecyclerView();
        moveView = findViewById(R.id.userInviteFriends_move);
        moveView.setOnClickListener(this::onShareClick);
    }

    @Override
    public void initView() {

    }

    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    public void loadRecords() {
        requestRecords(false);
    }

    public void requestRecords(boolean isRefresh) {
        // A new UserActivityApi is made for each request; isRefresh is passed straight through,
        // and both callers in this class pass false.
        new UserActivityApi().loadInviteRecord(this, page, isRefresh, new UserActivityApi.InviteRecordCallback() {

            @Override
            public void onFailure(int resultCode, String msg) {
                refreshLayout.finishLoadMore();
                if (page > 0) {
                    page--;
                }
                // When resultCode passes RangeChecks.isValidIndex, an empty adapter shows the
                // failed state while rows already loaded stay on screen; code 3 shows the
                // network-timeout toast; any other code hides the list background. After each of
                // these, a non-empty msg is toasted.
                if (RangeChecks.isValidIndex(resultCode)) {
                    if (adapter.getItemCount() < 1) {
                        recyclerView.setVisibility(View.GONE);
                        stateLayout.setState(StateFrameLayout.STATE_FAILED);
                        listBackground.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        stateLayout.setState(StateFrameLayout.STATE_CONTENT);
                        listBackground.setVisibility(View.VISIBLE);
                    }
                } else if (resultCode == 3) {
                    ToastUtils.showToast(R.string.network_timeout);
                    stateLayout.setState(StateFrameLayout.STATE_FAILED);
                } else {
                    listBackground.setVisibility(View.GONE);
                    stateLayout.setState(StateFrameLayout.STATE_FAILED);
                }
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showText(msg);
                }
            }

            @Override
            public void onSuccess(int resultCode, String msg, List list) {
                listBackground.setVisibility(View.VISIBLE);
                // The share button is shown only when resultCode is 0, whether or not the list is
                // empty.
                moveView.setVisibility(resultCode != 0 ? View.GONE : View.VISIBLE);

                // An empty result on the first page shows the empty state; an empty later page
                // goes to the else branch and keeps the adapter's data.
                if (CollectionUtils.isEmpty(list) && page <= 0) {
                    titleView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    listBackground.setBackground(null);
                    stateLayout.setState(StateFrameLayout.STATE_EMPTY);
                    // The empty view has its own button with this id, wired here each time the
                    // empty state is shown.
                    stateLayout.getEmptyView().findViewById(R.id.userInviteFriends_move).setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClicked(View v) {
                            shareInvite();
                        }
                    });
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    listBackground.setBackground(
                            (ResourceUtils.getDrawable(UserFriendsInviteActivity.this, R.drawable.shape_user_invite_friends_rv_bg)));
                    // A null list on a later page leaves the adapter's data as it is.
                    if (page <= 0) {
                        // e.g. page 0 with 10 rows sets 10 rows, then page 1 with 10 more appends
                        // them for 20.
                        adapter.setData(list);
                    } else if (list != null) {
                        adapter.addData(list);
                    }
                    stateLayout.setState(StateFrameLayout.STATE_CONTENT);
                }
                // onFailure also calls this first, so the refresh layout's load-more ends after
                // any reply.
                refreshLayout.finishLoadMore();
            }
        });
    }

    public final void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InviteFriendAdapter(null);
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = 0;
                outRect.left = 0;
                // Only a top gap of 70 per row; Rect offsets are in pixels, so the gap looks
                // smaller on denser screens.
                outRect.top = 70;
                outRect.bottom = 0;
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
    }

    public final void onShareClick(View view) {
        Helper.trackViewOnClick(view);
        shareInvite();
    }

    /**
     * A plain-text ACTION_SEND wrapped in a chooser titled with me_invite_friends, so the user
     * picks the target app each time.
     */
    public final void shareInvite() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");

        startActivity(Intent.createChooser(intent, getString(R.string.me_invite_friends)));
    }

    @Override
    public synchronized void onBackPressed() {
        finishWithResult();
    }
}
