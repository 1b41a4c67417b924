/*
 * Passes touches outside a dialog's content area on to the dialog. The given rectangle's left and
 * top are added to the content view's position to get the content bounds in the touched view's
 * coordinates. Touches inside are not consumed. Other touches are copied, adjusted and handed to
 * Dialog.onTouchEvent, whose result this listener returns.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DialogOutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int left;
    public final int touchSlop;
    public final int top;

    public DialogOutsideTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.left = rect.left;
        this.top = rect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View content = v.findViewById(16908290);
        // For example, a rectangle left of 20 and a content left of 10 give a bounds left of 30.
        int left = this.left + content.getLeft();
        int top = this.top + content.getTop();
        RectF contentRectF = new RectF((float) left, (float) top, (float) (left + content.getWidth()), (float) (top + content.getHeight()));
        if (contentRectF.contains(event.getX(), event.getY())) {
            return false;
        }
        MotionEvent et = MotionEvent.obtain(event);
        if (event.getAction() == 1) {
            et.setAction(4);
        }
        // On older platforms the copy becomes action 0, placed more than the slop beyond the
        // top-left corner, for example at (-17, -17) with a slop of 16. This replaces any action
        // set just before.
        if (Build.VERSION.SDK_INT < 28) {
            et.setAction(0);
            et.setLocation((float) (-this.touchSlop - 1), (float) (-this.touchSlop - 1));
        }
        v.performClick();
        return this.dialog.onTouchEvent(et);
    }
}
