package jp.co.telvezo.orb.host;

import static jp.co.telvezo.standin.OperatorConsole.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.RemoteException;
import android.text.SpannableString;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import jp.co.telvezo.orcp1.host.Shell;
import jp.co.telvezo.ore1.host.service.*;
import jp.co.telvezo.ore1.host.shell.ShellProcess;
import jp.co.telvezo.orsip1.SessionDesc;
import jp.co.telvezo.standin.OperatorConsole;

/** Through the host session service, with the host engine stand-in and the operator console. */
@RunWith(RobolectricTestRunner.class)
public class HostSessionServiceTest {
    /**
     * The time limit passed to every wait.
     */
    private static final long T = 10000;
    private final OperatorConsole mOp = new OperatorConsole(null, "Operator");
    private final IHostSessionManager mManager = IHostSessionManager.Stub.asInterface(
            Robolectric.buildService(HostSessionService.class).create().get().onBind(new Intent()));
    /**
     * Copy-on-write because listener calls arrive on session threads while the test thread reads
     * the list inside waits.
     */
    private final List<String> mHeard = new CopyOnWriteArrayList<>();

    @After
    public void end() throws RemoteException {
        mManager.shutdown();
        // Each session's thread ends by itself after shutdown; let it, so none posts into the next test.
        assertTrue(waitFor(() -> {
            try {
                // Tokens 1 to 4 are the ones these tests start; each must be free before the next
                // test begins.
                for (int token = 1; token <= 4; token++) {
                    if (mManager.get(token) != null) return false;
                }
                return true;
            } catch (RemoteException e) {
                // A failed call counts as not yet ended, so the wait keeps polling until the time
                // limit.
                return false;
            }
        }, T));
        mOp.close();
    }

    private IHostSession start(int token) throws RemoteException {
        IHostSession session = mManager.start(token, new SessionDesc("sips:127.0.0.1:5061", mOp.openSession()), false);
        // Every test registers its listeners after this returns, so the host must already be at
        // state 4.
        assertTrue(mOp.awaitHostState(4, 1, T));
        return session;
    }

