/*
 * Public controls of a refresh layout: finish a refresh, switch refresh, load-more and auto
 * load-more on or off, and set the drag rate. The setters return the layout for chaining.
 */
package refresh;

import android.view.ViewGroup;

public interface RefreshLayout {
    RefreshLayout finishRefresh();
    
    RefreshLayout setEnableRefresh(boolean enabled);
    
    RefreshLayout setEnableLoadMore(boolean enabled);
    
    RefreshLayout setEnableAutoLoadMore(boolean enabled);
    
    RefreshLayout setDragRate(float dragRate);
    
    ViewGroup getLayout();
}
