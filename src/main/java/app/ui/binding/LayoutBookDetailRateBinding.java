/*
 * Holds typed references to the views of layout_book_detail_rate: a Group, a PaddingImageView, two
 * CustomRatingBars, a rate value text and a title. Unlike the dialog bindings, inflate adds the
 * views straight into a required parent and binds against that parent, so getRoot returns the
 * caller's ViewGroup rather than a view owned by this layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Group;

import com.pelnoren.audiobook.widget.CustomRatingBar;
import com.pelnoren.audiobook.widget.PaddingImageView;
import com.pelnoren.audiobook.widget.textview.TextViewSfPro;
import com.mayday.readit.R;

public final class LayoutBookDetailRateBinding {
    public final Group groupRated;
    public final PaddingImageView ivIconModify;
    public final CustomRatingBar ratingBarNotRate;
    public final CustomRatingBar ratingBarRated;
    public final View rootView;
    public final TextViewSfPro tvRateValue;
    public final TextViewSfPro tvTitle;

    public LayoutBookDetailRateBinding(View rootView, Group groupRated, PaddingImageView ivIconModify, CustomRatingBar ratingBarNotRate, CustomRatingBar ratingBarRated, TextViewSfPro tvRateValue, TextViewSfPro tvTitle) {
        this.rootView = rootView;
        this.groupRated = groupRated;
        this.ivIconModify = ivIconModify;
        this.ratingBarNotRate = ratingBarNotRate;
        this.ratingBarRated = ratingBarRated;
        this.tvRateValue = tvRateValue;
        this.tvTitle = tvTitle;
    }

    public View getRoot() {
        return this.rootView;
    }

    public static LayoutBookDetailRateBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent != null) {
            // The two-argument LayoutInflater.inflate attaches to parent because parent is
            // non-null, so the layout's views become children of parent and the lookups below
            // search within parent.
            inflater.inflate(R.layout.layout_book_detail_rate, parent);
            return bind(parent);
        }
        // There is no standalone root to inflate into, so a null parent is rejected before any
        // inflating happens.
        throw new NullPointerException("parent");
    }

    public static LayoutBookDetailRateBinding bind(View rootView) {
        // Six ids are checked in order, group_rated first and tv_title last; id holds the one
        // being tried, so the exception names the first missing view.
        int id = R.id.group_rated;
        Group groupRated = (Group) rootView.findViewById(R.id.group_rated);
        if (groupRated != null) {
            id = R.id.iv_icon_modify;
            PaddingImageView ivIconModify = (PaddingImageView) rootView.findViewById(R.id.iv_icon_modify);
            if (ivIconModify != null) {
                id = R.id.ratingbar_book_not_rate;
                CustomRatingBar ratingBarNotRate = (CustomRatingBar) rootView.findViewById(R.id.ratingbar_book_not_rate);
                if (ratingBarNotRate != null) {
                    id = R.id.ratingbar_book_rated;
                    CustomRatingBar ratingBarRated = (CustomRatingBar) rootView.findViewById(R.id.ratingbar_book_rated);
                    if (ratingBarRated != null) {
                        id = R.id.tv_rate_value;
                        TextViewSfPro tvRateValue = (TextViewSfPro) rootView.findViewById(R.id.tv_rate_value);
                        if (tvRateValue != null) {
                            id = R.id.tv_title;
                            TextViewSfPro tvTitle = (TextViewSfPro) rootView.findViewById(R.id.tv_title);
                            if (tvTitle != null) {
                                // rootView is stored as a plain View with no cast, so any root
                                // type is accepted, including the parent passed to inflate.
                                return new LayoutBookDetailRateBinding(rootView, groupRated, ivIconModify, ratingBarNotRate, ratingBarRated, tvRateValue, tvTitle);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
