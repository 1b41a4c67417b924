/*
 * Shows the book category screen with three tabs, each hosting a ClassifyFragment fed from one
 * part of a catalog fetched through NovelApi. initData builds the views and shows the loading
 * state, initView reads the starting tab from the intent, and initEvent requests the catalog. On
 * success the catalog is kept and the starting tab's radio button is checked. That fires the group
 * listener, which swaps in the matching fragment. On failure, the failed state offers a retry that
 * repeats the request.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.FragmentTransaction;

import app.core.AppConfig;

import com.pelnoren.audiobook.controller.activity.base.BasePlayActivity;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.TopView;
import com.mayday.readit.R;

import app.book.ui.ClassifyFragment;

import java.util.ArrayList;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

import base.BaseFragment;

import app.user.ClassifyCatalog;
import app.user.NovelApi;

@TrackTitle(title = "分类")
public class BookCategoryActivity extends BasePlayActivity {

    /**
     * Created on first selection and reused afterwards; their arguments are set only at creation,
     * so a later catalog never reaches a fragment that already exists.
     */
    public ClassifyFragment manFragment;
    public ClassifyFragment womanFragment;
    public ClassifyFragment audioFragment;
    public StateFrameLayout stateLayout;
    /**
     * Starting tab: 1, 2 and 3 select the man, woman and audio buttons, and any other value
     * selects none.
     */
    public int category;
    /**
     * Null until the first successful load; tab changes before then are tracked but show nothing.
     */
    public ClassifyCatalog classifyData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_book_classify);
        final TopView topView = findViewById(R.id.top_view);
        final View audio = findViewById(R.id.audio_classify);
        audio.setVisibility(AppConfig.isKnownPackage() ? View.GONE : View.VISIBLE);
        topView.bindBackClick();
        topView.setTitleWithBackRes(R.string.home_page_head_classification);
        final RadioGroup radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        stateLayout = findViewById(R.id.state_layout);
        stateLayout.setState(StateFrameLayout.STATE_LOADING);
        // Retry shows the loading state again and reissues the same request.
        stateLayout.setOnRetryListener(this::reloadClassify);
    }

    private void reloadClassify() {
        stateLayout.setState(StateFrameLayout.STATE_LOADING);
        initEvent();
    }

    @Override
    public void initEvent() {
        new NovelApi().getClassifyList(this, new NovelApi.ClassifyCallback() {
            @Override
            public void onLoaded(ClassifyCatalog data) {
                stateLayout.setState(StateFrameLayout.STATE_CONTENT);
                classifyData = data;
                // Runs after the catalog is stored, because the checked-change listener returns
                // early while classifyData is null. If that button is already checked, setChecked
                // raises no change event and no fragment is shown.
                checkCategoryButton(category);
            }

            @Override
            public void onError(int code, String message) {
                stateLayout.setState(StateFrameLayout.STATE_FAILED);
            }
        });
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 1 when the extra is absent; with a null intent the field stays 0, which
            // matches no button, so no tab is opened.
            category = intent.getIntExtra("category", 1);
        }
    }

    @Override
    public void onContentClick(View v) {

    }

    public RadioGroup.OnCheckedChangeListener checkedChangeListener = (group, checkedId) -> onClassifyChecked(group, checkedId);

    public final void onClassifyChecked(RadioGroup group, int checkedId) {
        // Tracking comes first, so selections are recorded even while no catalog is loaded.
        Helper.trackRadioGroup(group, checkedId);
        if (classifyData == null) {
            return;
        }
        // Each tab is fed from a different part of the catalog: first, second and third
        // classifies.
        switch (checkedId) {
            case R.id.man_classify:
                showManFragment(classifyData.getFirstClassifies());
                break;
            case R.id.woman_classify:
                showWomanFragment(classifyData.getSecondClassifies());
                break;
            case R.id.audio_classify:
                showAudioFragment(classifyData.getThirdClassifies());
                break;
            default:
                break;
        }
    }

    public final void showManFragment(ArrayList data) {
        if (manFragment == null) {
            manFragment = new ClassifyFragment();
            Bundle args = new Bundle();
            // The category_id values 1, 2 and 3 match the category numbers used by
            // checkCategoryButton.
            args.putInt("category_id", 1);
            args.putParcelableArrayList("classifyInfo", data);
            manFragment.setArguments(args);
        }
        showFragment(manFragment);
    }

    public final void showWomanFragment(ArrayList data) {
        if (womanFragment == null) {
            womanFragment = new ClassifyFragment();
            Bundle args = new Bundle();
            args.putInt("category_id", 2);
            args.putParcelableArrayList("classifyInfo", data);
            womanFragment.setArguments(args);
        }
        showFragment(womanFragment);
    }

    public final void showAudioFragment(ArrayList data) {
        if (audioFragment == null) {
            audioFragment = new ClassifyFragment();
            Bundle args = new Bundle();
            args.putInt("category_id", 3);
            args.putParcelableArrayList("classifyInfo", data);
            audioFragment.setArguments(args);
        }
        showFragment(audioFragment);
    }

    /**
     * replace removes whichever tab fragment is in the container. commitAllowingStateLoss lets the
     * swap run even after the activity state was saved, at the cost of the swap being lost on
     * restore.
     */
    public final void showFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_layout, fragment);
        transaction.commitAllowingStateLoss();
    }

    public final void checkCategoryButton(int category) {
        CompoundButton button = null;
        switch (category) {
            case 3:
                button = (AppCompatRadioButton) findViewById(R.id.audio_classify);
                break;
            case 2:
                button = (AppCompatRadioButton) findViewById(R.id.woman_classify);
                break;
            case 1:
                button = (AppCompatRadioButton) findViewById(R.id.man_classify);
                break;
            default:
                break;
        }
        // A category outside 1 to 3 leaves button null, so nothing is checked and no fragment
        // appears.
        if (button == null) {
            return;
        }
        button.setChecked(true);
    }

}
