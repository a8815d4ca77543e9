package jp.co.telvezo.orkit;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.telvezo.ore1.host.Host;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngine;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngineStatus;
import jp.co.telvezo.orsdp1.host.Orsdp1HostReserveResult;
import jp.co.telvezo.orsdp1.host.Orsdp1HostResolveErrorCode;
import jp.co.telvezo.orsdp1.host.Orsdp1HostResolveResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reservation engine's and the host's callback sequences become lobby and room events, each terminal one once. */
@RunWith(RobolectricTestRunner.class)
public class ORListenerAdaptorsTest {

    /**
     * Each listener call is recorded as one string, so a test compares the whole sequence, order
     * included.
     */
    private final List<String> events = new ArrayList<>();
    private final ORLobbyListenerAdaptor lobby = new ORLobbyListenerAdaptor(new ORLobby.IListener() {
        public void onDidEnter(Orsdp1HostReserveResult t) { events.add("enter " + t.receiptNumber); }
        public void onDidMatch(String peer) { events.add("match " + peer); }
        public void onWillConnect(Orsdp1HostResolveResult r) { events.add("willConnect " + r.sessionId); }
        public void onDidConnect() { events.add("connect"); }
        public void onDidLeaveBySelf() { events.add("self"); }
        public void onDidLeaveByTicketExpired() { events.add("expired"); }
        public void onDidLeaveByServerError(ORLobby.ServerError e) {
            events.add((e.isFatal ? "fatal " : "retrying ") + e.httpStatusCode + "/" + e.serverErrorCode);
        }
        public void onDidLeaveByConnectionError() { events.add("connectionError"); }
        public void onDidDecline() { events.add("decline"); }
        public void onDidAccept() { events.add("accept"); }
    });
    /**
     * Both callbacks come from the same adaptor, so the sdp and the host side share one record of
     * what has already been reported.
     */
    private final Orsdp1HostEngine.ICallback sdp = lobby.getSdpCallback();
    private final Host.ICallback lobbyHost = lobby.getHostCallback();

    /**
     * This checks the events and then clears them, so each block of a test sees only its own
     * events.
     */
    private void expect(String... expected) {
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    @Test
    public void lobbyReservesMatchesAcceptsAndConnectsThenHearsNothingMore() {
        sdp.onCreate();
        sdp.onReserve(new Orsdp1HostReserveResult("1234", ""));
        sdp.onNeedAccept("operator");
        // The move from ACCEPT_RUN to ACCEPT_DONE is what reports accept, after the match.
        sdp.onStateChanged(Orsdp1HostEngineStatus.ACCEPT_RUN, Orsdp1HostEngineStatus.ACCEPT_DONE);
        sdp.onResolve(new Orsdp1HostResolveResult("urls", "session", null, null));
        sdp.onDestroy();
        lobbyHost.onCreate();
        lobbyHost.onStateChanged(3, 4);
        // Once connect has been reported the lobby is done. This 4→5 change, the destroys and the
        // revoke below add nothing.
        lobbyHost.onStateChanged(4, 5);
        lobbyHost.onDestroy();
        sdp.onRevoke(0, 0, 0);
        expect("enter 1234", "match operator", "accept", "willConnect session", "connect");
    }

    @Test
    public void lobbyLeavesByDeclineCancelOrRevokeOnce() {
        sdp.onCreate();
        sdp.onNeedAccept("operator");
        // A cancel while a match waits for acceptance reports decline first, then self.
        sdp.onCancel(0, 0, 0);
        sdp.onDestroy();
        expect("match operator", "decline", "self");

        sdp.onCreate();
        sdp.onReserve(new Orsdp1HostReserveResult("1", ""));
        sdp.onCancel(0, 0, 0);
        // There is no onDestroy here, yet the next onCreate still starts a fresh sequence.
        expect("enter 1", "self");

        sdp.onCreate();
        // This revoke is reported as expired. The cancel and destroy after it add nothing.
        sdp.onRevoke(0, 410, 7);
        sdp.onCancel(0, 0, 0);
        sdp.onDestroy();
        expect("expired");
    }

    @Test
    public void lobbyFailuresAreRetriedFatalOrConnectionErrors() {
        sdp.onCreate();
        sdp.onResolveFailed(Orsdp1HostResolveErrorCode.PEER_IS_NOT_READY, 200, 17);
        // A change to RESOLVE_REST after the failure makes it a retrying server error that carries
        // its status and server code.
        sdp.onStateChanged(Orsdp1HostEngineStatus.RESOLVE_FAIL, Orsdp1HostEngineStatus.RESOLVE_REST);
        sdp.onResolveFailed(Orsdp1HostResolveErrorCode.HTTP_RES_NOT_OK, 500, 99);
        // A change to ERROR after the failure makes it fatal.
        sdp.onStateChanged(Orsdp1HostEngineStatus.RESOLVE_FAIL, Orsdp1HostEngineStatus.ERROR);
        sdp.onDestroy();
        expect("retrying 200/17", "fatal 500/99");

        sdp.onCreate(); // retry: a new reservation; no answer from the server at all
        // A failure with zero status and zero server code is reported as a connection error, not
        // as a server error.
        sdp.onReserveFailed(Orsdp1HostResolveErrorCode.HTTP_NOT_READY, 0, 0);
        sdp.onDestroy();
        expect("connectionError");

        sdp.onCreate(); // a failed accept still closes the accept wait
        sdp.onNeedAccept("operator");
        sdp.onAcceptFailed(2, 503, 1);
        sdp.onDestroy();
        expect("match operator", "accept", "fatal 503/1");
    }

    @Test
    public void lobbyHostTimeoutLinkLostAndNormalEnd() {
        lobbyHost.onCreate();
        // State -2 on both sides is reported as a connection error.
        lobbyHost.onStateChanged(-2, -2);
        lobbyHost.onDestroy();
        lobbyHost.onCreate(); // retry from the kept builder
        // A create and destroy with no state change in between is also a connection error.
        lobbyHost.onDestroy();
        lobbyHost.onCreate();
        // Going from 3 straight to 5, without passing 4, is a normal end and is reported as self.
        lobbyHost.onStateChanged(3, 5);
        lobbyHost.onDestroy();
        expect("connectionError", "connectionError", "self");
    }

    @Test
    public void roomReportsReconnectThenOneEndPerHostSession() {
        List<String> room = new ArrayList<>();
        Host.ICallback host = new ORRoomListenerAdaptor(new ORRoom.IListener() {
            public void onDidExpired() { room.add("expired"); }
            public void onDidDisconnect() { room.add("disconnect"); }
            public void onDidConnect() { room.add("connect"); }
            public void onDidClose() { room.add("close"); }
        }).getHostCallback();
        // A destroy before any create reports disconnect. The second destroy adds nothing.
        host.onDestroy(); // the link of the established session is lost
        host.onDestroy();
        host.onCreate();  // reconnect
        host.onStateChanged(3, 4);
        host.onStateChanged(4, 5);
        host.onDestroy();
        host.onCreate();  // reconnect that times out
        // On the room, -2 is reported as expired rather than as disconnect.
        host.onStateChanged(-2, -2);
        host.onDestroy();
        assertEquals(Arrays.asList("disconnect", "connect", "close", "expired"), room);
    }
}
