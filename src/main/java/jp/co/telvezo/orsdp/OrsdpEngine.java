/*
 * Holds the ID of a native engine object and forwards lifecycle and progress calls to native code
 * with it. close destroys the native object at most once, and finalize calls close as a fallback.
 */
package jp.co.telvezo.orsdp;

import android.util.Log;

/**
 * ORSDP 通信エンジン抽象クラスです。
 */
public abstract class OrsdpEngine {

    private static final String TAG = OrsdpEngine.class.getSimpleName();

    private final long mObjectId;
    private boolean mClosed = false;

    /**
     * @param objectId ネイティブ側のオブジェクトIDです。
     */
    protected OrsdpEngine(long objectId) {
        // An ID of 0 is refused, matching how Orsdp1HostEngine treats 0 as a failed native create.
        if (objectId == 0) {
            throw new IllegalArgumentException("objectId is 0.");
        }
        mObjectId = objectId;
    }

    /**
     * エンジンを削除します。
     */
    public void close() {
        // The flag is set before destroy, so a second close, or finalize after close, does
        // nothing.
        if (!mClosed) {
            mClosed = true;
            destroy(mObjectId);
        }
    }

    /**
     * 通信スレッドの使用を許可します。
     *
     * @param elapsedMsec 前回の呼び出しからの経過時間（ミリ秒、0 指定可能）
     * @return ネイティブ側の戻りコードが 6 の場合は true を返します。
     */
    public boolean progress(int elapsedMsec) {
        // Native codes other than 0 and 6 are logged as failures. Only 6 yields true, so 0 returns
        // false without a log entry.
        int e = progress(mObjectId, elapsedMsec);
        if (e != 0 && e != 6) {
            Log.e(TAG, String.format("progress() failed(%d).", e));
        }

        return e == 6;
    }

    /**
     * 通信スレッドの使用をキャンセルします。
     */
    public void cancel() {
        int e = cancel(mObjectId);
        if (e != 0) {
            Log.e(TAG, String.format("cancel() failed(%d).", e));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    private static native int destroy(long thisObj);

    private static native int progress(long thisObj, int elapsedMsec);

    private static native int cancel(long thisObj);

}
