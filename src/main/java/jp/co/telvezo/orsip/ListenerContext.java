/*
 * Wraps a natively created listener object. A constructor passes the address family, PKCS#12
 * certificate, TLS and SIP timeouts and socket reuse flags to native code and keeps the returned
 * handle. open hands a port to native code for that handle and returns the native result string.
 * destroy, called directly or from finalize, frees the native object once; the certificate
 * reference is kept alongside the handle.
 */
package jp.co.telvezo.orsip;

import jp.co.telvezo.base.Pkcs12Cert;

public class ListenerContext {
    /**
     * Bit flags for the domain argument; BOTH is IPV4 | IPV6 = 3, with both bits set.
     */
    public class Domain {
        public static final int IPV4 = 1;
        public static final int IPV6 = 2;
        public static final int BOTH = (IPV4 | IPV6);
    }

    private final long mObjectId;
    private final Pkcs12Cert mCert;

    private boolean mClosed = false;

    public ListenerContext(int domain, Pkcs12Cert cert, int tlsTimeoutMillis, int sipTimeoutMillis,
            boolean reuseAddressEnabled, boolean reusePortEnabled) {
        // A zero handle means native creation failed, so the constructor throws and no instance
        // ever holds a zero handle.
        long obj = create(domain, cert, tlsTimeoutMillis, sipTimeoutMillis, reuseAddressEnabled,
                reusePortEnabled);
        if (obj == 0) {
            throw new RuntimeException("create failed.");
        }
        mObjectId = obj;
        mCert = cert;
    }

    public ListenerContext(int domain, Pkcs12Cert cert, int tlsTimeoutMillis, int sipTimeoutMillis) {
        this(domain, cert, tlsTimeoutMillis, sipTimeoutMillis, false, false);
    }

    /**
     * Uses TLS_TIMEOUT_MILLIS_DEF (15 * 1000 = 15000 ms) for both the TLS and the SIP timeout, and
     * leaves address and port reuse off.
     */
    public ListenerContext(int domain, Pkcs12Cert cert) {
        this(domain, cert, TLS_TIMEOUT_MILLIS_DEF, TLS_TIMEOUT_MILLIS_DEF);
    }

    public String open(int port) {
        return open(mObjectId, port);
    }

    public void destroy() {
        // mClosed makes destroy idempotent, so an explicit call followed by finalize frees the
        // native object only once.
        if (!mClosed) {
            destroy(mObjectId);
            mClosed = true;
        }
    }

    protected void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }

    private static native long create(int domain, Pkcs12Cert cert, int tlsTimeoutMillis,
            int sipTimeoutMillis, boolean reuseAddressEnabled, boolean reusePortEnabled);

    private static native int destroy(long obj);

    private static native String open(long obj, int port);

    /**
     * Defaults are 15000 ms; the MIN and MAX constants span 1 ms to 60000 ms.
     */
    public static final int TLS_TIMEOUT_MILLIS_DEF = 15 * 1000;

    public static final int SIP_TIMEOUT_MILLIS_DEF = 15 * 1000;

    public static final int TLS_TIMEOUT_MILLIS_MIN = 1;

    public static final int SIP_TIMEOUT_MILLIS_MIN = 1;

    public static final int TLS_TIMEOUT_MILLIS_MAX = 60 * 1000;

    public static final int SIP_TIMEOUT_MILLIS_MAX = 60 * 1000;
}
