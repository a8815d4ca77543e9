// Stand-in for the native library's SessionDesc natives (jp.co.telvezo.orsip1.SessionDesc):
// the native session description, its url list, session id and TCP/TLS/proxy/SIP/retry parameters kept per handle.
package jp.co.telvezo.orsip1;

import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import jp.co.telvezo.base.ShadowX509Cert;
import jp.co.telvezo.base.X509Cert;

@Implements(SessionDesc.class)
public class ShadowSessionDesc {

    /** The longest timeout accepted, as ListenerContext publishes for TLS and SIP. */
    private static final int TIMEOUT_MILLIS_MAX = 60 * 1000;

    /** A session description as the native object holds it (read by the host engine stand-in). */
    public static final class Desc {
        public final String urlList;
        public final String sessionId;
        public volatile int tcpConnectTimeoutMillis;
        public volatile int tlsConnectTimeoutMillis;
        public volatile boolean tlsAllowAnyRoot;
        public volatile X509Certificate[] tlsRelayCerts = new X509Certificate[0];
        public volatile X509Certificate[] tlsDirectCerts = new X509Certificate[0];
        public volatile String proxyServer;
        public volatile int sipConnectTimeoutMillis;
        public volatile int retryIntervalMillis;
        public volatile int retryTries;

        Desc(String urlList, String sessionId) {
            this.urlList = urlList;
            this.sessionId = sessionId;
        }
    }

    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, Desc> sDescs = new ConcurrentHashMap<>();

    /** The description for SessionDesc.mObjectId, or null if there is none. */
    public static Desc get(long objectId) {
        return sDescs.get(objectId);
    }

    private static boolean isTimeout(int millis) {
        // 0 leaves the engine's default.
        return millis >= 0 && millis <= TIMEOUT_MILLIS_MAX;
    }

    @Implementation
    protected static long create(String urlList, String sessionId) {
        if (urlList == null || urlList.trim().isEmpty() || sessionId == null || sessionId.trim().isEmpty()) {
            return 0;
        }
        long id = sNextId.getAndIncrement();
        sDescs.put(id, new Desc(urlList, sessionId));
        return id;
    }

    @Implementation
    protected static int destroy(long obj) {
        return sDescs.remove(obj) != null ? 0 : -1;
    }

    @Implementation
    protected static int setTcpParam(long obj, int connectTimeoutMillis) {
        Desc desc = sDescs.get(obj);
        if (desc == null || !isTimeout(connectTimeoutMillis)) {
            return -1;
        }
        desc.tcpConnectTimeoutMillis = connectTimeoutMillis;
        return 0;
    }

    @Implementation
    protected static int setTlsParam(long obj, int connectTimeoutMillis, boolean allowAnyRoot,
            X509Cert[] relayCerts, X509Cert[] directCerts) {
        Desc desc = sDescs.get(obj);
        X509Certificate[] relay = certificates(relayCerts);
        X509Certificate[] direct = certificates(directCerts);
        if (desc == null || !isTimeout(connectTimeoutMillis) || relay == null || direct == null) {
            return -1;
        }
        desc.tlsConnectTimeoutMillis = connectTimeoutMillis;
        desc.tlsAllowAnyRoot = allowAnyRoot;
        desc.tlsRelayCerts = relay;
        desc.tlsDirectCerts = direct;
        return 0;
    }

    /** The certificates behind the handles (X509Cert.mObjectId, as the native reads it); null if one is unknown. */
    private static X509Certificate[] certificates(X509Cert[] certs) {
        int length = certs == null ? 0 : certs.length;
        X509Certificate[] result = new X509Certificate[length];
        for (int i = 0; i < length; i++) {
            result[i] = certs[i] == null ? null : ShadowX509Cert.get(ReflectionHelpers.<Long>getField(certs[i], "mObjectId"));
            if (result[i] == null) {
                return null;
            }
        }
        return result;
    }

    /** Takes "proxy://[user:password@]host:port", as ProxyProperties.toProxyURI writes it. */
    @Implementation
    protected static int setProxyParam(long obj, String proxyServer) {
        Desc desc = sDescs.get(obj);
        if (desc == null || proxyServer == null || !proxyServer.startsWith("proxy://")) {
            return -1;
        }
        String rest = proxyServer.substring("proxy://".length());
        String hostPort = rest.substring(rest.lastIndexOf('@') + 1);
        int colon = hostPort.lastIndexOf(':');
        try {
            int port = Integer.parseInt(hostPort.substring(colon + 1));
            if (colon <= 0 || port < 1 || port > 65535) {
                return -1;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        desc.proxyServer = proxyServer;
        return 0;
    }

    @Implementation
    protected static int setSipParam(long obj, int connectTimeoutMillis) {
        Desc desc = sDescs.get(obj);
        if (desc == null || !isTimeout(connectTimeoutMillis)) {
            return -1;
        }
        desc.sipConnectTimeoutMillis = connectTimeoutMillis;
        return 0;
    }

    @Implementation
    protected static int setRetryParam(long obj, int intervalMillis, int tries) {
        Desc desc = sDescs.get(obj);
        if (desc == null || intervalMillis < 0 || tries < 0) {
            return -1;
        }
        desc.retryIntervalMillis = intervalMillis;
        desc.retryTries = tries;
        return 0;
    }
}
