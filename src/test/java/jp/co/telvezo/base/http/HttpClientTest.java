package jp.co.telvezo.base.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer mServer;
    /**
     * The handler runs on the server's threads. The copy-on-write list lets the test thread read
     * what it added.
     */
    private final List<String> mSeen = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free loopback port, and backlog 0 leaves the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            // Records method, User-Agent and X-Test for each request, in arrival order.
            mSeen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("User-Agent")
                    + " " + exchange.getRequestHeaders().getFirst("X-Test"));
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Reply", "pong");
            // Status 201 and a 5-byte body are both values a default or empty reply would not
            // give.
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void getAndPostCarryUserAgentAndHeaderAndReturnStatusHeaderBody() throws Exception {
        // The path /r is served by the "/" context.
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/r";
        HttpClient client = new HttpClient(new DefaultHttpClientImpl());
        // The user agent is set once, before the loop. The expected list shows that both requests
        // carry it.
        assertTrue(client.setUserAgent("agent/1"));
        for (boolean post : new boolean[] {false, true}) {
            assertTrue(post ? client.setPostRequest(url) : client.setGetRequest(url));
            assertTrue(client.addRequestHeader("X-Test", "v"));
            assertTrue(client.start());
            awaitResponse(client);
            assertEquals(201, client.getStatusCode());
            assertEquals("pong", client.getResponseHeader("X-Reply"));
            // The body is read through ShadowHttpClient, keyed by the client's private mObjectId.
            long id = ReflectionHelpers.getField(client, "mObjectId");
            assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), ShadowHttpClient.get(id).getBody());
        }
        assertEquals(List.of("GET agent/1 v", "POST agent/1 v"), mSeen);
        client.close();
    }

    @Test
    public void aReplyWithNoContentGivesItsStatus() throws Exception {
        // Added after start. The longer "/empty" prefix wins over "/" for this path.
        mServer.createContext("/empty", exchange -> {
            // A length of -1 sends no body, as status 204 requires.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        HttpClient client = new HttpClient(new DefaultHttpClientImpl());
        assertTrue(client.setGetRequest("http://127.0.0.1:" + mServer.getAddress().getPort() + "/empty"));
        assertTrue(client.start());
        awaitResponse(client);
        assertEquals(204, client.getStatusCode());
        client.close();
    }

    private static void awaitResponse(HttpClient client) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Polls progress() every 10 ms until it reports a response, for at most 10 s.
        while (!client.progress()) {
            assertTrue("no response", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    @Test
    public void refusedConnectionFailsWithNoStatus() throws Exception {
        int port;
        // Binding and then closing a socket yields a loopback port with nothing listening, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        HttpClient client = new HttpClient(new DefaultHttpClientImpl());
        assertTrue(client.setGetRequest("http://127.0.0.1:" + port + "/"));
        assertTrue(client.start());
        long id = ReflectionHelpers.getField(client, "mObjectId");
        long deadline = System.currentTimeMillis() + 10000;
        // Waits until the shadow is closed, i.e. the failure was handled. Only then can progress()
        // and the -1 status be checked.
        while (!ShadowHttpClient.get(id).isClosed()) {
            assertTrue("no close", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        assertFalse(client.progress());
        assertEquals(-1, client.getStatusCode());
        client.close();
    }
}
