/*
 * Intent-handling presenter that opens a chooser and exposes a ValueCallback-based callback for
 * it.
 */
package app.web;

import android.webkit.ValueCallback;

public abstract class FileChooserHost extends BaseIntentHandler {
    public abstract void openChooser();

    public abstract FileChooserCallback getChooserCallback();

    public interface FileChooserCallback extends ValueCallback {
    }
}
