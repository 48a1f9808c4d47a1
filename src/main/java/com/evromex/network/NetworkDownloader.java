package com.evromex.network;

import android.os.AsyncTask;

import com.evromex.rumblestars.SmashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

/**
 * Runs one NetworkRequest on a background thread. It then hands the NetworkResponse to the engine
 * on the main thread in onPostExecute.
 */
public class NetworkDownloader extends AsyncTask<NetworkRequest, Void, NetworkResponse> {

    /**
     * One client is shared by all tasks, so connection and thread pools are reused across
     * requests.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * A weak reference, so a pending task does not keep the engine alive. If the engine has been
     * collected, the response is dropped.
     */
    private WeakReference<NetworkEngine> engineRef;

    public NetworkDownloader(NetworkEngine engine) {
        engineRef = new WeakReference<NetworkEngine>(engine);
    }

    @Override
    protected NetworkResponse doInBackground(NetworkRequest... params) {
        NetworkRequest request = params[0];

        SmashActivity instance = SmashActivity.getInstance();
        boolean networkAvailable = NetworkStatus.getInstance(instance).isNetworkAvailable(instance);
        if (instance == null || !networkAvailable)
        {
            NetworkResponse response = new NetworkResponse(request.listenerIndex, request.requestType, request.priority, request.requestId, request.contextId);
            // No request is attempted. This is the same status that onPostExecute gives a
            // cancelled task.
            response.status = 2;
            return response;
        } else
        {
            return download(request);
        }
    }

    @Override
    protected  void onPostExecute(NetworkResponse response) {
        // A cancelled task is reported with status 2, whatever its download returned.
        if (isCancelled())
            response.status = 2;
        // Responses with status 100 never reach the engine.
        if (response.status == 100)
            return;
        NetworkEngine engine = null;
        if (engineRef != null)
        {
            engine = engineRef.get();
        }
        if (engine != null)
        {
            engine.deliver(response);
        }
    }

    /**
     * Performs the HTTP request described by the given request and puts the body in the data field of the response.
     */
    public static NetworkResponse download(final NetworkRequest request) {
        NetworkResponse response = new NetworkResponse(request.listenerIndex, request.requestType, request.priority, request.requestId, request.contextId);

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(request.url);
        builder.header("User-agent", NetworkEngine.getUserAgent());
        switch (request.method) {
            case 0: //GET
                // These three headers ask every cache on the path not to serve a stored copy.
                builder.header("Cache-Control", "no-cache, no-store");
                builder.header("Pragma", "no-cache");
                builder.header("Expires", "0");
                builder.get();
                break;
            case 1:
                builder.post(new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        // URLs ending in php send a form-encoded body. All other POST bodies are
                        // sent as JSON.
                        if (request.url.endsWith("php"))
                            return MediaType.parse("application/x-www-form-urlencoded");
                        return MediaType.parse("application/json");
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // postData must be non-null for POST and PUT.
                        sink.write(request.postData);
                    }
                }); //POST
                break;
            case 2:
                builder.put(new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/json");
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        sink.write(request.postData);
                    }
                }); //PUT
                break;
            case 3:
                builder.delete(); //DELETE
                break;
        }
        okhttp3.Request httpRequest = builder.build();

        // Bodies are capped at 1 MiB, which is 128 chunks of 8 KiB. Bytes past that are not read.
        int bufferSize = 1024 * 1024;                                            // The size of the in-memory buffer to download to.
        int chunkSize = 8 * 1024;                                                // The size of each download chunk in bytes.
        int chunks = bufferSize / chunkSize;                                 // How many chunks fit into the buffer.
        byte buffer[] = new byte[bufferSize];                                    // The raw buffer for data that is being downloaded

        // The response is closed on every path, so its connection goes back to the pool.
        try (Response httpResponse = client.newCall(httpRequest).execute()) {
            // Non-2xx codes and I/O failures both end in status 7.
            if (httpResponse.isSuccessful()) {
                InputStream is = httpResponse.body().byteStream();

                int offset = fillDownloadBuffer(is, buffer, chunkSize, chunks);   // The number of bytes currently in the buffer

                // A trimmed copy, so the array length matches the bytes read: a 3000-byte body
                // gives a 3000-byte array.
                response.data = new byte[offset];                                    // The final data to transmit back to the NetworkEngine.
                response.dataLength = offset;                                     // The number of bytes in the final buffer.
                response.status = 0;                                              // Set the status of the request.
                System.arraycopy(buffer, 0, response.data, 0, offset);
                is.close();
            } else {
                response.status = 7;
            }
        } catch (IOException ex) {
            response.status = 7;
        }

        return response;
    }

    /**
     * Reads from the input stream in chunks and copies it into the buffer.
     *
     * @return The number of bytes copied into the buffer.
     */
    public static int fillDownloadBuffer(InputStream is, byte buffer[], int chunkSize, int chunks) throws IOException {
        int offset = 0;
        // The caller must pass a buffer at least chunkSize * chunks bytes long.
        int size = chunkSize * chunks;
        int read = 0;

        // Loops because read may return fewer bytes than asked. It stops at end of stream or when
        // the buffer is full.
        while (offset < size) {
            // Never reads past the end. With offset 1046528 of 1048576, it asks for 2048 bytes,
            // not 8192.
            read = is.read(buffer, offset, Math.min(chunkSize, size - offset));
            if (read == -1) {
                break;
            }
            offset += read;
        }
        return offset;
    }
}
