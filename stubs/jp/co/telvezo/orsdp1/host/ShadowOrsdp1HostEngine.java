// Stand-in for the native library's Orsdp1HostEngine natives (jp.co.telvezo.orsdp1.host.Orsdp1HostEngine):
// the reservation engine. It talks to the reservation server (jp.co.telvezo.standin.ReservationServer,
// whose top comment gives the wire format) only through the HttpClient it was created with, and raises
// the states and callbacks on the thread that calls create, progress, cancel, accept or destroy.
package jp.co.telvezo.orsdp1.host;

import static jp.co.telvezo.orsdp1.host.Orsdp1HostEngineStatus.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.telvezo.base.http.ErrorCode;
import jp.co.telvezo.base.http.HttpClient;
import jp.co.telvezo.base.http.ShadowHttpClient;
import jp.co.telvezo.orsdp.ShadowOrsdpEngine;
import jp.co.telvezo.standin.ReservationServer;

@Implements(Orsdp1HostEngine.class)
public class ShadowOrsdp1HostEngine {

    private static final int RESERVE = 0, RESOLVE = 1, ACCEPT = 2;
    private static final String[] OP = {"reserve", "resolve", "accept"};
    private static final int[] REST = {RESERVE_REST, RESOLVE_REST, ACCEPT_REST};
    private static final int[] INIT_ = {RESERVE_INIT, RESOLVE_INIT, ACCEPT_INIT};
    private static final int[] RUN = {RESERVE_RUN, RESOLVE_RUN, ACCEPT_RUN};
    private static final int[] FAIL = {RESERVE_FAIL, RESOLVE_FAIL, ACCEPT_FAIL};

    /** The native engine: a state machine stepped by progress, one HTTP request in flight at most. */
    static final class Engine implements ShadowOrsdpEngine.Engine {
        final HttpClient http;
        final String url;
        final String version;
        final ShadowOrsdp1HostReserveParam.Param param;
        final Orsdp1HostEngine.ICallback cb;
        String proxyHost = null;
        int proxyPort = -1;
        /** Per phase (reserve, resolve, accept): rest before a retry or the next poll in ms, and retries after a failure. */
        final int[][] params = {{1000, 0}, {500, 0}, {1000, 0}};
        boolean autoAccept = false;

        int state = INIT;
        boolean finished = false;
        String op = null;
        boolean startFailed = false;
        int phase = -1;
        int retriesLeft = 0;
        int restLeft = 0;
        String cookie = null;
        boolean accepted = false;

        Engine(HttpClient http, String baseUrl, String version, ShadowOrsdp1HostReserveParam.Param param,
                Orsdp1HostEngine.ICallback cb) {
            this.http = http;
            this.url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
            this.version = version;
            this.param = param;
            this.cb = cb;
        }

        private void set(int next) {
            int prev = state;
            state = next;
            cb.onStateChanged(prev, next);
        }

        private void send(String what, String query) {
            String u = url + what + query;
            boolean ok = what.equals("resolve") ? http.setGetRequest(u, proxyHost, proxyPort)
                    : http.setPostRequest(u, proxyHost, proxyPort);
            ok = ok && (cookie == null || http.addRequestHeader("Cookie", cookie)) && http.start();
            op = what;
            startFailed = !ok;
        }

        /** Enters a phase afresh (its retry count restored). */
        private void begin(int p) {
            phase = p;
            retriesLeft = params[p][1];
            again();
        }

        private void again() {
            set(INIT_[phase]);
            send(OP[phase], phase == RESERVE ? reserveQuery() : "");
            set(RUN[phase]);
        }

        private void rest() {
            set(REST[phase]);
            restLeft = params[phase][0];
        }

        private String reserveQuery() {
            StringBuilder q = new StringBuilder("?user=").append(enc(param.userId))
                    .append("&os=").append(enc(param.osDescription))
                    .append("&device=").append(param.deviceType)
                    .append("&direct=").append(param.canConnectDirectly ? 1 : 0)
                    .append("&version=").append(version);
            if (param.receiptNumber != null) {
                q.append("&receipt=").append(enc(param.receiptNumber));
            } else if (param.companyCode != null) {
                q.append("&company=").append(enc(param.companyCode));
            }
            return q.toString();
        }

