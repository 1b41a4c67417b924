/*
 * Stores a FloatWindowInfoList and a BoundsListener given at construction; both are final, and
 * nothing here calls the listener.
 */
package app.user;

import com.pelnoren.audiobook.model.FloatWindowInfoList;

public class FloatWindowPresenter {

    public final FloatWindowInfoList windowList;
    public final BoundsListener listener;

    public FloatWindowPresenter(FloatWindowInfoList windowList, BoundsListener listener) {
        this.windowList = windowList;
        this.listener = listener;
    }

    public interface BoundsListener {
        void onBoundsChanged(int left, int top, int right, int bottom);
    }
}
