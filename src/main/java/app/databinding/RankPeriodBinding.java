/*
 * Gives typed access to the views of the rank_period layout: a LinearLayout root holding a
 * RadioGroup with three RadioButtons. Both inflate methods end in bind, which can also be called
 * on a view tree that already exists. bind looks up each child by id and builds the instance only
 * when all four are found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mayday.readit.R;

/**
 * The view binding of res/layout/rank_period.xml, as view binding generates it (without the
 * androidx.viewbinding.ViewBinding interface, whose artifact this build cannot fetch).
 */
public final class RankPeriodBinding {

    private final LinearLayout rootView;

    public final RadioGroup periodGroup;

    public final RadioButton rbPeriodAll;

    public final RadioButton rbPeriodMonth;

    public final RadioButton rbPeriodWeek;

    private RankPeriodBinding(LinearLayout rootView, RadioGroup periodGroup, RadioButton rbPeriodAll,
            RadioButton rbPeriodMonth, RadioButton rbPeriodWeek) {
        this.rootView = rootView;
        this.periodGroup = periodGroup;
        this.rbPeriodAll = rbPeriodAll;
        this.rbPeriodMonth = rbPeriodMonth;
        this.rbPeriodWeek = rbPeriodWeek;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static RankPeriodBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated with attach false, so the parent only supplies layout params.
     * When attachToParent is true the root is added by hand afterwards, so parent must then be
     * non-null.
     */
    public static RankPeriodBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rank_period, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RankPeriodBinding bind(View rootView) {
        // id always holds the id of the lookup in progress, so after a break out of the block it
        // names the first view that was not found.
        int id;
        missingId:
        {
            id = R.id.period_group;
            RadioGroup periodGroup = rootView.findViewById(id);
            if (periodGroup == null) {
                break missingId;
            }
            id = R.id.rb_period_all;
            RadioButton rbPeriodAll = rootView.findViewById(id);
            if (rbPeriodAll == null) {
                break missingId;
            }
            id = R.id.rb_period_month;
            RadioButton rbPeriodMonth = rootView.findViewById(id);
            if (rbPeriodMonth == null) {
                break missingId;
            }
            id = R.id.rb_period_week;
            RadioButton rbPeriodWeek = rootView.findViewById(id);
            if (rbPeriodWeek == null) {
                break missingId;
            }
            // The cast needs the bound root to be a LinearLayout; any other view throws
            // ClassCastException.
            return new RankPeriodBinding((LinearLayout) rootView, periodGroup, rbPeriodAll, rbPeriodMonth, rbPeriodWeek);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
