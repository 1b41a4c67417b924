/*
 * Shows text in which every link becomes a LinkSpan, a span that passes its address to the
 * listener set through setOnLinkClickListener and draws its underline as setLinkHasUnderline says.
 * setText does this on each call: links the text already carries are converted first, then Linkify
 * finds web addresses and those are converted too. The listener and the underline flag are read
 * only when a link is tapped or drawn, so they may be set before or after the text.
 * LinkTouchMovementMethod turns touches on the view into calls to these spans and passes on any
 * touch that misses a link.
 */
package com.pelnoren.audiobook.app.base;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Text view for message texts: the web addresses in its text become links that go to the
 * {@link OnLinkClickListener} (instead of opening a browser), underlined or not as set.
 */
public class BaseEmojiTextView extends BaseTextView {

    /** Told the address of a link the user tapped. */
    public interface OnLinkClickListener {
        /**
         * Gets the span's URL string unchanged; for an address Linkify found, this may carry a
         * scheme that Linkify added to the visible text.
         */
        void onLinkClick(String link);
    }

    /**
     * Read in LinkSpan.updateDrawState each time a link is drawn, so a change affects spans
     * already set the next time the text draws.
     */
    private boolean linkHasUnderline;
    /**
     * While null, a tap on a link is still consumed but does nothing.
     */
    private OnLinkClickListener onLinkClickListener;

    public BaseEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLinkHasUnderline(boolean linkHasUnderline) {
        this.linkHasUnderline = linkHasUnderline;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.onLinkClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null text is passed straight to the superclass; no spannable is built for it.
        if (text == null) {
            super.setText(null, type);
            return;
        }
        // Web addresses (and links the text already carries) become spans that call the listener.
        SpannableString spannable = new SpannableString(text);
        // This first pass is needed because Linkify.addLinks with a non-zero mask removes existing
        // URLSpans; turning them into LinkSpans, which are not URLSpans, keeps the links the text
        // came with.
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            // EXCLUSIVE_EXCLUSIVE keeps the link to its original range, so text inserted at either
            // edge does not join the link.
            spannable.setSpan(new LinkSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Adds a URLSpan for each web address found; when none is found, the loop below has
        // nothing to convert.
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        // The second pass converts only the URLSpans Linkify just added, since the earlier ones
        // are already LinkSpans.
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new LinkSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // SPANNABLE is always passed, whatever type the caller gave, so the view keeps the
        // LinkSpans attached.
        super.setText(spannable, BufferType.SPANNABLE);
    }

    /**
     * Not static, so each click and draw reads the view's current listener and underline flag.
     */
    private final class LinkSpan extends ClickableSpan {
        private final String url;

        LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            if (onLinkClickListener != null) {
                onLinkClickListener.onLinkClick(url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass sets the link colour and an underline; the underline is then replaced
            // by the view's own setting.
            super.updateDrawState(ds);
            ds.setUnderlineText(linkHasUnderline);
        }
    }

    /**
     * Sends a tap on a link to its span and lets every other touch through, so a tap beside the
     * links still reaches the row.
     */
    public static class LinkTouchMovementMethod extends LinkMovementMethod {
        /**
         * Handles only ACTION_DOWN and ACTION_UP. DOWN highlights the link under the finger and UP
         * clicks it. Each returns true so the gesture stays here. Any other action, or a touch
         * that is not on a link, returns false and goes to the parent.
         */
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Converts the touch into layout coordinates by removing the padding and adding the
            // scroll. For example, a touch at x 50 with 16 px of left padding and no scroll gives
            // x 34.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            // getOffsetForHorizontal returns the last character for a tap past the end of a line,
            // so without the getLineRight check, tapping the empty space after a line that ends in
            // a link would open that link.
            if (links.length == 0 || x > layout.getLineRight(line)) {
                // Removes any highlight left by an earlier DOWN on a link.
                Selection.removeSelection(buffer);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                // When spans overlap at the offset, only the first one found is clicked.
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            return true;
        }
    }
}
