/*
 * Checks that a request launched through NativeInterface ends in an error callback rather than a
 * response in two failure cases: a refused connection and no active network. The first case uses a
 * port that was just released; the second runs a real local HttpServer and counts its hits, so the
 * test shows the request never reached it.
 */
package com.evromex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.evromex.rumblestars.GameTest;
import com.evromex.rumblestars.NativeInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

/** HTTP error statuses: 7 when the server cannot be reached, 2 without a network. */
public class NetworkErrorTest extends GameTest {
    @Test
    public void anUnreachableServerOrNoNetworkAnswersTheEngineWithAnError() throws Exception {
        // Binding to port 0 picks a free port, and closing the socket straight away leaves nothing
        // listening there.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        NativeInterface.JNI_launchRequest("http://127.0.0.1:" + closedPort + "/data", 0, 0, 61, null);
        idle();
        // The request id 61 given to JNI_launchRequest comes back as the callback's first
        // argument, which is how the error is tied to this request.
        awaitEngine("nativeGotNetworkError(61");
        assertTrue(engine().contains("nativeGotNetworkError(61, 7, 0)"));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger received = new AtomicInteger();
        server.createContext("/", exchange -> {
            received.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // With the active network cleared, the request has to fail with 2 without contacting
            // the server, which the received counter staying at 0 confirms.
            shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            NativeInterface.JNI_launchRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/data", 0, 0, 62, null);
            idle();
            awaitEngine("nativeGotNetworkError(62");
            assertTrue(engine().contains("nativeGotNetworkError(62, 2, 0)"));
            assertEquals(0, received.get());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }
}
