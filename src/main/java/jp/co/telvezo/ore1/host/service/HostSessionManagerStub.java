/*
 * Starts and tracks host sessions by integer token, running each as a HostSessionTask on its own
 * thread. start asks the builder manager for a HostSessionTaskBuilder, enables the features whose
 * factories the callback provides, stores the task and starts its thread. Tasks report back
 * through mSessionHandler: onDestroy removes the token from mTasks, and onProgress makes the
 * task's thread sleep for the configured interval between steps. mLock guards mTasks for start,
 * get, shutdown and that removal.
 */
package jp.co.telvezo.ore1.host.service;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.view.WindowManager;

import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.orcp1.common.Echo;
import jp.co.telvezo.orcp1.common.Textchat;
import jp.co.telvezo.orcp1.host.Input;
import jp.co.telvezo.orcp1.host.Shell;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.orcp1.host.TimerBuilderDefault;
import jp.co.telvezo.orcp1.host.UrlPush;
import jp.co.telvezo.orsip1.SessionDesc;

public class HostSessionManagerStub extends IHostSessionManager.Stub {
    private static final String TAG = "HostSessionManagerStub";

    /**
     * The minimal callback; passing only this to the constructor yields sessions with no optional
     * features enabled, since setupBuilder needs the full ICallback.
     */
    public interface ICallbackBase {
        /**
         * Native側の ODA contexts を全て作成します。
         * @return Native側の ODA contexts です。
         */
        IOdaContext[] createOdaContext();
    }

    /**
     * SessionManager が利用する コールバック インターフェースです。
     */
    public interface ICallback extends ICallbackBase {
        /**
         * HostSessionのStub作成
         * @return
         */
        HostSessionStub.ICallback onCreateSessionStub();

        // Host の機能追加のタイミングでコールバックも追加してください。

        /**
         * Host Input Stubの作成
         * @return HostInputStubのコールバック
         */
        HostInputStub.ICallback onCreateInputStub();
        /**
         * Host Paint Stubの作成
         * @return HostPaintStubのコールバック
         */
        HostPaintStub.ICallback onCreatePaintStub();
        /**
         * Host Point Stubの作成
         * @return HostPointStubのコールバック
         */
        HostPointStub.ICallback onCreatePointStub();
        /**
         * Host Textchat Stubの作成パラメータ
         * @return Textchatの作成パラメータ
         */
        Textchat.TextchatParam onCreateTextchatParam();
        /**
         * Host Textchat Stubの作成
         * @return Listener コールバック
         */
        HostTextchatStub.ICallback onCreateTextchatStub();
        /**
         * Host Echo Stubの作成
         * @return Echoのパラメータ
         */
        Echo.EchoParam onCreateEchoParam();
        /**
         * Host Echo Stubの作成
         * @return Listener コールバック
         */
        HostEchoStub.ICallback onCreateEchoStub();
        /**
         * Host SysInfo provider.
         * @return provider
         */
        SysInfo.IProvider onCreateSysInfoProvider();
        /**
         * Host SysInfo Stubの作成
         * @return Listener コールバック
         */
        HostSysInfoStub.ICallback onCreateSysInfoStub();
        /**
         * Host Timer Stubの作成
         * @return Listener コールバック
         */
        HostTimerStub.ICallback onCreateTimerStub();
        /**
         * Host UrlPush Stubの作成
         * @return Listener コールバック
         */
        HostUrlPushStub.ICallback onCreateUrlPushStub();
        /**
         * Host Reboot Stubの作成
         * @return Listener コールバック
         */
        HostRebootStub.ICallback onCreateRebootStub();
        /**
         * Host Rtc Stubの作成
         * @return Listener コールバック
         */
        HostRtcStub.ICallback onCreateRtcStub();
        /**
         * Host Shell の実行部
         * @return the shell that runs the peer's command lines
         */
        Shell.IShell onCreateShell();
        /**
         * Host Shell Stubの作成
         * @return Listener コールバック
         */
        HostShellStub.ICallback onCreateShellStub();
    };

    /**
     * Guards mTasks; the session handler's onDestroy takes it as well, so removal cannot
     * interleave with start or shutdown.
     */
    private final Object mLock = new Object();
    private final HostSessionTaskBuilderManager mBuilder;
    /**
     * One running task per token: start adds the entry and the task's own onDestroy report removes
     * it.
     */
    private final SparseArray<HostSessionTask> mTasks;
    private final long mProgressIntervalMillis;
    private final ICallbackBase mCallback;

    public HostSessionManagerStub(
            HostSessionTaskBuilderManager builder,
            ICallbackBase callback,
            long progressInterval) {
        if (builder == null) {
            throw new NullPointerException("builder must be not null.");
        }
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        // Zero or negative intervals are rejected because onProgress sleeps for exactly this long
        // on every call.
        if (progressInterval <= 0) {
            throw new IllegalArgumentException(
                    "progressIntervalMillis must be greater than 0.");
        }
        mTasks = new SparseArray<HostSessionTask>();
        mBuilder = builder;
        mCallback = callback;
        mProgressIntervalMillis = progressInterval;
    }

    public HostSessionManagerStub(
            Context context,
            ICallback callback,
            WindowManager windowManager,
            long progressIntervalMillis) {
        // The ODA contexts and the session-stub callback are obtained once here and given to the
        // builder manager, which builds every later session from them.
        this(new HostSessionTaskBuilderManager(
                        context,
                        callback.createOdaContext(),
                        callback.onCreateSessionStub()),
                        callback,
                        progressIntervalMillis);
    }

