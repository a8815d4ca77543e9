/*
 * Host-side ORSDP1 engine backed by a native object. createEngine has native code create the host
 * object, then looks up its base object ID. The base ID goes to OrsdpEngine for close, progress
 * and cancel. The host ID drives the setters and actions here, each turning a native return code
 * of 0 into true and anything else into false. Native code reports events through ICallback.
 */
package jp.co.telvezo.orsdp1.host;

import jp.co.telvezo.base.http.HttpClient;
import jp.co.telvezo.orsdp.OrsdpEngine;

public class Orsdp1HostEngine extends OrsdpEngine {

    private final static String TAG = Orsdp1HostEngine.class.getSimpleName();

    /**
     * ID of the host-specific native object, distinct from the base ID held by OrsdpEngine; every
     * host call below uses this one.
     */
    private final long mDerivedObjectId;

    public static Orsdp1HostEngine createEngine(HttpClient httpClient, String baseUrl, Orsdp1Version libraryVersion, Orsdp1HostReserveParam reserveParam, ICallback callback) {
        // The version is passed as its four numeric parts. A returned ID of 0 means native
        // creation failed and becomes a RuntimeException.
        long objectId = create(httpClient, baseUrl, libraryVersion.major, libraryVersion.minor, libraryVersion.build, libraryVersion.revision, reserveParam, callback);
        if (objectId == 0) {
            throw new RuntimeException("create() failed.");
        }

        // The base ID must be looked up before construction, because the superclass constructor
        // takes it and rejects 0.
        long baseObjectId = getBaseObjectId(objectId);
        return new Orsdp1HostEngine(baseObjectId, objectId);
    }

    /**
     * hostname and port go to native code unchanged. Orsdp1HostEngineBuilder calls this with a
     * null hostname and port -1 when the config has no proxy.
     */
    public boolean setProxyServer(String hostname, int port) {
        int e = setProxyServer(mDerivedObjectId, hostname, port);
        if (e != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * setReserveParam, setResolveParam and setAcceptParam share one shape: they pass an interval
     * in milliseconds and a retry count to native code and return true on code 0.
     */
    public boolean setReserveParam(int intervalMillis, int retryCount) {
        int e = setReserveParam(mDerivedObjectId, intervalMillis, retryCount);
        if (e != 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean setResolveParam(int intervalMillis, int retryCount) {
        int e = setResolveParam(mDerivedObjectId, intervalMillis, retryCount);
        if (e != 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean setAcceptParam(int intervalMillis, int retryCount) {
        int e = setAcceptParam(mDerivedObjectId, intervalMillis, retryCount);
        if (e != 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean retry() {
        int e = retry(mDerivedObjectId);
        if (e != 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean setAutoAcceptEnabled(boolean autoAcceptEnabled) {
        int e = setAutoAcceptEnabled(mDerivedObjectId, autoAcceptEnabled);
        if (e != 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean accept()  {
        int e = accept(mDerivedObjectId);
        if (e != 0) {
            return false;
        } else {
            return true;
        }
    }

    private Orsdp1HostEngine(long baseObjectId, long objectId) {
        super(baseObjectId);
        mDerivedObjectId = objectId;
    }

    private static native long create(HttpClient httpClient, String baseUrl, int major, int minor, int build, int revision, Orsdp1HostReserveParam param, ICallback callback);

    private static native long getBaseObjectId(long objectId);

    private static native int setProxyServer(long objectId, String hostname, int port);

    private static native int setReserveParam(long objectId, int intervalMillis, int retryCount);
    private static native int setResolveParam(long objectId, int intervalMillis, int retryCount);
    private static native int setAcceptParam(long objectId, int intervalMillis, int retryCount);

    private static native int retry(long objectId);

    private static native int setAutoAcceptEnabled(long objectId, boolean autoAcceptEnabled);
    private static native int accept(long objectId);

    /**
     * Events raised from native code. Orsdp1HostEngineCallback implements every method as a no-op,
     * and Orsdp1HostEngineBuilder wraps the given callback so the HTTP client is closed on
     * onDestroy.
     */
    public interface ICallback {

        void onCreate();
        void onDestroy();

        void onStateChanged(int oldState, int newState);

        void onReserve(Orsdp1HostReserveResult result);
        void onNeedAccept(String peerName);
        void onResolve(Orsdp1HostResolveResult result);
        void onRevoke(int errorCode, int httpErrorCode, int webErrorCode);
        void onCancel(int errorCode, int httpErrorCode, int webErrorCode);

        void onReserveFailed(int errorNum, int httpErrorCode, int webErrorCode);
        void onResolveFailed(int errorNum, int httpErrorCode, int webErrorCode);
        void onAcceptFailed(int errorNum, int httpErrorCode, int webErrorCode);
    }

}
