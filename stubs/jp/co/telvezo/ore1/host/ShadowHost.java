// Stand-in for the native library's Host natives (jp.co.telvezo.ore1.host.Host) and the host engine
// behind them: a built host joins the operator's session named by its SessionDesc session id (the
// operator console stand-in, jp.co.telvezo.standin.OperatorConsole), reports its states through
// Host.ICallback (0 idle, 2 joining, 4 established, 5 ended normally, -1 link lost, as
// base.TlvEngine.Status), creates the handle of each enabled protocol when established and calls its
// ICallback.onCreate, and delivers the operator's requests on the thread that calls progress. It reads
// a screen frame from the IOdaContext's bitmap provider whenever the provider is dirty. The library's
// static block is replaced: the library counts as loaded.
package jp.co.telvezo.ore1.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.co.telvezo.oda.inapp.IBitmapProvider;
import jp.co.telvezo.orcp1.common.Filex;
import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.orcp1.common.ShadowRtc;
import jp.co.telvezo.orcp1.common.Tlvx;
import jp.co.telvezo.orcp1.host.Input;
import jp.co.telvezo.orcp1.host.Paint;
import jp.co.telvezo.orcp1.host.Point;
import jp.co.telvezo.orcp1.host.Reboot;
import jp.co.telvezo.orcp1.host.Shell;
import jp.co.telvezo.orcp1.host.SupportLog;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.orcp1.host.Textchat;
import jp.co.telvezo.orcp1.host.Timer;
import jp.co.telvezo.orcp1.host.UrlPush;
import jp.co.telvezo.standin.OperatorConsole;

@Implements(Host.class)
public class ShadowHost {

    static final int IDLE = 0, JOINING = 2, ESTABLISHED = 4, ENDED = 5, LOST = -1;
    /** Native return codes: 0 done, 1 bad handle, 6 still running, 7 wrong state. */
    public static final int OK = 0, INVAL = 1, RUNNING = 6, ILLSTAT = 7;
    /** Input states: 0 a request waits for a decision, 2 under remote control, 3 denied or given back, 4 aborted. */
    public static final int INPUT_REQUESTED = 0, INPUT_CONTROL = 2, INPUT_DENIED = 3, INPUT_ABORTED = 4;

