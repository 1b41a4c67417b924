/*
 * Holds typed references to the views of the dialog_reward_rules layout: the FrameLayout root, a
 * ConstraintLayout content area, a close icon and content and title texts. inflate and bind work
 * like the other dialog bindings: inflate unattached, attach on request, then look up four ids in
 * order and throw on the first that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnoren.audiobook.widget.textview.TextViewSfPro;
import com.mayday.readit.R;

public final class DialogRewardRulesBinding {
    public final ConstraintLayout clContent;
    public final ImageView ivClose;
    public final FrameLayout rootView;
    public final TextViewSfPro tvContent;
    public final TextViewSfPro tvTitle;

    public DialogRewardRulesBinding(FrameLayout rootView, ConstraintLayout clContent, ImageView ivClose, TextViewSfPro tvContent, TextViewSfPro tvTitle) {
        this.rootView = rootView;
        this.clContent = clContent;
        this.ivClose = ivClose;
        this.tvContent = tvContent;
        this.tvTitle = tvTitle;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static DialogRewardRulesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogRewardRulesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With a null parent the root gets no layout params from a parent; attachToParent true
        // must come with a non-null parent for addView.
        View root = inflater.inflate(R.layout.dialog_reward_rules, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogRewardRulesBinding bind(View rootView) {
        // Lookups are nested so that id always names the view whose lookup failed when the
        // exception below is built.
        int id = R.id.cl_content;
        ConstraintLayout clContent = (ConstraintLayout) rootView.findViewById(R.id.cl_content);
        if (clContent != null) {
            id = R.id.iv_close;
            ImageView ivClose = (ImageView) rootView.findViewById(R.id.iv_close);
            if (ivClose != null) {
                id = R.id.tv_content;
                TextViewSfPro tvContent = (TextViewSfPro) rootView.findViewById(R.id.tv_content);
                if (tvContent != null) {
                    id = R.id.tvTitle;
                    TextViewSfPro tvTitle = (TextViewSfPro) rootView.findViewById(R.id.tvTitle);
                    if (tvTitle != null) {
                        // Reached only when all four views were found; the FrameLayout cast fails
                        // if the layout root is of another type.
                        return new DialogRewardRulesBinding((FrameLayout) rootView, clContent, ivClose, tvContent, tvTitle);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
