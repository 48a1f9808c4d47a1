package com.evromex.network;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * NetworkEngine is initialized by its constructor through init(). Once initialized, it passes NetworkRequest objects
 * to async tasks. For each response, the NetworkEngine calls the listener registered for the response's index.
 *
 * @see NetworkListener
 * @see NetworkRequest
 * @see NetworkResponse
 * @see NetworkDownloader
 *
 */
public class NetworkEngine {

    /**
     * Static, so every engine shares one lock, and each init replaces it. lock and unlock require
     * init to have run first.
     */
    private static Lock sharedLock;
    private int requestCounter;
    private NetworkListener[] listeners;
    /**
     * Process-wide. It is set by setContext and compared against in deliver.
     */
    private static int contextId;
    static String userAgent = "";

    static {
        contextId = 0;
    }

    /**
     * Creates the engine and initializes it with the given context.
     */
    public NetworkEngine(Context context) {
        init(context);
    }

    /**
     * Returns the current request contextId for Network Engine
     */
    public static int getContext() {
        return contextId;
    }

    /**
     * Returns the useragent for Network Engine, which is provided by the webkit's useragent string.
     */
    public static String getUserAgent() {
        return userAgent;
    }

    /**
     * Acquires the shared lock of the engine.
     */
    public static void lock() {
        sharedLock.lock();
    }

    /**
     * Sets the current context; successful responses for other contexts are not delivered.
     */
    public static void setContext(int contextId) {
        NetworkEngine.contextId = contextId;
    }

    /**
     * Releases the shared lock of the engine.
     */
    public static void unlock() {
        sharedLock.unlock();
    }

    /**
     * Creates a new http request, runs it on the thread pool executor and returns its id.
     */
    public int submit(int requestType, int listenerIndex, int priority, int method, long requestId, int contextId, String url, byte postData[]) {
        lock();
        // Ids start at 1 after init and increase under the lock, so concurrent submits get
        // distinct ids.
        int id = requestCounter++;
        NetworkRequest request = new NetworkRequest(listenerIndex, requestType, priority, method, requestId, contextId, url, postData);
        NetworkDownloader task = new NetworkDownloader(this);
        // The thread pool executor lets requests run in parallel instead of queuing them on
        // AsyncTask's serial default. Unlocked in finally, so a rejected task leaves no lock held.
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new NetworkRequest[]{
                    request
            });
        } finally {
            unlock();
        }
        return id;
    }

    public void init(Context context) {
        requestCounter = 1;

        try {
            // If creating the WebView throws, a fixed user agent string is used instead.
            userAgent = new WebView(context).getSettings().getUserAgentString();
        } catch (Exception ex) {
            userAgent = "Mozilla/5.0 (Linux; U; Android 4.0.3; en-gb; GT-I9100 Build/IML74K) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
        }
        // Only listener indexes 0 and 1 exist. Any other index throws
        // ArrayIndexOutOfBoundsException in setListener or deliver.
        listeners = new NetworkListener[2];
        sharedLock = new ReentrantLock();
    }

    /**
     * Calls the listener with the response and then drops the response's data.
     */
    public void deliver(NetworkResponse response) {
        // Data is cleared after the listener returns, so a listener must copy anything it keeps.
        NetworkListener listener = listeners[response.listenerIndex];

        if (null != listener) {
            // Errors are delivered whatever the context. Only successes are filtered, and a
            // contextId of -1 accepts any context.
            if (0 != response.status) {
                listener.onError(response);
            } else if (response.contextId == -1 || response.contextId == contextId) //process all or only if context is correct
            {
                listener.onComplete(response);
            }
        }

        //CLEAN UP
        response.clearData();
    }

    public void release() {
    }

    /**
     * Sets the listener at the specific index. Responses for indexes without a listener are not delivered.
     * @see com.evromex.network.NetworkListener
     */
    public void setListener(int listenerIndex, NetworkListener listener) {
        listeners[listenerIndex] = listener;
    }
}
