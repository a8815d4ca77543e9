package jp.co.telvezo.optimalremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.media.AudioManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.telvezo.orcp1.common.Tlvx;
import jp.co.telvezo.orcp1.common.TlvxCallback;
import jp.co.telvezo.ore1.host.widget.PaintView;
import jp.co.telvezo.ore1.host.widget.PenPathPaintView;
import jp.co.telvezo.standin.OperatorConsole;

/** The room jobs through the engine, the room view and the stand-in server and operator. */
@RunWith(RobolectricTestRunner.class)
public class ORIARoomJobsTest {
    private final InAppSession mSession;
    private final OperatorConsole mOperator;

    public ORIARoomJobsTest() throws Exception {
        mSession = new InAppSession();
        mOperator = mSession.operator;
    }

    @After
    public void close() {
        mSession.close();
    }

    /**
     * After connect, the last child is the paint overlay, or the pointer marker while one is
     * shown.
     */
    private View lastChild(ViewGroup group) {
        return group.getChildAt(group.getChildCount() - 1);
    }

    /** The host reaches state 4, the lobby succeeds, and the room view, menu button and overlays are attached. */
    @Test
    public void connectSetsUpTheRoom() throws Exception {
        mSession.connect();
        assertEquals(List.of("success", "room"), mSession.events);
        assertEquals(List.of(4), mOperator.getHostStates());
        assertTrue(!mSession.lobby.isShowing());
        assertSame(mSession.activity.findViewById(android.R.id.content), mSession.room.getParent());
        ViewGroup root = mSession.root();
        assertTrue(lastChild(root) instanceof PaintView);
        // The second-to-last child is the menu button, and it must be visible.
        assertEquals(View.VISIBLE, root.getChildAt(root.getChildCount() - 2).getVisibility());
    }

    /** The operator receives a frame of the display's size drawn from the activity's views. */
    @Test
    public void operatorReceivesAFrameOfTheActivity() throws Exception {
        View content = new View(mSession.activity);
        content.setBackgroundColor(Color.BLUE);
        mSession.activity.setContentView(content);
        // A full-screen red dialog is shown and then hidden. The frame centre must still be blue,
        // so a hidden window is not drawn into the frame.
        Dialog hidden = new Dialog(mSession.activity);
        View cover = new View(mSession.activity);
        cover.setBackgroundColor(Color.RED);
        hidden.setContentView(cover);
        hidden.getWindow().setLayout(-1, -1);
        hidden.show();
        hidden.hide();
        mSession.connect();
        InAppSession.await(() -> mOperator.getLastFrame() != null);
        Bitmap frame = mOperator.getLastFrame();
        // The frame has the root view's size.
        assertEquals(mSession.root().getWidth(), frame.getWidth());
        assertEquals(mSession.root().getHeight(), frame.getHeight());
        int[] at = new int[2];
        // The content's screen location maps its centre to frame coordinates.
        content.getLocationOnScreen(at);
        assertEquals(Color.BLUE, frame.getPixel(at[0] + content.getWidth() / 2, at[1] + content.getHeight() / 2));
    }

    /** The operator's press/move/release gives a stroke in the overlay; clear removes it. */
    @Test
    public void operatorStrokeIsDrawnAndCleared() throws Exception {
        mSession.connect();
        PenPathPaintView canvas = (PenPathPaintView) mSession.engine.createPaintView();
        mOperator.press(10, 20);
        mOperator.move(60, 20);
        mOperator.release(60, 80);
        RectF bounds = new RectF();
        InAppSession.await(() -> {
            canvas.getPenPath().computeBounds(bounds, true);
            // Press (10,20), move (60,20) and release (60,80) give bounds left 10, top 20, right
            // 60, bottom 80.
            return bounds.equals(new RectF(10, 20, 60, 80));
        });
        // A stroke is started here and cleared before any release.
        mOperator.press(5, 5);
        mOperator.clear();
        InAppSession.await(() -> {
            canvas.getPenPath().computeBounds(bounds, true);
            return bounds.isEmpty();
        });
        // A clear during a stroke ends it: the next press starts a new one.
        mOperator.press(30, 40);
        mOperator.release(50, 60);
        InAppSession.await(() -> {
            canvas.getPenPath().computeBounds(bounds, true);
            // The bounds are exactly (30,40)-(50,60), with nothing left of the stroke begun at
            // (5,5).
            return bounds.equals(new RectF(30, 40, 50, 60));
        });
    }

