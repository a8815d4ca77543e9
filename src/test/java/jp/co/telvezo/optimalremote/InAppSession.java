package jp.co.telvezo.optimalremote;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.telvezo.orcp1.common.Tlvx;
import jp.co.telvezo.orkit.ORCoreEngineByHandlerThread;
import jp.co.telvezo.orkit.ui.BitmapProviderFactory;
import jp.co.telvezo.orkit.ui.ORLobbyViewAdaptor;
import jp.co.telvezo.orkit.ui.ORRoomViewAdaptor;
import jp.co.telvezo.standin.OperatorConsole;
import jp.co.telvezo.standin.ReservationServer;

/**
 * What ORIASession builds behind its licence check, built here the same way from a profile that points
 * at the reservation server stand-in: the engine, the lobby dialog and, on success, the room with its
 * overlays; with the operator console stand-in as the remote party. Session events are kept in order.
 */
final class InAppSession {
    /**
     * Each session has its own server and operator, and close() shuts both. A test that builds a
     * second session must close it itself.
     */
    final ReservationServer server = new ReservationServer();
    final OperatorConsole operator = new OperatorConsole(server, "Operator");
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final ORIAV2Engine engine;
    /**
     * Engine callbacks add events from other threads while tests read them, so a copy-on-write
     * list is used. Entries stay in arrival order.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    ORIALobbyView lobbyView;
    Dialog lobby;
    ORIARoomView room;
    ORIAFloatingMenuButton menu;

    InAppSession() throws Exception {
        this(null);
    }

    /** timeoutMillis: a host connection timeout other than the builder's, or null. */
    InAppSession(Long timeoutMillis) throws Exception {
        this(timeoutMillis, null);
    }

    /** tlvx: the TLV channel that the app's engine offers, as an app's subclass would, or null. */
    InAppSession(Long timeoutMillis, Tlvx.IBuilder tlvx) throws Exception {
        // The appid must equal the package name passed to read, which refuses a mismatch. The URL
        // points at this session's own server.
        String xml = "<oria_android version=\"1\"><appid>" + activity.getPackageName() + "</appid><trackid>t</trackid>"
                + "<server><url>" + server.getBaseUrl() + "</url><code>ACME-01</code></server></oria_android>";
        ORIAProfile profile = ORIAProfile.read(xml, activity.getPackageName());
        // The builder is subclassed only when a timeout is given. Otherwise its own timeout
        // applies.
        ORIAEngineBuilder builder = timeoutMillis == null
                ? new ORIAEngineBuilder(profile)
                : new ORIAEngineBuilder(profile) {
                    @Override public long getHostConnectionTimeoutMillis() { return timeoutMillis; }
                };
        // createTlvxBuilder returns null unless a TLV builder was passed in.
        engine = new ORIAV2Engine(activity, new ORCoreEngineByHandlerThread(2L), builder) {
            @Override public Tlvx.IBuilder createTlvxBuilder() { return tlvx; }
        };
    }

    /** As ORIASession.open: the lobby dialog over the activity, then the engine starts. */
    void open() {
        lobby = new Dialog(activity);
        // The lobby cannot be cancelled by the user. It ends only through the callbacks below, and
        // each one dismisses it.
        lobby.setCancelable(false);
        lobbyView = new ORIALobbyView(activity);
        // Must come before setContentView, because Android refuses a window feature requested
        // after content is added.
        lobby.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lobby.setContentView(lobbyView);
        engine.setupLobbyView(lobbyView, new ORLobbyViewAdaptor.ICallback() {
            // Each event is added after dismiss. On success, startRoom runs next, so "success"
            // always comes before "room".
            @Override public void onDidSuccess() { lobby.dismiss(); events.add("success"); startRoom(); }
            @Override public void onDidGiveUp() { lobby.dismiss(); events.add("giveUp"); }
            @Override public void onDidFail() { lobby.dismiss(); events.add("fail"); }
        });
        // The lobby is set to the reserving view before the engine starts, so reserving is the
        // first text it shows.
        lobbyView.transitionToReserve();
        lobby.show();
        // The engine is attached to the activity before it starts. start must return true here.
        engine.attachActivity(activity);
        assertTrue(engine.start());
    }

