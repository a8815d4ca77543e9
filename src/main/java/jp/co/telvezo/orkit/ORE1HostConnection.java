/*
 * Runs a host session in two stages. First a server stage drives an Orsdp1HostEngine through
 * ORE1HostServerConnection until a session is resolved. Then a remote stage drives the Host built
 * from that result through ORE1HostRemoteConnection. The constructor puts its own SDP callback
 * into the shared builder; its onResolve prepares a HostBuilder, which progress uses to switch
 * stages once the server stage stops reporting true. A wrapping host callback remembers the
 * builder when state 4 is reached, so a later open can skip the server stage, and an optional
 * timeout ends a remote stage that never reaches it.
 */
package jp.co.telvezo.orkit;

import android.content.Context;

import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.ore1.host.Host;
import jp.co.telvezo.ore1.host.HostBuilder;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngine;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngineBuilder;
import jp.co.telvezo.orsdp1.host.Orsdp1HostReserveResult;
import jp.co.telvezo.orsdp1.host.Orsdp1HostResolveResult;
import jp.co.telvezo.orsip1.SessionDesc;

public class ORE1HostConnection implements IORCoreConnection {
    public interface ICallback {
        void onSetupHostBuilder(HostBuilder builder);
    }

    public interface ICallback2 extends ICallback {
        /**
         * デフォルト値をうわがきする。
         * @param desc 接続情報
         */
        void onSetupSessionDesc(SessionDesc desc);
    }

    /**
     * sdpBuilder must be non-null. Its current callback is kept as the target for forwarding and
     * is then replaced, so SDP events reach this object first.
     */
    public ORE1HostConnection(Context context,
                              Orsdp1HostEngineBuilder sdpBuilder,
                              IOdaContext odaContext,
                              ICallback callback,
                              Host.ICallback hostCallback) {
        mContext = context;
        mSdpBuilder = sdpBuilder;
        mSdpCallbackOriginal = sdpBuilder.getCallback();
        mOdaContext = odaContext;
        mCallback = callback;
        mHostCallbackOriginal = hostCallback;

        // mSdpCallback is already assigned here, because field initializers run before the
        // constructor body.
        mSdpBuilder.setCallback(mSdpCallback);
    }

    /**
     * A negative value, including the default -1, disables the timeout. The limit is compared with
     * time summed from progress calls during the remote stage, not with wall time.
     */
    public void setHostConnectionTimeout(long timeoutMillis) {
        mHostConnectionTimeoutMillis = timeoutMillis;
    }

    @Override
    public boolean open() {
        // A builder remembered from an earlier remote stage is reused only while both stages are
        // idle, going straight to the remote stage.
        if (mLastHostBuilder != null) {
            if ((mServerConn == null) && (mRemoteConn == null)) {
                // 前回の接続情報を使い、ServerConn を介さずに RemoteConn へいく
                mHostBuilder = mLastHostBuilder;
                return switchToRemote();
            }
        }

        // Opening while either stage is active fails without changing anything.
        if (mRemoteConn != null) {
            return false;
        }
        if (mServerConn != null) {
            return false;
        }
        mServerConn = new ORE1HostServerConnection(mSdpBuilder);
        // Clears any builder from an earlier resolve, so the switch waits for a fresh onResolve.
        mHostBuilder = null;
        return mServerConn.open();
    }

    @Override
    public boolean close() {
        // Closes whichever stages exist and reports whether any did. mLastHostBuilder survives, so
        // the next open can reuse it.
        boolean wasOpen = false;
        if (mRemoteConn != null) {
            mRemoteConn.close();
            mRemoteConn = null;
            wasOpen = true;
        }
        if (mServerConn != null) {
            mServerConn.close();
            mServerConn = null;
            wasOpen = true;
        }
        mHostBuilder = null;
        return wasOpen;
    }

    @Override
    public boolean shutdown() {
        // Only the active stage is shut down, remote first. Clearing mHostBuilder keeps a pending
        // resolve from starting a remote stage afterwards.
        mHostBuilder = null;
        if (mRemoteConn != null) {
            return mRemoteConn.shutdown();
        }
        if (mServerConn != null) {
            return mServerConn.shutdown();
        }
        return false;
    }

