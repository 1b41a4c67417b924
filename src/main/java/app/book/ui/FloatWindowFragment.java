/*
 * Shows a floating, pageable strip of items over the host screen, built lazily from three
 * ViewStubs: a ViewPager driven by FloatWindowController, a close button and a page indicator.
 * Arguments supply the window type, the FloatWindowInfo items and the tracking strings, so
 * setArguments must run before initView reads them. Each FloatWindowInfoList is wrapped in a
 * FloatWindowPresenter whose callback ends in handleItemClick. That method opens a ConfigManager
 * dialog for type 0 items, routes any other link through WebIntentRouter, and then reports an
 * "advert:activate" event. Later item lists come from setWindowInfo or from global events 2 and 3,
 * which rebuild the indicator dots and hand the items to the controller; closing animates the
 * views out, detaches them and records the closed state in AppConfig.
 */
package app.book.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.model.FloatWindowInfo;
import com.pelnoren.audiobook.model.FloatWindowInfoList;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.mayday.readit.R;

import app.util.StringCodec;
import app.util.DensityUtils;
import app.util.AppLogger;

import app.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.annotation.AutoTrackFragment;
import party.analytics.android.sdk.annotation.TrackTitle;

import app.filecache2.ContentCallback;

import app.event2.GlobalEventBus;
import app.event2.EventListener;

import app.user.FloatWindowPresenter;
import app.user.PaySource;
import app.user.EventReporter;

import app.webintent.FloatWindowController;
import app.webintent.WebIntentRouter;
import app.webintent.CollectionUtils;
import app.webintent.JsonUtils;

import base.BaseFragment;
import listener.ClickListener;

import app.meldelor.ConfigManager;

import resource.ResourceUtils;

@AutoTrackFragment(ignoreView = true, ignoreLeave = true)
@TrackTitle(title = "悬浮窗")
public class FloatWindowFragment extends BaseFragment {
    /**
     * Each stub can be inflated only once, so each stub field is set to null right after inflation
     * and also checked for a parent before inflating.
     */
    public ViewStub closeStub;
    public ViewStub floatStub;
    public ViewStub indicatorStub;

    /**
     * Root container; it is hidden when the item list is empty, and for window type 6 it also
     * follows the right-screen setting.
     */
    public View rootView;
    /**
     * Created once, on the first showItemsWithAnimation call. dismissViews sets it back to null,
     * and most methods here skip their work while it is null.
     */
    public FloatWindowController floatPresenter;
    public LinearLayout indicatorLayout;
    public ImageView closeButton;
    /**
     * Single highlighted dot; onPageChanged moves it to the current page's position among the
     * indicator's children.
     */
    public View indicatorSelected;

    public FloatWindowInfo windowInfo;
    public List<FloatWindowInfoList> infoList;

    /**
     * Type 6 gives a 30dp pager, uses the right-screen float setting and gets no indicator. Type 6
     * and -1 both hide the close button; any other type uses the standard layout.
     */
    public int windowType;
    public String source;
    public String pageLocation;

    /**
     * Stays null unless the fragment is attached to a ReadActivity.
     */
    public ContentCallback hostCallback;

    public String paySource;
    public String paySourceId;

    /**
     * Kept so that refreshWindowList can dismiss a dialog that showMeldeLor left open.
     */
    public ConfigManager meldeLorManager;

    public FloatWindowFragment() {
        super();
    }

    @Override
    public int getLayoutId() {
        return R.layout.floating_window_fragment;
    }