    /** As ORIASession.startRoom: capture, room view, floating menu button and the overlays. */
    private void startRoom() {
        engine.setBitmapProvider(BitmapProviderFactory.create(activity, 50));
        room = new ORIARoomView(activity, engine::getVoiceChatEnabled, new IORIAMicControllerAdapter() {
            // A missing RTC handle counts as muted, so isMute can be asked before any call exists.
            @Override public boolean isMute() { return engine.getRtcHandle() == null || !engine.getRtcHandle().getLocalPrimaryAudioTrackEnabled(); }
            @Override public void setMicEnable(boolean enable) { engine.getRtcHandle().setLocalPrimaryAudioTrackEnabled(enable); }
        });
        // Choosing exit on the reconnect dialog removes the room and overlays, then records
        // "giveUp".
        room.setReconnectDialogHook(() -> { detach(); events.add("giveUp"); });
        engine.setupRoomView(room, new ORRoomViewAdaptor.ICallback() {
            @Override public void onDidReconnect() { events.add("reconnect"); }
            // Expire and close remove the room and overlays. Reconnect and disconnect leave them
            // in place.
            @Override public void onDidExpireToConnect() { detach(); events.add("expire"); }
            @Override public void onDidDisconnect() { events.add("disconnect"); }
            @Override public void onDidClose() { detach(); events.add("close"); }
        });
        engine.resume();
        menu = new ORIAFloatingMenuButton(activity);
        // The popup menu is shown on the UI thread, whichever thread delivers the click.
        menu.setOnClickListener(() -> activity.runOnUiThread(room::showPopupMenu));
        // Attaching happens in one task on the main looper, and "room" is added last. So
        // awaitEvent("room") returns only after the room, menu button and overlays are in place.
        // Tests rely on this order: the menu button is root's second-to-last child and the paint
        // view its last.
        new Handler(activity.getMainLooper()).post(() -> {
            activity.addContentView(room, new ViewGroup.LayoutParams(-2, -2));
            menu.attach(root());
            engine.attachPaintView(root());
            engine.attachPointView(root());
            events.add("room");
        });
    }

    /**
     * Undoes what startRoom attached: both overlays, the menu button and the room view.
     */
    private void detach() {
        engine.detachPaintView();
        engine.detachPointView();
        menu.detach();
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(room);
    }

    /**
     * The window's root view, above android.R.id.content. The menu button and overlays are added
     * here.
     */
    ViewGroup root() {
        return (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
    }

    /** The newest receipt number waiting at the server, or null. */
    String waitingReceipt() {
        try {
            return server.awaitReceiptNumber(0);
        } catch (InterruptedException e) {
            // Turns the checked exception into a test failure, so this method can be used inside
            // await conditions.
            throw new AssertionError(e);
        }
    }

    /** Waits for the lobby to show the receipt number the server issued; returns it. */
    String awaitReceipt() {
        // Waits for both the server's receipt and the lobby's receipt view, which can arrive in
        // either order.
        await(() -> waitingReceipt() != null && lobbyView.findViewById(R.id.text_view_receipt_number) != null);
        return waitingReceipt();
    }

    /** Opens, the operator connects without asking, and the room is set up. */
    void connect() throws InterruptedException {
        open();
        operator.connect(awaitReceipt(), false);
        awaitEvent("room");
    }

    void awaitEvent(String event) {
        await(() -> events.contains(event));
    }

    static void await(java.util.function.BooleanSupplier condition) {
        // Every await fails the test after 10 seconds instead of hanging.
        assertTrue(OperatorConsole.waitFor(condition, 10000));
    }

    /** Waits for an alert dialog with that message to show, and returns it. */
    AlertDialog awaitDialog(int messageId, Object... args) {
        // Formatted with the same arguments as the app, so the comparison uses the exact text
        // shown.
        String message = activity.getString(messageId, args);
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only the latest dialog is checked, and it must still be showing. A dismissed dialog
            // with the same message does not match.
            return d != null && d.isShowing() && message.equals(String.valueOf(org.robolectric.Shadows.shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void close() {
        // The engine is cancelled before its operator and server are closed.
        engine.cancel();
        operator.close();
        server.close();
    }
}
