package com.evromex.network;

/**
 * One http request as submitted to the NetworkEngine. The listener index, type, priority, id and
 * context are copied into its NetworkResponse.
 *
 * @see NetworkEngine
 * @see NetworkDownloader
 */
public class NetworkRequest {

    public int listenerIndex;
    public int requestType;
    public int priority;
    /**
     * 0 GET, 1 POST, 2 PUT, 3 DELETE.
     */
    public int method;
    public long requestId;
    public int contextId;
    public String url;
    /**
     * The body for POST and PUT.
     */
    public byte[] postData;

    public NetworkRequest(int listenerIndex, int requestType, int priority, int method, long requestId, int contextId, String url, byte[] postData) {
        this.listenerIndex = listenerIndex;
        this.requestType = requestType;
        this.priority = priority;
        this.method = method;
        this.requestId = requestId;
        this.contextId = contextId;
        this.url = url;
        this.postData = postData;
    }
}