    /** The operator shows, moves and hides the pointer: the normal or good marker at the point, then none. */
    @Test
    public void operatorPointerIsShownMovedAndHidden() throws Exception {
        mSession.connect();
        ViewGroup root = mSession.root();
        // The count before any marker. A shown pointer adds exactly one child.
        int children = root.getChildCount();
        mOperator.showPointer(OperatorConsole.FORM_GOOD, 30, 40);
        // The marker's left and top equal the given point, 30 and 40.
        InAppSession.await(() -> root.getChildCount() == children + 1 && lastChild(root).getLeft() == 30);
        View good = lastChild(root);
        assertEquals(40, good.getTop());
        mOperator.movePointer(50, 70);
        InAppSession.await(() -> good.getLeft() == 50 && good.getTop() == 70);
        mOperator.showPointer(OperatorConsole.FORM_NORMAL, 5, 5);
        // Showing another form replaces the marker: the good one is removed and the count stays
        // one above.
        InAppSession.await(() -> root.indexOfChild(good) == -1 && root.getChildCount() == children + 1);
        assertNotNull(lastChild(root));
        // A reconnect stops and starts the pointer: the same marker at the same point shows again.
        mOperator.dropLink();
        mSession.awaitDialog(R.string.orcp1_reconnect_dialog_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(mOperator.awaitHostState(4, 2, 5000));
        // The marker is gone while the link is rebuilt.
        InAppSession.await(() -> root.getChildCount() == children);
        mOperator.showPointer(OperatorConsole.FORM_NORMAL, 5, 5);
        InAppSession.await(() -> root.getChildCount() == children + 1);
        mOperator.hidePointer();
        InAppSession.await(() -> root.getChildCount() == children);
    }

    /** Each answer reaches the Input handle as deny, accept, accept+auto; auto-accept skips the dialog; input off offers no input. */
    @Test
    public void remoteControlAnswers() throws Exception {
        mSession.connect();
        // Buttons and expected answers pair up by index. Only the neutral button, at i == 2, sets
        // automatic acceptance.
        int[] buttons = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL};
        String[] answers = {"denied", "accepted", "accepted"};
        for (int i = 0; i < buttons.length; i++) {
            // Control is released first, so each request gets a fresh answer.
            mOperator.releaseControl();
            mOperator.requestControl();
            mSession.awaitDialog(R.string.orcp1_input_perm_dialog_message).getButton(buttons[i]).performClick();
            assertEquals(answers[i], mOperator.awaitControlAnswer(5000));
            assertEquals(i == 2, mOperator.isControlAcceptedAutomatically());
        }
        // After automatic acceptance, a new request is answered with no dialog, so the latest
        // dialog stays the same object.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        mOperator.releaseControl();
        mOperator.requestControl();
        assertEquals("accepted", mOperator.awaitControlAnswer(5000));
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());