    private static final AtomicLong sNextId = new AtomicLong(1);
    /** Every host and protocol handle by its native handle, each with the engine it belongs to. */
    private static final Map<Long, Engine> sObjects = new ConcurrentHashMap<>();

    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(Host.class, "sIsAvailable", true);
    }

    static long start(ShadowHostBuilder.Settings settings) {
        Engine e = new Engine(settings);
        long id = sNextId.getAndIncrement();
        sObjects.put(id, e);
        settings.callback.onCreate();
        return id;
    }

    /** The engine a host or protocol handle belongs to, or null once it is destroyed. */
    public static Engine engine(long objectId) {
        return sObjects.get(objectId);
    }

    @Implementation
    protected static int destroy(long objectId) {
        Engine e = sObjects.remove(objectId);
        if (e == null) {
            return INVAL;
        }
        e.destroy();
        return OK;
    }

    @Implementation
    protected static int shutdown(long objectId) {
        Engine e = sObjects.get(objectId);
        return e == null ? INVAL : e.shutdown();
    }

    @Implementation
    protected static int progress(long objectId, int elapsedMillis) {
        Engine e = sObjects.get(objectId);
        return e == null ? INVAL : e.progress(elapsedMillis);
    }

    /** One host session. Calls from other threads (the handles' natives) only queue callbacks for progress. */
    public static final class Engine {
        final ShadowHostBuilder.Settings s;
        private final List<Long> mHandleIds = new ArrayList<>();
        private final List<Runnable> mDue = new ArrayList<>();
        private OperatorConsole mOp;
        private int mLink;
        private int mState = IDLE;
        private volatile boolean mShutdown;
        private boolean mEnded;

        private Input mInput;
        private int mInputState = -1;
        private boolean mAutoAccept, mTouch;
        private Paint mPaint;
        private boolean mPainting;
        private Point mPoint;
        private boolean mPointing;
        private Timer mTimer;
        private long mTimerMillis;
        private SysInfo mSysInfo;
        private List<String[]> mItems;
        private Shell mShell;
        private boolean mShellRunning;
        private Reboot mReboot;
        private int mRebootState;
        private boolean mRebootAuto;
        private int mRebootMode;
        private Rtc mRtc;
        private int mCallState;
        private int mTlvId;
        private boolean mAutoAcceptCall, mAutoAnswerCall, mMic = true;
        private final Map<String, Boolean> mTracks = new HashMap<>();
        private final List<Object[]> mCreated = new ArrayList<>();
        private Bitmap mFrame;
        private Canvas mFrameCanvas;

        Engine(ShadowHostBuilder.Settings settings) {
            s = settings;
        }

        private void setState(int next) {
            int prev = mState;
            mState = next;
            s.callback.onStateChanged(prev, next);
            if (mOp != null) {
                mOp.tell("state", next);
            }
        }

        synchronized int shutdown() {
            if (mEnded) {
                return ILLSTAT;
            }
            mShutdown = true;
            return OK;
        }

        private synchronized void due(Runnable r) {
            mDue.add(r);
        }

        private void runDue() {
            List<Runnable> due;
            synchronized (this) {
                due = new ArrayList<>(mDue);
                mDue.clear();
            }
            for (Runnable r : due) {
                r.run();
            }
        }

        int progress(int elapsedMillis) {
            if (mEnded) {
                return OK;
            }
            runDue();
            if (mState == IDLE) {
                setState(JOINING);
            }
            if (mState == JOINING) {
                if (mShutdown) {
                    return end(ENDED);
                }
                if (mOp == null) {
                    mOp = OperatorConsole.find(s.sessionId);
                }
                mLink = mOp == null ? 0 : mOp.link();
                if (mLink != 0) {
                    synchronized (s.desktopParams) {
                        mOp.tell("desktop", new HashMap<>(s.desktopParams));
                    }
                    setState(ESTABLISHED);
                    createHandles();
                }
                return RUNNING;
            }
            if (mShutdown) {
                mOp.unlink(mLink);
                return end(ENDED);
            }
            List<Object[]> events = mOp.takeEvents(mLink);
            if (events == null) {
                return end(LOST);
            }
            for (Object[] ev : events) {
                if (ev[0].equals("end")) {
                    mOp.unlink(mLink);
                    return end(ENDED);
                }
                handle(ev);
            }
            stepSysInfo();
            stepShell();
            stepTimer(elapsedMillis);
            stepFrame();
            return RUNNING;
        }

        private int end(int state) {
            setState(state);
            mEnded = true;
            return OK;
        }

        synchronized long register() {
            long id = sNextId.getAndIncrement();
            sObjects.put(id, this);
            mHandleIds.add(id);
            return id;
        }

        private <T> T create(Class<T> type, Object callback) {
            T handle = ReflectionHelpers.callConstructor(type, ClassParameter.from(long.class, register()));
            mCreated.add(new Object[] {handle, callback});
            return handle;
        }

        private void createHandles() {
            if (s.input != null) {
                synchronized (this) {
                    mAutoAccept = s.inputParam.acceptAutomaticallyEnabled;
                    mTouch = s.inputParam.touchEnabled;
                }
                mOp.tell("auto", mAutoAccept);
                s.input.onCreate(mInput = create(Input.class, s.input));
            }
            if (s.paint != null) s.paint.onCreate(mPaint = create(Paint.class, s.paint));
            if (s.point != null) s.point.onCreate(mPoint = create(Point.class, s.point));
            if (s.timer != null) s.timer.onCreate(mTimer = create(Timer.class, s.timer));
            if (s.sysInfo != null) {
                s.sysInfo.onCreate(mSysInfo = create(SysInfo.class, s.sysInfo));
                mOp.tell("caps", s.sysInfoProvider.getCaps());
            }
            if (s.supportLog != null) s.supportLog.onCreate(create(SupportLog.class, s.supportLog));
            if (s.urlPush != null) s.urlPush.onCreate(create(UrlPush.class, s.urlPush));
            if (s.textchat != null) s.textchat.onCreate(create(Textchat.class, s.textchat));
            if (s.tlvx != null) s.tlvx.onCreate(create(Tlvx.class, s.tlvx));
            if (s.filex != null) s.filex.onCreate(create(Filex.class, s.filex));
            if (s.reboot != null) s.reboot.onCreate(mReboot = create(Reboot.class, s.reboot));
            if (s.shell != null) s.shell.onCreate(mShell = create(Shell.class, s.shell));
            if (s.rtc != null) s.rtc.onCreate(mRtc = create(Rtc.class, s.rtc));
        }

        void destroy() {
            synchronized (this) {
                for (long id : mHandleIds) {
                    sObjects.remove(id);
                }
            }
            if (!mEnded && mLink != 0) {
                mOp.unlink(mLink);
                mOp.tell("state", LOST);
            }
            mEnded = true;
            if (mPainting) s.paint.onStopped();
            if (mPointing) s.point.onStopped();
            if (s.echo != null && mState == ESTABLISHED) s.echo.onDone(0);
            for (Object[] c : mCreated) {
                if (c[1] instanceof Filex.ICallback) {
                    ((Filex.ICallback) c[1]).onDestroy((Filex) c[0]);
                } else {
                    ReflectionHelpers.callInstanceMethod(c[1], "onDestroy");
                }
            }
            s.callback.onDestroy();
        }

        private static int i(Object[] ev, int n) {
            return (Integer) ev[n];
        }

        private boolean painting() {
            if (s.paint != null && !mPainting) {
                mPainting = true;
                s.paint.onStateChanged(0, 1);
                s.paint.onStarted();
            }
            return s.paint != null;
        }

        private boolean pointing() {
            if (s.point != null && !mPointing) {
                mPointing = true;
                s.point.onStateChanged(0, 1);
                s.point.onStarted();
            }
            return s.point != null;
        }

        private synchronized boolean controlling(boolean touch) {
            return mInputState == INPUT_CONTROL && (!touch || mTouch);
        }

        private void handle(Object[] ev) {
            switch ((String) ev[0]) {
                case "press": if (painting()) s.paint.onPress(i(ev, 1), i(ev, 2)); break;
                case "move": if (painting()) s.paint.onMove(i(ev, 1), i(ev, 2)); break;
                case "release": if (painting()) s.paint.onRelease(i(ev, 1), i(ev, 2)); break;
                case "clear": if (painting()) s.paint.onClear(); break;
                case "show": if (pointing()) s.point.onShow(i(ev, 1), i(ev, 2), i(ev, 3)); break;
                case "pmove": if (pointing()) s.point.onMove(i(ev, 1), i(ev, 2)); break;
                case "hide": if (pointing()) s.point.onHide(); break;
                case "control": requestControl(); break;
                case "uncontrol": if (s.input != null) input("release", false); break;
                case "mouse":
                    if (controlling(false)) s.input.onMouseEvent(i(ev, 1), i(ev, 2), i(ev, 3), i(ev, 4));
                    break;
                case "touchStart":
                    if (controlling(true)) s.input.onTouchEventStarted(i(ev, 1), i(ev, 2), i(ev, 3));
                    break;
                case "touchMove": if (controlling(true)) s.input.onTouchEventProgress(i(ev, 1), i(ev, 2), i(ev, 3)); break;
                case "touchEnd": if (controlling(true)) s.input.onTouchEventFinished(); break;
                case "sysinfo":
                    if (s.sysInfo == null) {
                        mOp.tell("sysinfo", null);
                    } else if (mItems == null) {
                        s.sysInfo.onStateChanged(0, 1);
                        s.sysInfoProvider.pushItems(new byte[] {(byte) i(ev, 1)});
                        mItems = new ArrayList<>();
                    }
                    break;
                case "supportlog": mOp.tell("supportlog", s.supportLog == null ? null : s.supportLogParam.sysInfo); break;
                case "echo":
                    if (s.echo != null) s.echo.onEcho();
                    mOp.tell("echo", s.echo != null);
                    break;
                case "timerVisible": if (s.timer != null) s.timer.onVisibleChanged((Boolean) ev[1]); break;
                case "text": if (s.textchat != null) s.textchat.onMessage((String) ev[1]); break;
                case "tlv": if (s.tlvx != null) s.tlvx.onReceive(i(ev, 1), (byte[]) ev[2]); break;
                case "url": if (s.urlPush != null) s.urlPush.onPush((String) ev[1]); break;
                case "reboot": requestReboot((Boolean) ev[1], i(ev, 2)); break;
                case "exec":
                    if (s.shell != null) s.shell.onExecute((String) ev[1]);
                    mOp.tell("shell", s.shell == null ? null : s.shellImpl.exec((String) ev[1]));
                    break;
                case "run": runProcess((String) ev[1]); break;
                case "call": call(); break;
                case "hangup": if (s.rtc != null) callState(0); break;
                case "video": if (mRtc != null && mCallState == 3) ShadowRtc.renderVideo(mRtc, i(ev, 1), i(ev, 2), i(ev, 3)); break;
                default: throw new IllegalArgumentException(String.valueOf(ev[0]));
            }
        }

        private void requestControl() {
            if (s.input == null) {
                mOp.tell("control", "none");
                return;
            }
            int state;
            synchronized (this) {
                if (mInputState == INPUT_CONTROL) {
                    state = -1;
                } else {
                    mInputState = state = mAutoAccept ? INPUT_CONTROL : INPUT_REQUESTED;
                }
            }
            if (state != INPUT_REQUESTED) {
                mOp.tell("control", "accepted");
            }
            if (state != -1) {
                s.input.onStateChanged(state);
            }
        }

        /** Input natives: the host's answer to a control request, and control changes. */
        public synchronized int input(String op, boolean enabled) {
            int from = mInputState, to;
            switch (op) {
                case "accept": to = from == INPUT_REQUESTED ? INPUT_CONTROL : -1; break;
                case "deny": to = from == INPUT_REQUESTED ? INPUT_DENIED : -1; break;
                case "abort": to = from == INPUT_CONTROL ? INPUT_ABORTED : -1; break;
                case "resume": to = from == INPUT_ABORTED ? INPUT_CONTROL : -1; break;
                case "release": to = from == INPUT_CONTROL ? INPUT_DENIED : -1; break;
                case "auto":
                    mAutoAccept = enabled;
                    mOp.tell("auto", enabled);
                    return OK;
                default:
                    mTouch = enabled;
                    return OK;
            }
            if (to == -1) {
                return ILLSTAT;
            }
            mInputState = to;
            if (op.equals("accept") || op.equals("deny")) {
                mOp.tell("control", op.equals("accept") ? "accepted" : "denied");
            }
            due(() -> s.input.onStateChanged(to));
            return OK;
        }

        /** Tlvx natives: a TLV for the operator, reported by onSend from progress; its id, or 0 once ended. */
        public synchronized long tlv(int type, byte[] value) {
            if (mEnded) {
                return 0;
            }
            int id = ++mTlvId;
            int len = value == null ? 0 : value.length;
            mOp.tell("tlv", new Object[] {type, value});
            due(() -> s.tlvx.onSend(id, type, len));
            return id;
        }

        private void requestReboot(boolean auto, int mode) {
            if (s.reboot == null) {
                mOp.tell("reboot", "none");
                return;
            }
            synchronized (this) {
                mRebootState = 1;
                mRebootAuto = auto;
                mRebootMode = mode;
            }
            s.reboot.onStateChanged(0, 1);
            s.reboot.onRequested(auto, mode);
        }

        /** Reboot natives: the host accepts (then it is ready to reboot) or denies the request. */
        public synchronized int reboot(boolean accept) {
            if (mRebootState != 1) {
                return ILLSTAT;
            }
            mRebootState = accept ? 2 : 0;
            mOp.tell("reboot", accept ? "accepted" : "denied");
            boolean auto = mRebootAuto;
            int mode = mRebootMode;
            due(() -> {
                s.reboot.onStateChanged(1, accept ? 2 : 0);
                if (accept) s.reboot.onReadyToReboot(auto, mode);
            });
            return OK;
        }

        private void runProcess(String commandLine) {
            if (s.shell == null) {
                mOp.tell("shell", null);
                return;
            }
            s.shell.onStateChanged(0, 1);
            s.shell.onProcessOpen(commandLine);
            mShellRunning = s.shellImpl.popen(commandLine) == OK;
            if (!mShellRunning) {
                closeProcess(new Shell.Result(-1, -1, ""));
            }
        }

        private void closeProcess(Shell.Result result) {
            s.shell.onProcessClose();
            s.shell.onStateChanged(1, 0);
            mOp.tell("shell", result);
        }

        private void stepShell() {
            if (mShellRunning && s.shellImpl.pwait() != 3) {
                mShellRunning = false;
                closeProcess(s.shellImpl.pclose());
            }
        }

        private void stepSysInfo() {
            while (mItems != null) {
                if (!s.sysInfoProvider.hasMoreItems()) {
                    List<String[]> items = mItems;
                    mItems = null;
                    s.sysInfo.onStateChanged(1, 0);
                    mOp.tell("sysinfo", items);
                    return;
                }
                SysInfo.Item item = s.sysInfoProvider.popItem();
                if (item == null) {
                    return; // not ready yet: the next progress asks again
                }
                mItems.add(new String[] {item.getKey(), item.getValue()});
            }
        }

        private void stepTimer(int elapsedMillis) {
            if (s.timer == null) {
                return;
            }
            long before = mTimerMillis / s.timerSpanMillis;
            mTimerMillis += elapsedMillis;
            if (mTimerMillis / s.timerSpanMillis > before) {
                int seconds = (int) (mTimerMillis / 1000);
                s.timer.onUpdated(seconds);
                mOp.tell("timer", seconds);
            }
        }

        /** The bitmap provider of the screen source (a field of the IOdaContext object), or null. */
        private IBitmapProvider provider() {
            for (Class<?> c = s.odaContext == null ? null : s.odaContext.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (IBitmapProvider.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        try {
                            return (IBitmapProvider) f.get(s.odaContext);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            return null;
        }

        private void stepFrame() {
            IBitmapProvider p = provider();
            if (p == null) {
                return;
            }
            if (mFrame == null) {
                android.graphics.Point size = p.getSize();
                if (!p.isDirty() || size.x <= 0 || size.y <= 0) {
                    return;
                }
                mFrame = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
                mFrameCanvas = new Canvas(mFrame);
            }
            if (p.draw(mFrameCanvas)) {
                mOp.tell("frame", mFrame);
                mFrame = null;
                mFrameCanvas = null;
            }
        }

        private void call() {
            if (s.rtc == null) {
                mOp.tell("call", 0);
                return;
            }
            boolean accept, answer;
            synchronized (this) {
                if (mCallState != 0) {
                    return;
                }
                accept = mAutoAcceptCall;
                answer = mAutoAnswerCall;
            }
            callState(1);
            if (accept) {
                callState(2);
                if (answer) callState(3);
            }
        }

        private void callState(int next) {
            int prev;
            synchronized (this) {
                prev = mCallState;
                if (prev == next) return;
                mCallState = next;
            }
            s.rtc.onStateChanged(prev, next);
            mOp.tell("call", next);
        }

        /** Rtc natives: settings, the call and the audio tracks. */
        public synchronized boolean rtc(String op, boolean enabled) {
            switch (op) {
                case "autoAccept": mAutoAcceptCall = enabled; return true;
                case "autoAnswer": mAutoAnswerCall = enabled; return true;
                case "mic":
                    mMic = enabled;
                    mOp.tell("mic", enabled);
                    return true;
                case "getMic": return mMic;
                case "accept": return step(1, 2);
                case "answer": return step(2, 3);
                case "offer": return step(0, 1) && step(1, 3); // the operator answers at once
                case "hangUp": return mCallState != 0 && step(mCallState, 0);
                default: return true;
            }
        }

        private boolean step(int from, int to) {
            if (mCallState != from) {
                return false;
            }
            mCallState = to;
            mOp.tell("call", to);
            due(() -> s.rtc.onStateChanged(from, to));
            return true;
        }

        /** Rtc natives: one local or remote audio track (on unless set off). */
        public synchronized boolean track(String key, Boolean set) {
            if (set != null) {
                mTracks.put(key, set);
            }
            return mTracks.getOrDefault(key, true);
        }
    }
}
