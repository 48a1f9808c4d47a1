package com.evromex.rumblestars;

import android.app.Activity;

import com.evromex.network.NetworkEngine;
import com.evromex.network.NetworkListener;
import com.evromex.network.NetworkResponse;

/**
 * Queues requests on the engine and forwards completions and errors to native code. startEngine
 * must run before queueRequest, which uses the stored activity.
 */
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

    private void submitRequest(int method, int requestId, int userArg, String urlOrPayload, byte[] payload)
    {
        // A local copy lets the null check and submit see the same engine. Requests that run after
        // stopEngine are dropped silently.
        NetworkEngine engine = this.engine;
        if (engine != null)
        {
            // queueRequest's method is the engine's context type and its requestId the protocol:
            // responses go to listener 0 with userArg as their request id.
            engine.submit(method, 0, 0, requestId, userArg, method, urlOrPayload, payload);
        }
    }

    public boolean queueRequest(final String urlOrPayload, final int method, final int requestId, final int userArg, final byte[] payload)
    {
        // Requests are submitted to the engine on the UI thread.
        this.activity.runOnUiThread(() -> submitRequest(method, requestId, userArg, urlOrPayload, payload));
        // Always true, even if the engine is stopped before the posted submit runs.
        return true;
    }

    @Override
    public void onComplete(NetworkResponse response)
    {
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
