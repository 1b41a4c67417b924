/*
 * Immutable title, URL and description triple that counts as checked only when its title is
 * non-empty and its URL is a network URL.
 */
package app.user;

import android.text.TextUtils;
import android.webkit.URLUtil;

public final class LinkItem implements Checkable {

    public final String title;
    public final String url;
    public final String description;

    public LinkItem(String title, String url, String description) {
        this.title = title;
        this.url = url;
        this.description = description;
    }

    @Override
    public boolean isChecked() {
        // URLUtil.isNetworkUrl accepts only http and https URLs, so a null url fails; description
        // is never consulted.
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(title) && URLUtil.isNetworkUrl(url);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
