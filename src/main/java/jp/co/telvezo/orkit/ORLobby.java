package jp.co.telvezo.orkit;

import jp.co.telvezo.orsdp1.host.Orsdp1HostReserveResult;
import jp.co.telvezo.orsdp1.host.Orsdp1HostResolveResult;

/**
 * The lobby: waiting for an operator until the host session is connected. Holds the controller
 * that the lobby view drives and the listener that hears the lobby's events.
 */
public final class ORLobby {

    /**
     * This class only holds the nested types and is never instantiated.
     */
    private ORLobby() {
    }

    public interface IController {
        void enter();
        void leave();
        void pause();
        void resume();
        void accept();
        void decline();
        void retry();
        void giveUp();
    }

    /**
     * onDidConnect and the onDidLeaveBy* events end the lobby; a fatal server error ends it, a
     * non-fatal one only tells of a failure the engine retries by itself.
     */
    public interface IListener {
        void onDidEnter(Orsdp1HostReserveResult ticket);
        void onDidMatch(String peerId);
        void onWillConnect(Orsdp1HostResolveResult result);
        void onDidConnect();
        void onDidLeaveBySelf();
        void onDidLeaveByTicketExpired();
        void onDidLeaveByServerError(ServerError e);
        void onDidLeaveByConnectionError();
        void onDidDecline();
        void onDidAccept();
    }

    /**
     * A fatal error ends the lobby, while a non-fatal one is reported as the engine retries. Both
     * codes are passed on as the engine reported them.
     */
    public static final class ServerError {
        public final boolean isFatal;
        public final int httpStatusCode;
        public final int serverErrorCode;

        public ServerError(boolean isFatal, int httpStatusCode, int serverErrorCode) {
            this.isFatal = isFatal;
            this.httpStatusCode = httpStatusCode;
            this.serverErrorCode = serverErrorCode;
        }
    }
}
