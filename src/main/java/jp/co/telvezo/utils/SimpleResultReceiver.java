/*
 * Lets a thread block until a result code arrives. onReceiveResult stores the code under mLock and
 * wakes waiters, and the getResultCode methods wait on that lock for it. getForSending yields a
 * plain ResultReceiver copy to hand to another component, so results sent to it reach this object.
 */
package jp.co.telvezo.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.ResultReceiver;

public class SimpleResultReceiver extends ResultReceiver {

    private final Object mLock = new Object();

    private Integer mResultCode = null;

    public SimpleResultReceiver(Handler handler) {
        super(handler);
    }

    public SimpleResultReceiver() {
        this(null);
    }

    /**
     * A negative millis waits without limit, and so does 0, because Object.wait(0) means no
     * timeout. A code already received returns at once.
     */
    public Integer getResultCode(long millis) throws InterruptedException {
        synchronized (mLock) {
            if (mResultCode == null) {
                if (millis < 0) {
                    mLock.wait();
                }
                else {
                    mLock.wait(millis);
                }
            }
            // Null when the wait ended with no result.
            return mResultCode;
        }
    }

    public Integer getResultCodeOrNull(long millis) {
        try {
            // An interrupt, or a timeout with no result, gives null.
            return getResultCode(millis);
        }
        catch (InterruptedException e) {
            // The interrupt flag is restored, so the caller can still tell an interrupt apart.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public Integer getResultCodeOrNull() {
        return getResultCodeOrNull(-1);
    }

    public ResultReceiver getForSending() {
        // Writing and re-reading through a Parcel drops the subclass while keeping the link back
        // to this receiver.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiver receiver = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        synchronized (mLock) {
            mResultCode = resultCode;
            mLock.notifyAll();
        }
    }
}