        @Override
        public synchronized int progress(int elapsedMsec) {
            if (finished) {
                return 0;
            }
            if (state == INIT) {
                begin(RESERVE);
            } else if (state == RESERVE_REST || state == RESOLVE_REST || state == ACCEPT_REST) {
                restLeft -= elapsedMsec;
                if (restLeft <= 0) {
                    again();
                }
            } else if (state == ACCEPT_WAIT) {
                if (autoAccept) {
                    begin(ACCEPT);
                }
            } else if (op != null) {
                int e = startFailed ? ErrorCode.ILLSTAT : nativeProgress(http);
                if (e == ErrorCode.INPROGRESS) {
                    return 6;
                }
                onResponse(e == ErrorCode.OK);
            }
            return finished ? 0 : 6;
        }

        private void onResponse(boolean ok) {
            String what = op;
            op = null;
            int status = http.getStatusCode();
            String raw = ok ? new String(body(http), StandardCharsets.UTF_8) : "";
            Map<String, String> body = ReservationServer.parse(raw);
            int serverCode = body.containsKey("error") ? Integer.parseInt(body.get("error")) : 0;
            int code = !ok ? 1 : status != 200 ? 2 : 0; // HTTP_NOT_READY, HTTP_RES_NOT_OK in every error code set
            if (what.equals("cancel") || what.equals("revoke")) {
                finished = true;
                set(what.equals("cancel") ? CANCEL_DONE : REVOKE_DONE);
                if (what.equals("cancel")) {
                    cb.onCancel(code, status, serverCode);
                } else {
                    cb.onRevoke(code, status, serverCode);
                }
            } else if (code != 0) {
                failed(code, status, serverCode);
            } else if (what.equals("reserve")) {
                onReserved(raw, body, status);
            } else if (what.equals("resolve")) {
                onResolved(body, status);
            } else {
                set(ACCEPT_DONE);
                accepted = true;
                begin(RESOLVE);
            }
        }

        private void onReserved(String raw, Map<String, String> body, int status) {
            String receipt = body.get("receipt");
            String setCookie = http.getResponseHeader("Set-Cookie");
            if (receipt == null || !receipt.matches("[0-9]+")) {
                failed(Orsdp1HostReserveErrorCode.RECEIPT_NUMBER_INVALID, status, 0);
            } else if (setCookie == null || !setCookie.startsWith("ticket=")) {
                failed(Orsdp1HostReserveErrorCode.COOKIE_INVALID, status, 0);
            } else {
                cookie = setCookie.split(";")[0];
                set(RESERVE_DONE);
                cb.onReserve(new Orsdp1HostReserveResult(receipt, raw));
                begin(RESOLVE);
            }
        }

        private void onResolved(Map<String, String> body, int status) {
            String ready = body.get("peerIsReady");
            String confirm = body.get("needConfirm");
            String sessionId = body.get("sessionId");
            String urlList = body.get("urlList");
            int code = 0;
            if (body.isEmpty()) {
                code = Orsdp1HostResolveErrorCode.BODY_INVALID;
            } else if ("1".equals(body.get("revoked"))) {
                set(REVOKE_INIT);
                send("revoke", "");
                set(REVOKE_RUN);
                return;
            } else if (!"0".equals(confirm) && !"1".equals(confirm)) {
                code = Orsdp1HostResolveErrorCode.NEED_CONFIRM_INVALID;
            } else if (!"0".equals(ready) && !"1".equals(ready)) {
                code = Orsdp1HostResolveErrorCode.PEER_IS_READY_INVALID;
            } else if (ready.equals("0")) {
                rest(); // the operator has not come yet: poll again
                return;
            } else if (confirm.equals("1") && !accepted) {
                if (autoAccept) {
                    begin(ACCEPT);
                } else {
                    set(ACCEPT_WAIT);
                    cb.onNeedAccept(body.get("peer"));
                }
                return;
            } else if (!"1".equals(body.get("done"))) {
                code = Orsdp1HostResolveErrorCode.BODY_IS_NOT_DONE;
            } else if (sessionId == null || sessionId.isEmpty()) {
                code = Orsdp1HostResolveErrorCode.SESSION_ID_INVALID;
            } else if (urlList == null || urlList.isEmpty()) {
                code = Orsdp1HostResolveErrorCode.URL_LIST_INVALID;
            }
            if (code != 0) {
                failed(code, status, 0);
                return;
            }
            finished = true;
            set(RESOLVE_DONE);
            cb.onResolve(new Orsdp1HostResolveResult(urlList, sessionId, null, null));
        }

        /** A failed request is reported; then the phase rests and retries while retries are left, else the engine ends. */
        private void failed(int code, int status, int serverCode) {
            set(FAIL[phase]);
            if (phase == RESERVE) {
                cb.onReserveFailed(code, status, serverCode);
            } else if (phase == RESOLVE) {
                cb.onResolveFailed(code, status, serverCode);
            } else {
                cb.onAcceptFailed(code, status, serverCode);
            }
            if (retriesLeft > 0) {
                retriesLeft--;
                rest();
            } else {
                finished = true;
            }
        }

