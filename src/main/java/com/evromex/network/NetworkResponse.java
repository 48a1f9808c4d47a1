package com.evromex.network;

/**
 * Represents a NetworkResponse generated from an http request.
 *
 * @see NetworkDownloader
 * @see NetworkEngine
 *
 */
public class NetworkResponse {

    public int listenerIndex;
    public int requestType;
    public long requestId;
    public int contextId;
    public int priority;
    /**
     * 0 makes deliver call onComplete. Any other value goes to onError.
     */
    public int status;
    public int flags;
    public byte[] data;
    /**
     * Equals data.length after a successful download. clearData resets it to 0 together with data.
     */
    public int dataLength;

    /**
     * Creates a response without data and with status 0.
     */
    public NetworkResponse(int listenerIndex, int requestType, int priority, long requestId, int contextId) {
        this.listenerIndex = listenerIndex;
        this.requestType = requestType;
        this.priority = priority;
        this.contextId = contextId;
        this.requestId = requestId;
        this.status = 0;
        this.data = null;
        this.dataLength = 0;
    }

    public void clearData() {
        data = null;
        dataLength = 0;
    }
}
