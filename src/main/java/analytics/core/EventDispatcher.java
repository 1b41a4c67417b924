/*
 * Queues analytics events and logs in a persistent store and uploads them in batches on a
 * dedicated worker thread. enqueue stores a record under a lock and schedules a flush message,
 * sent at once or after a delay. The worker runs flush, which checks config, URL and connectivity,
 * then drains events and logs in loops of query, POST and delete. The ReentrantLock guards only
 * store access, so HTTP calls run without it and callers can keep enqueuing meanwhile. One
 * dispatcher exists per application context.
 */
package analytics.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.webkit.URLUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import http.HttpRequest;

import analytics.PreferenceStore;
import app.support.DebugLog;
import app.support.NetworkUtils;

public class EventDispatcher {

    /**
     * Keyed by application context, so all callers within one app share a single dispatcher and
     * worker thread.
     */
    public static final Map instances = new HashMap();

    public final Context context;
    public final ReentrantLock lock = new ReentrantLock();

    public final PreferenceStore storage;
    public final HandlerHolder handler;
    public final DataApi config;

    /**
     * Owns the worker thread, which is started in the constructor with its own looper. Every flush
     * runs on it, so flushes never overlap.
     */
    public static class HandlerHolder {
        public final WorkerHandler workerHandler;

        public HandlerHolder(EventDispatcher manager) {
            HandlerThread thread = new HandlerThread("YPD.WorkerThread", 1);
            thread.start();
            workerHandler = new WorkerHandler(manager, thread.getLooper());
        }

        public void post(Message message) {
            if (message != null && workerHandler != null) {
                workerHandler.sendMessage(message);
            }
        }

        public void postDelayed(Message message, int delay) {
            // A delayed message is dropped when one with the same what is already pending, so a
            // burst of enqueues yields one delayed flush; post() has no such check.
            if (message != null && workerHandler != null && delay >= 0 && !workerHandler.hasMessages(message.what)) {
                workerHandler.sendMessageDelayed(message, delay);
            }
        }
    }

    public static class WorkerHandler extends Handler {
        static final int MESSAGE_FLUSH_EVENTS = 1;
        static final int MESSAGE_FLUSH_LOGS = 2;
        public final EventDispatcher dispatcher;

