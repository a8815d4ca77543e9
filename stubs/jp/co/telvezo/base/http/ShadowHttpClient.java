// Stand-in for the native library's HttpClient natives (jp.co.telvezo.base.http.HttpClient).
// Drives the Java IHttpClientImpl the client was created with (through its ClientImplWrapper),
// keeps the request state and user agent, and collects the body the ResponseHandler delivers.
package jp.co.telvezo.base.http;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HttpClient.class)
public class ShadowHttpClient {

    /** The native client object: the handle's state, kept per mObjectId (mInternalId is the same id). */
    public static final class Client {
        final IHttpClientImpl impl;
        String userAgent;
        private byte[] body = new byte[0];
        private int length;
        private boolean closed;

        Client(IHttpClientImpl impl) {
            this.impl = impl;
        }

        /** The body delivered so far by ResponseHandler.onData since the last start. */
        public synchronized byte[] getBody() {
            return Arrays.copyOf(body, length);
        }

        /** True once ResponseHandler.onClose came for the current request. */
        public synchronized boolean isClosed() {
            return closed;
        }
    }

    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, Client> sClients = new ConcurrentHashMap<>();

    /** The native client for HttpClient.mObjectId or mInternalId, or null once destroyed. */
    public static Client get(long id) {
        return sClients.get(id);
    }

    @Implementation
    protected static long create(@ClassName("jp.co.telvezo.base.http.HttpClient$ClientImplWrapper") Object impl) {
        Client client = new Client((IHttpClientImpl) impl);
        if (!client.impl.create()) {
            return 0;
        }
        long id = sNextId.getAndIncrement();
        sClients.put(id, client);
        return id;
    }

    @Implementation
    protected static long getInternalId(long objectId) {
        return sClients.containsKey(objectId) ? objectId : 0;
    }

    @Implementation
    protected static int destroy(long objectId) {
        Client client = sClients.remove(objectId);
        if (client == null) {
            return ErrorCode.INVAL;
        }
        return client.impl.destroy() ? ErrorCode.OK : ErrorCode.GENERIC;
    }

    @Implementation
    protected static int setRequest(long objectId, int versionMajor, int versionMinor,
            int method, String url, String proxyHostname, int proxyPort) {
        Client client = sClients.get(objectId);
        if (client == null || url == null) {
            return ErrorCode.INVAL;
        }
        if (!client.impl.setRequest(versionMajor, versionMinor, method, url, proxyHostname, proxyPort)) {
            return ErrorCode.INVAL;
        }
        if (client.userAgent != null && !client.impl.addRequestHeader("User-Agent", client.userAgent)) {
            return ErrorCode.ILLSTAT;
        }
        return ErrorCode.OK;
    }

    @Implementation
    protected static int setUserAgent(long objectId, String userAgent) {
        Client client = sClients.get(objectId);
        if (client == null) {
            return ErrorCode.INVAL;
        }
        client.userAgent = userAgent;
        return ErrorCode.OK;
    }

    @Implementation
    protected static int addRequestHeader(long objectId, String name, String value) {
        Client client = sClients.get(objectId);
        if (client == null || name == null || value == null) {
            return ErrorCode.INVAL;
        }
        return client.impl.addRequestHeader(name, value) ? ErrorCode.OK : ErrorCode.ILLSTAT;
    }

    @Implementation
    protected static int start(long objectId) {
        Client client = sClients.get(objectId);
        if (client == null) {
            return ErrorCode.INVAL;
        }
        synchronized (client) {
            client.length = 0;
            client.closed = false;
        }
        try {
            // The native calls the wrapper's private createHandler, as JNI would.
            Method createHandler = client.impl.getClass().getDeclaredMethod("createHandler");
            createHandler.setAccessible(true);
            HttpClient.ResponseHandler handler = (HttpClient.ResponseHandler) createHandler.invoke(client.impl);
            return client.impl.start(handler) ? ErrorCode.OK : ErrorCode.ILLSTAT;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static int progress(long objectId) {
        Client client = sClients.get(objectId);
        return client == null ? ErrorCode.INVAL : client.impl.progress();
    }

    @Implementation
    protected static int getStatusCode(long objectId) {
        Client client = sClients.get(objectId);
        return client == null ? -1 : client.impl.getStatusCode();
    }

    @Implementation
    protected static int setProxyAuthentication(long objectId, String username, String password) {
        Client client = sClients.get(objectId);
        if (client == null) {
            return ErrorCode.INVAL;
        }
        return client.impl.setProxyAuthentication(username, password) ? ErrorCode.OK : ErrorCode.GENERIC;
    }

    @Implementation
    protected static String getResponseHeader(long objectId, String name) {
        Client client = sClients.get(objectId);
        return client == null || name == null ? null : client.impl.getResponseHeader(name);
    }

    @Implementation
    protected static int notifyResponseOpen(long objectId, long contentLength) {
        Client client = sClients.get(objectId);
        if (client == null || contentLength < 0 || contentLength > Integer.MAX_VALUE) {
            return ErrorCode.INVAL;
        }
        synchronized (client) {
            client.body = new byte[(int) contentLength];
            client.length = 0;
            client.closed = false;
        }
        return ErrorCode.OK;
    }

    @Implementation
    protected static int notifyResponseData(long objectId, long offset, byte[] data) {
        Client client = sClients.get(objectId);
        if (client == null || data == null || offset < 0 || offset + data.length > Integer.MAX_VALUE) {
            return ErrorCode.INVAL;
        }
        synchronized (client) {
            int end = (int) (offset + data.length);
            if (end > client.body.length) {
                client.body = Arrays.copyOf(client.body, Math.max(end, client.body.length * 2));
            }
            System.arraycopy(data, 0, client.body, (int) offset, data.length);
            client.length = Math.max(client.length, end);
        }
        return ErrorCode.OK;
    }

    @Implementation
    protected static int notifyResponseClose(long objectId) {
        Client client = sClients.get(objectId);
        if (client == null) {
            return ErrorCode.INVAL;
        }
        synchronized (client) {
            client.closed = true;
        }
        return ErrorCode.OK;
    }
}
