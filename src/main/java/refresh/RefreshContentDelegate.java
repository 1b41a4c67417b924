/*
 * The contract for the scrolling content inside a refresh layout. bindContent ties it to a
 * RefreshKernel and the layout views, and setListener attaches a ContentListener. It also forwards
 * touches and layout changes and reports whether it can load more or is refreshing.
 */
package refresh;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import listener.ContentListener;

public interface RefreshContentDelegate
{
	void setListener(ContentListener listener);
	
	View getView();
	
	View getContentView();
	
	void onTouchEvent(MotionEvent event);
	
	boolean canLoadMore();
	
	void onLayoutChanged(int offset, int width, int height);
	
	void setEnableRefresh(boolean enable);
	
	ValueAnimator.AnimatorUpdateListener createAnimatorUpdateListener(int style);
	
	void bindContent(RefreshKernel kernel, View refreshLayout, View stickyLayout);
	
	boolean isRefreshing();
}
