// Stand-in for the operator's console (the remote party, not part of this repository): it connects to
// a receipt number at the reservation server (jp.co.telvezo.standin.ReservationServer) and so opens the
// session that the host engine stand-in (jp.co.telvezo.ore1.host.ShadowHost) joins by the SessionDesc
// session id; then plain Java calls send the operator's requests to the joined host, and what the host
// answers is kept here ("heard") for the caller to read. Both stand-ins run in one process: no network.
package jp.co.telvezo.standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowSystemClock;

import jp.co.telvezo.orcp1.host.Shell;

public class OperatorConsole {

    /** Pointer forms. */
    public static final int FORM_NORMAL = 0, FORM_GOOD = 1;

    private static final Map<String, OperatorConsole> sSessions = new ConcurrentHashMap<>();

    /** The console whose session has this id, or null (the host engine stand-in looks its session up here). */
    public static OperatorConsole find(String sessionId) {
        return sessionId == null ? null : sSessions.get(sessionId);
    }

    private final ReservationServer mServer;
    private final String mName;
    private String mSessionId;
    private int mLink = 0;
    private int mNextLink = 1;
    private boolean mRefuseLinks = false;
    private int mControlAnswer, mRebootAnswer;
    private final ArrayDeque<Object[]> mEvents = new ArrayDeque<>();
    private final Map<String, List<Object>> mHeard = new HashMap<>();

    /** server may be null when the session is opened without a reservation (openSession). */
    public OperatorConsole(ReservationServer server, String name) {
        mServer = server;
        mName = name;
    }

    // ---- the lobby side (reservation server)

    /** Connects to a waiting receipt number; returns the session id the host is to join, or null. */
    public String connect(String receiptNumber, boolean askConfirmation) {
        String id = mServer.connect(receiptNumber, mName, askConfirmation);
        if (id != null) {
            open(id);
        }
        return id;
    }

    /** Opens a session without a reservation; returns its id (for a SessionDesc made by hand). */
    public String openSession() {
        String id = UUID.randomUUID().toString();
        open(id);
        return id;
    }

    private synchronized void open(String sessionId) {
        if (mSessionId != null) {
            sSessions.remove(mSessionId);
        }
        mSessionId = sessionId;
        sSessions.put(sessionId, this);
    }

    /** Revokes (expires) the ticket under that receipt number. */
    public boolean expire(String receiptNumber) {
        return mServer.revoke(receiptNumber);
    }

    /** The server answers the next request with this HTTP status and server error code. */
    public void answerWithServerError(int httpStatusCode, int serverErrorCode) {
        mServer.failNext(httpStatusCode, serverErrorCode);
    }

    public synchronized String getSessionId() {
        return mSessionId;
    }

    /** Leaves the session: no host can join it any more. */
    public synchronized void close() {
        if (mSessionId != null) {
            sSessions.remove(mSessionId);
        }
        mLink = 0;
    }

    // ---- the session: requests to the host

    public void press(int x, int y) { post("press", x, y); }
    public void move(int x, int y) { post("move", x, y); }
    public void release(int x, int y) { post("release", x, y); }
    public void clear() { post("clear"); }

    /** form: FORM_NORMAL or FORM_GOOD. */
    public void showPointer(int form, int x, int y) { post("show", form, x, y); }
    public void movePointer(int x, int y) { post("pmove", x, y); }
    public void hidePointer() { post("hide"); }

    /** Asks for remote control; awaitControlAnswer reads the answer. */
    public synchronized void requestControl() {
        mControlAnswer = count("control");
        post("control");
    }

    /** "accepted", "denied", or "none" when the host offers no input; null on timeout. */
    public String awaitControlAnswer(long timeoutMillis) {
        return (String) await("control", mControlAnswer, timeoutMillis);
    }

    /** Gives remote control back (the host leaves state 2). */
    public void releaseControl() { post("uncontrol"); }

    public synchronized boolean isControlAcceptedAutomatically() {
        List<Object> auto = heard("auto");
        return !auto.isEmpty() && (Boolean) auto.get(auto.size() - 1);
    }

    public void mouse(int flags, int buttons, int x, int y) { post("mouse", flags, buttons, x, y); }
    public void touchStart(int flags, int width, int height) { post("touchStart", flags, width, height); }
    public void touchMove(int id, int x, int y) { post("touchMove", id, x, y); }
    public void touchEnd() { post("touchEnd"); }

    /** The items {key, value} of one category (1 = basic), or null on timeout or without sys info. */
    @SuppressWarnings("unchecked")
    public List<String[]> requestSysInfo(int category, long timeoutMillis) {
        int n = count("sysinfo");
        post("sysinfo", category);
        return (List<String[]>) await("sysinfo", n, timeoutMillis);
    }

    /** The support log text, or null on timeout or without a support log. */
    public String requestSupportLog(long timeoutMillis) {
        int n = count("supportlog");
        post("supportlog");
        return (String) await("supportlog", n, timeoutMillis);
    }

    /** Sends an echo request; true when the host answered it. */
    public boolean echo(long timeoutMillis) {
        int n = count("echo");
        post("echo");
        return Boolean.TRUE.equals(await("echo", n, timeoutMillis));
    }

    public void showTimer(boolean visible) { post("timerVisible", visible); }

    /** Waits for a timer update of at least that many seconds; false on timeout. */
    public boolean awaitTimer(int seconds, long timeoutMillis) {
        return waitFor(() -> last("timer") != null && (Integer) last("timer") >= seconds, timeoutMillis);
    }

