package jp.co.telvezo.orkit;

import jp.co.telvezo.ore1.host.Host;

/**
 * Turns the host's callbacks into room events. Every host session that the room sees ends with
 * exactly one of onDidExpired (the connect timed out), onDidClose (state 5 came before the end)
 * or onDidDisconnect (it ended without state 5); state 4 is a (re)connection.
 */
public class ORRoomListenerAdaptor {

    private static final int HOST_STATE_ESTABLISHED = 4;
    private static final int HOST_STATE_CLOSED = 5;
    private static final int HOST_STATE_TIMEOUT = -2;

    private final ORRoom.IListener mListener;

    private boolean mEnded = false;
    private boolean mClosed = false;

    public ORRoomListenerAdaptor(ORRoom.IListener listener) {
        mListener = listener;
    }

    public Host.ICallback getHostCallback() {
        return mHostCallback;
    }

    private final Host.ICallback mHostCallback = new Host.ICallback() {
        @Override
        public void onCreate() {
            // Clears both flags, so one adaptor can serve one host session after another.
            mEnded = false;
            mClosed = false;
        }

        @Override
        public void onDestroy() {
            // This guard keeps the end event to one per session, so a destroy after onDidExpired
            // reports nothing more.
            if (mEnded) {
                return;
            }
            mEnded = true;
            if (mClosed) {
                mListener.onDidClose();
            } else {
                mListener.onDidDisconnect();
            }
        }

        @Override
        public void onStateChanged(int prev, int next) {
            if (mEnded) {
                return;
            }
            // A timeout counts only when the state moves from -2 to -2; a single move into -2 from
            // another state does not end the session.
            if (prev == HOST_STATE_TIMEOUT && next == HOST_STATE_TIMEOUT) {
                mEnded = true;
                mListener.onDidExpired();
            } else if (next == HOST_STATE_ESTABLISHED) {
                mListener.onDidConnect();
            } else if (next == HOST_STATE_CLOSED) {
                // Only noted here; onDidClose is sent later, from onDestroy, and only if no end
                // event was sent first.
                mClosed = true;
            }
        }

        @Override
        public void onScheme(int scheme) {
        }

        @Override
        public void onUpdateChunkThroughput(int sumMillis, int sumBytes, int lastMillis, int lastBytes) {
        }
    };
}
