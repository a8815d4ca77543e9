/*
 * Runs an engine's progress loop on a dedicated HandlerThread that start creates and that is quit
 * when the engine stops. When start, stop or cancel is called from another thread, it posts a task
 * to the handler thread. It then blocks on a lock for that operation until the task stores its
 * result and notifies, so calls into the wrapped implementation happen on the handler thread. Once
 * started, mProgressTask reschedules itself every mIntervalMillis and passes the stopwatch lap to
 * the implementation. When the implementation returns false, the engine stops and the thread
 * quits.
 */
package jp.co.telvezo.orkit;

import android.os.Handler;
import android.os.HandlerThread;

import jp.co.telvezo.base.StopWatch;

public class ORCoreEngineByHandlerThread extends ORCoreEngine {
    public ORCoreEngineByHandlerThread(long intervalMillis) {
        setInterval(intervalMillis);
    }

    /**
     * A new interval takes effect at the next reschedule of the progress task; a running loop is
     * not restarted.
     */
    public void setInterval(long intervalMillis) {
        if (intervalMillis <= 0)
            throw new IllegalArgumentException("intervalMillis must be greater than 0.");

        mIntervalMillis = intervalMillis;
    }

    @Override
    public boolean start() {
        // A non-null mThread means a thread is already running or starting, so a second start
        // fails.
        if (mThread != null) {
            return false;
        }
        mThread = new MyHandlerThread(getClass().getSimpleName());
        // The lock is taken before the thread starts, so onLooperPrepared cannot notify before
        // this wait begins; it can only enter its synchronized block once wait releases the lock.
        synchronized (mHandlerLock) {
            mThread.start();
            try {
                mHandlerLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted wait quits the new thread and reports failure, which lets a later
                // start try again.
                quitThread();
                return false;
            }
        }
        synchronized (mStartLock) {
            try {
                // The start task is posted while holding mStartLock, and startImpl needs the same
                // lock, so its notify always comes after this wait has begun.
                if (!mThread.mHandler.post(mStartTask)) {
                    quitThread();
                    return false;
                }
                mStartLock.wait();
                // On failure the thread is quit, so a later start can create a new one.
                if (!mStartResult) quitThread();
                return mStartResult;
            } catch (InterruptedException e) {
                e.printStackTrace();
                quitThread();
                return false;
            }
        }
    }

