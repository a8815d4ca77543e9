// Stand-in for the reservation server (not part of this repository): an HTTP server on 127.0.0.1 that
// issues receipt numbers and matches operators, with plain Java calls for the operator's side.
// Wire format (shared with the engine stand-in, ShadowOrsdp1HostEngine): query parameters in, lines of
// key=value (URL-encoded values) out; the ticket travels as the cookie "ticket".
//   POST reserve?user=&os=&device=&direct=&version=&company=|receipt=  -> receipt=, Set-Cookie: ticket=
//   GET  resolve   -> revoked=1 | peerIsReady=, needConfirm=, peer=, done=, sessionId=, urlList=
//   POST accept | cancel | revoke  -> done=1
// An error is an HTTP status other than 200 with the line error=<server error code>.
package jp.co.telvezo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ReservationServer {

    /** What the server knows of one reservation. */
    private static final class Ticket {
        final String receiptNumber;
        final Map<String, String> request;
        String state = "waiting"; // waiting, matched, connected, cancelled, revoked
        String peer;
        boolean needConfirm;
        String sessionId;

        Ticket(String receiptNumber, Map<String, String> request) {
            this.receiptNumber = receiptNumber;
            this.request = request;
        }
    }

    private final HttpServer mServer;
    private final Map<String, Ticket> mByCookie = new LinkedHashMap<>();
    private final Map<String, Ticket> mByReceipt = new LinkedHashMap<>();
    private int mNextReceipt = 10000001;
    private int mFailStatus = 0;
    private int mFailCode = 0;
    private String mUrlList;

    /** Starts listening on 127.0.0.1, on a free port. */
    public ReservationServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mUrlList = getBaseUrl();
    }

    /** The base URL a profile's url or Orsdp1HostConfig points at. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The url list handed out with a session (default: this server's base URL). */
    public synchronized void setUrlList(String urlList) {
        mUrlList = urlList;
    }

    public void close() {
        mServer.stop(0);
    }

    /** Waits for a ticket to be waiting for an operator; returns the newest one's receipt number, or null. */
    public synchronized String awaitReceiptNumber(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        for (;;) {
            String found = null;
            for (Ticket t : mByReceipt.values()) {
                if (t.state.equals("waiting")) found = t.receiptNumber;
            }
            long left = end - System.currentTimeMillis();
            if (found != null || left <= 0) return found;
            wait(left);
        }
    }

    /**
     * The operator connects to a waiting ticket, asking the user's confirmation or not. Returns the
     * session id the host is to join, or null when no ticket waits under that number.
     */
    public synchronized String connect(String receiptNumber, String operatorName, boolean askConfirmation) {
        Ticket t = mByReceipt.get(receiptNumber);
        if (t == null || !t.state.equals("waiting")) return null;
        t.peer = operatorName;
        t.needConfirm = askConfirmation;
        t.sessionId = UUID.randomUUID().toString();
        t.state = askConfirmation ? "matched" : "connected";
        return t.sessionId;
    }

    /** Revokes (expires) a ticket: the engine's next poll learns it. */
    public synchronized boolean revoke(String receiptNumber) {
        Ticket t = mByReceipt.get(receiptNumber);
        if (t == null) return false;
        t.state = "revoked";
        return true;
    }

    /** The next request is answered with this HTTP status and server error code. */
    public synchronized void failNext(int httpStatusCode, int serverErrorCode) {
        mFailStatus = httpStatusCode;
        mFailCode = serverErrorCode;
    }

    /** waiting, matched, connected, cancelled or revoked; null for an unknown number. */
    public synchronized String getState(String receiptNumber) {
        Ticket t = mByReceipt.get(receiptNumber);
        return t == null ? null : t.state;
    }

    /** The parameters the reserve request carried (user, os, device, direct, version, company or receipt). */
    public synchronized Map<String, String> getRequest(String receiptNumber) {
        Ticket t = mByReceipt.get(receiptNumber);
        return t == null ? null : t.request;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        StringBuilder body = new StringBuilder();
        synchronized (this) {
            status = answer(ex, body);
            notifyAll();
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int answer(HttpExchange ex, StringBuilder body) {
        if (mFailStatus != 0) {
            int status = mFailStatus;
            mFailStatus = 0;
            line(body, "error", String.valueOf(mFailCode));
            return status;
        }
        String path = ex.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        if (op.equals("reserve")) {
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            String receipt = q.containsKey("receipt") ? q.get("receipt") : String.valueOf(mNextReceipt++);
            Ticket t = new Ticket(receipt, q);
            String cookie = UUID.randomUUID().toString();
            mByCookie.put(cookie, t);
            mByReceipt.put(receipt, t);
            ex.getResponseHeaders().add("Set-Cookie", "ticket=" + cookie + "; Path=/");
            line(body, "receipt", receipt);
            return 200;
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Ticket t = cookie == null ? null : mByCookie.get(cookie.replaceFirst("^ticket=", ""));
        if (t == null) {
            line(body, "error", "101");
            return 403;
        }
        if (op.equals("resolve")) {
            if (t.state.equals("revoked")) {
                line(body, "revoked", "1");
                return 200;
            }
            boolean ready = t.state.equals("matched") || t.state.equals("connected");
            line(body, "peerIsReady", ready ? "1" : "0");
            line(body, "needConfirm", t.needConfirm ? "1" : "0");
            if (ready) line(body, "peer", t.peer);
            line(body, "done", t.state.equals("connected") ? "1" : "0");
            if (t.state.equals("connected")) {
                line(body, "sessionId", t.sessionId);
                line(body, "urlList", mUrlList);
            }
        } else if (op.equals("accept") && t.state.equals("matched")) {
            t.state = "connected";
        } else if (op.equals("cancel")) {
            t.state = "cancelled";
        } else if (!op.equals("revoke")) {
            line(body, "error", "102");
            return 400;
        }
        line(body, "done", "1");
        return 200;
    }

    private static void line(StringBuilder body, String key, String value) {
        body.append(key).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8)).append('\n');
    }

    /** Reads a query string or a body of key=value pairs (separated by & or new lines). */
    public static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null) return map;
        for (String pair : text.split("[&\n]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