    /** Calls the host (RTC); awaitCallState follows the call: 0 idle, 1 ringing, 2 accepted, 3 talking. */
    public void call() { post("call"); }
    public void hangUp() { post("hangup"); }

    /** Sends a video frame of one colour (argb) to the host; it reaches the app's renderer while talking. */
    public void sendVideoFrame(int width, int height, int colour) { post("video", width, height, colour); }

    /** Waits until the call is in that state; false on timeout. */
    public boolean awaitCallState(int state, long timeoutMillis) {
        return waitFor(() -> Integer.valueOf(state).equals(last("call")), timeoutMillis);
    }

    /** The desktop parameters the host was built with (key to value), or null before it joined. */
    @SuppressWarnings("unchecked")
    public synchronized Map<Integer, Integer> getDesktopParams() {
        return (Map<Integer, Integer>) last("desktop");
    }

    /** Whether the host's microphone (its local primary audio track) is on. */
    public synchronized boolean isHostMicOn() {
        List<Object> mic = heard("mic");
        return mic.isEmpty() || (Boolean) mic.get(mic.size() - 1);
    }

    public void sendText(String message) { post("text", message); }
    public void pushUrl(String url) { post("url", url); }

    /** Sends a TLV to the host (the app's Tlvx callback gets onReceive). */
    public void sendTlv(int type, byte[] value) { post("tlv", type, value); }

    /** The TLVs {type, value} the host sent, oldest first (an empty value comes as null). */
    public synchronized List<Object> getTlvs() {
        return new ArrayList<>(heard("tlv"));
    }

    /** Asks for a reboot; awaitRebootAnswer gives "accepted" or "denied". */
    public synchronized void requestReboot(boolean autoAcceptsRemoteControlAfterReboot, int mode) {
        mRebootAnswer = count("reboot");
        post("reboot", autoAcceptsRemoteControlAfterReboot, mode);
    }

    public String awaitRebootAnswer(long timeoutMillis) {
        return (String) await("reboot", mRebootAnswer, timeoutMillis);
    }

    /** Runs a shortcut command (exec); its return code (0 done, 8 failed), or null on timeout. */
    public Integer shellExec(String commandLine, long timeoutMillis) {
        int n = count("shell");
        post("exec", commandLine);
        return (Integer) await("shell", n, timeoutMillis);
    }

    /** Runs a command as a process (popen, pwait, pclose); its result, or null on timeout. */
    public Shell.Result shellRun(String commandLine, long timeoutMillis) {
        int n = count("shell");
        post("run", commandLine);
        return (Shell.Result) await("shell", n, timeoutMillis);
    }

    /** The last screen frame the host sent, or null. */
    public synchronized Bitmap getLastFrame() {
        List<Object> frames = heard("frame");
        return frames.isEmpty() ? null : (Bitmap) frames.get(frames.size() - 1);
    }

    /** Ends the session normally (the host reports state 5). */
    public void endSession() { post("end"); }

    /** Drops the link to the host now (the host loses it without state 5). */
    public synchronized void dropLink() {
        mLink = 0;
        mEvents.clear();
    }

    /** While set, a host that joins gets no link and stays connecting. */
    public synchronized void refuseLinks(boolean refuse) {
        mRefuseLinks = refuse;
    }

    /** The host states heard, in order (4 = established, 5 = ended, -1 = link lost). */
    public synchronized List<Object> getHostStates() {
        return new ArrayList<>(heard("state"));
    }

    /** Waits until the host has reported this state n times in all; false on timeout. */
    public boolean awaitHostState(int state, int n, long timeoutMillis) {
        return waitFor(() -> getHostStates().stream().filter(x -> x.equals(state)).count() >= n, timeoutMillis);
    }

    /** Everything heard from the host under a name (for printing what the operator sees). */
    public synchronized List<Object> heard(String what) {
        return mHeard.computeIfAbsent(what, k -> new ArrayList<>());
    }

    private synchronized int count(String what) {
        return heard(what).size();
    }

    private synchronized void post(Object... event) {
        mEvents.add(event);
    }

    private synchronized Object last(String what) {
        List<Object> list = heard(what);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** What was heard under that name at that index, once heard; null on timeout. */
    private Object await(String what, int index, long timeoutMillis) {
        if (!waitFor(() -> count(what) > index, timeoutMillis)) {
            return null;
        }
        synchronized (this) {
            return heard(what).get(index);
        }
    }

    /**
     * Lets the app run until the condition holds (false on timeout): the engine thread's ticks wait
     * for Robolectric's clock, so the clock is moved on (on the main thread by idling its looper).
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
            } else {
                ShadowSystemClock.advanceBy(Duration.ofMillis(2));
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    // ---- the host engine stand-in's side

    /** A joining host gets a link number, or 0 while links are refused. */
    public synchronized int link() {
        if (mRefuseLinks || mSessionId == null) {
            return 0;
        }
        mLink = mNextLink++;
        return mLink;
    }

    /** The requests for the host on that link, oldest first; null once the link is gone. */
    public synchronized List<Object[]> takeEvents(int link) {
        if (link == 0 || link != mLink) {
            return null;
        }
        List<Object[]> events = new ArrayList<>(mEvents);
        mEvents.clear();
        return events;
    }

    /** The host ends its link (it ended the session or was closed). */
    public synchronized void unlink(int link) {
        if (link == mLink) {
            mLink = 0;
            mEvents.clear();
        }
    }

    /** The host's answer or report, kept under a name. */
    public synchronized void tell(String what, Object value) {
        heard(what).add(value);
    }
}
