package jp.co.telvezo.optimalremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lobby jobs through the engine, the lobby view and the stand-in server and operator. */
@RunWith(RobolectricTestRunner.class)
public class ORIALobbyJobsTest {
    private final InAppSession mSession;

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh session, released by
     * close.
     */
    public ORIALobbyJobsTest() throws Exception {
        mSession = new InAppSession();
    }

    @After
    public void close() {
        mSession.close();
    }

    /** The lobby shows the reserving view, then the receipt number the server issued. */
    @Test
    public void lobbyShowsReservingThenTheReceiptNumber() throws Exception {
        mSession.open();
        assertTrue(mSession.lobby.isShowing());
        ViewGroup content = mSession.lobbyView.findViewById(R.id.lobby_layout_content);
        // Right after open, before any receipt, the content frame's last child shows the reserving
        // text.
        assertEquals(mSession.activity.getString(R.string.optimal_remote_reserving),
                ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());
        String receipt = mSession.awaitReceipt();
        TextView shown = mSession.lobbyView.findViewById(R.id.text_view_receipt_number);
        // The lobby shows exactly the number the server issued.
        assertEquals(receipt, shown.getText().toString());
    }

    /** The operator asks to connect; accept moves on to the room, decline ends the lobby. */
    @Test
    public void acceptConnectsAndDeclineEndsTheLobby() throws Exception {
        mSession.open();
        String receipt = mSession.awaitReceipt();
        mSession.operator.connect(receipt, true);
        mSession.awaitDialog(R.string.sdp_conn_perm_dialog_message, "Operator").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mSession.awaitEvent("room");
        // After accepting, the operator has seen a single host state, 4, and the server marks the
        // receipt connected.
        assertEquals(List.of(4), mSession.operator.getHostStates());
        assertEquals("connected", mSession.server.getState(receipt));

        // Declining needs a second session because mSession is already in the room. @After closes
        // only mSession, so this one is closed here.
        InAppSession declined = new InAppSession();
        declined.open();
        receipt = declined.awaitReceipt();
        declined.operator.connect(receipt, true);
        declined.awaitDialog(R.string.sdp_conn_perm_dialog_message, "Operator").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        declined.awaitEvent("fail");
        assertEquals("cancelled", declined.server.getState(receipt));
        assertFalse(declined.lobby.isShowing());
        declined.close();
    }

    /** Cancel while waiting: "no" resumes the lobby, "yes" ends it and cancels the ticket. */
    @Test
    public void cancelNoResumesAndYesEndsTheLobby() throws Exception {
        mSession.open();
        String receipt = mSession.awaitReceipt();
        // Here the positive button is "no": the lobby keeps waiting, and the permission dialog
        // after connect proves it.
        mSession.lobbyView.findViewById(R.id.lobby_button_cancel).performClick();
        mSession.awaitDialog(R.string.sdp_cancel_dialog_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mSession.operator.connect(receipt, true);
        mSession.awaitDialog(R.string.sdp_conn_perm_dialog_message, "Operator");

        mSession.lobbyView.findViewById(R.id.lobby_button_cancel).performClick();
        // The negative button is "yes": the lobby ends with "fail" and the ticket is cancelled.
        mSession.awaitDialog(R.string.sdp_cancel_dialog_message).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        mSession.awaitEvent("fail");
        assertEquals("cancelled", mSession.server.getState(receipt));
    }

    /** Ticket expired and a fatal server error each end the lobby with OK; a connection error offers retry, then exit. */
    @Test
    public void expiredServerErrorAndConnectionErrorDialogs() throws Exception {
        mSession.open();
        mSession.operator.expire(mSession.awaitReceipt());
        mSession.awaitDialog(R.string.sdp_expired_dialog_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mSession.awaitEvent("giveUp");

        InAppSession failing = new InAppSession();
        failing.open();
        failing.awaitReceipt();
        // 503 and 77 appear in the error message, so awaitDialog formats it with the same values.
        failing.operator.answerWithServerError(503, 77);
        failing.awaitDialog(R.string.sdp_server_error_dialog_message, 503, 77).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        failing.awaitEvent("giveUp");
        failing.close();

        InAppSession unreachable = new InAppSession();
        // With the server closed before open, every request fails, giving the connection-error
        // dialog.
        unreachable.server.close();
        unreachable.open();
        // The positive button retries. It fails again and the same dialog returns, and its
        // negative button exits with "giveUp".
        unreachable.awaitDialog(R.string.orcp1_failure_dialog_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog again = unreachable.awaitDialog(R.string.orcp1_failure_dialog_message);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        unreachable.awaitEvent("giveUp");
        unreachable.close();
    }
}
