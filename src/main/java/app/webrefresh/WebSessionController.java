/*
 * Owns one BridgeEngine and two worker paths that start lazily. enqueueTask feeds JsBridgeMessage
 * objects to a MessageDispatchThread, and getJsBridge creates a WebNavigationEvent whose strings
 * go to a JsQueueThread. Both use double-checked locking on volatile fields. release stops the
 * engine, quits both threads and clears the queues, so the next enqueueTask or getJsBridge call
 * starts new ones.
 */
package app.webrefresh;

import android.util.Base64;

import app.bridge.JsBridgeMessage;

import webdispatch.BridgeEngine;
import webdispatch.JsQueueThread;
import webdispatch.MessageDispatchThread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebSessionController {
    public LinkedBlockingQueue<JsBridgeMessage> dispatchQueue;
    public volatile MessageDispatchThread dispatchThread;
    public LinkedBlockingQueue<String> jsQueue;
    public final BridgeEngine engine;
    public volatile WebNavigationEvent jsBridge;
    public JsQueueThread queueThread;
    public final Pattern refreshPrefixPattern;
    
    public WebSessionController() {
        // Flag 2 is Pattern.CASE_INSENSITIVE.
        this.refreshPrefixPattern = Pattern.compile("com.michong.h5.web.refresh:", 2);
        this.engine = new BridgeEngine();
    }
    
    public static WebSessionController create() {
        return new WebSessionController();
    }
    
    public void startEngine() {
        this.engine.start();
    }
    
    public void enqueueTask(JsBridgeMessage message) {
        if (dispatchThread == null) {
            synchronized (this) {
                if (dispatchThread == null) {
                    // dispatchQueue is set before the volatile dispatchThread, so a thread that
                    // sees the thread as non-null also sees the queue.
                    dispatchQueue = new LinkedBlockingQueue<>();
                    dispatchThread = new MessageDispatchThread(engine, dispatchQueue);
                    dispatchThread.start();
                }
            }
        }
        // The field is read once into a local because release can set it to null; if release does
        // so between the check and this read, the message is dropped.
        LinkedBlockingQueue<JsBridgeMessage> queue = dispatchQueue;
        if (queue != null)
            queue.offer(message);

    }
    
    public void resumeEngine() {
        engine.resume();
    }
    
    public void pauseEngine() {
        engine.pause();
    }
    
    // Strips the refresh prefix and decodes the Base64 payload behind it.
    public String decodeMessage(String str) {
        Matcher matcher = refreshPrefixPattern.matcher(str);
        boolean flag = matcher.find();
        if (flag) {
            // Removes the first match of the prefix, wherever it occurs, and Base64-decodes the
            // rest with flag 0 (DEFAULT). Input without a match is returned unchanged. Example:
            // the prefix followed by aGk= decodes to hi.
            byte bytes[] = Base64.decode(matcher.replaceFirst(""), 0);
            str = new String(bytes);
        }
        return str;
    }
    
    public WebNavigationEvent getJsBridge() {
        if (jsBridge == null) {
            synchronized (this) {
                if (jsBridge == null) {
                    // jsQueue is set before the volatile jsBridge, so a caller that gets the
                    // bridge also sees its queue.
                    jsQueue = new LinkedBlockingQueue();
                    jsBridge = new WebNavigationEvent(jsQueue);
                    queueThread = new JsQueueThread(engine, jsQueue);
                    queueThread.start();
                }
            }
        }
        return jsBridge;
    }
    
    public void release() {
        engine.release();
        // Checking the thread fields lets release run a second time without touching queues that
        // are already null.
        if (queueThread != null) {
            queueThread.quit();
            queueThread = null;
            jsBridge = null;
            jsQueue.clear();
            jsQueue = null;
        }
        if (dispatchThread != null) {
            dispatchThread.quit();
            dispatchThread = null;
            dispatchQueue.clear();
            dispatchQueue = null;
        }
    }
    
    public void addCallback(WebErrorHandler callback) {
        engine.addCallback(callback);
    }
    
    public void addEventListener(WebRequestHandler listener) {
        engine.addEventListener(listener);
    }
}
