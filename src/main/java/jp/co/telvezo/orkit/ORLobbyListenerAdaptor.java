package jp.co.telvezo.orkit;

import jp.co.telvezo.ore1.host.Host;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngine;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngineStatus;
import jp.co.telvezo.orsdp1.host.Orsdp1HostReserveErrorCode;
import jp.co.telvezo.orsdp1.host.Orsdp1HostReserveResult;
import jp.co.telvezo.orsdp1.host.Orsdp1HostResolveResult;

/**
 * Turns the reservation engine's and the host's callbacks into lobby events. Each attempt (a new
 * reservation engine, or a new host after a connection error) ends with exactly one of
 * onDidConnect or the onDidLeaveBy* events; nothing is passed on after that until the next
 * attempt, and nothing at all once the lobby has connected.
 */
public class ORLobbyListenerAdaptor {

    /**
     * These are host state numbers as reported to onStateChanged, and they must match the host's
     * values.
     */
    private static final int HOST_STATE_ESTABLISHED = 4;
    private static final int HOST_STATE_CLOSED = 5;
    private static final int HOST_STATE_TIMEOUT = -2;

    private final ORLobby.IListener mListener;

    /**
     * This flag is never reset. Once connected, both onCreate callbacks leave the flags alone and
     * every later event is dropped.
     */
    private boolean mConnected = false;
    private boolean mLeft = false;
    /**
     * This is set once the engine has resolved, so its following onDestroy isn't taken as a
     * failure.
     */
    private boolean mResolved = false;
    /**
     * This is true between a match and its answer, and it decides whether a cancel counts as a
     * decline.
     */
    private boolean mWaitingForAnswer = false;
    /**
     * This is set when the host reaches the closed state. A later host destroy then counts as a
     * leave by self.
     */
    private boolean mHostClosed = false;
    /**
     * The last reported failure {errorCode, httpStatusCode, serverErrorCode}, until the engine
     * either retries by itself (non-fatal) or ends (fatal).
     */
    private int[] mFailure = null;

    public ORLobbyListenerAdaptor(ORLobby.IListener listener) {
        mListener = listener;
    }

    public Orsdp1HostEngine.ICallback getSdpCallback() {
        return mSdpCallback;
    }

    public Host.ICallback getHostCallback() {
        return mHostCallback;
    }

    private boolean isOver() {
        return mConnected || mLeft;
    }

    /**
     * This sends onDidAccept at most once per match.
     */
    private void didAnswer() {
        if (mWaitingForAnswer) {
            mWaitingForAnswer = false;
            mListener.onDidAccept();
        }
    }

    /**
     * The failure is only remembered here. The next rest state, abort, error or engine destroy
     * decides what is reported, and a newer failure replaces an older one.
     */
    private void failed(int errorCode, int httpStatusCode, int serverErrorCode) {
        mFailure = new int[] {errorCode, httpStatusCode, serverErrorCode};
    }

    /**
     * A failure with no answer from the server is a connection error; any other is a fatal server
     * error.
     */
    private void leaveByFailure() {
        mLeft = true;
        final int[] failure = mFailure;
        mFailure = null;
        // When no failure is recorded, the lobby also leaves by connection error.
        if (failure != null && failure[0] != Orsdp1HostReserveErrorCode.HTTP_NOT_READY) {
            mListener.onDidLeaveByServerError(new ORLobby.ServerError(true, failure[1], failure[2]));
        } else {
            mListener.onDidLeaveByConnectionError();
        }
    }

