/*
 * Holds typed references to the layout_add_bookmark_toast views: the FrameLayout root, a
 * LinearLayout and a text view. inflate builds the layout unattached, adds it to parent only when
 * asked, and bind checks ll_content and then tvContent, throwing with the name of the first id not
 * found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelnoren.audiobook.widget.textview.TextViewSfPro;
import com.mayday.readit.R;

public final class LayoutAddBookmarkToastBinding {
    public final LinearLayout llContent;
    public final FrameLayout rootView;
    public final TextViewSfPro tvContent;

    public LayoutAddBookmarkToastBinding(FrameLayout rootView, LinearLayout llContent, TextViewSfPro tvContent) {
        this.rootView = rootView;
        this.llContent = llContent;
        this.tvContent = tvContent;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static LayoutAddBookmarkToastBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutAddBookmarkToastBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent while attachToParent is false only gives the root its layout params; true
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_add_bookmark_toast, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutAddBookmarkToastBinding bind(View rootView) {
        int id = R.id.ll_content;
        LinearLayout llContent = (LinearLayout) rootView.findViewById(R.id.ll_content);
        if (llContent != null) {
            id = R.id.tvContent;
            TextViewSfPro tvContent = (TextViewSfPro) rootView.findViewById(R.id.tvContent);
            if (tvContent != null) {
                return new LayoutAddBookmarkToastBinding((FrameLayout) rootView, llContent, tvContent);
            }
        }
        // If ll_content is present but tvContent is not, id has already moved to R.id.tvContent,
        // so the message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
