package com.evromex.network;

/**
 * Receives successful responses (onComplete) and errors (onError) from network activity.
 * @see NetworkEngine
 *
 */
public interface NetworkListener {
    /**
     * Called for a successful response.
     *
     * @see NetworkEngine
     */
    void onComplete(NetworkResponse response);

    /**
     * Called for a failed response.
     *
     * @see NetworkEngine
     */
    void onError(NetworkResponse response);
}