        @Override
        public synchronized int cancel() {
            if (finished || state >= REVOKE_INIT) {
                return ErrorCode.ILLSTAT;
            }
            set(CANCEL_INIT);
            if (cookie == null) { // nothing reserved at the server yet
                finished = true;
                set(CANCEL_DONE);
                cb.onCancel(0, -1, 0);
                return 0;
            }
            send("cancel", "");
            set(CANCEL_RUN);
            return 0;
        }

        synchronized int accept() {
            if (finished || state != ACCEPT_WAIT) {
                return ErrorCode.ILLSTAT;
            }
            begin(ACCEPT);
            return 0;
        }

        synchronized int retry() {
            if (!finished || phase < 0 || state != FAIL[phase]) {
                return ErrorCode.ILLSTAT;
            }
            finished = false;
            begin(phase);
            return 0;
        }

        @Override
        public void destroy() {
            cb.onDestroy();
        }
    }

    private static String enc(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The HttpClient native progress code (OK, INPROGRESS or a failure), as the native engine reads it. */
    private static int nativeProgress(HttpClient http) {
        try {
            Method m = HttpClient.class.getDeclaredMethod("progress", long.class);
            m.setAccessible(true);
            return (Integer) m.invoke(null, field(http, "mObjectId"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The response body the HttpClient stand-in collected from the ResponseHandler. */
    private static byte[] body(HttpClient http) {
        ShadowHttpClient.Client client = ShadowHttpClient.get((Long) field(http, "mInternalId"));
        return client == null ? new byte[0] : client.getBody();
    }

    private static Engine get(long objectId) {
        ShadowOrsdpEngine.Engine engine = ShadowOrsdpEngine.get(objectId);
        return engine instanceof Engine ? (Engine) engine : null;
    }

    @Implementation
    protected static long create(HttpClient httpClient, String baseUrl, int major, int minor, int build, int revision,
            Orsdp1HostReserveParam param, Orsdp1HostEngine.ICallback callback) {
        if (httpClient == null || baseUrl == null || param == null || callback == null) {
            return 0;
        }
        ShadowOrsdp1HostReserveParam.Param p = ShadowOrsdp1HostReserveParam.get((Long) field(param, "mObjectId"));
        if (p == null) {
            return 0;
        }
        String version = major + "." + minor + "." + build + "." + revision;
        long id = ShadowOrsdpEngine.register(new Engine(httpClient, baseUrl, version, p, callback));
        callback.onCreate();
        return id;
    }

    /** The derived and the base handle are the same. */
    @Implementation
    protected static long getBaseObjectId(long objectId) {
        return get(objectId) == null ? 0 : objectId;
    }

    @Implementation
    protected static int setProxyServer(long objectId, String hostname, int port) {
        Engine e = get(objectId);
        if (e == null) {
            return ErrorCode.INVAL;
        }
        e.proxyHost = hostname;
        e.proxyPort = hostname == null ? -1 : port;
        return 0;
    }

    private static int setParam(long objectId, int phase, int intervalMillis, int retryCount) {
        Engine e = get(objectId);
        if (e == null || intervalMillis < 0 || retryCount < 0) {
            return ErrorCode.INVAL;
        }
        e.params[phase] = new int[] {intervalMillis, retryCount};
        return 0;
    }

    @Implementation
    protected static int setReserveParam(long objectId, int intervalMillis, int retryCount) {
        return setParam(objectId, RESERVE, intervalMillis, retryCount);
    }

    @Implementation
    protected static int setResolveParam(long objectId, int intervalMillis, int retryCount) {
        return setParam(objectId, RESOLVE, intervalMillis, retryCount);
    }

    @Implementation
    protected static int setAcceptParam(long objectId, int intervalMillis, int retryCount) {
        return setParam(objectId, ACCEPT, intervalMillis, retryCount);
    }

    @Implementation
    protected static int retry(long objectId) {
        Engine e = get(objectId);
        return e == null ? ErrorCode.INVAL : e.retry();
    }

    @Implementation
    protected static int setAutoAcceptEnabled(long objectId, boolean autoAcceptEnabled) {
        Engine e = get(objectId);
        if (e == null) {
            return ErrorCode.INVAL;
        }
        e.autoAccept = autoAcceptEnabled;
        return 0;
    }

    @Implementation
    protected static int accept(long objectId) {
        Engine e = get(objectId);
        return e == null ? ErrorCode.INVAL : e.accept();
    }
}
