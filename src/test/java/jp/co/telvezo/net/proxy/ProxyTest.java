package jp.co.telvezo.net.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.ProxyInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void systemProxyIsReadBack() {
        // These system properties are JVM-wide, so the finally block clears them for other tests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "3128");
        // nonProxyHosts is split on '|' and comes back as the exclusion list, in order.
        System.setProperty("http.nonProxyHosts", ".example.com|intra.local");
        try {
            ProxyProperties p = ProxyUtils.getSystemHttpProxyConfiguration(context);
            assertEquals("127.0.0.1", p.host);
            assertEquals(3128, p.port);
            assertArrayEquals(new String[] {".example.com", "intra.local"}, p.exclusionList);
            // A port above 65535 disables the whole configuration, not just the port.
            System.setProperty("http.proxyPort", "70000");
            assertEquals("disabled", ProxyUtils.getSystemHttpProxyConfiguration(context).toString());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    @Test
    public void changeIsFollowedUntilStop() {
        List<ProxyProperties> seen = new ArrayList<>();
        ProxyChangeListener listener = new ProxyChangeListener(context);
        // seen gets the broadcast sent before stop() but not the one after.
        listener.start(seen::add);
        Intent intent = new Intent("android.intent.action.PROXY_CHANGE").putExtra(Proxy.EXTRA_PROXY_INFO,
                ProxyInfo.buildDirectProxy("127.0.0.1", 8080, Arrays.asList("a.com", "b.org")));
        context.sendBroadcast(intent);
        // Broadcasts are delivered only when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        listener.stop();
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, seen.size());
        // The toString form is the host in brackets, the port, and "xl=" with the exclusions
        // joined by commas.
        assertEquals("[127.0.0.1] 8080 xl=a.com,b.org", seen.get(0).toString());
    }

    @Test
    public void checkReportsSuccessAndProxyAuthentication() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Path /auth answers 407 and every other path 200, both without a body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/auth") ? 407 : 200, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("succeeded", check(base + "/ok"));
            assertEquals("proxy auth", check(base + "/auth"));
            // The path has an unescaped space. It reports failure although the server answers 200
            // for any path but /auth.
            assertEquals("failed", check(base + "/a page"));
        } finally {
            server.stop(0);
        }
    }

    private static String check(String url) throws Exception {
        String[] result = new String[1];
        CheckHttpConnectionTask task = new CheckHttpConnectionTask(new ProxyProperties(),
                new CheckHttpConnectionTask.ICallback() {
                    @Override public void onCheckHttpConnectionSucceeded() { result[0] = "succeeded"; }
                    @Override public void onCheckHttpConnectionFailed() { result[0] = "failed"; }
                    @Override public void onCheckHttpConnectionRequiredProxyAuthentication() { result[0] = "proxy auth"; }
                });
        // get() waits for the background part. The callback runs on the main looper, so it is
        // idled before result is read.
        task.execute(url).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void storageKeepsCredentialsForTheSameProxy() {
        // Saved through one instance and read through a new one with the same name, so the
        // credentials must persist.
        new ProxyPropertiesStorage(context, "proxy").setProxyProperties(
                new ProxyProperties("proxy.example", 8080, "user", "secret"));

        ProxyPropertiesStorage storage = new ProxyPropertiesStorage(context, "proxy");
        ProxyProperties withCred = storage.getProxyPropertiesWithCredential(new ProxyProperties("proxy.example", 8080));
        assertEquals("user", withCred.userName);
        assertEquals("secret", withCred.password);
        // Another port is another proxy, so no user name comes back.
        assertNull(storage.getProxyPropertiesWithCredential(new ProxyProperties("proxy.example", 3128)).userName);
    }
}
