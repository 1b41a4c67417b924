/*
 * Turns raw HTTP results into callbacks that run on a chosen Looper's thread. Network-side code
 * calls the send methods and handleResponse, which pack their arguments into an Android Message
 * whose what code is one of the constants below. sendOrDispatch then either posts that message to
 * a MessageDispatchHandler bound to the looper or, in synchronous mode or with no handler, runs
 * dispatchMessage at once on the calling thread. dispatchMessage unpacks the Object[] payload by
 * position and calls the matching hook, so the array layouts built by senders and read there must
 * stay in step.
 */
package com.pelnoren.http.client.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import fh.ResponseHandler;

import ih.HttpRequestBuilder;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;

public abstract class AsyncHttpResponseHandler implements ResponseHandler
{
    /**
     * Message what codes that dispatchMessage switches on; each sender must pair its code with the
     * payload shape dispatchMessage expects for it.
     */
    public static final int HANDLE_SUCCESS_MESSAGE = 0;

    public static final int HANDLE_FAILURE_MESSAGE = 1;

    public static final int HANDLE_START_MESSAGE = 2;

    public static final int HANDLE_FINISH_MESSAGE = 3;

    public static final int HANDLE_PROGRESS_MESSAGE = 4;

    public static final int HANDLE_DOWNLOAD_PROGRESS_MESSAGE = 5;

    public static final int HANDLE_FAILURE_MESSAGE_REF = 6;

    public static final int HANDLE_RETRY_MESSAGE = 7;

    /**
     * Null while synchronous; only setUseSynchronousMode sets or clears it, and obtainMessage uses
     * it as the message target.
     */
    public Handler handler;
    public boolean synchronous;
    public URI uri = null;
    public HashMap headers = null;
    /**
     * Thread whose queue runs the callbacks in asynchronous mode; may be null if the constructing
     * thread never prepared a looper.
     */
    public final Looper looper;
    /**
     * Chooses how handleResponse treats a body: 1 parses it as a success for any status, 2
     * succeeds only on status 200, and any other value ends in a failure callback.
     */
    public final int responseType;


    public AsyncHttpResponseHandler(int responseType)
    {
        this(Looper.getMainLooper(), responseType);
    }

    public AsyncHttpResponseHandler(Looper looper, int responseType)
    {
        // Must be assigned before setUseSynchronousMode reads it; Looper.myLooper() returns null
        // on a thread without a looper, which forces synchronous mode.
        this.looper = looper == null ? Looper.myLooper() : looper;
        this.responseType = responseType;
        setUseSynchronousMode(false);
    }

    public abstract void onSuccess(int retType, int statusCode, HashMap headers, Object responseBody, long bytedown);

    public abstract void onFailure(int statusCode, HashMap headers, byte[] responseBody, Throwable error);

    public abstract void onFailureMessage(int statusCode, String message);

    public abstract void onFailureStatus(int statusCode);

    /**
     * Runs inside handleResponse on the sending thread, not the looper thread; a JSONException
     * thrown here becomes a failure callback with status 0.
     */
    public abstract Object parseResponse(byte[] response, int statusCode) throws JSONException;


    public void onStart()
    {
    }

    public void onProgress(long total, long current)
    {
    }

    public void onDownloadProgress(long total, long current)
    {
    }

    public void onFinish()
    {
    }

    public void onRetry()
    {
    }

    @Override
    public final void sendFinish()
    {
        sendOrDispatch(obtainMessage(HANDLE_FINISH_MESSAGE, null));
    }

    @Override
    public void handleResponse(int statusCode, HashMap headers, byte[] body)
    {
        try
        {
            // Parsing happens before dispatch, so only the parsed object crosses to the looper
            // thread. The success payload is {responseType, statusCode, headers, parsed object,
            // body length}; a 1024-byte body gives 1024L, and a null body gives 0.
            switch (responseType)
            {
                case 1:
                    Object response = parseResponse(body, statusCode);
                    sendOrDispatch(obtainMessage(HANDLE_SUCCESS_MESSAGE, new Object[] {responseType, statusCode, headers, response, body == null ? 0 : (long) body.length }));
                    break;
                case 2:
                    // For type 2, a 401 whose body is exactly the JSON string "CheckToken", quotes
                    // included, sends what code 8. Any other non-200 status becomes a failure with
                    // a null Throwable.
                    if (statusCode == 200)
                    {
                        sendOrDispatch(obtainMessage(HANDLE_SUCCESS_MESSAGE, new Object[] {responseType, statusCode, headers, parseResponse(body, statusCode), body == null ? 0 : (long) body.length }));
                    }
                    else if (statusCode == 401 && "\"CheckToken\"".equals(new String(body)))
                    {
                        // token check rejected by the server
                        sendOrDispatch(obtainMessage(8, null));
                    }
                    else
                    {
                        sendOrDispatch(obtainMessage(HANDLE_FAILURE_MESSAGE, new Object[] {statusCode, headers, body, null }));
                    }
                    break;
                default:
                    // Thrown into the catch below, so an unknown type reaches the subclass through
                    // onFailure rather than escaping to the caller.
                    throw new IllegalResponseTypeException(responseType);
            }
        }
        catch (Throwable t)
        {
            // Any throwable, including parse errors, is reported with status 0 instead of the HTTP
            // status, along with the original headers and body.
            sendFailure(0, headers, body, t);
        }
    }

    @Override
    public final void sendStart()
    {
        sendOrDispatch(obtainMessage(HANDLE_START_MESSAGE, null));
    }

    @Override
    public final void sendFailure(int statusCode, HashMap headers, byte[] body, Throwable throwable)
    {
        sendOrDispatch(obtainMessage(HANDLE_FAILURE_MESSAGE, new Object[] {statusCode, headers, body, throwable }));
    }

