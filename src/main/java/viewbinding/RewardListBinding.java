/*
 * Inflates the reward list layout into a given parent and finds its recycler view and title view
 * by id, keeping them with the view they were found under. inflate hands the parent to bind
 * because the layout's views join the parent rather than forming a root of their own.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mayday.readit.R;

/**
 * The view binding of res/layout/reward_list.xml (a merge layout), as view binding generates it
 * (without the androidx.viewbinding.ViewBinding interface, whose artifact this build cannot fetch).
 */
public final class RewardListBinding {

    private final View rootView;

    public final RecyclerView recyclerView;

    public final TextView titleView;

    private RewardListBinding(View rootView, RecyclerView recyclerView, TextView titleView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.titleView = titleView;
    }

    public View getRoot() {
        return rootView;
    }

    public static RewardListBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // A merge layout can only be inflated into a parent, so null is refused before inflating.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.reward_list, parent);
        return bind(parent);
    }

    public static RewardListBinding bind(View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still holding the missing view's id.
        // recycler_view is checked first, so when both views are missing the error names it.
        missingId:
        {
            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }
            id = R.id.title_view;
            TextView titleView = rootView.findViewById(id);
            if (titleView == null) {
                break missingId;
            }
            return new RewardListBinding(rootView, recyclerView, titleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
