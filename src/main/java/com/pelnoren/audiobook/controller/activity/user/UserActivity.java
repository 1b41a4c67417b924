/*
 * Shows the user home screen: initData sets the activity_user layout and then places one
 * UserHomeFragment into its user_fragment container, while the other lifecycle hooks do nothing.
 */
package com.pelnoren.audiobook.controller.activity.user;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoren.audiobook.controller.activity.base.BasePlayActivity;
import com.mayday.readit.R;

import user.home.UserHomeFragment;

public class UserActivity extends BasePlayActivity {

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {
        // The layout must be set first, because addFragment looks up the user_fragment container
        // inside it.
        setContentView(R.layout.activity_user);
        addFragment(new UserHomeFragment());
    }

    public final void addFragment(UserHomeFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // add, not replace: each call stacks one more fragment in the container, and commit
        // schedules the transaction instead of running it at once.
        ft.add(R.id.user_fragment, fragment);
        ft.commit();
    }

    @Override
    public void initView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentClick(View v) {

    }
}
