/*
 * Shows the invite screen as a two-card list and fills the cards from one server answer. initData
 * builds the list and its adapter. initEvent then asks loadInviteInfo for the invite data, and
 * that callback writes into the adapter, so initData has to run first. The answer also sets
 * shareText, which is used by both the share chooser and the records screen; until the answer
 * arrives, both get null. Taps on any child view of a card go to onCardClick.
 */
package com.pelnoren.audiobook.controller.activity.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.InviteTaskAdapter;
import app.user.IntHolder;
import app.user.UserActivityApi;
import app.util.ApiErrorHandler;
import app.util.ToastUtils;

import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.widget.TopView;
import com.mayday.readit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite-friends screen the Me and reward pages open: the reader's own invite code (code card,
 * to copy or to share through the chooser) and the reward card, from the invite summary; the
 * records entry opens UserFriendsInviteActivity with the share text.
 */
public class UserInviteFriendsActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public InviteTaskAdapter adapter;
    public String shareText;

    @Override
    public void initData() {
        setContentView(R.layout.activity_user_invite_friends);

        TopView topView = findViewById(R.id.inviteFriends_topview);
        topView.bindBackClick();
        topView.setTitleWithBackRes(R.string.me_invite_friends);

        recyclerView = findViewById(R.id.inviteFriends_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<Object> cards = new ArrayList<>();
        // The two cards are plain list entries; the adapter decides how each holder is drawn.
        cards.add(new IntHolder(1));
        cards.add(new IntHolder(2));
        adapter = new InviteTaskAdapter(cards);
        recyclerView.setAdapter(adapter);
        // Only the tapped view is passed on; the position is not used.
        adapter.setOnItemChildClickListener((list, view, position) -> onCardClick(view));
        findViewById(R.id.inviteFriends_records).setOnClickListener(this::onRecordsClick);
    }

    @Override
    public void initEvent() {
        new UserActivityApi().loadInviteInfo(this, new UserActivityApi.InviteInfoCallback() {
            @Override
            public void onSuccess(int code, String msg, int inviteCount, int inviteCoin, String inviteCode, String rule, String text) {
                // Stays null until this callback runs.
                shareText = text;
                // The answer's code and message go to the adapter along with the invite code.
                adapter.setInviteInfo(inviteCode, code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure with an empty message shows nothing, and the cards keep their initial
                // content.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showText(msg);
                }
            }
        });
    }

    public final void onCardClick(View view) {
        // Any child other than the copy button is treated as a share tap.
        if (view.getId() == R.id.me_invite_copy) {
            ApiErrorHandler.copyToClipboard(this, adapter.inviteCode);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.setType("text/plain");
            // createChooser shows the app picker on every share, even when the user has picked a
            // default app.
            startActivity(Intent.createChooser(intent, getString(R.string.me_invite_friends)));
        }
    }

    public final void onRecordsClick(View view) {
        // Passed under the key "shareText"; it is null if the invite answer has not arrived.
        startActivity(new Intent(this, UserFriendsInviteActivity.class).putExtra("shareText", shareText));
    }
}
