/*
 * Shows one banner image as a pager page and handles taps on it. newInstance stores source and the
 * banner in the arguments and keeps the outer listener in a field. createContentView reads the
 * arguments back, loads the image with lazily built options, and tags the ImageView with the
 * banner. A tap reads the banner from that tag, reports an advert:activate event, opens the link
 * through WebIntentRouter, calls NovelApi.hideBanner, and then forwards the tap to the outer
 * listener.
 */
package app.banner;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audiobook.model.BannerListInfo;
import com.mayday.readit.R;

import resource.ResourceUtils;
import app.image.display.CircleCropTransform;
import image.ImageLoader;
import image.ImageOptions;
import image.ImageRequestBuilder;
import listener.ClickListener;
import app.banner.fragment.PageFragmentBase;
import app.user.EventReporter;
import app.user.NovelApi;
import app.util.DensityUtils;
import app.webintent.WebIntentRouter;

import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.annotation.AutoTrackFragment;

/**
 *
 * 横幅
 *
 */
@AutoTrackFragment(ignoreLeave = true, ignoreView = true)
public class BannerFragment extends PageFragmentBase {

    public String source;

    public BannerListInfo bannerInfo;

    /**
     * Kept only in this field, not in the arguments. A fragment that the system recreates from its
     * arguments therefore has this as null and does not forward taps.
     */
    public ClickListener externalClickListener;

    /**
     * Cached by buildImageOptions; it stays null until the first call made while a context is
     * available.
     */
    public ImageOptions imageOptions;

    public static BannerFragment newInstance(String source, BannerListInfo bannerInfo, ClickListener clickListener) {
        BannerFragment bannerFragment = new BannerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        bundle.putParcelable("banner_info", bannerInfo);
        bannerFragment.setArguments(bundle);
        bannerFragment.externalClickListener = clickListener;
        return bannerFragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            source = getArguments().getString("source");
            // The typed getParcelable overload only exists from API 33; older versions use the
            // untyped call and a cast.
            if (Build.VERSION.SDK_INT >= 33) {
                this.bannerInfo = getArguments().getParcelable("banner_info", BannerListInfo.class);
            } else {
                this.bannerInfo = (BannerListInfo) getArguments().getParcelable("banner_info");
            }
        }
        View modelBanner = inflater.inflate(R.layout.room_more_dialog_banner_item_layout, container,false);
        // Without banner info, the inflated layout is returned with no image, click handler or
        // tag.
        if (bannerInfo != null) {
            ImageView imageView = (ImageView) modelBanner.findViewById(R.id.roomMoreDialog_ll_imageView);
            ImageLoader.getInstance().display(bannerInfo.getImageUrl(), imageView, buildImageOptions());
            if (clickListener != null) {
                imageView.setOnClickListener(clickListener);
            }
            // The click listener reads this tag back; without it, taps are ignored.
            imageView.setTag(bannerInfo);
        }
        return modelBanner;
    }

    public final ClickListener clickListener = new ClickListener() {

        @Override
        public void onViewClicked(View view) {
            Object tag = view.getTag();
            // Views tagged with anything other than a banner are ignored entirely, including the
            // outer listener.
            if (!(tag instanceof BannerListInfo)) {
                return;
            }
            BannerListInfo bannerInfo = (BannerListInfo) tag;
            final FragmentActivity activity = getActivity();
            // Tracking and navigation need an attached activity. The outer listener is still
            // called when the fragment has none.
            if (activity != null) {
                trackBannerActivate(bannerInfo.getBannerId());
                new WebIntentRouter.Builder(activity)
                        .setLink(bannerInfo.getLinkUrl())
                        .setBanner(true)
                        .build()
                        .tryOpen();
                openBannerLink(activity, bannerInfo.getBannerId());
            }
            if ((externalClickListener != null)) {
                externalClickListener.onClick(view);
            }
        }
    };

    /**
     * Calls NovelApi.hideBanner for the banner id, passing null as the last argument.
     */
    public void openBannerLink(final Activity activity, int bannerId) {
        new NovelApi().hideBanner(activity, bannerId, null);
    }

    public ImageOptions buildImageOptions() {
        // When first called without a context, this returns null, and the image is loaded with
        // null options; the build is retried on the next call.
        if (imageOptions == null && getContext() != null) {
            // The same cover drawable serves as the loading, empty and failure image, with a
            // CircleCropTransform of 10 dp converted to pixels.
            imageOptions = ImageRequestBuilder.create()
                    .loadingImage(ResourceUtils.getDrawable(getContext(), R.drawable.cover_bg_10))
                    .emptyImage(ResourceUtils.getDrawable(getContext(), R.drawable.cover_bg_10))
                    .failImage(ResourceUtils.getDrawable(getContext(), R.drawable.cover_bg_10))
                    .transform(new CircleCropTransform(DensityUtils.dp2px(10.0F)))
                    .cacheable(false)
                    .build();
        }
        return imageOptions;
    }


    public void trackBannerActivate(int bannerId){
        JSONObject eventData = new JSONObject();
        // A JSONException stops the remaining puts, but the event is still reported with whatever
        // fields were added.
        try {
            eventData.put("pageLocation", source);
            eventData.put("advertType","banner");
            eventData.put("id", bannerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEvent2("advert:activate", eventData);
    }
}
