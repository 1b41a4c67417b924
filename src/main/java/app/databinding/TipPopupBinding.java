/*
 * Gives typed access to the tip_popup layout: a FrameLayout root with an ImageView and a TextView.
 * As in RankPeriodBinding, inflate and bind both end in bind, which throws NullPointerException
 * naming the first child it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mayday.readit.R;

/**
 * The view binding of res/layout/tip_popup.xml, as view binding generates it (without the
 * androidx.viewbinding.ViewBinding interface, whose artifact this build cannot fetch).
 */
public final class TipPopupBinding {

    private final FrameLayout rootView;

    public final ImageView ivTopTriangle;

    public final TextView tv;

    private TipPopupBinding(FrameLayout rootView, ImageView ivTopTriangle, TextView tv) {
        this.rootView = rootView;
        this.ivTopTriangle = ivTopTriangle;
        this.tv = tv;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static TipPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TipPopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false lets parent supply layout params only. attachToParent then
        // adds the root by hand and needs a non-null parent.
        View root = inflater.inflate(R.layout.tip_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TipPopupBinding bind(View rootView) {
        // id is set before each lookup so that, after the break, it names the missing view.
        int id;
        missingId:
        {
            id = R.id.iv_top_triangle;
            ImageView ivTopTriangle = rootView.findViewById(id);
            if (ivTopTriangle == null) {
                break missingId;
            }
            id = R.id.tv;
            TextView tv = rootView.findViewById(id);
            if (tv == null) {
                break missingId;
            }
            // The root must be a FrameLayout, or the cast throws ClassCastException.
            return new TipPopupBinding((FrameLayout) rootView, ivTopTriangle, tv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