    /** A remote listener of that type that notes each call as "name.method[args]". */
    private <L> L listener(Class<L> type, String name) {
        // Each proxy has its own Binder, which asBinder returns and Object methods such as equals
        // and hashCode forward to, so the service can tell listeners apart.
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            if (m.getName().equals("asBinder")) return binder;
            if (m.getDeclaringClass() == Object.class) return m.invoke(binder, args);
            // Gives, for example, "session.onStateChanged[3, 4, 5]" for arguments 3, 4 and 5; a
            // method with no arguments gets a null args array, so it is noted as "null".
            mHeard.add(name + "." + m.getName() + Arrays.toString(args));
            // Returns null, so only listener methods returning void or an object type can be
            // called through this proxy.
            return null;
        }));
    }

    private void await(String heard) {
        // The failure message lists everything heard so far.
        assertTrue(heard + " not in " + mHeard, waitFor(() -> mHeard.contains(heard), T));
    }

    private static List<View> windows() {
        // Copied so that windows added or removed on other threads while a test loops do not
        // disturb the loop.
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    private static View awaitWindowAt(int x, int y) {
        View[] found = {null};
        assertTrue(waitFor(() -> {
            for (View v : windows()) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
                // Windows are told apart by their layout position; the last match wins.
                if (lp.x == x && lp.y == y) found[0] = v;
            }
            return found[0] != null;
        }, T));
        return found[0];
    }

    /** A host service that starts in the foreground shows the caller's notification. */
    @Test
    public void foregroundShowsTheCallersNotification() {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication())
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("Support").build();
        HostSessionService service = ServiceController.of(new HostSessionService() {
            @Override
            public void onCreate() {
                super.onCreate();
                startForegroundCompat(7, notification);
            }
        }, new Intent()).create().get();
        // The service must use the very Notification object it was given, not a copy.
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
    }

    /** A session reaches state 4, its token is taken until shutdown ends it, then it is free. */
    @Test
    public void sessionRunsUntilShutdownAndFreesItsToken() throws Exception {
        IHostSession session = start(3);
        assertTrue(session.registerCallback(listener(IHostSessionCallback.class, "session")));
        assertNotNull(mManager.get(3));
        // A second start on a token in use returns null and leaves the running session in place.
        assertNull(mManager.start(3, new SessionDesc("sips:127.0.0.1:5061", "other"), false));
        mManager.shutdown();
        assertTrue(mOp.awaitHostState(5, 1, T));
        await("session.onStateChanged[3, 4, 5]");
        await("session.onDestroy[3]");
        // The token frees asynchronously after shutdown, so it is polled.
        assertTrue(waitFor(() -> { try { return mManager.get(3) == null; } catch (RemoteException e) { return false; } }, T));
        assertNotNull(start(3));
    }

    /** Drawing, the pointer and the cursor show in floating windows that move and go; listeners hear it. */
    @Test
    public void operatorDrawsPointsAndMovesTheCursorInFloatingWindows() throws Exception {
        IHostSession session = start(1);
        session.getPaint().registerCallback(listener(IHostPaintCallback.class, "paint"));
        session.getPoint().registerCallback(listener(IHostPointCallback.class, "point"));
        session.getInput().registerCallback(listener(IHostInputCallback.class, "input"));
        View[] paintWindow = {null};
        // The paint window is the last SurfaceView among the windows; it starts invisible and
        // becomes visible only once a stroke starts.
        assertTrue(waitFor(() -> (paintWindow[0] = windows().stream()
                .filter(v -> v instanceof SurfaceView).reduce((a, b) -> b).orElse(null)) != null, T));
        View paint = paintWindow[0];
        assertEquals(View.INVISIBLE, paint.getVisibility());

        // Press, move and release make one stroke.
        mOp.press(10, 20);
        mOp.move(30, 40);
        mOp.release(30, 40);
        await("paint.onStarted[1]");
        assertEquals(1, session.getPaint().getState());
        assertTrue(waitFor(() -> paint.getVisibility() == View.VISIBLE, T));

        mOp.showPointer(OperatorConsole.FORM_GOOD, 50, 60);
        View pointer = awaitWindowAt(50, 60);
        mOp.movePointer(70, 80);
        // Equality of the View itself shows the pointer moves its existing window rather than
        // opening a new one.
        assertEquals(pointer, awaitWindowAt(70, 80));
        mOp.hidePointer();
        assertTrue(waitFor(() -> !windows().contains(pointer), T));
        await("point.onStateChanged[1, 0, 1]");
        assertEquals(1, session.getPoint().getState());

        mOp.requestControl();
        await("input.onStateChanged[1, 0]");
        assertTrue(session.getInput().accept());
        assertEquals("accepted", mOp.awaitControlAnswer(T));
        await("input.onStateChanged[1, 2]");
        mOp.mouse(0, 1, 15, 25);
        View cursor = awaitWindowAt(15, 25);
        // Control aborted and resumed: the cursor goes, and shows again at the same point.
        assertTrue(session.getInput().abort());
        assertTrue(waitFor(() -> !windows().contains(cursor), T));
        assertTrue(session.getInput().resume());
        // This message was already heard once after accept, so a count of 2 marks the resume.
        assertTrue(waitFor(() -> mHeard.stream().filter("input.onStateChanged[1, 2]"::equals).count() == 2, T));
        mOp.mouse(0, 1, 15, 25);
        // The same View object shows the cursor window is reused after resume.
        assertEquals(cursor, awaitWindowAt(15, 25));

        session.shutdown();
        await("input.onDestroy[1]");
        assertTrue(waitFor(() -> !windows().contains(cursor) && windows().stream().noneMatch(v -> v instanceof SurfaceView), T));
    }

    /** Echo, sys info (4 categories), text chat, timer and URL push reach the stubs' listeners and are answered. */
    @Test
    public void echoSysInfoTextTimerAndUrlReachTheirListeners() throws Exception {
        IHostSession session = start(2);
        session.getEcho().registerCallback(listener(IHostEchoCallback.class, "echo"));
        session.getSysInfo().registerCallback(listener(IHostSysInfoCallback.class, "sysinfo"));
        session.getTextchat().registerCallback(listener(IHostTextchatCallback.class, "text"));
        session.getTimer().registerCallback(listener(IHostTimerCallback.class, "timer"));
        session.getUrlPush().registerCallback(listener(IHostUrlPushCallback.class, "url"));

        assertTrue(mOp.echo(T));
        await("echo.onEcho[2]");
        PackageInfo styled = new PackageInfo();
        styled.packageName = "com.example.styled";
        styled.applicationInfo = new ApplicationInfo();
        styled.applicationInfo.packageName = styled.packageName;
        styled.applicationInfo.nonLocalizedLabel = new SpannableString("Styled");
        // Installed before category 3 is requested so that the list includes it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(styled);
        String[] keys = {"OS", "Network type", "03//key_mobile_installed_application"};
        for (int category = 1; category <= 3; category++) {
            // Only the first item's key in each category is checked.
            assertEquals(keys[category - 1], mOp.requestSysInfo(category, T).get(0)[0]);
        }
        // An app whose label is styled text is listed too.
        assertTrue(mOp.requestSysInfo(3, T).stream().anyMatch(item -> item[1].startsWith("label=\"Styled\"")));
        // Robolectric's ActivityManager gives no process memory info (null), so no running process is listed.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(new ArrayList<>());
        assertEquals(0, mOp.requestSysInfo(4, T).size());
        await("sysinfo.onStateChanged[2, 1, 0]");
        mOp.sendText("hello");
        await("text.onMessage[2, hello]");
        mOp.showTimer(true);
        await("timer.onVisibleChanged[2, true]");
        assertTrue(mOp.awaitTimer(1, T));
        await("timer.onUpdated[2, 1]");
        mOp.pushUrl("https://example.com/");
        await("url.onPush[2, https://example.com/]");
    }

    /** Reboot request, RTC call and shell reach their listeners, and the host's answers go back. */
    @Test
    public void rebootCallAndShellAreAnswered() throws Exception {
        IHostSession session = start(4);
        session.getReboot().registerCallback(listener(IHostRebootCallback.class, "reboot"));
        session.getRtc().registerCallback(listener(IHostRtcCallback.class, "rtc"));
        session.getShell().registerCallback(listener(IHostShellCallback.class, "shell"));

        mOp.requestReboot(true, 1);
        await("reboot.onRequested[4, true, 1]");
        assertTrue(session.getReboot().accept());
        assertEquals("accepted", mOp.awaitRebootAnswer(T));
        await("reboot.onReadyToReboot[4, true, 1]");

        mOp.call();
        await("rtc.onStateChanged[4, 0, 1]");
        // Accepting and then answering must bring the operator's call to state 3.
        assertTrue(session.getRtc().accept(true));
        assertTrue(session.getRtc().answer());
        assertTrue(mOp.awaitCallState(3, T));
        await("rtc.onStateChanged[4, 2, 3]");

        // The [ANDROID] command starts the sound settings activity rather than a process and
        // reports exit code 0.
        assertEquals(Integer.valueOf(0), mOp.shellExec("[ANDROID]SoundSettings", T));
        await("shell.onExecute[4, [ANDROID]SoundSettings]");
        assertEquals("android.settings.SOUND_SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Runs real processes on the test machine, so route and netstat must be installed there.
        Shell.Result result = mOp.shellRun("route -n", T);
        await("shell.onProcessClose[4]");
        assertEquals(0, result.exitCode);
        assertTrue(result.response, result.response.contains("Kernel IP routing table"));
        assertEquals(-1, mOp.shellRun("ls", T).exitCode);
        // Over one read buffer (1 KB) of output comes back whole.
        String direct = new String(new ProcessBuilder("netstat", "--help").start().getInputStream().readAllBytes());
        assertTrue(direct.length() > ShellProcess.DEFAULT_BUFFER_SIZE);
        assertEquals(direct, mOp.shellRun("netstat --help", T).response);
    }
}
