/*
 * Holds a native session description built from a URL list and session id, plus optional TCP, TLS,
 * proxy, SIP and retry settings. Each setter forwards its values to the native object, and only
 * when the native call returns 0 does it copy them into Java fields and set that group's has-flag.
 * Those recorded fields are what writeToParcel and putToSharedPreferences save. CREATOR and
 * fromSharedPreferences rebuild an instance by constructing it and replaying the same setters, so
 * a restored copy gets its own new native object. close or finalization frees the native object
 * once.
 */
package jp.co.telvezo.orsip1;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import jp.co.telvezo.base.X509Cert;

public class SessionDesc implements Parcelable {
    /**
     * Native handle from create; the constructor throws if it is zero, so a constructed instance
     * holds a nonzero handle.
     */
    private long mObjectId = 0;

    private boolean mClosed = false;

    private final String mUrlList;

    private final String mSessionId;

    /**
     * Each has-flag is set only by its setter after a successful native call, and decides whether
     * that group's values are written when saving.
     */
    private boolean mHasTcpParams = false;

    private int mTcpConnectTimeoutMillis = 0;

    private boolean mHasTlsParams = false;

    private int mTlsConnectTimeoutMillis = 0;

    private boolean mTlsAllowAnyRoot = false;

    /**
     * Certificate arrays are stored as the references passed to setTlsParam and may be null.
     */
    private X509Cert[] mTlsRelayCerts = null;

    private X509Cert[] mTlsDirectCerts = null;

    private boolean mHasProxyParams = false;

    private String mProxyServerName = null;

    private boolean mHasSipParams = false;

    private int mSipConnectTimeoutMillis = 0;

    private boolean mHasRetryParams = false;

    private int mRetryIntervalMillis = 0;

    private int mRetryTries = 0;

    public SessionDesc(String urlList, String sessionId) {
        mObjectId = create(urlList, sessionId);
        if (mObjectId == 0) {
            // The %d placeholder is never formatted, so the message contains it literally.
            throw new RuntimeException("construct() failed(%d).");
        }
        mUrlList = urlList;
        mSessionId = sessionId;
    }

    public void close() {
        // Guarded by mClosed so a later finalize does not destroy the native object a second time.
        if (!mClosed) {
            destroy(mObjectId);
            mClosed = true;
        }
    }

    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    public void setTcpParam(int connectTimeoutMillis) {
        // On a nonzero native result nothing is recorded and no exception is thrown, so the
        // previous value and flag stay and a rejected value is never saved; every other setter
        // behaves the same way.
        if (setTcpParam(mObjectId, connectTimeoutMillis) == 0) {
            mHasTcpParams = true;
            mTcpConnectTimeoutMillis = connectTimeoutMillis;
        }
    }

    public void setTlsParam(int connectTimeoutMillis, boolean allowAnyRoot, X509Cert[] relayCerts,
            X509Cert[] directCerts) {
        // Both the native object and the Java fields get the same array references; nothing is
        // copied here.
        if (setTlsParam(mObjectId, connectTimeoutMillis, allowAnyRoot, relayCerts, directCerts) == 0) {
            mHasTlsParams = true;
            mTlsConnectTimeoutMillis = connectTimeoutMillis;
            mTlsAllowAnyRoot = allowAnyRoot;
            mTlsRelayCerts = relayCerts;
            mTlsDirectCerts = directCerts;
        }
    }

    public void setProxyParam(String proxyServer) {
        if (setProxyParam(mObjectId, proxyServer) == 0) {
            mHasProxyParams = true;
            mProxyServerName = proxyServer;
        }
    }

    public void setSipParam(int connectTimeoutMillis) {
        if (setSipParam(mObjectId, connectTimeoutMillis) == 0) {
            mHasSipParams = true;
            mSipConnectTimeoutMillis = connectTimeoutMillis;
        }
    }

    public void setRetryParam(int intervalMillis, int tries) {
        if (setRetryParam(mObjectId, intervalMillis, tries) == 0) {
            mHasRetryParams = true;
            mRetryIntervalMillis = intervalMillis;
            mRetryTries = tries;
        }
    }