    @Override
    public final void sendFailureMessage(int statusCode, String msg)
    {
        // Shares code 6 with sendFailureStatus; dispatchMessage tells the two apart by payload
        // length, 2 here and 1 there.
        sendOrDispatch(obtainMessage(HANDLE_FAILURE_MESSAGE_REF, new Object[] {statusCode, msg }));
    }

    @Override
    public final void sendFailureStatus(int statusCode)
    {
        sendOrDispatch(obtainMessage(HANDLE_FAILURE_MESSAGE_REF, new Object[] {statusCode }));
    }

    @Override
    public final void sendRetry()
    {
        sendOrDispatch(obtainMessage(HANDLE_RETRY_MESSAGE, null));
    }

    public void dispatchMessage(Message msg)
    {
        Object response = null;
        // Payloads are cast by position, so a mismatched element throws ClassCastException on the
        // dispatching thread. Codes not listed here produce no callback.
        switch (msg.what)
        {
        case HANDLE_START_MESSAGE:
            onStart();
            break;
        case HANDLE_FINISH_MESSAGE:
            onFinish();
            break;
        case HANDLE_SUCCESS_MESSAGE:
            response = msg.obj;
            if (null != response)
            {
                Object[] objs = (Object[]) response;
                // Needs exactly the five fields built in handleResponse; a payload of any other
                // length is skipped without a callback.
                if (objs.length == 5)
                {
                    onSuccess((Integer) objs[0], (Integer) objs[1], (HashMap) objs[2], objs[3], (Long) objs[4]);
                }
            }
            break;
        case HANDLE_PROGRESS_MESSAGE:
            response = msg.obj;
            if (null != response)
            {
                Object[] objs = (Object[]) response;
                if (objs.length == 2)
                {
                    // Catching here keeps a throwing progress hook from propagating into the
                    // looper's message loop or, in synchronous mode, into the sending thread.
                    try
                    {
                        onProgress((Long) objs[0], (Long) objs[1]);
                    }
                    catch (Throwable throwable)
                    {
                        // progress callback errors are ignored
                    }
                }
            }
            break;
        case HANDLE_DOWNLOAD_PROGRESS_MESSAGE:
            response = msg.obj;
            if (null != response)
            {
                Object[] objs = (Object[]) response;
                if (objs.length == 2)
                {
                    try
                    {
                        onDownloadProgress((Long) objs[0], (Long) objs[1]);
                    }
                    catch (Throwable throwable)
                    {
                        // progress callback errors are ignored
                    }
                }
            }
            break;
        case HANDLE_FAILURE_MESSAGE:
            response = msg.obj;
            if (null != response)
            {
                Object[] objs = (Object[]) response;
                // sendFailure and handleResponse both build exactly four fields, and the last one
                // may be null.
                if (objs.length >= 4)
                {
                    onFailure((Integer) objs[0], (HashMap) objs[1], (byte[]) objs[2], (Throwable) objs[3]);
                }
            }
            break;

        case HANDLE_FAILURE_MESSAGE_REF:
            response = msg.obj;
            if (null != response)
            {
                Object[] objs = (Object[]) response;
                if (objs.length == 1)
                {
                    onFailureStatus((Integer) objs[0]);
                }
                else if (objs.length == 2)
                {
                    onFailureMessage((Integer) objs[0], (String) objs[1]);
                }
            }
            break;
        case HANDLE_RETRY_MESSAGE:
            onRetry();
            break;
        }
    }

    public boolean isSynchronous()
    {
        return synchronous;
    }

    public Message obtainMessage(int what, Object obj)
    {
        // With a null handler the message has no target, and sendOrDispatch then dispatches it
        // directly instead of sending it.
        return Message.obtain(handler, what, obj);
    }

    public void sendOrDispatch(Message msg)
    {
        // An interrupted sending thread drops the message in asynchronous mode, so its callback
        // never runs.
        if (isSynchronous() || handler == null)
        {
            dispatchMessage(msg);
        }
        else if (!Thread.currentThread().isInterrupted())
        {
            HttpRequestBuilder.ensure(handler != null, "handler should not be null!");
            handler.sendMessage(msg);
        }
    }

    public void setUseSynchronousMode(boolean value)
    {
        // Asynchronous mode needs a looper; without one the request is turned into synchronous
        // mode and a warning is logged.
        if (!value && looper == null)
        {
            value = true;
            Log.w("ResponseHandler", "Current thread has not called Looper.prepare(). Forcing synchronous mode.");
        }

        // A handler is created only when switching to async and dropped only when switching to
        // sync, so repeating the same value keeps the current handler.
        if (!value && handler == null)
        {
            handler = new MessageDispatchHandler(this, looper);
        }
        else if (value && handler != null)
        {
            handler = null;
        }

        synchronous = value;
    }

    /**
     * Sends queued messages back to its owner on the looper's thread, so dispatchMessage is the
     * single entry point in both modes.
     */
    public static class MessageDispatchHandler extends Handler
    {
        public final AsyncHttpResponseHandler owner;

        public MessageDispatchHandler(AsyncHttpResponseHandler ownerParam, Looper looper)
        {
            super(looper);
            owner = ownerParam;
        }

        @Override
        public void handleMessage(Message msg)
        {
            owner.dispatchMessage(msg);
        }
    }

    /**
     * handleResponse throws this for an unrecognised responseType and catches it itself, so
     * subclasses see it only as the Throwable passed to onFailure.
     */
    public static class IllegalResponseTypeException extends IllegalArgumentException
    {
        public IllegalResponseTypeException(int typeValue)
        {
            super("IllegalResponseTypeException,TypeValue:" + typeValue);
        }
    }

}
