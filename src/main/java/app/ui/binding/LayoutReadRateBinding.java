/*
 * Holds typed references to the views of layout_read_rate: a CustomRatingBar, a rate title text
 * and two plain Views with the ids view_line_title_left and view_line_title_right. inflate adds
 * the layout into a required parent and binds against it, so getRoot returns that parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.audiobook.widget.CustomRatingBar;
import com.pelnoren.audiobook.widget.textview.TextViewSfPro;
import com.mayday.readit.R;

public final class LayoutReadRateBinding {
    public final CustomRatingBar ratingBarBook;
    public final View rootView;
    public final TextViewSfPro tvRateTitle;
    public final View viewLineTitleLeft;
    public final View viewLineTitleRight;

    public LayoutReadRateBinding(View rootView, CustomRatingBar ratingBarBook, TextViewSfPro tvRateTitle, View viewLineTitleLeft, View viewLineTitleRight) {
        this.rootView = rootView;
        this.ratingBarBook = ratingBarBook;
        this.tvRateTitle = tvRateTitle;
        this.viewLineTitleLeft = viewLineTitleLeft;
        this.viewLineTitleRight = viewLineTitleRight;
    }

    public View getRoot() {
        return this.rootView;
    }

    public static LayoutReadRateBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent != null) {
            // Because parent is non-null, this inflate call attaches the views to parent, and bind
            // then searches parent for them.
            inflater.inflate(R.layout.layout_read_rate, parent);
            return bind(parent);
        }
        throw new NullPointerException("parent");
    }

    public static LayoutReadRateBinding bind(View rootView) {
        // The field ratingBarBook is filled from the id ratingbar_book_rate; id tracks each lookup
        // so the exception names the first missing view.
        int id = R.id.ratingbar_book_rate;
        CustomRatingBar ratingBarBook = (CustomRatingBar) rootView.findViewById(R.id.ratingbar_book_rate);
        if (ratingBarBook != null) {
            id = R.id.tv_rate_title;
            TextViewSfPro tvRateTitle = (TextViewSfPro) rootView.findViewById(R.id.tv_rate_title);
            if (tvRateTitle != null) {
                id = R.id.view_line_title_left;
                View viewLineTitleLeft = rootView.findViewById(R.id.view_line_title_left);
                if (viewLineTitleLeft != null) {
                    id = R.id.view_line_title_right;
                    View viewLineTitleRight = rootView.findViewById(R.id.view_line_title_right);
                    if (viewLineTitleRight != null) {
                        // The two line views are looked up as plain Views with no cast, so their
                        // widget type can change in the layout without touching this class.
                        return new LayoutReadRateBinding(rootView, ratingBarBook, tvRateTitle, viewLineTitleLeft, viewLineTitleRight);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