    /**
     * Missing keys fall back to "", false or 0, so an empty store yields an instance created from
     * two empty strings with no optional groups. Keys are the prefix plus a suffix, e.g. prefix
     * "s1" reads "s1_urlList" and "s1_hasTcpParams".
     */
    public static SessionDesc fromSharedPreferences(SharedPreferences pref, String prefix)
            throws RuntimeException {
        String urlList = pref.getString(prefix + "_urlList", "");
        String sessionId = pref.getString(prefix + "_sessionId", "");
        SessionDesc result = new SessionDesc(urlList, sessionId);
        boolean hasTcpParams = pref.getBoolean(prefix + "_hasTcpParams", false);
        // A group is restored only when its saved flag is true; its values then go through the
        // setter, so the native object receives them again.
        if (hasTcpParams) {
            result.setTcpParam(pref.getInt(prefix + "_tcpConnectTimeoutMillis", 0));
        }
        boolean hasTlsParams = pref.getBoolean(prefix + "_hasTlsParams", false);
        if (hasTlsParams) {
            int connTimeoutMillis = pref.getInt(prefix + "_tlsConnectTimeoutMillis", 0);
            boolean allowAnyRoot = pref.getBoolean(prefix + "_tlsAllowAnyRoot", false);
            // Returns null when the saved length is missing or 0, so an empty certificate array
            // saved earlier comes back as null.
            X509Cert[] relayCerts = readCerts(pref, prefix + "_tlsRelayCerts");
            X509Cert[] directCerts = readCerts(pref, prefix + "_tlsDirectCerts");
            result.setTlsParam(connTimeoutMillis, allowAnyRoot, relayCerts, directCerts);
        }
        boolean hasProxyParams = pref.getBoolean(prefix + "_hasProxyParams", false);
        if (hasProxyParams) {
            String proxyServer = pref.getString(prefix + "_proxyServerName", "");
            result.setProxyParam(proxyServer);
        }
        boolean hasSipParams = pref.getBoolean(prefix + "_hasSipParams", false);
        if (hasSipParams) {
            result.setSipParam(pref.getInt(prefix + "_sipConnectTimeoutMillis", 0));
        }
        boolean hasRetryParams = pref.getBoolean(prefix + "_hasRetryParams", false);
        if (hasRetryParams) {
            int intervalMillis = pref.getInt(prefix + "_retryIntervalMillis", 0);
            int tries = pref.getInt(prefix + "_retryTries", 0);
            result.setRetryParam(intervalMillis, tries);
        }
        return result;
    }

    /**
     * Only puts values into the editor; they are stored only when the caller commits or applies
     * it. A group whose flag is false writes just the flag, so keys from an earlier save stay in
     * the store but are ignored on reading.
     */
    public void putToSharedPreferences(SharedPreferences.Editor editor, String prefix) {
        editor.putString(prefix + "_urlList", mUrlList);
        editor.putString(prefix + "_sessionId", mSessionId);
        editor.putBoolean(prefix + "_hasTcpParams", mHasTcpParams);
        if (mHasTcpParams) {
            editor.putInt(prefix + "_tcpConnectTimeoutMillis", mTcpConnectTimeoutMillis);
        }
        editor.putBoolean(prefix + "_hasTlsParams", mHasTlsParams);
        if (mHasTlsParams) {
            editor.putInt(prefix + "_tlsConnectTimeoutMillis", mTlsConnectTimeoutMillis);
            editor.putBoolean(prefix + "_tlsAllowAnyRoot", mTlsAllowAnyRoot);
            // Each array becomes a "_length" key plus one Base64 string per certificate.
            writeCerts(editor, mTlsRelayCerts, prefix + "_tlsRelayCerts");
            writeCerts(editor, mTlsDirectCerts, prefix + "_tlsDirectCerts");
        }
        editor.putBoolean(prefix + "_hasProxyParams", mHasProxyParams);
        if (mHasProxyParams) {
            editor.putString(prefix + "_proxyServerName", mProxyServerName);
        }
        editor.putBoolean(prefix + "_hasSipParams", mHasSipParams);
        if (mHasSipParams) {
            editor.putInt(prefix + "_sipConnectTimeoutMillis", mSipConnectTimeoutMillis);
        }
        editor.putBoolean(prefix + "_hasRetryParams", mHasRetryParams);
        if (mHasRetryParams) {
            editor.putInt(prefix + "_retryIntervalMillis", mRetryIntervalMillis);
            editor.putInt(prefix + "_retryTries", mRetryTries);
        }
    }

    private static native long create(String urlList, String sessionId);

    private static native int destroy(long obj);

    private static native int setTcpParam(long obj, int connectTimeoutMillis);

    private static native int setTlsParam(long obj, int connectTimeoutMillis, boolean allowAnyRoot,
            X509Cert[] relayCerts, X509Cert[] directCerts);

    private static native int setProxyParam(long obj, String proxyServer);

    private static native int setSipParam(long obj, int connectTimeoutMillis);

    private static native int setRetryParam(long obj, int intervalMillis, int tries);

    public int describeContents() {
        return 0;
    }