    @Override
    public boolean stop() {
        // Read once: the handler thread clears mThread when the engine ends by itself.
        final MyHandlerThread thread = mThread;
        if (thread == null) {
            return false;
        }
        // On the handler thread, waiting for a posted task would block the only thread that could
        // run it, so the stop is done directly.
        if (thread.isCurrentThreadOnHandlerThread()) {
            return super.stop();
        }
        synchronized (mStopLock) {
            // If the handler refuses the post, as it does once its looper has quit, nothing waits
            // and false is returned.
            if (!thread.mHandler.post(mStopTask)) {
                return false;
            }
            try {
                mStopLock.wait();
                // stopImpl writes mStopResult under the same lock before its notify, so the value
                // read here is the one from the posted task.
                return mStopResult ? true : false;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public boolean cancel() {
        final MyHandlerThread thread = mThread;
        if (thread == null) {
            return false;
        }
        // Follows the same pattern as stop: a direct call on the handler thread, otherwise a post
        // and a wait for cancelImpl's result. Unlike stop, cancel never quits the thread.
        if (thread.isCurrentThreadOnHandlerThread()) {
            return super.cancel();
        }
        synchronized (mCancelLock) {
            if (!thread.mHandler.post(mCancelTask)) {
                return false;
            }
            try {
                mCancelLock.wait();
                return mCancelResult;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Ticks are driven internally by mProgressTask, so a call from outside does no work and
     * returns false.
     */
    @Override
    public boolean progress(long elapsedMillis) {
        return false;
    }

    /**
     * Clears only this class's own running flag. Ticks keep being scheduled but skip the
     * implementation until resume sets the flag again.
     */
    @Override
    public void pause() {
        if (mIsRunning) {
            mIsRunning = false;
        }
    }

    @Override
    public void resume() {
        if (!mIsRunning) {
            mIsRunning = true;
        }
    }

    /**
     * Runs r inline when already on the handler thread, otherwise posts it. Returns false when no
     * engine thread exists.
     */
    @Override
    public boolean runOnEngineThread(Runnable r) {
        final MyHandlerThread thread = mThread;
        if (thread == null) {
            return false;
        }
        return thread.runOnHandlerThread(r);
    }

    /**
     * mThread is read once, so a concurrent quitThread cannot null it between the check and the
     * use.
     */
    @Override
    public boolean post(Runnable r) {
        final MyHandlerThread thread = mThread;
        if (thread == null) {
            return false;
        }
        return thread.post(r);
    }

    @Override
    public boolean postDelayed(Runnable r, long delayMillis) {
        final MyHandlerThread thread = mThread;
        if (thread == null) {
            return false;
        }
        return thread.postDelayed(r, delayMillis);
    }

    // 別スレッド起動 --------------------------------------

    private class MyHandlerThread extends HandlerThread {
        public MyHandlerThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            // Runs on the new thread once its Looper exists. The Handler is created and published
            // under mHandlerLock, and the notify wakes start, which then reads mHandler.
            super.onLooperPrepared();
            synchronized (mHandlerLock) {
                mHandler = new Handler(getLooper());
                mHandlerLock.notify();
            }
        }

        /**
         * Returns false until the Handler exists, so a call made before the looper is prepared is
         * treated as coming from another thread.
         */
        private boolean isCurrentThreadOnHandlerThread() {
            if (mHandler == null) {
                return false;
            }
            return (Thread.currentThread() == mHandler.getLooper().getThread());
        }

        private boolean runOnHandlerThread(Runnable r) {
            if (isCurrentThreadOnHandlerThread()) {
                r.run();
                return true;
            }
            return mHandler.post(r);
        }

        private boolean post(Runnable r) {
            return mHandler.post(r);
        }

        private boolean postDelayed(Runnable r, long delayMillis) {
            return mHandler.postDelayed(r, delayMillis);
        }

        /**
         * Written once on the handler thread in onLooperPrepared; other threads use it only after
         * start's wait has returned.
         */
        private Handler mHandler = null;
    }

    /**
     * Volatile because the handler thread clears it in quitThread while other threads read it.
     * Null means there is no engine thread.
     */
    private volatile MyHandlerThread mThread = null;

    private long mIntervalMillis;
    /**
     * Reset when a start succeeds; each tick passes its lap to the implementation, narrowed to
     * int.
     */
    private final StopWatch mStopWatch = new StopWatch();

    // startImpl stopImpl cancelImpl 用 --------------------------------------

    private void startImpl() {
        // Runs on the handler thread. The notify wakes start only after this block exits, by which
        // point the running flag is set and the first tick is queued.
        synchronized (mStartLock) {
            mStartResult = super.start();
            mStartLock.notify();
            if (mStartResult) {
                mIsRunning = true;
                mStopWatch.reset();
                // The first tick is posted at once rather than after one interval.
                mThread.mHandler.post(mProgressTask);
            }
        }
    }

    private void stopImpl() {
        synchronized (mStopLock) {
            // A successful stop quits the thread, whose looper then drops any queued ticks. When
            // this runs from progressImpl, the notify has no waiter.
            mStopResult = super.stop();
            if (mStopResult) quitThread();
            mStopLock.notify();
        }
    }

    private void cancelImpl() {
        synchronized (mCancelLock) {
            mCancelResult = super.cancel();
            mCancelLock.notify();
        }
    }

    /**
     * While paused, the implementation is skipped but the tick is still rescheduled. When the
     * implementation returns false, the flag is cleared, stopImpl runs, the thread is quit if
     * stopImpl left it, and no further tick is posted.
     */
    private void progressImpl() {
        if (!mIsRunning) {
        } else if (!super.progress((int)mStopWatch.lap())) {
            mIsRunning = false;
            stopImpl();
            if (mThread != null) quitThread();
            return;
        }
        // Example: with an interval of 50 ms, the next tick is queued 50 ms after this one
        // finishes, so the period is 50 ms plus the time spent in progress.
        mThread.mHandler.postDelayed(mProgressTask, mIntervalMillis);
    }

    /**
     * Must only run while mThread is non-null; clearing it lets start create a fresh thread.
     */
    private void quitThread() {
        mThread.quit();
        mThread = null;
    }

    /**
     * Each handshake has its own monitor, so the waits in start, stop and cancel cannot be woken
     * by each other's notify.
     */
    private final Object mHandlerLock = new Object();
    private final Object mStartLock = new Object();
    private final Object mStopLock = new Object();
    private final Object mCancelLock = new Object();

    /**
     * Results handed from the handler-thread tasks to the waiting caller. Each is read under its
     * own lock after the matching notify.
     */
    private boolean mStartResult = false;
    private boolean mStopResult = false;
    private boolean mCancelResult = false;

    /**
     * This flag is separate from the private one in ORCoreEngine. pause and resume toggle it, and
     * progressImpl checks it.
     */
    private boolean mIsRunning = false;

    private final Runnable mStartTask = new Runnable() {
        @Override
        public void run() {
            startImpl();
        }
    };

    private final Runnable mStopTask = new Runnable() {
        @Override
        public void run() {
            stopImpl();
        }
    };

    private final Runnable mCancelTask = new Runnable() {
        @Override
        public void run() {
            cancelImpl();
        }
    };

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            progressImpl();
        }
    };
}