        public WorkerHandler(EventDispatcher dispatcher, Looper looper) {
            super(looper);
            this.dispatcher = dispatcher;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_FLUSH_EVENTS:
                    dispatcher.flush();
                    break;
                // Posts another FLUSH_EVENTS message and also flushes now, so a second flush
                // follows once this one returns.
                case MESSAGE_FLUSH_LOGS:
                    dispatcher.requestSend();
                    dispatcher.flush();
                    break;
            }
        }
    }

    /**
     * Created on the first call for each application context, with the type chosen by
     * dbConfig.isConnected() at that moment. Later calls return the cached object even if that
     * state or dbConfig has changed.
     */
    public static EventDispatcher getInstance(Context context, DataApi dbConfig){
        EventDispatcher manager;
        synchronized (instances) {
            final Context appContext = context.getApplicationContext();
            if(!instances.containsKey(appContext)){
                if(dbConfig.isConnected()) {
                    manager = new FileEventLogger(appContext, dbConfig);
                }else {
                    manager = new EventDispatcher(appContext, dbConfig);
                }
                instances.put(appContext, manager);
            } else {
                manager = (EventDispatcher)instances.get(appContext);
            }
        }
        return manager;
    }

    /**
     * Each dispatcher constructed starts its own worker thread and shares the PreferenceStore
     * singleton.
     */
    public EventDispatcher(Context context, DataApi dbConfig) {
        this.context = context;
        storage = PreferenceStore.getInstance();
        handler = new HandlerHolder(this);
        this.config = dbConfig;
    }

    public boolean enqueue(EventType type, JSONObject jsonObject) {
        boolean result = true;
        this.lock.lock();
        try {
            int eventCount;
            if(type == EventType.LOG)
                eventCount = this.storage.insertLogs(jsonObject);
            else
                eventCount = this.storage.insertEvents(jsonObject);
            // A negative count is reported as a failure, but a flush is still scheduled below.
            if (eventCount < 0) {
                DebugLog.logInfo("MessageManager", type == EventType.LOG ? "Failed to enqueue the logs: " + jsonObject : "Failed to enqueue the event: " + jsonObject);
                result = false;
            }

            // Example: with queueSize 100 and debug off, an insert returning 101 flushes at once.
            // One returning 50 waits for the delay, or merges into a delayed flush already
            // pending.
            Message msg = Message.obtain();
            msg.what = WorkerHandler.MESSAGE_FLUSH_EVENTS;
            // Sends right away when the store returns -2, debug mode is on, the type is
            // TRACK_LOGIN or the count is over flushThreshold; otherwise waits getBatchSize
            // milliseconds.
            if(eventCount == -2 || this.config.isDebugEnabled() || type == EventType.TRACK_LOGIN || eventCount > config.getConfig().queueSize) {
                handler.post(msg);
            } else {
                int timeout = config.getBatchSize();
                handler.postDelayed(msg, timeout);
            }
            return result;
        } catch (Exception ex) {
            DebugLog.logException(ex);
            return false;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Both request methods post without the pending-message check, so each call queues its own
     * flush.
     */
    public void requestSend() {
        Message msg = Message.obtain();
        msg.what = WorkerHandler.MESSAGE_FLUSH_EVENTS;
        handler.post(msg);
    }

    public void requestFlushLogs()
    {
        Message msg = Message.obtain();
        msg.what = WorkerHandler.MESSAGE_FLUSH_LOGS;
        handler.post(msg);
    }

    /**
     * Returns quietly when auto-tracking is off, the server URL is not http or https, or there is
     * no network. With the send lock on, the store's flag marks a flush in progress: a set flag
     * skips the whole run, and otherwise it is set around both uploads and cleared after. Without
     * the lock, disabled logging skips both uploads.
     */
    public final void flush() {
        if(!config.isAutoTrackEnabled()){
            DebugLog.logDebug("YPD.Message", "network request has not enable,stop send data");
            return;
        }
        String serverUrl = config.getServerUrl();
        if(!URLUtil.isNetworkUrl(serverUrl)){
            DebugLog.logDebug("YPD.Message", "Server url is null or empty,stop send data");
            return;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            DebugLog.logDebug("YPD.Message", "network has not available,stop send data");
            return;
        }
        if (!config.getConfig().useSendLock()) {
            if(!config.isLoggingEnabled())
                return;
            flushEvents(serverUrl);
        } else {
            if(storage.isFlagEnabled())
                return;
            else {
                storage.setFlag(true);
                flushEvents(serverUrl);
            }
        }
        flushLogs(serverUrl);

        if (config.getConfig().useSendLock()) {
            storage.setFlag(false);
        }
    }

    /**
     * Each pass reads a batch as last id, request body and count under the lock, POSTs the body
     * without holding the lock, then calls deleteEvents with lastId under the lock again. The loop
     * ends when the store returns null, when the request fails, leaving the batch for a later
     * flush, or when the delete returns 0 or less.
     */
    public final void flushEvents(String serverUrl) {
        while(true) {
            String[] eventsData;
            this.lock.lock();
            try {
                // Batch size is 2 in debug mode and 10 otherwise.
                eventsData = this.storage.queryEvents(this.config.isDebugEnabled() ? 2 : 10);
            } finally {
                this.lock.unlock();
            }

            if(eventsData == null)
                return;
            String lastId = eventsData[0];
            String sendData = eventsData[1];
            int count = Integer.parseInt(eventsData[2]);

            boolean isOk = new HttpRequest.HttpRequestBuilder()
                    .setBaseUrl(serverUrl)
                    .setPath("/api/app/trace")
                    .setBody(sendData)
                    .build()
                    .send();

            if (!isOk)
            {
                break;
            }

            int deleted = 0;
            //erase stored data from queue
            this.lock.lock();
            try {
                deleted = this.storage.deleteEvents(lastId);
            } finally {
                this.lock.unlock();
            }
            DebugLog.logDebug("YPD.Message", String.format(Locale.CHINA, "Events flushed. [left = %1$d,count = %2$d]", deleted, count));
            if (deleted <= 0)
            {
                break;
            }
        }
    }

    /**
     * Same loop as flushEvents, over the log queue and posting to the event path.
     */
    public final void flushLogs(String serverUrl){
        while(true) {
            String[] logsData;
            this.lock.lock();
            try {
                logsData = this.storage.queryLogs(this.config.isDebugEnabled() ? 2 : 10);
            } finally {
                this.lock.unlock();
            }

            if(logsData == null)
                return;
            String lastId = logsData[0];
            String sendData = logsData[1];
            int count = Integer.parseInt(logsData[2]);
            boolean isOk = new HttpRequest.HttpRequestBuilder()
                    .setBaseUrl(serverUrl)
                    .setPath("/api/app/event")
                    .setBody(sendData)
                    .build()
                    .send();

            if (!isOk)
            {
                break;
            }

            int deleted = 0;
            //erase stored data from queue
            this.lock.lock();
            try {
                deleted = this.storage.deleteLogs(lastId);
            } finally {
                this.lock.unlock();
            }
            DebugLog.logDebug("YPD.Message", String.format(Locale.CHINA, "Logs flushed. [left = %1$d,count = %2$d]", deleted, count));
            if (deleted <= 0)
            {
                break;
            }
        }
    }
}