    @Override
    public void initView() {
        // The stubs must be looked up before setupFloatItems, because showItemsWithAnimation
        // inflates them.
        rootView = findView(R.id.root_view);
        closeStub = (ViewStub) findView(R.id.chatFragment_vs_closeFloatWindow);
        floatStub = (ViewStub) findView(R.id.chatFragment_vs_floatWindow);
        indicatorStub = (ViewStub) findView(R.id.chatFragment_vs_floatWindowIndicator);

        // A missing windowInfo becomes an empty list, so setupFloatItems still runs and inflates
        // the empty pager and close button.
        if (windowInfo == null) {
            infoList = new ArrayList<>();
        } else {
            infoList = windowInfo.getItems();
        }

        ViewGroup.LayoutParams lp = floatStub.getLayoutParams();
        // Example: with windowType 6 the pager stub becomes dp2px(30) square; any other type gets
        // dp2px(50).
        lp.width = DensityUtils.dp2px(windowType == 6 ? 30f : 50f);
        lp.height = DensityUtils.dp2px(windowType == 6 ? 30f : 50f);
        floatStub.setLayoutParams(lp);

        // Events 2, 3 and 5 are subscribed, but onEventReceived acts only on 2 and 3. onDestroy
        // removes this subscription again.
        GlobalEventBus.subscribeAll(eventListener, 2, 3, 5);
        setupFloatItems();
    }

    private void setupFloatItems() {
        // A null or empty list gives a zero-length array, not null, so showItemsWithAnimation
        // still builds the views.
        int size = infoList == null ? 0 : infoList.size();
        List<FloatWindowPresenter> items = null;
        for (int i = 0; i < size; i++) {
            if (items == null) {
                items = new ArrayList<>();
            }
            FloatWindowInfoList item = infoList.get(i);
            // Each lambda captures its own item, so a click reports the data it was built from.
            items.add(new FloatWindowPresenter(item, (x, y, width, height) -> onItemClick(item, x, y, width, height)));
        }
        FloatWindowPresenter[] items1 = new FloatWindowPresenter[0];
        if (items != null) {
            items1 = items.toArray(items1);
        }
        showItems(items1);
    }

