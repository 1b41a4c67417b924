/*
 * Holds typed references to the views of the dialog_rate_book layout: the FrameLayout root, a top
 * image, a CustomRatingBar, cancel, confirm and title texts, and a RoundConstraintLayout. bind
 * checks six ids in order and throws on the first one that is missing, so a holder returned by
 * bind has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.audiobook.widget.CustomRatingBar;
import com.pelnoren.audiobook.widget.RoundConstraintLayout;
import com.pelnoren.audiobook.widget.textview.TextViewSfPro;
import com.mayday.readit.R;

public final class DialogRateBookBinding {
    public final ImageView ivTopBg;
    public final CustomRatingBar ratingBarBook;
    public final FrameLayout rootView;
    public final TextViewSfPro tvCancel;
    public final TextViewSfPro tvConfirm;
    public final TextViewSfPro tvTitle;
    public final RoundConstraintLayout viewRoot;

    public DialogRateBookBinding(FrameLayout rootView, ImageView ivTopBg, CustomRatingBar ratingBarBook, TextViewSfPro tvCancel, TextViewSfPro tvConfirm, TextViewSfPro tvTitle, RoundConstraintLayout viewRoot) {
        this.rootView = rootView;
        this.ivTopBg = ivTopBg;
        this.ratingBarBook = ratingBarBook;
        this.tvCancel = tvCancel;
        this.tvConfirm = tvConfirm;
        this.tvTitle = tvTitle;
        this.viewRoot = viewRoot;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Shortcut for inflating with no parent and no attaching.
     */
    public static DialogRateBookBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogRateBookBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached so parent only supplies layout params; addView runs
        // only when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_rate_book, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogRateBookBinding bind(View rootView) {
        // If ratingbar_book is the first missing view, id already holds R.id.ratingbar_book when
        // the lookup fails, and the message becomes "Missing required view with ID: " plus that
        // id's full resource name.
        int id = R.id.iv_top_bg;
        ImageView ivTopBg = (ImageView) rootView.findViewById(R.id.iv_top_bg);
        if (ivTopBg != null) {
            id = R.id.ratingbar_book;
            CustomRatingBar ratingBarBook = (CustomRatingBar) rootView.findViewById(R.id.ratingbar_book);
            if (ratingBarBook != null) {
                id = R.id.tv_cancel;
                TextViewSfPro tvCancel = (TextViewSfPro) rootView.findViewById(R.id.tv_cancel);
                if (tvCancel != null) {
                    id = R.id.tv_confirm;
                    TextViewSfPro tvConfirm = (TextViewSfPro) rootView.findViewById(R.id.tv_confirm);
                    if (tvConfirm != null) {
                        id = R.id.tv_title;
                        TextViewSfPro tvTitle = (TextViewSfPro) rootView.findViewById(R.id.tv_title);
                        if (tvTitle != null) {
                            id = R.id.view_root;
                            RoundConstraintLayout viewRoot = (RoundConstraintLayout) rootView.findViewById(R.id.view_root);
                            if (viewRoot != null) {
                                // The root must be a FrameLayout; the cast throws
                                // ClassCastException otherwise, after all six lookups have passed.
                                return new DialogRateBookBinding((FrameLayout) rootView, ivTopBg, ratingBarBook, tvCancel, tvConfirm, tvTitle, viewRoot);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