    /**
     * Field order and the 1/0 encoding of booleans must match createFromParcel exactly, because
     * the reader has no keys and consumes values strictly in sequence. flags is not used.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mUrlList);
        out.writeString(mSessionId);
        out.writeInt(mHasTcpParams ? 1 : 0);
        if (mHasTcpParams) {
            out.writeInt(mTcpConnectTimeoutMillis);
        }
        out.writeInt(mHasTlsParams ? 1 : 0);
        if (mHasTlsParams) {
            out.writeInt(mTlsConnectTimeoutMillis);
            out.writeInt(mTlsAllowAnyRoot ? 1 : 0);
            // Each array is written as its length followed by that many parcelables; null is
            // written as length 0.
            writeCerts(out, mTlsRelayCerts);
            writeCerts(out, mTlsDirectCerts);
        }
        out.writeInt(mHasProxyParams ? 1 : 0);
        if (mHasProxyParams) {
            out.writeString(mProxyServerName);
        }
        out.writeInt(mHasSipParams ? 1 : 0);
        if (mHasSipParams) {
            out.writeInt(mSipConnectTimeoutMillis);
        }
        out.writeInt(mHasRetryParams ? 1 : 0);
        if (mHasRetryParams) {
            out.writeInt(mRetryIntervalMillis);
            out.writeInt(mRetryTries);
        }
    }

    public static final Parcelable.Creator<SessionDesc> CREATOR = new Parcelable.Creator<SessionDesc>() {
        public SessionDesc[] newArray(int size) {
            return new SessionDesc[size];
        }

        // Reads in the same order writeToParcel wrote, checking each group flag before reading
        // that group's values, so skipped groups take no space in the parcel.
        public SessionDesc createFromParcel(Parcel in) {
            String urlList = in.readString();
            String sessionId = in.readString();
            // Creates a new native object in this process; the native handle itself is never
            // written to the parcel.
            SessionDesc result = new SessionDesc(urlList, sessionId);
            boolean hasTcpParams = in.readInt() != 0;
            if (hasTcpParams) {
                result.setTcpParam(in.readInt());
            }
            boolean hasTlsParams = in.readInt() != 0;
            if (hasTlsParams) {
                int connTimeoutMillis = in.readInt();
                boolean allowAnyRoot = in.readInt() != 0;
                X509Cert[] relayCerts = readCerts(in);
                X509Cert[] directCerts = readCerts(in);
                result.setTlsParam(connTimeoutMillis, allowAnyRoot, relayCerts, directCerts);
            }
            boolean hasProxyParams = in.readInt() != 0;
            if (hasProxyParams) {
                String proxyServer = in.readString();
                result.setProxyParam(proxyServer);
            }
            boolean hasSipParams = in.readInt() != 0;
            if (hasSipParams) {
                result.setSipParam(in.readInt());
            }
            boolean hasRetryParams = in.readInt() != 0;
            if (hasRetryParams) {
                int intervalMillis = in.readInt();
                int tries = in.readInt();
                result.setRetryParam(intervalMillis, tries);
            }
            return result;
        }
    };

    /**
     * Reads the count written by writeCerts; a count of 0 or below gives null rather than an empty
     * array.
     */
    private static X509Cert[] readCerts(Parcel in) {
        X509Cert[] result = null;
        int length = in.readInt();
        if (length > 0) {
            result = new X509Cert[length];
            for (int i = 0; i < length; i++) {
                // Uses X509Cert's own class loader so the parcel can find that class when
                // unparcelling.
                result[i] = in.readParcelable(X509Cert.class.getClassLoader());
            }
        }
        return result;
    }

    private static X509Cert[] readCerts(SharedPreferences pref, String prefix)
            throws RuntimeException {
        X509Cert[] result = null;
        // Certificates are stored at "<prefix>_0", "<prefix>_1" and so on, e.g.
        // "s1_tlsRelayCerts_0" for the first relay certificate.
        int length = pref.getInt(prefix + "_length", 0);
        if (length > 0) {
            result = new X509Cert[length];
            for (int i = 0; i < length; i++) {
                String base64 = pref.getString(prefix + "_" + String.valueOf(i), "");
                // Decodes with the same Base64.DEFAULT flags writeCerts used for encoding, giving
                // back the DER bytes.
                byte[] der = Base64.decode(base64, Base64.DEFAULT);
                result[i] = new X509Cert(der);
            }
        }
        return result;
    }

    private static void writeCerts(Parcel out, X509Cert[] certs) {
        // Null and empty arrays both store a length of 0, and both read back as null.
        int length = (certs == null) ? 0 : certs.length;
        out.writeInt(length);
        if (length > 0) {
            for (X509Cert cert : certs) {
                out.writeParcelable(cert, 0);
            }
        }
    }

    private static void writeCerts(SharedPreferences.Editor editor, X509Cert[] certs, String prefix) {
        int length = (certs == null) ? 0 : certs.length;
        editor.putInt(prefix + "_length", length);
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                // Stores each certificate as Base64 text of its DER encoding, since
                // SharedPreferences holds no byte arrays.
                String base64 = Base64.encodeToString(certs[i].getDER(), Base64.DEFAULT);
                editor.putString(prefix + "_" + String.valueOf(i), base64);
            }
        }
    }
}
