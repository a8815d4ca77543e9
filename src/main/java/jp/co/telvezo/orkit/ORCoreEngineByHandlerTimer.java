/*
 * Runs the progress loop on the Looper of the thread that constructs the engine, using a Handler
 * created with the no-argument constructor, so that thread must have a Looper. start defers to
 * ORCoreEngine, then resets the stopwatch and posts a tick at once. Each tick passes the lap to
 * the implementation and reschedules itself after the interval, until the implementation returns
 * false and stop is called. pause and resume remove and repost the pending tick without touching
 * the running flag.
 */
package jp.co.telvezo.orkit;

import android.os.Handler;

import jp.co.telvezo.base.StopWatch;

public class ORCoreEngineByHandlerTimer extends ORCoreEngine {
    public ORCoreEngineByHandlerTimer(long intervalMillis) {
        setInterval(intervalMillis);
    }

    public void setInterval(long intervalMillis) {
        if (intervalMillis <= 0)
            throw new IllegalArgumentException("intervalMillis must be greater than 0.");

        mIntervalMillis = intervalMillis;
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }
        mStopWatch.reset();
        mHandler.post(mProgressTask);
        return true;
    }

    @Override
    public boolean stop() {
        // Pending ticks are removed before the implementation is asked to stop.
        mHandler.removeCallbacks(mProgressTask);
        return super.stop();
    }

    @Override
    public void pause() {
        mHandler.removeCallbacks(mProgressTask);
    }

    @Override
    public void resume() {
        mHandler.post(mProgressTask);
    }

    @Override
    public boolean runOnEngineThread(Runnable r) {
        // Runs r inline when called on the handler's own thread, otherwise queues it.
        if (Thread.currentThread() == mHandler.getLooper().getThread()) {
            r.run();
            return true;
        } else {
            return mHandler.post(r);
        }
    }

    @Override
    public boolean post(Runnable r) {
        return mHandler.post(r);
    }

    @Override
    public boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(r, delayMillis);
    }

    // Handlerで定期実行 --------------------------------------

    private void progressImpl() {
        // On false, stop removes any queued tick, and returning here skips the reschedule, so the
        // loop ends.
        if (!super.progress((int)mStopWatch.lap())) {
            stop();
            return;
        }
        mHandler.postDelayed(mProgressTask, mIntervalMillis);
    }

    private final Handler mHandler = new Handler();

    private long mIntervalMillis;
    private final StopWatch mStopWatch = new StopWatch();

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            progressImpl();
        }
    };
}
