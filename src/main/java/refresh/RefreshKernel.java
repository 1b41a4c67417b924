/*
 * Operations a refresh component can ask of its layout: spinner state, header and footer heights,
 * and animators. The setters return the kernel, so calls can be chained.
 */
package refresh;

import android.animation.ValueAnimator;

import app.state.RefreshState;

public interface RefreshKernel {
    RefreshKernel setRefreshSpinner(RefreshState style);
    
    RefreshKernel requestDefaultTransformer();
    
    ValueAnimator createAnimator(int style);
    
    RefreshKernel requestRefreshAnimator(RefreshComponent component, boolean enable);
    
    RefreshLayout getRefreshLayout();
    
    RefreshKernel setHeaderHeight(int height, boolean autoSpinner);
    
    RefreshKernel setFooterHeight(RefreshComponent refreshFooterComponent, int style);
}
