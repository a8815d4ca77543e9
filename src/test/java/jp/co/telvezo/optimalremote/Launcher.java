package jp.co.telvezo.optimalremote;

import static jp.co.telvezo.standin.OperatorConsole.waitFor;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.telvezo.orb.host.HostSessionService;
import jp.co.telvezo.ore1.host.service.IHostSessionManager;
import jp.co.telvezo.ore1.host.widget.PenPathPaintView;
import jp.co.telvezo.orsdp1.host.Orsdp1HostConfig;
import jp.co.telvezo.orsdp1.host.Orsdp1HostResolveResult;
import jp.co.telvezo.orsdp1.host.service.IOrsdp1HostService;
import jp.co.telvezo.orsdp1.host.service.IOrsdp1HostSession;
import jp.co.telvezo.orsdp1.host.service.Orsdp1HostService;
import jp.co.telvezo.orsdp1.host.service.Orsdp1HostSessionCallbackBase;
import jp.co.telvezo.orsip1.SessionDesc;
import jp.co.telvezo.standin.OperatorConsole;
import jp.co.telvezo.standin.ReservationServer;

/**
 * The start (README, "Start"): `mvn -q test -Dtest=Launcher`. Under Robolectric, with the reservation
 * server and operator console stand-ins: the SDK's entry point refusing an unsigned profile, an in-app
 * session (what ORIASession builds behind its licence check) and a session of the host services, each
 * printing what the operator sees. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Ten seconds, the bound for every wait below.
     */
    private static final long T = 10000;

    private static void say(String line) {
        System.out.println("[launcher] " + line);
    }

    @Test
    public void start() throws Exception {
        InAppSession app = new InAppSession();
        // The same profile InAppSession builds, Base64-encoded with NO_WRAP so the value has no
        // line breaks.
        String profile = Base64.encodeToString(("<oria_android version=\"1\"><appid>" + app.activity.getPackageName()
                + "</appid><trackid>t</trackid><server><url>" + app.server.getBaseUrl()
                + "</url><code>ACME-01</code></server></oria_android>").getBytes(), Base64.NO_WRAP);
        ORIASessionProvider provider = new ORIASessionProvider();
        try {
            // The second argument is no valid signature, so initSession is expected to throw. The
            // catch prints the message and what getSession() returns afterwards.
            provider.initSession(app.activity, profile, Base64.encodeToString("unsigned".getBytes(), Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            say("ORIASessionProvider.initSession with an unsigned profile: refused (" + e.getMessage() + "); getSession() = "
                    + provider.getSession());
        }

        say("In-app session (the engine, lobby and room that ORIASession builds), server at " + app.server.getBaseUrl());
        // A blue content view gives the captured frame a known colour at its centre.
        View content = new View(app.activity);
        content.setBackgroundColor(Color.BLUE);
        app.activity.setContentView(content);
        app.open();
        String receipt = app.awaitReceipt();
        say("lobby shows receipt number " + ((TextView) app.lobbyView.findViewById(R.id.text_view_receipt_number)).getText());
        OperatorConsole operator = app.operator;
        // true makes the operator ask first, so the permission dialog must be accepted before the
        // room appears.
        operator.connect(receipt, true);
        app.awaitDialog(R.string.sdp_conn_perm_dialog_message, "Operator").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.awaitEvent("room");
        say("user accepted; operator sees host states " + operator.getHostStates() + ", session events " + app.events);
        operator.press(100, 100);
        operator.move(300, 100);
        operator.release(300, 400);
        operator.showPointer(OperatorConsole.FORM_GOOD, 200, 250);
        PenPathPaintView paint = (PenPathPaintView) app.engine.createPaintView();
        RectF stroke = new RectF();
        ViewGroup root = app.root();
        // The child count is taken before the pointer marker appears, so the marker then becomes
        // the last child.
        int overlays = root.getChildCount();
        // The result of waitFor is not checked. The launcher prints what it finds either way.
        waitFor(() -> root.getChildCount() > overlays, T);
        paint.getPenPath().computeBounds(stroke, true);
        View marker = root.getChildAt(root.getChildCount() - 1);
        say("operator drew a stroke: the overlay holds a path over " + stroke.toShortString() + "; the good pointer marker is at ("
                + marker.getLeft() + ", " + marker.getTop() + ")");
        waitFor(() -> operator.getLastFrame() != null, T);
        Bitmap frame = operator.getLastFrame();
        say("operator sees a screen frame " + frame.getWidth() + "x" + frame.getHeight() + ", centre colour #"
                + Integer.toHexString(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));
        say("echo answered: " + operator.echo(T) + "; sys info: " + operator.requestSysInfo(1, T).size() + " items");
        // overlays - 2 is the menu button, counted before the marker was added.
        root.getChildAt(overlays - 2).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_disconnect) != null, T);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_disconnect).performClick();
        // On this dialog the negative button confirms the disconnect, as in
        // disconnectFromThePopup.
        app.awaitDialog(R.string.orcp1_disconnect_dialog_message).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.awaitEvent("close");
        say("user disconnected from the menu: operator sees host states " + operator.getHostStates() + ", session events " + app.events);
        // The in-app session is closed before the host-service part starts with its own server and
        // operator.
        app.close();

        ReservationServer server = new ReservationServer();
        OperatorConsole operator2 = new OperatorConsole(server, "Operator 2");
        say("Host services (reservation service, then the host session service), server at " + server.getBaseUrl());
        // The service is created and bound in-process. asInterface on a local binder gives back
        // the service object itself.
        IOrsdp1HostService reservation = IOrsdp1HostService.Stub.asInterface(
                Robolectric.buildService(Orsdp1HostService.class).create().get().onBind(new Intent()));
        // Id 1 is used again for sessions.start and sessions.get.
        IOrsdp1HostSession ticket = reservation.open(1, new Orsdp1HostConfig.Builder(server.getBaseUrl()).setCompanyCode("ACME-01").create());
        // A one-element array lets the callback hand its result back to this method.
        Orsdp1HostResolveResult[] resolved = {null};
        ticket.registerCallback(new Orsdp1HostSessionCallbackBase() {
            @Override public void onResolve(Orsdp1HostResolveResult r) { resolved[0] = r; }
        }, true);
        ticket.start();
        String receipt2 = server.awaitReceiptNumber(T);
        say("reservation service got receipt number " + receipt2);
        // false makes the operator connect without asking, so no dialog needs answering.
        operator2.connect(receipt2, false);
        waitFor(() -> resolved[0] != null, T);
        IHostSessionManager sessions = IHostSessionManager.Stub.asInterface(
                Robolectric.buildService(HostSessionService.class).create().get().onBind(new Intent()));
        // The URL list and session id come from the reservation's resolve result.
        sessions.start(1, new SessionDesc(resolved[0].urlList, resolved[0].sessionId), true);
        operator2.awaitHostState(4, 1, T);
        say("host session service joined: operator sees host states " + operator2.getHostStates());
        List<String[]> items = operator2.requestSysInfo(2, T);
        say("echo answered: " + operator2.echo(T) + "; connectivity sys info: " + items.size() + " items, first "
                + items.get(0)[0] + "; shell exec 'unknown': " + operator2.shellExec("unknown", T));
        sessions.shutdown();
        operator2.awaitHostState(5, 1, T);
        // get may throw while the service shuts down. That counts as not yet gone.
        waitFor(() -> { try { return sessions.get(1) == null; } catch (Exception e) { return false; } }, T);
        say("host services shut down: operator sees host states " + operator2.getHostStates());
        operator2.close();
        server.close();
    }
}
