/*
 * Checks JNI_launchRequest against an HTTP server that the JDK runs on a free loopback port,
 * started before each test and stopped after it. The server records each request's method, body
 * and client port. It answers "hello" with status 404 for /missing and 200 otherwise. Results
 * reach the engine asynchronously, so each test idles and then polls the engine log with
 * awaitEngine until the callback for its request id appears.
 */
package com.evromex.rumblestars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** JNI_launchRequest against a server on this machine. */
public class NetworkRequestTest extends GameTest {
    private HttpServer server;
    /**
     * Synchronized lists, because the server's handler threads add to them while the test thread
     * reads them.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> clientPorts = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reads the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            received.add(exchange.getRequestMethod() + " " + new String(body, StandardCharsets.UTF_8));
            clientPorts.add(exchange.getRemoteAddress().getPort());
            byte[] answer = "hello".getBytes(StandardCharsets.UTF_8);
            int code = exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            // Sending the exact length lets the connection stay open for reuse once the body is
            // written.
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void getAnswersTheEngineWithTheBodyAndItsLength() throws Exception {
        // The third argument selects the method (0 GET, 1 POST, 3 DELETE, as the recorded methods
        // show). The fourth is the id echoed in the callbacks, and the call itself returns 1.
        assertEquals(1, NativeInterface.JNI_launchRequest(url("/data"), 0, 0, 41, null));
        idle();
        awaitEngine("nativeGotNetworkData(41");
        // Both 5s match the five bytes of "hello".
        assertTrue(engine().contains("nativeGotNetworkData(41, 5, 5)"));
        assertEquals("GET ", received.get(0));
    }

    @Test
    public void postSendsTheBody() throws Exception {
        NativeInterface.JNI_launchRequest(url("/data"), 0, 1, 42, "{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        idle();
        awaitEngine("nativeGotNetworkData(42");
        assertEquals("POST {\"a\":1}", received.get(0));
    }

    @Test
    public void anErrorStatusReachesTheEngineAsAnError() throws Exception {
        NativeInterface.JNI_launchRequest(url("/missing"), 0, 3, 43, null);
        idle();
        awaitEngine("nativeGotNetworkError(43");
        assertTrue(engine().contains("nativeGotNetworkError(43, 7, 0)"));
        assertEquals("DELETE ", received.get(0));

        // The error response was closed, so the next request reuses its connection.
        NativeInterface.JNI_launchRequest(url("/data"), 0, 0, 44, null);
        idle();
        awaitEngine("nativeGotNetworkData(44");
        // Equal client ports mean the same TCP connection carried both requests.
        assertEquals(clientPorts.get(0), clientPorts.get(1));
    }
}
