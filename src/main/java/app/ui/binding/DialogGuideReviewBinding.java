/*
 * Holds typed references to the views of the dialog_guide_review layout: the ConstraintLayout
 * root, a top image, a rate control, a close icon, a description text and a title. inflate builds
 * the layout and hands it to bind, which looks each child up by id in a fixed order and either
 * returns the filled holder or throws naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnoren.audiobook.widget.textview.TextViewSfPro;
import com.mayday.readit.R;

public final class DialogGuideReviewBinding {
    public final ImageView bgTop;
    public final TextViewSfPro btnRateEnter;
    public final ImageView ivClose;
    public final ConstraintLayout rootView;
    public final TextView tvDescContent;
    public final TextViewSfPro tvTitle;

    public DialogGuideReviewBinding(ConstraintLayout rootView, ImageView bgTop, TextViewSfPro btnRateEnter, ImageView ivClose, TextView tvDescContent, TextViewSfPro tvTitle) {
        this.rootView = rootView;
        this.bgTop = bgTop;
        this.btnRateEnter = btnRateEnter;
        this.ivClose = ivClose;
        this.tvDescContent = tvDescContent;
        this.tvTitle = tvTitle;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static DialogGuideReviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogGuideReviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still lets parent supply the root's layout params;
        // attaching is then done by hand only when asked. The one-argument inflate passes a null
        // parent, so nothing is attached.
        View root = inflater.inflate(R.layout.dialog_guide_review, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogGuideReviewBinding bind(View rootView) {
        // id is moved forward before each lookup, so when findViewById returns null the exception
        // names that resource, for example the full resource name of iv_close when only that view
        // is absent.
        int id = R.id.bgTop;
        ImageView bgTop = (ImageView) rootView.findViewById(R.id.bgTop);
        if (bgTop != null) {
            id = R.id.btn_rate_enter;
            TextViewSfPro btnRateEnter = (TextViewSfPro) rootView.findViewById(R.id.btn_rate_enter);
            if (btnRateEnter != null) {
                id = R.id.iv_close;
                ImageView ivClose = (ImageView) rootView.findViewById(R.id.iv_close);
                if (ivClose != null) {
                    id = R.id.tv_desc_content;
                    TextView tvDescContent = (TextView) rootView.findViewById(R.id.tv_desc_content);
                    if (tvDescContent != null) {
                        id = R.id.tvTitle;
                        TextViewSfPro tvTitle = (TextViewSfPro) rootView.findViewById(R.id.tvTitle);
                        if (tvTitle != null) {
                            // The cast needs the root to be a ConstraintLayout; another root type
                            // throws ClassCastException.
                            return new DialogGuideReviewBinding((ConstraintLayout) rootView, bgTop, btnRateEnter, ivClose, tvDescContent, tvTitle);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
