// Stand-in for the native library's ListenerContext natives (jp.co.telvezo.orsip.ListenerContext):
// a TLS server socket from javax.net.ssl with the PKCS#12 certificate and key. It listens on the
// loopback address of each domain, completes the TLS handshake of each connection within the TLS
// timeout, and keeps the connections until destroy. No SIP is spoken.
package jp.co.telvezo.orsip;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import jp.co.telvezo.base.Pkcs12Cert;
import jp.co.telvezo.base.ShadowPkcs12Cert;

@Implements(ListenerContext.class)
public class ShadowListenerContext {

    private static final class Listener {
        final int domain;
        final SSLContext context;
        final int tlsTimeoutMillis;
        final boolean reuseAddress;
        final boolean reusePort;
        final List<ServerSocket> servers = new CopyOnWriteArrayList<>();
        final List<Socket> connections = new CopyOnWriteArrayList<>();

        Listener(int domain, SSLContext context, int tlsTimeoutMillis, boolean reuseAddress, boolean reusePort) {
            this.domain = domain;
            this.context = context;
            this.tlsTimeoutMillis = tlsTimeoutMillis;
            this.reuseAddress = reuseAddress;
            this.reusePort = reusePort;
        }
    }

    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, Listener> sListeners = new ConcurrentHashMap<>();

    @Implementation
    protected static long create(int domain, Pkcs12Cert cert, int tlsTimeoutMillis, int sipTimeoutMillis,
            boolean reuseAddressEnabled, boolean reusePortEnabled) {
        if ((domain & ListenerContext.Domain.BOTH) == 0 || (domain & ~ListenerContext.Domain.BOTH) != 0
                || cert == null || tlsTimeoutMillis < ListenerContext.TLS_TIMEOUT_MILLIS_MIN
                || tlsTimeoutMillis > ListenerContext.TLS_TIMEOUT_MILLIS_MAX
                || sipTimeoutMillis < ListenerContext.SIP_TIMEOUT_MILLIS_MIN
                || sipTimeoutMillis > ListenerContext.SIP_TIMEOUT_MILLIS_MAX) {
            return 0;
        }
        ShadowPkcs12Cert.Imported imported = ShadowPkcs12Cert.get(ReflectionHelpers.<Long>getField(cert, "mObjectId"));
        if (imported == null) {
            return 0;
        }
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(imported.keyStore, imported.password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            long id = sNextId.getAndIncrement();
            sListeners.put(id, new Listener(domain, context, tlsTimeoutMillis, reuseAddressEnabled, reusePortEnabled));
            return id;
        } catch (GeneralSecurityException e) {
            return 0;
        }
    }

    @Implementation
    protected static int destroy(long obj) {
        Listener listener = sListeners.remove(obj);
        if (listener == null) {
            return -1;
        }
        List<java.io.Closeable> all = new ArrayList<>(listener.servers);
        all.addAll(listener.connections);
        for (java.io.Closeable closeable : all) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Closing anyway: the listener is gone.
            }
        }
        return 0;
    }

    /** Listens on the loopback address of each domain; returns "sips:host:port" for each, space separated, or null. */
    @Implementation
    protected static String open(long obj, int port) {
        Listener listener = sListeners.get(obj);
        if (listener == null || port < 0 || port > 65535) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        try {
            for (int domain : new int[] {ListenerContext.Domain.IPV4, ListenerContext.Domain.IPV6}) {
                if ((listener.domain & domain) == 0) {
                    continue;
                }
                InetAddress address = InetAddress.getByName(domain == ListenerContext.Domain.IPV4 ? "127.0.0.1" : "::1");
                ServerSocket server = listener.context.getServerSocketFactory().createServerSocket();
                listener.servers.add(server);
                server.setReuseAddress(listener.reuseAddress);
                if (listener.reusePort && server.supportedOptions().contains(StandardSocketOptions.SO_REUSEPORT)) {
                    server.setOption(StandardSocketOptions.SO_REUSEPORT, true);
                }
                server.bind(new InetSocketAddress(address, port));
                // Both domains listen on the port the first one got.
                port = server.getLocalPort();
                accept(listener, server);
                String host = address.getHostAddress();
                where.append(where.length() == 0 ? "" : " ").append("sips:")
                        .append(host.contains(":") ? "[" + host + "]" : host).append(':').append(port);
            }
        } catch (IOException e) {
            return null;
        }
        return where.toString();
    }

    private static void accept(Listener listener, ServerSocket server) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    SSLSocket socket = (SSLSocket) server.accept();
                    listener.connections.add(socket);
                    new Thread(() -> handshake(listener, socket), "ListenerContext-handshake").start();
                } catch (IOException e) {
                    // The server socket was closed by destroy, or one accept failed.
                }
            }
        }, "ListenerContext-accept");
        thread.setDaemon(true);
        thread.start();
    }

    private static void handshake(Listener listener, SSLSocket socket) {
        try {
            socket.setSoTimeout(listener.tlsTimeoutMillis);
            socket.startHandshake();
            socket.setSoTimeout(0);
        } catch (IOException e) {
            listener.connections.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
                // It failed already.
            }
        }
    }
}
