package jp.co.telvezo.optimalremote;

import android.app.Activity;

/**
 * A thread that watches the foreground activity and reports each change to another activity,
 * until it is interrupted.
 */
class ORIAActivityMonitor extends Thread {

    private static final long POLLING_INTERVAL_MILLIS = 200;

    public interface IForegrouondActivityChangedCallback {
        /**
         * Called on the monitor's thread.
         */
        void onChanged(Activity current);
    }

    private final ORIAActivityArrayAccessor mAccessor;
    private final IForegrouondActivityChangedCallback mCallback;
    private Activity mLast;

    public ORIAActivityMonitor(Activity initial, IForegrouondActivityChangedCallback callback) throws IllegalArgumentException {
        super("ORIAActivityMonitor");
        if (initial == null) {
            throw new IllegalArgumentException("initial must be not null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback must be not null.");
        }
        mAccessor = new ORIAActivityArrayAccessor(initial);
        mCallback = callback;
        mLast = initial;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            // No foreground activity (between two screens) is not a change.
            final Activity current = mAccessor.findForegroundActivity();
            if (current != null && current != mLast) {
                mLast = current;
                mCallback.onChanged(current);
            }
            try {
                sleep(POLLING_INTERVAL_MILLIS);
            } catch (final InterruptedException e) {
                return;
            }
        }
    }
}
