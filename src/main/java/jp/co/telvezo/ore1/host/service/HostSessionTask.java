package jp.co.telvezo.ore1.host.service;

import android.os.RemoteException;

import jp.co.telvezo.base.StopWatch;
import jp.co.telvezo.ore1.host.Host;

/**
 * One host session, run on its own thread: run builds the Host, progresses it while the host
 * runs and the owner's onProgress says so, then closes it and reports onDestroy. Remote clients
 * reach the session's events and protocol channels through this binder.
 */
public class HostSessionTask extends IHostSession.Stub implements Runnable {

    public interface ICallback {
        void onCreate(int token);
        void onDestroy(int token);
        /**
         * Called between progress steps on the task's thread; false ends the session at once.
         */
        boolean onProgress(int token);
    }

    private final HostSessionTaskBuilder mBuilder;
    private final ICallback mCallback;
    /**
     * Set by shutdown and acted on by the task's thread, so the host is only called from there.
     */
    private volatile boolean mShutdownRequested = false;

    public HostSessionTask(HostSessionTaskBuilder builder, ICallback callback) {
        if (builder == null) {
            throw new NullPointerException("builder must be not null.");
        }
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mBuilder = builder;
        mCallback = callback;
    }

    @Override
    public void run() {
        final int token = mBuilder.getToken();
        Host host = null;
        try {
            host = mBuilder.build();
            mCallback.onCreate(token);
            final StopWatch sw = new StopWatch();
            boolean shutdown = false;
            while (host.progress((int) sw.lap()) && mCallback.onProgress(token)) {
                if (mShutdownRequested && !shutdown) {
                    shutdown = true;
                    host.shutdown();
                }
            }
            sw.close();
        } finally {
            if (host != null) {
                host.close();
            }
            mCallback.onDestroy(token);
        }
    }

    /**
     * Asks the host to end the session; the task ends once the host has.
     */
    @Override
    public void shutdown() throws RemoteException {
        mShutdownRequested = true;
    }

    @Override
    public boolean registerCallback(IHostSessionCallback callback) {
        return mBuilder.mSession.registerCallback(callback);
    }

    @Override
    public boolean unregisterCallback(IHostSessionCallback callback) {
        return mBuilder.mSession.unregisterCallback(callback);
    }

    @Override
    public IHostInput getInput() {
        return mBuilder.mInput;
    }

    @Override
    public IHostPaint getPaint() {
        return mBuilder.mPaint;
    }

    @Override
    public IHostPoint getPoint() {
        return mBuilder.mPoint;
    }

    @Override
    public IHostTextchat getTextchat() {
        return mBuilder.mTextchat;
    }

    @Override
    public IHostEcho getEcho() {
        return mBuilder.mEcho;
    }

    @Override
    public IHostSysInfo getSysInfo() {
        return mBuilder.mSysInfo;
    }

    @Override
    public IHostTimer getTimer() {
        return mBuilder.mTimer;
    }

    @Override
    public IHostUrlPush getUrlPush() {
        return mBuilder.mUrlPush;
    }

    @Override
    public IHostReboot getReboot() {
        return mBuilder.mReboot;
    }

    @Override
    public IHostRtc getRtc() {
        return mBuilder.mRtc;
    }

    @Override
    public IHostShell getShell() {
        return mBuilder.mShell;
    }
}
