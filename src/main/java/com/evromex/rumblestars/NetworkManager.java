/*
 * Connects a NetworkEngine to native code. startEngine creates the engine and registers this
 * object as listener 0. queueRequest hands requests to the engine on the UI thread, and completion
 * or error callbacks are passed to native code with the request id. After stopEngine releases the
 * engine, submitted requests are skipped.
 */
package com.evromex.rumblestars;

import android.app.Activity;

import com.evromex.network.NetworkEngine;
import com.evromex.network.NetworkListener;
import com.evromex.network.NetworkResponse;

public class NetworkManager implements NetworkListener
{
    private Activity activity;
    private NetworkEngine engine;

    protected void startEngine(Activity activity)
    {
        this.activity = activity;
        this.engine = new NetworkEngine(activity);
        this.engine.setListener(0, this);
    }

    protected void stopEngine()
    {
        if (this.engine != null)
        {
            this.engine.release();
            this.engine = null;
        }
    }

    private void submitRequest(int contextType, int method, int requestId, String url, byte[] postData)
    {
        // Reads the field once, so the null check and the submit use the same reference even if
        // stopEngine clears the field in between.
        NetworkEngine engine = this.engine;
        if (engine != null)
        {
            // The context type also serves as the request type. Responses go to listener 0.
            engine.submit(contextType, 0, 0, method, requestId, contextType, url, postData);
        }
    }

    public boolean queueRequest(final String url, final int contextType, final int method, final int requestId, final byte[] postData)
    {
        // Requests are submitted to the engine on the UI thread.
        this.activity.runOnUiThread(() -> submitRequest(contextType, method, requestId, url, postData));
        // Returns true as soon as the work is posted, before submitRequest runs. It does not
        // report whether the engine accepted the request.
        return true;
    }

    @Override
    public void onComplete(NetworkResponse response)
    {
        // The response id is narrowed to int to match the id native code supplied.
        nativeGotNetworkData((int) response.requestId, response.data, response.dataLength);
    }

    @Override
    public void onError(NetworkResponse response)
    {
        nativeGotNetworkError((int) response.requestId, response.status, response.flags);
    }

    // Native interface
    public static native void nativeGotNetworkData(int requestId, byte[] data, int dataLength);
    public static native void nativeGotNetworkError(int requestId, int status, int flags);
}
