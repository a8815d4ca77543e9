package jp.co.telvezo.orkit;

/**
 * The room: the connected host session. Holds the controller that the room view drives and the
 * listener that hears the room's events.
 */
public final class ORRoom {

    /**
     * Holds only the two nested interfaces, so it is never created.
     */
    private ORRoom() {
    }

    /**
     * Commands the room view sends to the host session; none of them returns a value.
     */
    public interface IController {
        void disconnect();
        void reconnect();
        void giveUp();
        void pause();
        void resume();
        void cancel();
    }

    /**
     * onDidConnect: (re)connected. The others end one host session: onDidExpired (the connect
     * timed out), onDidDisconnect (the link was lost), onDidClose (ended normally).
     */
    public interface IListener {
        void onDidExpired();
        void onDidDisconnect();
        void onDidConnect();
        void onDidClose();
    }
}