    @Override
    public IHostSession get(int token) throws RemoteException {
        synchronized (mLock) {
            // Returns null when no task is running for the token, including after it has reported
            // onDestroy.
            return mTasks.get(token);
        }
    }

    @Override
    public IHostSession start(int token, SessionDesc desc, boolean enableTouch)
            throws RemoteException {
        synchronized (mLock) {
            IHostSession host = mTasks.get(token);
            // A second start for a token that is still running returns null and leaves the
            // existing task untouched.
            if (host != null) {
                return null;
            }

            // The builder is fully configured before the task is constructed from it.
            final HostSessionTaskBuilder builder = mBuilder.build(token, desc);
            setupBuilder(builder, enableTouch);

            // Create task.
            final HostSessionTask task = new HostSessionTask(builder, mSessionHandler);
            mTasks.put(token, task);
            // The task is stored and its thread started under mLock, then returned to the caller
            // while it is already running.
            new Thread(task).start();
            return task;
        }
    }

    private void setupBuilder(
            HostSessionTaskBuilder builder,
            boolean enableTouch) {
        // With only an ICallbackBase, no feature is enabled and the session runs with whatever the
        // builder does by default.
        if (mCallback instanceof ICallback) {
            this.setupBuilder(builder, enableTouch, (ICallback) mCallback);
        }
    }

    private void setupBuilder(
            HostSessionTaskBuilder builder,
            boolean enableTouch,
            ICallback callback) {
        // Each feature below is enabled only when its factory returns non-null; features that need
        // two objects, such as textchat, echo, sysinfo and shell, need both to be non-null.
        HostInputStub.ICallback inputStub =
                callback.onCreateInputStub();
        if (inputStub != null) {
            builder.enableInput(inputStub,
                    new Input.Param(false, enableTouch));
        }

        HostPaintStub.ICallback paintStub =
                callback.onCreatePaintStub();
        if (paintStub != null) {
            builder.enablePaint(paintStub);
        }

        HostPointStub.ICallback pointStub =
                callback.onCreatePointStub();
        if (pointStub != null) {
            builder.enablePoint(pointStub);
        }

        HostTextchatStub.ICallback listener =
                callback.onCreateTextchatStub();
        Textchat.TextchatParam param =
                callback.onCreateTextchatParam();
        if (listener != null && param != null) {
            builder.enableTextchat(listener, param);
        }

        HostEchoStub.ICallback echoStub =
                callback.onCreateEchoStub();
        Echo.EchoParam echoParam =
                callback.onCreateEchoParam();
        if (echoStub != null && echoParam != null) {
            builder.enableEcho(echoStub, echoParam);
        }

        HostSysInfoStub.ICallback sysInfoStub =
                callback.onCreateSysInfoStub();
        SysInfo.IProvider sysInfoProvider = callback.onCreateSysInfoProvider();
        if (sysInfoStub != null && sysInfoProvider != null) {
            builder.enableSysInfo(sysInfoStub, sysInfoProvider);
        }

        HostTimerStub.ICallback timerStub = callback.onCreateTimerStub();
        if (timerStub != null) {
            // The timer's update span comes from a fresh TimerBuilderDefault rather than from the
            // callback.
            builder.enableTimer(timerStub, new TimerBuilderDefault().getUpdateSpanMillis());
        }

        HostUrlPushStub.ICallback urlPushStub = callback.onCreateUrlPushStub();
        if (urlPushStub != null) {
            builder.enableUrlPush(urlPushStub, new UrlPush.Param());
        }

        HostRebootStub.ICallback rebootStub = callback.onCreateRebootStub();
        if (rebootStub != null) {
            builder.enableReboot(rebootStub);
        }

        HostRtcStub.ICallback rtcStub = callback.onCreateRtcStub();
        if (rtcStub != null) {
            builder.enableRtc(rtcStub);
        }

        HostShellStub.ICallback shellStub = callback.onCreateShellStub();
        Shell.IShell shell = callback.onCreateShell();
        if (shellStub != null && shell != null) {
            builder.enableShell(shellStub, shell);
        }
    }

    /**
     * 強制的に自身が持つ全てのセッションを終了させる。
     * 非同期なので、すべてのセッションが完全に終了した訳ではない。（終了要求を投げただけ）
     */
    @Override
    public void shutdown() throws RemoteException {
        synchronized (mLock) {
            // Only sends a shutdown request to each task; entries stay in mTasks until each task
            // reports onDestroy.
            for (int i = 0; i < mTasks.size(); i++) {
                HostSessionTask ctrl = mTasks.valueAt(i);
                try {
                    ctrl.shutdown();
                } catch (RemoteException e) {
                    // A task whose shutdown fails is logged, and the loop goes on to the rest.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void close() throws RemoteException {
    }

    /**
     * Shared by every task this stub starts; it reads mTasks and mProgressIntervalMillis at call
     * time.
     */
    private final HostSessionTask.ICallback mSessionHandler =
            new HostSessionTask.ICallback() {
        @Override
        public void onCreate(int token) {
        }

        @Override
        public void onDestroy(int token) {
            // Removing the entry frees the token, so a later start with the same token builds a
            // new task instead of returning null.
            synchronized (mLock) {
                mTasks.remove(token);
            }
        }

        @Override
        public boolean onProgress(int token) {
            // give control to other threads.
            try {
                // Pauses the calling task thread; with an interval of 100, each progress step
                // waits 100 ms, and an interrupt makes this return false to the task.
                Thread.sleep(mProgressIntervalMillis);
                return true;
            } catch (InterruptedException e) {
                Log.e(TAG, "Thread.sleep() failed.", e);
                return false;
            }
        }
    };
}
