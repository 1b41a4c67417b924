/*
 * Object exposed to page JavaScript: each non-null string passed to call is offered to the queue,
 * where another thread can consume it.
 */
package app.webrefresh;

import android.webkit.JavascriptInterface;

import java.util.concurrent.LinkedBlockingQueue;

public final class WebNavigationEvent {
    public LinkedBlockingQueue<String> queue;
    
    public WebNavigationEvent(LinkedBlockingQueue<String> queue) {
        this.queue = queue;
    }
    
    @JavascriptInterface
    public void call(String str) {
        // LinkedBlockingQueue rejects null, so null strings are dropped here.
        if (str != null)
            queue.offer(str);
        
    }
}
