/*
 * Runs a request's doRequest and delivers its outcome to a Callback in one of two modes. In async
 * mode the request runs on a worker thread and the result is posted to the main looper; otherwise
 * everything runs on the caller's thread. Subclasses report through notifySuccess or notifyError,
 * which pack the outcome into a Message with the request id in its Bundle. dispatchMessage unpacks
 * that Message, and callbackProxy forwards it to the listener if one is set. The async flag is
 * read separately in start, obtainMessage and postMessage, so setAsync must be called before
 * start.
 */
package com.aliyun.vodplayer.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.vodplayer.core.ThreadPool;

import java.util.concurrent.ExecutorService;

public abstract class BaseRequest {
    /**
     * Called once by start; the listener hears nothing unless this method ends by calling
     * notifySuccess or notifyError.
     */
    public abstract void doRequest();

    public static interface Callback<T> {
        void onError(int code, String message, String requestId);
        void onSuccess(T ret, String requestId);
    }

    private Callback listener = null;
    private boolean async = true;

    /**
     * Forwards only when the listener is non-null, so a request built with a null Callback still
     * runs but its result is dropped.
     */
    private Callback callbackProxy = new Callback() {
        @Override
        public void onError(int code, String message, String requestId) {
            if (BaseRequest.this.listener != null) {
                BaseRequest.this.listener.onError(code, message, requestId);
            }
        }

        @Override
        public void onSuccess(Object ret, String requestId) {
            if (BaseRequest.this.listener != null) {
                BaseRequest.this.listener.onSuccess(ret, requestId);
            }
        }
    };

    public BaseRequest(Callback listener) {
        this.listener = listener;
    }

    // what == 1 carries a result, what == 0 an error code and message
    private void dispatchMessage(Message msg) {
        String requestId = "";
        Bundle data = msg.getData();
        if (data != null) {
            // The default also applies when a null id was stored, so a null requestId passed to
            // notify reaches the callback as "".
            requestId = data.getString("requestId", "");
        }

        if (msg.what == 1) {
            callbackProxy.onSuccess(msg.obj, requestId);
        } else if (msg.what == 0) {
            callbackProxy.onError(msg.arg1, (String) msg.obj, requestId);
        }
    }

    /**
     * Bound to the main looper, so in async mode callbacks run on the UI thread whichever worker
     * thread called notify.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            BaseRequest.this.dispatchMessage(msg);
        }
    };

    private void postMessage(Message msg) {
        if (async) {
            handler.sendMessage(msg);
        } else {
            dispatchMessage(msg);
        }
    }

    private Message obtainMessage() {
        if (async) {
            return handler.obtainMessage();
        } else {
            return new Message();
        }
    }

    public void notifyError(int code, String msg, String requestId) {
        Message message = obtainMessage();
        message.what = 0;
        message.arg1 = code;
        message.obj = msg;

        Bundle data = new Bundle();
        data.putString("requestId", requestId);
        message.setData(data);

        postMessage(message);
    }

    public void notifySuccess(Object ret, String requestId) {
        Message message = obtainMessage();
        message.what = 1;
        message.obj = ret;

        Bundle data = new Bundle();
        data.putString("requestId", requestId);
        message.setData(data);

        postMessage(message);
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void start() {
        if (async) {
            Runnable runnable = new Runnable() {
                public void run() {
                    BaseRequest.this.doRequest();
                }
            };
            ExecutorService executor = ThreadPool.getExecutor();
            // Without a shared executor, each async request gets its own thread named
            // "BaseRequest".
            if (executor == null) {
                new Thread(runnable, "BaseRequest").start();
            } else {
                executor.execute(runnable);
            }
        } else {
            doRequest();
        }
    }
}