    public void setRootVisible(boolean visible) {
        if (rootView != null) {
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void onItemClick(FloatWindowInfoList info, int x, int y, int width, int height) {
        handleItemClick(info);
    }

    public final void removeIndicatorLayout() {
        removeViewFromParent(indicatorLayout);
        indicatorLayout = null;
    }

    public final void removeCloseButton() {
        removeViewFromParent(closeButton);
        closeButton = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ReadActivity) {
            // The cast relies on ReadActivity implementing ContentCallback; any other host leaves
            // the callback null.
            hostCallback = (ContentCallback) context;
        }
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
        if (savedInstanceState != null) {
            windowType = savedInstanceState.getInt("type");
            source = savedInstanceState.getString("source");
            pageLocation = savedInstanceState.getString("pageLocation");
            // The pay source falls back to PaySource.FLOATING when the key is absent; every other
            // missing key leaves its field null or 0.
            paySource = savedInstanceState.getString("key_pay_source", PaySource.FLOATING.getValue());
            paySourceId = savedInstanceState.getString("key_pay_source_id");
            windowInfo = savedInstanceState.getParcelable("float_window_info");
        }
    }

    /**
     * 绑定item点击
     */
    public final void onBoundItemClick(FloatWindowInfoList infoList, int x, int y, int width, int height) {
        handleItemClick(infoList);
    }

    /**
     * 飞出效果
     */
    public void animateOut() {
        // When nothing is shown, the views are detached at once without animation.
        if (floatPresenter != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The close button path calls dismissViews(true) right after animateOut, so
                    // the presenter may already be null when this callback runs.
                    if (floatPresenter != null) {
                        floatPresenter.setVisibility(null, View.GONE);
                    }
                    if (indicatorLayout != null) {
                        indicatorLayout.setVisibility(View.GONE);
                    }
                    if (closeButton != null) {
                        closeButton.setVisibility(View.GONE);
                    }
                    dismissViews(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // One Animation instance drives the pager, the indicator and the close button, so all
            // three move together and share a single end callback.
            floatPresenter.setVisibility(animation, View.VISIBLE);
            if (indicatorLayout != null) {
                indicatorLayout.startAnimation(animation);
            }
            if (closeButton != null) {
                closeButton.startAnimation(animation);
            }
        } else {
            dismissViews(false);
        }
    }

    /**
     * 隐藏视图
     */
    public final void dismissViews(boolean animate) {
        if (floatPresenter != null) {
            floatPresenter.hide(animate);
            floatPresenter = null;
        }
        if (indicatorLayout != null) {
            // When animated, the detach is posted so that it runs after the current animation
            // callback and not while the view is still drawing.
            if (animate) {
                indicatorLayout.post(this::removeIndicatorLayout);
            } else {
                removeViewFromParent(indicatorLayout);
                indicatorLayout = null;
            }
        }
        if (closeButton != null) {
            // The click listener is removed first so that a second tap cannot start another close.
            closeButton.setOnClickListener(null);
            if (animate) {
                closeButton.post(this::removeCloseButton);
            } else {
                removeViewFromParent(closeButton);
                closeButton = null;
            }
        }
    }

    /**
     * 显示悬浮item
     */
    public void showItems(FloatWindowPresenter[] items) {
        // Passing -1 selects the default slide-in animation in showItemsWithAnimation.
        showItemsWithAnimation(items, -1);
    }

    public void showItemsWithAnimation(FloatWindowPresenter[] items, int anim) {
        // Inflation happens only once; the parent check also skips stubs that have already been
        // inflated.
        if (floatPresenter == null && floatStub != null && floatStub.getParent() != null) {
            ViewPager viewPager = (ViewPager) floatStub.inflate();
            // The pager starts INVISIBLE, and only the visibility block below reveals it. That
            // block runs only when a close button exists.
            viewPager.setVisibility(View.INVISIBLE);
            floatPresenter = new FloatWindowController(getActivity(), viewPager, windowType);

            floatPresenter.setListener(new FloatWindowController.FloatWindowListener() {
                @Override
                public void onPageChanged(int page, final int index) {
                    if (indicatorSelected != null) {
                        ViewParent parent = indicatorSelected.getParent();
                        if (parent instanceof ViewGroup) {
                            ViewGroup group = (ViewGroup) parent;
                            // Example: with three dots and index 2, the selected dot is removed
                            // and added back as the third child, which marks page 3. An index at
                            // or past the child count leaves the dots unchanged.
                            if (index < group.getChildCount()) {
                                group.removeView(indicatorSelected);
                                group.addView(indicatorSelected, index);
                            }
                        }
                    }
                }

                @Override
                public void onItemClick(View view, FloatWindowPresenter presenter) {
                    if (presenter.listener != null) {
                        int[] position = new int[2];
                        // The item's listener receives the tapped view's on-screen bounds; the
                        // presenters built here forward these to handleItemClick.
                        view.getLocationOnScreen(position);
                        presenter.listener.onBoundsChanged(position[0], position[1],
                                view.getWidth(), view.getHeight());
                    }
                }
            });
            floatStub = null;
        }
        if (closeButton == null && closeStub != null && closeStub.getParent() != null) {
            closeButton = (ImageView) closeStub.inflate();
            closeButton.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    animateOut();
                    dismissViews(true);
                    // Closing a type 6 or -1 window clears the right-screen float state. Closing
                    // any other type sets the general close state to 1.
                    if (windowType == 6 || windowType == -1) {
                        AppConfig.getInstance().setRightScreenFloatState(0);
                    } else {
                        AppConfig.getInstance().setFloatWindowCloseState(1);
                    }
                }
            });
            closeButton.setVisibility(View.INVISIBLE);
            closeStub = null;
        }
        updateIndicators(items);
        if (floatPresenter != null) {
            // Any anim value other than -1 means no animation, so the views appear without the
            // slide-in.
            Animation animation = anim == -1 ? AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in) : null;
            if (indicatorLayout != null) {
                indicatorLayout.setVisibility(View.VISIBLE);
            }
            if (closeButton != null) {
                // For type 6 the close button always stays hidden. The right-screen setting
                // decides whether the pager shows, and the root is forced visible only when
                // isCloseButton() is false.
                if (this.windowInfo != null && this.windowType == 6) {
                    closeButton.setVisibility(View.GONE);
                    if (AppConfig.getInstance().isRightScreenFloatEnabled()) {
                        boolean rootVisible = windowInfo.isCloseButton();
                        if (!rootVisible) {
                            setRootVisible(true);
                        }
                        floatPresenter.setVisibility(animation, View.VISIBLE);
                    } else {
                        setRootVisible(false);
                        floatPresenter.setVisibility(animation, View.GONE);
                    }
                } else if (windowType == -1) {
                    closeButton.setVisibility(View.GONE);
                    setRootVisible(true);
                    floatPresenter.setVisibility(animation, View.VISIBLE);
                } else {
                    // For ordinary types the close button appears only when at least one item
                    // exists.
                    closeButton.setVisibility(items != null && items.length > 0 ? View.VISIBLE : View.GONE);
                    setRootVisible(true);
                    floatPresenter.setVisibility(animation, View.VISIBLE);
                }
            }
            if (this.windowInfo != null && this.windowType == 6) {
                // When the right-screen setting is off, the indicator and close button are hidden
                // as well, so no animation is started on them.
                if (!AppConfig.getInstance().isRightScreenFloatEnabled()) {
                    if (indicatorLayout != null) {
                        indicatorLayout.setVisibility(View.GONE);
                    }
                    if (closeButton != null) {
                        closeButton.setVisibility(View.GONE);
                    }
                } else {
                    if (animation != null) {
                        if (indicatorLayout != null) {
                            indicatorLayout.startAnimation(animation);
                        }
                        if (closeButton != null) {
                            closeButton.startAnimation(animation);
                        }
                    }
                }
            } else {
                if (animation != null) {
                    if (indicatorLayout != null) {
                        indicatorLayout.startAnimation(animation);
                    }
                    if (closeButton != null) {
                        closeButton.startAnimation(animation);
                    }
                }
            }
        }
    }

    public void refreshWindowList() {
        if (meldeLorManager != null && meldeLorManager.isShowing()) {
            meldeLorManager.dismiss();
        }
        // Without windowInfo there is nothing to refresh; a leading item of type 0 is dropped after
        // the gift bag dialog is closed, and this removal changes windowInfo's own list.
        if (windowInfo == null) {
            return;
        }
        // The list is taken from windowInfo itself, so the removal below also shrinks the list
        // that later readers of windowInfo see.
        List<FloatWindowInfoList> infoLists = windowInfo.getItems();
        if (!CollectionUtils.isEmpty(infoLists)) {
            if (infoLists.get(0).getType() == 0) {
                infoLists.remove(0);
            }
        }
        updateItems(infoLists);
    }

    public final void removeViewFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(view);
            }
        }
    }

    public final void updateIndicators(FloatWindowPresenter[] items) {
        // Type 6 never gets indicator dots, and nothing happens before the pager exists.
        if (floatPresenter != null && this.windowType != 6) {
            if (items == null || items.length <= 1) {
                if (indicatorLayout != null) {
                    // The layout is only detached, and the field keeps it, so a later call with
                    // two or more items can add it back to the close button's parent.
                    removeViewFromParent(indicatorLayout);
                }
            } else {
                if (indicatorLayout == null && indicatorStub != null && indicatorStub.getParent() != null) {
                    indicatorLayout = (LinearLayout) indicatorStub.inflate();
                    indicatorSelected = indicatorLayout.findViewById(R.id.roomMainFragment_v_floatWindowIndicatorSelected);
                    indicatorSelected.setBackground(ResourceUtils.getDrawable(indicatorLayout.getContext(), R.drawable.shape_solid_black_to_white_50_stroke_none_radius_2dp));
                    indicatorStub = null;
                } else {
                    // This re-attach branch runs only when the stub is already used up and the
                    // layout was detached earlier.
                    if (indicatorLayout != null && indicatorLayout.getParent() == null) {
                        if (closeButton != null) {
                            ViewParent parent = closeButton.getParent();
                            if (parent instanceof ViewGroup) {
                                ViewGroup group = (ViewGroup) parent;
                                group.addView(indicatorLayout);
                            }
                        }
                    }
                }
                if (indicatorLayout != null) {
                    int size = items.length;
                    // The dots are rebuilt from scratch: the selected dot first, then one
                    // unselected dot for each other item. Example: 4 items give 1 selected dot and
                    // 3 unselected dots.
                    indicatorLayout.removeAllViews();
                    indicatorLayout.addView(indicatorSelected);

                    LayoutInflater inflater = LayoutInflater.from(indicatorLayout.getContext());
                    for (int i = 0; i < size - 1; i++) {
                        View unSelected = inflater.inflate(R.layout.part_normal_room_float_window_unselected_indicator, indicatorLayout, false);
                        unSelected.setBackground(ResourceUtils.getDrawable(indicatorLayout.getContext(), R.drawable.shape_solid_black_to_white_10_stroke_none_radius_2dp));
                        indicatorLayout.addView(unSelected);
                    }
                    indicatorLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        if (closeButton != null) {
            // For types other than 6 and -1, the close button is visible exactly when the item
            // array is non-empty; those two types always hide it.
            if (windowType != 6 && windowType != -1) {
                boolean valid = !CollectionUtils.isEmpty(items);
                if (valid && windowType == 6) {
                    valid = windowInfo.isCloseButton() && AppConfig.getInstance().isRightScreenFloatEnabled();
                }
                closeButton.setVisibility(valid ? View.VISIBLE : View.GONE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
        if (floatPresenter != null) {
            // The controller receives the same array that the dots were counted from, which keeps
            // the page indices and dot positions in step.
            floatPresenter.setData(5 * 1000, items, null, -1);
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing here keeps the bus from calling into a destroyed fragment.
        GlobalEventBus.unsubscribeGlobal(eventListener);
        super.onDestroy();
    }

    /**
     * Initialized as a field, so the listener already exists when initView subscribes it and is
     * the same instance that onDestroy unsubscribes.
     */
    public final EventListener eventListener = (instance, what, args) -> onEventReceived(instance, what, args);


    // 事件 2、3 时刷新悬浮窗列表
    private void onEventReceived(Object instance, int what, Object[] args) {
        if(what == 2||what ==3){
            refreshWindowList();
        }
    }
    public void showMeldeLor(JSONObject jsonObject) {
        // ConfigManager is a shared instance; setData replaces whatever it held before the info is
        // read back.
        meldeLorManager = ConfigManager.getInstance();
        meldeLorManager.setData(jsonObject);
        MeldeLorInfo meldeLorInfo = meldeLorManager.getMeldeLorInfo();
        if (meldeLorInfo != null && meldeLorInfo.isShow()) {
            // The pay source and its id are put onto the dialog info before showing it, so the
            // dialog carries this window's origin.
            meldeLorInfo.setExtraTextOne(paySource);
            meldeLorInfo.setExtraTextTwo(paySourceId);
            Activity activity = getActivity();
            // The dialog is not shown if the activity is gone or finishing, though the data has
            // already been loaded into the manager.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                meldeLorManager.show(activity, getContext(), meldeLorInfo);
            }
        }
    }

    public void cancelAnimation() {
        if (floatPresenter != null) {
            floatPresenter.reset();
        }
    }

    public void setWindowInfo(FloatWindowInfo windowInfo) {
        // A null argument is ignored, so the current windowInfo and views stay as they are.
        if (windowInfo == null) {
            return;
        }
        this.windowInfo = windowInfo;
        updateItems(this.windowInfo.getItems());
    }

    public void updateItems(List<FloatWindowInfoList> infoLists) {
        if (rootView != null) {
            // The root is hidden when there are no items and shown again as soon as a non-empty
            // list arrives.
            rootView.setVisibility(CollectionUtils.isEmpty(infoLists) ? View.GONE : View.VISIBLE);
        }
        if (CollectionUtils.isEmpty(infoLists)) {
            // An empty update also empties windowInfo's stored list, so later refreshes see no
            // items.
            if (!CollectionUtils.isEmpty(windowInfo.getItems())) {
                windowInfo.getItems().clear();
            }
            return;
        }
        int size = infoLists.size();
        List<FloatWindowPresenter> items = null;
        for (int i = 0; i < size; i++) {
            if (items == null) {
                items = new ArrayList<>();
            }
            FloatWindowInfoList item = infoLists.get(i);
            // These presenters route clicks through onBoundItemClick; setupFloatItems uses
            // onItemClick, and both end in handleItemClick.
            items.add(new FloatWindowPresenter(item, (x, y, width, height) -> onBoundItemClick(item, x, y, width, height)));
        }
        if (!CollectionUtils.isEmpty(items)) {
            int size1 = items.size();
            FloatWindowPresenter[] items2 = new FloatWindowPresenter[size1];
            for (int i = 0; i < size1; i++) {
                items2[i] = items.get(i);
            }
            // Only the indicators and the controller's data are refreshed here. If the pager was
            // never inflated, updateIndicators changes the close button visibility only.
            updateIndicators(items2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment's tag is logged so that each floating window instance can be told apart in
        // the "log_float" output.
        AppLogger.logDebug("log_float", getTag() + "--->onPause");
    }


    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logDebug("log_float", getTag() + "--->onResume");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLogger.logDebug("log_float", getTag() + "--->onHiddenChanged-->" + hidden);
    }

    /**
     * 上报广告激活事件
     */
    public void reportAdvertActivate(int actionId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", actionId);
            jsonObject.put("advertType", source);
            // For the three channel pages, the stored location is replaced with the channel
            // currently chosen in AppConfig. Example: "girlChannel" with channel type 1 reports
            // "boyChannel".
            if (pageLocation.equals("boyChannel") || pageLocation.equals("girlChannel") || pageLocation.equals("audioChannel")) {
                jsonObject.put("pageLocation", getPageChannel());
            } else {
                jsonObject.put("pageLocation", pageLocation);
            }
        } catch (JSONException e) {
            // If building the JSON fails, the stack trace is printed and the event is still sent
            // with whatever fields were already set.
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEvent2("advert:activate", jsonObject);
    }

    /**
     * 跳转处理
     */
    public final void handleItemClick(FloatWindowInfoList floatWindowInfoList) {
        Activity activity = getActivity();
        // A missing or finishing activity, or a null item, ends the click before the host
        // callback, the navigation or the report.
        if (activity == null ||
                activity.isDestroyed() ||
                activity.isFinishing() ||
                floatWindowInfoList == null) {
            return;
        }
        if (hostCallback != null) {
            // The host is told about the click before any navigation begins.
            hostCallback.onLoaded();
        }
        if (floatWindowInfoList.getType() == 0) {

            // For type 0 items the link holds encoded JSON; only its "data" object is passed to
            // showMeldeLor, and empty or unparsable input shows nothing.
            String str = StringCodec.decode(floatWindowInfoList.getLink());

            if (!TextUtils.isEmpty(str)) {
                JSONObject json = JsonUtils.parseJsonObject(str);
                if (json != null) {
                    json = json.optJSONObject("data");
                    if (json != null) {
                        showMeldeLor(json);
                    }
                }
            }
        } else {
            // Other item types open their link with the item id as the recommend id, flagged as
            // coming from the floating window.
            new WebIntentRouter.Builder(activity)
                    .setLink(floatWindowInfoList.getLink())
                    .setRecommendId(floatWindowInfoList.getItemId())
                    .setFloatWindow(true)
                    .build()
                    .tryOpen();
        }
        //事件上报
        reportAdvertActivate(floatWindowInfoList.getItemId());
    }

    public String getPageChannel() {
        String selectedPageChannel = "";
        // Channel types 1, 2 and 3 map to the boy, girl and audio channel names; any other value
        // returns an empty string.
        int type = AppConfig.getInstance().getChannelType();
        switch (type) {
            case 1:
                selectedPageChannel = "boyChannel";
                break;
            case 2:
                selectedPageChannel = "girlChannel";
                break;
            case 3:
                selectedPageChannel = "audioChannel";
                break;
        }
        return selectedPageChannel;
    }
}
