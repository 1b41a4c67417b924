/*
 * Lets a new user choose a reading preference before the home screen. Tapping the girl or boy card
 * highlights it, stores code 3 or 2 in selectedSex and enables the confirm button. Skip sends code
 * 1 at once. submitPreference sends the code to the server. On success it saves the code as the
 * gender, derives the theater flags from the returned home page and opens HomeActivity; on failure
 * it only shows the error text.
 */
package com.pelnoren.audiobook.controller.activity.logo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.mayday.readit.R;

import statusbar.StatusBarUtils;

import app.util.DeviceUtil;
import app.util.ToastUtils;

import app.config.AppConfig;

import androidx.core.content.ContextCompat;

import party.analytics.android.sdk.annotation.TrackTitle;

import listener.ClickListener;

import app.user.HomePageData;
import app.user.PageSource;
import app.user.UserActivityApi;

@TrackTitle(title = "性别偏好设置")
public class NewUserPreference extends BaseActivity {

    public View girlLayout;
    public View boyLayout;
    public TextView girlText;
    public TextView boyText;
    public TextView selectButton;
    /**
     * Starts at 0. The confirm button stays disabled until a card is tapped, so confirm never
     * sends 0, and skip sends 1.
     */
    public int selectedSex;
    public boolean jumpToTheater = false;

    /**
     * One listener serves all four views and branches on the view id.
     */
    public final ClickListener clickListener = new ClickListener() {

        @Override
        public void onViewClick(View view) {
            Context context = view.getContext();
            switch (view.getId()) {
                case R.id.cl_new_user_girl:
                    girlLayout.setBackgroundResource(R.drawable.shape_sex_female_select_bg);
                    boyLayout.setBackgroundResource(R.drawable.shape_sex_def_bg);
                    girlText.setTextColor(ContextCompat.getColor(context, R.color.color_FF8464));
                    boyText.setTextColor(ContextCompat.getColor(context, R.color.color_black_to_white_90));
                    selectButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                    selectButton.setBackground(ContextCompat.getDrawable(context, R.drawable.feedback_commit_text_bg2));
                    // Each card tap resets the other card's background and text color, so only one
                    // card looks selected.
                    selectedSex = 3;
                    selectButton.setEnabled(true);
                    break;
                case R.id.cl_new_user_boy:
                    girlLayout.setBackgroundResource(R.drawable.shape_sex_def_bg);
                    boyLayout.setBackgroundResource(R.drawable.shape_sex_man_select_bg);
                    boyText.setTextColor(ContextCompat.getColor(context, R.color.color_779BFF));
                    girlText.setTextColor(ContextCompat.getColor(context, R.color.color_black_to_white_90));
                    selectButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                    selectButton.setBackground(ContextCompat.getDrawable(context, R.drawable.feedback_commit_text_bg2));
                    selectedSex = 2;
                    selectButton.setEnabled(true);
                    break;
                // Skip overrides any card already chosen and submits immediately.
                case R.id.new_user_skip:
                    selectedSex = 1;
                    submitPreference();
                    break;
                case R.id.new_user_select:
                    submitPreference();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_new_user_preference);
        initViews();
    }

    @Override
    public void initView() {

    }

    @Override
    public void applySystemBarStyle() {
        StatusBarUtils.setStatusBarLight(this, !DeviceUtil.isSystemNightMode(this));
    }

    public final void initViews() {
        girlText = findViewById(R.id.tvGirl);
        boyText = findViewById(R.id.tvBoy);

        girlLayout = findViewById(R.id.cl_new_user_girl);
        boyLayout = findViewById(R.id.cl_new_user_boy);

        View skipView = findViewById(R.id.new_user_skip);
        skipView.setOnClickListener(clickListener);
        selectButton = findViewById(R.id.new_user_select);
        ImageView top = findViewById(R.id.topBg);
        // The header image depends on whether the system is in night mode.
        top.setImageResource(DeviceUtil.isSystemNightMode(this) ? R.drawable.android_gradientbg_light : R.drawable.android_gradientbg_preference);
        // Confirm starts disabled, and only a card tap enables it.
        selectButton.setEnabled(false);
        girlLayout.setOnClickListener(clickListener);
        boyLayout.setOnClickListener(clickListener);
        selectButton.setOnClickListener(clickListener);
    }

    public void submitPreference() {
        new UserActivityApi().updateNovelPreference(this, String.valueOf(selectedSex), new UserActivityApi.PreferenceCallback() {
            @Override
            public void onFailure(int resultCode, String errorMessage) {
                // Null or empty messages produce no toast, and the screen stays open so the user
                // can retry.
                if (!TextUtils.isEmpty(errorMessage) && !"".equals(errorMessage)) {
                    ToastUtils.showText(errorMessage);
                }
            }

            @Override
            public void onSuccess(HomePageData homePageData) {
                // The gender is saved only after the server accepts it. LogoActivity sends users
                // with gender 0 back to this screen, so a non-zero value ends that redirect.
                AppConfig.getInstance().setGender(selectedSex);
                boolean jumpToTheaterRecommend = TextUtils.equals(homePageData.getHomePage(), PageSource.VIDEO_RECOMMEND.getValue());
                // The flags follow the same rule as in LogoActivity: VIDEO_RECOMMEND sets both,
                // VIDEO_HOME sets only the theater flag.
                jumpToTheater = jumpToTheaterRecommend || TextUtils.equals(homePageData.getHomePage(), PageSource.VIDEO_HOME.getValue());
                if (jumpToTheater) {
                    AppConfig.getInstance().setTheaterEntry(0);
                }
                HomeActivity.startHome(NewUserPreference.this, jumpToTheater, jumpToTheaterRecommend);
            }
        });
    }
}