        InAppSession inputOff = new InAppSession();
        // Input must be switched off before connect.
        inputOff.engine.setRemoteInputEnabled(false);
        inputOff.connect();
        inputOff.operator.requestControl();
        assertEquals("none", inputOff.operator.awaitControlAnswer(5000));
        inputOff.close();
    }

    /** Echo and timer are enabled on the host with the desktop defaults: echo answered, timer updates received. */
    @Test
    public void echoTimerAndDesktopDefaults() throws Exception {
        mSession.connect();
        assertTrue(mOperator.echo(5000));
        assertTrue(mOperator.awaitTimer(1, 5000));
        // Desktop parameter 2 is 60, and key 4 is present.
        assertEquals(Integer.valueOf(60), mOperator.getDesktopParams().get(2));
        assertTrue(mOperator.getDesktopParams().containsKey(4));
    }

    /** With voice on, the call is accepted and answered and the popup's mic and speaker buttons toggle; with it off no call. */
    @Test
    public void voiceChat() throws Exception {
        // Voice chat must be on before connect.
        mSession.engine.setVoiceChatEnabled(true);
        mSession.connect();
        mOperator.call();
        assertTrue(mOperator.awaitCallState(3, 5000));
        Dialog popup = popup();
        ImageButton mute = popup.findViewById(R.id.button_mute);
        // Each click toggles the host mic, so two clicks turn it back on.
        mute.performClick();
        assertFalse(mOperator.isHostMicOn());
        mute.performClick();
        assertTrue(mOperator.isHostMicOn());
        AudioManager audio = mSession.activity.getSystemService(AudioManager.class);
        popup.findViewById(R.id.button_speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        mOperator.hangUp();
        assertTrue(mOperator.awaitCallState(0, 5000));

        InAppSession voiceOff = new InAppSession();
        voiceOff.connect();
        voiceOff.operator.call();
        assertTrue(voiceOff.operator.awaitCallState(0, 5000));
        // With voice off, no RTC handle is ever created.
        assertNull(voiceOff.engine.getRtcHandle());
        voiceOff.close();
    }

    /**
     * Clicks the menu button (root's second-to-last child) and waits for the popup, found by its
     * disconnect button.
     */
    private Dialog popup() {
        ViewGroup root = mSession.root();
        root.getChildAt(root.getChildCount() - 2).performClick();
        InAppSession.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_disconnect) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Disconnect from the popup menu: confirm, the host shuts down, the room closes and the overlays go. */
    @Test
    public void disconnectFromThePopup() throws Exception {
        mSession.connect();
        popup().findViewById(R.id.button_disconnect).performClick();
        // On this dialog the negative button confirms the disconnect.
        mSession.awaitDialog(R.string.orcp1_disconnect_dialog_message).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        mSession.awaitEvent("close");
        // The host reports 5 after 4 as it shuts down.
        assertEquals(List.of(4, 5), mOperator.getHostStates());
        assertNull(mSession.room.getParent());
        assertFalse(lastChild(mSession.root()) instanceof PaintView);
    }

    /** A dropped link offers reconnect (the host is rebuilt), also with no activity in the foreground, or exit; a reconnect that times out expires the room, and Retry rejoins. */
    @Test
    public void reconnectExitAndTimeout() throws Exception {
        mSession.connect();
        // The activity is paused, so the reconnect dialog must show with no activity in the
        // foreground.
        ReflectionHelpers.callInstanceMethod(mSession.activity, "performPause");
        mOperator.dropLink();
        mSession.awaitDialog(R.string.orcp1_reconnect_dialog_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rebuilt host reports 4 again.
        assertTrue(mOperator.awaitHostState(4, 2, 5000));
        mSession.awaitEvent("reconnect");
        mOperator.dropLink();
        mSession.awaitDialog(R.string.orcp1_reconnect_dialog_message).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        mSession.awaitEvent("giveUp");
        assertNull(mSession.room.getParent());

        // A 1000 ms host connection timeout, so a refused reconnect expires quickly.
        InAppSession timingOut = new InAppSession(1000L);
        timingOut.connect();
        // Refused links make the next reconnect time out.
        timingOut.operator.refuseLinks(true);
        timingOut.operator.dropLink();
        timingOut.awaitDialog(R.string.orcp1_reconnect_dialog_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        timingOut.awaitEvent("expire");
        // The host reports -1 after 4 when the reconnect expires.
        assertEquals(List.of(4, -1), timingOut.operator.getHostStates());
        timingOut.operator.refuseLinks(false);
        // With links allowed again, Retry on the failure dialog rejoins.
        timingOut.awaitDialog(R.string.orcp1_failure_dialog_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(timingOut.operator.awaitHostState(4, 2, 5000));
        // Once cancelled and stopped, the engine can start again.
        assertTrue(timingOut.engine.cancel());
        InAppSession.await(() -> !timingOut.engine.isRunning());
        assertTrue(timingOut.engine.start());
        timingOut.close();
    }

    /** An app's engine offers a TLV channel: what it sends reaches the operator and onSend reports it; the operator's TLV reaches the app. */
    @Test
    public void tlvChannel() throws Exception {
        List<Object> got = new CopyOnWriteArrayList<>();
        TlvxCallback callback = new TlvxCallback() {
            @Override public void onCreate(Tlvx tlvx) { got.add(tlvx); }
            @Override public void onSend(int id, int type, int len) { got.add("sent " + id + " " + type + " " + len); }
            @Override public void onReceive(int type, byte[] value) { got.add("received " + type + " " + new String(value, StandardCharsets.UTF_8)); }
        };
        // getParam gives the defaults. The callback's first entry is the Tlvx from onCreate.
        InAppSession app = new InAppSession(null, new Tlvx.IBuilder() {
            @Override public Tlvx.Param getParam() { return new Tlvx.Param(); }
            @Override public Tlvx.ICallback getCallback() { return callback; }
        });
        app.connect();
        InAppSession.await(() -> !got.isEmpty());
        Tlvx tlvx = (Tlvx) got.get(0);
        tlvx.send(7, "hello".getBytes(StandardCharsets.UTF_8));
        // An empty value is sent too, and reported with length 0.
        tlvx.send(8, new byte[0]);
        InAppSession.await(() -> got.size() == 3);
        // Send ids count from 1 in send order, followed by type and byte length: "hello" is 5
        // bytes.
        assertEquals(List.of("sent 1 7 5", "sent 2 8 0"), got.subList(1, 3));
        List<Object> sent = app.operator.getTlvs();
        assertEquals(2, sent.size());
        // Each TLV the operator received is an array holding the type, then the value bytes.
        assertEquals("hello", new String((byte[]) ((Object[]) sent.get(0))[1], StandardCharsets.UTF_8));
        assertEquals(8, ((Object[]) sent.get(1))[0]);
        app.operator.sendTlv(9, "hi".getBytes(StandardCharsets.UTF_8));
        InAppSession.await(() -> got.contains("received 9 hi"));
        app.close();
    }

    /** Pause holds the session and resume lets it go on; close stops it, and it can open again. */
    @Test
    public void sessionControls() throws Exception {
        mSession.open();
        String receipt = mSession.awaitReceipt();
        // Paused before the operator connects.
        mSession.engine.pause();
        mOperator.connect(receipt, false);
        // Unpaused, the engine's next poll finds the operator and the lobby succeeds well within this bound.
        assertFalse(OperatorConsole.waitFor(() -> !mSession.events.isEmpty(), 5000));
        mSession.engine.resume();
        mSession.awaitEvent("room");
        // After stop, the host reports -1 and the engine is no longer running.
        assertTrue(mSession.engine.stop());
        assertFalse(mSession.engine.isRunning());
        assertTrue(mOperator.awaitHostState(-1, 1, 5000));
        assertTrue(mSession.engine.start());
        // A restart reserves anew, so a different receipt must be waiting.
        InAppSession.await(() -> mSession.waitingReceipt() != null && !receipt.equals(mSession.waitingReceipt()));
    }
}
