package link;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;

import org.json.JSONObject;

import app.webintent.WebIntentRouter;

/**
 * A tappable link in rich text. Its attributes are the Base64 JSON of the [link] tag; a tap opens
 * the "link" (or "url") it names through the app's link router. Drawn in the given colour,
 * underlined when asked.
 */
public class LinkSpan extends ClickableSpan {
    private final String attributes;
    private final int textColor;
    private final boolean underline;

    public LinkSpan(String attributes, int textColor, boolean underline) {
        this.attributes = attributes;
        this.textColor = textColor;
        this.underline = underline;
    }

    /** The address the attributes name, or null when they cannot be read. */
    public String getLink() {
        if (TextUtils.isEmpty(attributes)) {
            return null;
        }
        try {
            // Bad Base64 or bad JSON throws, and both end in the catch below with null.
            JSONObject json = new JSONObject(new String(Base64.decode(attributes, Base64.DEFAULT)));
            String link = json.optString("link");
            // A non-empty "link" wins. Otherwise "url" is used, and a missing "url" gives null.
            return TextUtils.isEmpty(link) ? json.optString("url", null) : link;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onClick(View widget) {
        String link = getLink();
        // Without an address, a tap does nothing.
        if (!TextUtils.isEmpty(link)) {
            new WebIntentRouter.Builder(widget.getContext()).setLink(link).build().tryOpen();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // These replace ClickableSpan's default link colour and underline.
        ds.setColor(textColor);
        ds.setUnderlineText(underline);
    }
}