    private final Orsdp1HostEngine.ICallback mSdpCallback = new Orsdp1HostEngine.ICallback() {
        @Override
        public void onCreate() {
            // A new engine starts a new attempt by forgetting the last one, unless the lobby is
            // already connected.
            if (!mConnected) {
                mLeft = false;
                mResolved = false;
                mWaitingForAnswer = false;
                mFailure = null;
            }
        }

        @Override
        public void onDestroy() {
            // An engine that ends with no result and no other leave event has failed.
            if (!isOver() && !mResolved) {
                leaveByFailure();
            }
        }

        @Override
        public void onStateChanged(int prev, int next) {
            if (isOver()) {
                return;
            }
            if (next == Orsdp1HostEngineStatus.ACCEPT_DONE) {
                // This is checked before the failure test, so the answer is reported even with a
                // failure pending.
                didAnswer();
            }
            if (mFailure == null) {
                return;
            }
            if (next == Orsdp1HostEngineStatus.RESERVE_REST
                    || next == Orsdp1HostEngineStatus.RESOLVE_REST
                    || next == Orsdp1HostEngineStatus.ACCEPT_REST) {
                // The engine retries by itself.
                if (mFailure[0] != Orsdp1HostReserveErrorCode.HTTP_NOT_READY) {
                    mListener.onDidLeaveByServerError(new ORLobby.ServerError(false, mFailure[1], mFailure[2]));
                }
                // The failure is cleared so that a later abort without a new failure leaves by
                // connection error.
                mFailure = null;
            } else if (next == Orsdp1HostEngineStatus.ABORT_DONE || next == Orsdp1HostEngineStatus.ERROR) {
                leaveByFailure();
            }
        }

        @Override
        public void onReserve(Orsdp1HostReserveResult result) {
            if (!isOver()) {
                mListener.onDidEnter(result);
            }
        }

        @Override
        public void onNeedAccept(String peerName) {
            if (!isOver()) {
                mWaitingForAnswer = true;
                mListener.onDidMatch(peerName);
            }
        }

        @Override
        public void onResolve(Orsdp1HostResolveResult result) {
            if (!isOver()) {
                didAnswer();
                // This is set before onWillConnect so that the engine's destroy after resolving
                // isn't a failure. onDidAccept goes out first.
                mResolved = true;
                mFailure = null;
                mListener.onWillConnect(result);
            }
        }

        @Override
        public void onRevoke(int errorCode, int httpStatusCode, int serverErrorCode) {
            if (!isOver()) {
                mLeft = true;
                mListener.onDidLeaveByTicketExpired();
            }
        }

        @Override
        public void onCancel(int errorCode, int httpStatusCode, int serverErrorCode) {
            if (!isOver()) {
                // A cancel while the operator waits for an answer is the decline.
                if (mWaitingForAnswer) {
                    mWaitingForAnswer = false;
                    mListener.onDidDecline();
                }
                mLeft = true;
                // The decline, if any, has already been sent before this.
                mListener.onDidLeaveBySelf();
            }
        }

        @Override
        public void onReserveFailed(int errorCode, int httpStatusCode, int serverErrorCode) {
            if (!isOver()) {
                failed(errorCode, httpStatusCode, serverErrorCode);
            }
        }

        @Override
        public void onResolveFailed(int errorCode, int httpStatusCode, int serverErrorCode) {
            if (!isOver()) {
                failed(errorCode, httpStatusCode, serverErrorCode);
            }
        }

        @Override
        public void onAcceptFailed(int errorCode, int httpStatusCode, int serverErrorCode) {
            if (!isOver()) {
                // The accept has been answered, even though it failed.
                didAnswer();
                failed(errorCode, httpStatusCode, serverErrorCode);
            }
        }
    };

    private final Host.ICallback mHostCallback = new Host.ICallback() {
        @Override
        public void onCreate() {
            // Engine flags such as mResolved stay as they are. Only mLeft and the host's own flag
            // are reset.
            if (!mConnected) {
                mLeft = false;
                mHostClosed = false;
            }
        }

        @Override
        public void onDestroy() {
            if (isOver()) {
                return;
            }
            mLeft = true;
            // A destroy without a prior closed state counts as a connection error.
            if (mHostClosed) {
                mListener.onDidLeaveBySelf();
            } else {
                mListener.onDidLeaveByConnectionError();
            }
        }

        @Override
        public void onStateChanged(int prev, int next) {
            if (isOver()) {
                return;
            }
            // A single timeout is let pass. Only a second one in a row ends the attempt.
            if (prev == HOST_STATE_TIMEOUT && next == HOST_STATE_TIMEOUT) {
                mLeft = true;
                mListener.onDidLeaveByConnectionError();
            } else if (next == HOST_STATE_ESTABLISHED) {
                // mConnected is set before the listener hears of it, so nothing after this reaches
                // the listener.
                mConnected = true;
                mListener.onDidConnect();
            } else if (next == HOST_STATE_CLOSED) {
                mHostClosed = true;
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
