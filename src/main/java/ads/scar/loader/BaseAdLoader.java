package ads.scar.loader;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.unity3d.scar.adapter.common.d_2;

public abstract class BaseAdLoader implements li.a_2 {
    public Context context;
    public li.c_2 config;
    public Object ad;
    /**
     * Set by each subclass constructor; load dereferences it without a null check.
     */
    public AdListenerHolder listenerHolder;
    public xi.a_2 requestFactory;
    public d_2 unityListener;

    public BaseAdLoader(Context context, li.c_2 config, xi.a_2 requestFactory, d_2 unityListener) {
        this.context = context;
        this.config = config;
        this.requestFactory = requestFactory;
        this.unityListener = unityListener;
    }

    /**
     * The listener is stored before loadAd starts the request, so a result that arrives quickly
     * still finds it.
     */
    public void load(li.b_2 request) {
        AdRequest adRequest = requestFactory.b(config.a());
        listenerHolder.setListener(request);
        loadAd(adRequest, request);
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }

    public abstract void loadAd(AdRequest adRequest, li.b_2 loadListener);
}