    @Override
    public boolean progress(long elapsedMillis) {
        if (mRemoteConn != null) {
            // The time is added before the remote call. Example: with a 10000 ms timeout and 100
            // ms ticks, the sum reaches 10000 on the hundredth tick, the limit check fails, and
            // false ends the connection.
            mHostConnectionElapsedMillis +=  elapsedMillis;
            if (mRemoteConn.progress(elapsedMillis)) {
                return handleHostConnectionTimeout();
            }
            return false;
        } else if (mServerConn != null) {
            if (mServerConn.progress(elapsedMillis)) {
                return true;
            }
            // Once the server stage reports false, the remote stage starts if onResolve has
            // supplied a builder; otherwise false ends the connection.
            return switchToRemote();
        }
        return false;
    }

    public ORE1HostServerConnection.IController getServerController() {
        // Valid only while the server stage exists, between open and the switch to the remote
        // stage.
        return mServerConn.getController();
    }

    /**
     * 前回の RemoteConnectionOK を忘れる。
     */
    public void forgetLastConnection() {
        // The next open then always begins with the server stage.
        mLastHostBuilder = null;
    }

    private boolean switchToRemote() {
        // Consumes mHostBuilder. The server stage is closed first, the builder is cleared whether
        // or not the Host opens, and on success the timeout bookkeeping restarts for this remote
        // stage.
        if (mHostBuilder == null) {
            return false;
        }
        if (mServerConn != null) {
            mServerConn.close();
            mServerConn = null;
        }
        mRemoteConn = new ORE1HostRemoteConnection(mHostBuilder);
        mHostBuilder = null;
        if (!mRemoteConn.open()) {
            // A failed open closes and drops the remote stage, so a later open starts over.
            mRemoteConn.close();
            mRemoteConn = null;
            return false;
        }
        mHostConnectionEstablished = false;
        mHostConnectionElapsedMillis = 0;
        return true;
    }

    private boolean handleHostConnectionTimeout() {
        // Returns true to keep going when the timeout is disabled, when state 4 has been seen, or
        // while the summed time is below the limit.
        if (mHostConnectionTimeoutMillis < 0) {
            return true;
        }
        if (mHostConnectionEstablished) {
            return true;
        }
        if (mHostConnectionElapsedMillis < mHostConnectionTimeoutMillis) {
            return true;
        }

        onHostConnectionTimeoutEvent();

        return false;
    }

    private void onHostConnectionTimeoutEvent() {
        // 接続タイムアウトを通知 (次回の open で再利用できるようにビルダーを保持)
        mLastHostBuilder = mRemoteConn.getBuilder();
        mHostCallback.onStateChanged(-2, -2);
    }

    private SessionDesc createSessionDesc(Orsdp1HostResolveResult result) {
        // Builds session details from the resolve result's URL list, session id and certificates,
        // with fixed TLS, SIP and retry parameters. An ICallback2 may overwrite these before the
        // Host is built.
        SessionDesc desc = new SessionDesc(result.urlList, result.sessionId);
        desc.setTlsParam(0, false, result.relayCerts, result.directCerts);
        desc.setSipParam(15000);
        desc.setRetryParam(2000, 0);
        return desc;
    }

    private final Context mContext;
    private final Orsdp1HostEngineBuilder mSdpBuilder;
    private final Orsdp1HostEngine.ICallback mSdpCallbackOriginal;

    private final IOdaContext mOdaContext;
    private final ICallback mCallback;
    private final Host.ICallback mHostCallbackOriginal;

    private ORE1HostServerConnection mServerConn = null;
    private HostBuilder mHostBuilder = null;
    private ORE1HostRemoteConnection mRemoteConn = null;

    /**
     * Remote-stage timeout state: the limit, whether state 4 was reached, and the time summed from
     * progress calls.
     */
    private long mHostConnectionTimeoutMillis = -1;
    private boolean mHostConnectionEstablished = false;
    private long mHostConnectionElapsedMillis = 0;

