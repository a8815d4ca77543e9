/*
 * A base engine that guards start and stop with a running flag and hands the work to an
 * implementation set through setImpl. setImpl must be called before any engine call. The flag
 * becomes true only after the implementation starts successfully, and false only after it stops
 * successfully. cancel and progress pass straight through without checking the flag.
 */
package jp.co.telvezo.orkit;

public abstract class ORCoreEngine implements IORCoreEngineThread {
    protected ORCoreEngine() {
    }

    public void setImpl(IORCoreEngineBase impl) {
        mImpl = impl;
    }

    @Override
    public boolean start() {
        if (mIsRunning) {
            return false;
        }
        if (!mImpl.start()) {
            return false;
        }
        mIsRunning = true;
        return true;
    }

    @Override
    public boolean stop() {
        if (!mIsRunning) {
            return false;
        }
        if (!mImpl.stop()) {
            return false;
        }
        // A failed stop leaves the flag true, so stop can be called again.
        mIsRunning = false;
        return true;
    }

    @Override
    public boolean cancel() {
        return mImpl.cancel();
    }

    @Override
    public boolean progress(long elapsedMillis) {
        return mImpl.progress(elapsedMillis);
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    private IORCoreEngineBase mImpl = null;
    private boolean mIsRunning =  false;
}