    /**
     * Builder of the last remote stage that reached state 4 or timed out. It is cleared on state 5
     * or by forgetLastConnection.
     */
    private HostBuilder mLastHostBuilder = null;

    /**
     * Forwards every SDP event unchanged to the builder's original callback; only onResolve does
     * extra work.
     */
    private final Orsdp1HostEngine.ICallback mSdpCallback = new Orsdp1HostEngine.ICallback() {
        @Override
        public void onCreate() {
            mSdpCallbackOriginal.onCreate();
        }

        @Override
        public void onDestroy() {
            mSdpCallbackOriginal.onDestroy();
        }

        @Override
        public void onStateChanged(int prev, int next) {
            mSdpCallbackOriginal.onStateChanged(prev, next);
        }

        @Override
        public void onReserve(Orsdp1HostReserveResult result) {
            mSdpCallbackOriginal.onReserve(result);
        }

        @Override
        public void onNeedAccept(String peerName) {
            mSdpCallbackOriginal.onNeedAccept(peerName);
        }

        @Override
        public void onResolve(Orsdp1HostResolveResult result) {
            mSdpCallbackOriginal.onResolve(result);
            // The original callback sees the result first. Any RuntimeException while building the
            // details or the builder is printed and leaves mHostBuilder as it was.
            try {
                SessionDesc desc = createSessionDesc(result);
                if (mCallback instanceof ICallback2) {
                    ICallback2 cb = (ICallback2)mCallback;
                    cb.onSetupSessionDesc(desc);
                }
                // The HostBuilder gets mHostCallback rather than the caller's callback, so state
                // changes pass through the tracking below. The caller may adjust the builder
                // before it is stored for switchToRemote.
                HostBuilder builder = new HostBuilder(desc, mContext, mOdaContext, mHostCallback);
                mCallback.onSetupHostBuilder(builder);
                mHostBuilder = builder;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRevoke(int errorCode, int httpStatusCode, int serverErrorCode) {
            mSdpCallbackOriginal.onRevoke(errorCode, httpStatusCode, serverErrorCode);
        }

        @Override
        public void onCancel(int errorCode, int httpStatusCode, int serverErrorCode) {
            mSdpCallbackOriginal.onCancel(errorCode, httpStatusCode, serverErrorCode);
        }

        @Override
        public void onReserveFailed(int errorCode, int httpStatusCode, int serverErrorCode) {
            mSdpCallbackOriginal.onReserveFailed(errorCode, httpStatusCode, serverErrorCode);
        }

        @Override
        public void onResolveFailed(int errorCode, int httpStatusCode, int serverErrorCode) {
            mSdpCallbackOriginal.onResolveFailed(errorCode, httpStatusCode, serverErrorCode);
        }

        @Override
        public void onAcceptFailed(int errorCode, int httpStatusCode, int serverErrorCode) {
            mSdpCallbackOriginal.onAcceptFailed(errorCode, httpStatusCode, serverErrorCode);
        }
    };

    /**
     * Forwards every Host event to the caller's callback, and on state changes also updates the
     * remembered builder.
     */
    private final Host.ICallback mHostCallback = new Host.ICallback() {
        @Override
        public void onCreate() {
            mHostCallbackOriginal.onCreate();
        }

        @Override
        public void onDestroy() {
            mHostCallbackOriginal.onDestroy();
        }

        @Override
        public void onStateChanged(int prev, int next) {
            mHostCallbackOriginal.onStateChanged(prev, next);

            // Reaching state 4 marks the stage as established, which ends the timeout check, and
            // remembers its builder for reuse. State 5 drops the remembered builder.
            if (next == 4) {
                mHostConnectionEstablished = true;
                mLastHostBuilder = mRemoteConn.getBuilder();
            } else if (next == 5) {
                mLastHostBuilder = null;
            }
        }

        @Override
        public void onScheme(int scheme) {
            mHostCallbackOriginal.onScheme(scheme);
        }

        @Override
        public void onUpdateChunkThroughput(int sumMillis, int sumBytes, int lastMillis, int lastBytes) {
            mHostCallbackOriginal.onUpdateChunkThroughput(sumMillis, sumBytes, lastMillis, lastBytes);
        }
    };
}
