/*
 * Shows one of several given overlay views at a position, and moves or hides it, by recording the
 * change and applying it later on a Handler tick. show, hide and move only update the wanted form,
 * position and visibility under mLock and set mNeedsUpdate. The update runnable, posted by start,
 * applies that state through the FloatingViewManager and reposts itself while started. stop posts
 * a runnable that removes every view and ends the loop, so all manager calls happen on the
 * Handler.
 */
package jp.co.telvezo.ore1.host.widget;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;

public class FloatingPointView implements IPointView {

    /**
     * Alpha bounds are inclusive, so 0.0 and 1.0 are both accepted.
     */
    public static final float ALPHA_MIN = 0.0f;
    public static final float ALPHA_MAX = 1.0f;
    public static final long UPDATE_INTERVAL_MILLIS_MAX = 1000;

    private final FloatingViewManager mManager;
    private final Handler mHandler;
    /**
     * One view for each form index; show's form selects from this array, and hideImpl removes
     * every entry in it.
     */
    private final View[] mViews;
    private final long mUpdateIntervalMillis;
    /**
     * A single params object reused for every view, so all forms share alpha, gravity and touch
     * settings, and only the position changes.
     */
    private final FloatingViewParams mParams;
    /**
     * Guards the wanted state shared between callers and the Handler thread.
     */
    private final Object mLock = new Object();

    /**
     * start and stop are meant for a single caller thread; stop clears mHasStarted under mLock,
     * where the tick reads it before reposting itself.
     */
    private boolean mHasStarted = false;
    /**
     * Set by any accepted show, hide or move, and cleared by the tick once the change is applied.
     */
    private boolean mNeedsUpdate = false;
    private boolean mVisibled = false;
    /**
     * Stays -1 until the first accepted show; showImpl runs only while mVisibled is true, and only
     * show sets that together with a valid form.
     */
    private int mForm = -1;
    private int mX = -1;
    private int mY = -1;
    /**
     * The view last placed by showImpl; it is null after a hide.
     */
    private View mViewActive = null;

    /**
     * コンストラクタ
     * @param manager FloatingViewManager
     * @param handler Handler
     * @param alpha アルファ値
     * @param updateIntervalMillis 更新間隔[ms]
     * @param views View
     * @throws NullPointerException 必須のパラメータが設定されていない場合
     * @throws IllegalArgumentException 設定値が1つでも不正な場合
     */
    public FloatingPointView(FloatingViewManager manager, Handler handler,
            float alpha, long updateIntervalMillis, View[] views) {
        super();

        if (manager == null) {
            throw new NullPointerException("manager must be not null.");
        }
        if (handler == null) {
            throw new NullPointerException("handler must be not null.");
        }
        if (alpha < ALPHA_MIN) {
            throw new IllegalArgumentException("alpha is too small.");
        }
        if (alpha > ALPHA_MAX) {
            throw new IllegalArgumentException("alpha is too big.");
        }
        if (updateIntervalMillis <= 0) {
            throw new IllegalArgumentException("updateIntervalMillis must be positive value.");
        }
        if (updateIntervalMillis > UPDATE_INTERVAL_MILLIS_MAX) {
            throw new IllegalArgumentException("updateIntervalMillis is too big.");
        }

        // A null array or a null element throws here; the array itself is stored as given.
        verifyViews(views);

        mManager = manager;
        mHandler = handler;
        mViews = views;
        mUpdateIntervalMillis = updateIntervalMillis;

        mParams = new FloatingViewParams();
        mParams.setAlpha(alpha);
        mParams.setGravity(Gravity.LEFT | Gravity.TOP);
        mParams.setNoLimitAllowed(true);
        mParams.setTouchable(false);
    }

    @Override
    public boolean start() {
        // 既に開始済の場合、成功を即時返却します
        if (mHasStarted) {
            return true;
        }

        mHasStarted = true;

        // The first tick runs as soon as the Handler can, and later ticks run every
        // mUpdateIntervalMillis.
        return mHandler.post(mUpdateHandler);
    }

    @Override
    public boolean stop() {
        if (!mHasStarted) {
            return false;
        }

        // 画面にViewを必ず出さない状態にします
        if (!mHandler.post(mHideHandler)) {
            return false;
        }

        // Clearing mVisibled means a later show counts as a change even at the same form and
        // position.
        synchronized (mLock) {
            mHasStarted = false;
            mVisibled = false;
        }

        // Drops a pending tick; a tick already running sees mHasStarted as false under the lock
        // and does not repost.
        mHandler.removeCallbacks(mUpdateHandler);
        return true;
    }

    @Override
    public boolean show(int form, int x, int y) {
        // Out-of-range forms are refused before the lock is taken; with three views, only 0, 1 and
        // 2 pass.
        if (form < 0) {
            return false;
        }
        if (form >= mViews.length) {
            return false;
        }
        synchronized (mLock) {
            // 更新が必要な場合のみ、更新フラグをONにします
            if (!shouldUpdate(form, x, y)) {
                return false;
            }
            mNeedsUpdate = true;
            mVisibled = true;
            mForm = form;
            mX = x;
            mY = y;
        }
        return true;
    }

    @Override
    public boolean hide() {
        synchronized (mLock) {
            // hide and move act only on a visible view, and move keeps the form while changing the
            // position.
            if (!mVisibled) {
                return false;
            }
            mNeedsUpdate = true;
            mVisibled = false;
        }
        return true;
    }

    @Override
    public boolean move(int x, int y) {
        synchronized (mLock) {
            if (!mVisibled) {
                return false;
            }
            mNeedsUpdate = true;
            mX = x;
            mY = y;
        }
        return true;
    }

    private void verifyViews(View[] views) {
        if (views == null) {
            throw new IllegalArgumentException("views is null.");
        }
        for (View view : views) {
            if (view == null) {
                throw new IllegalArgumentException("views contains null.");
            }
        }
    }

    /**
     * [処理]Viewの状態更新処理が実行される時
     */
    private final Runnable mUpdateHandler = new Runnable() {
        @Override
        public void run() {
            // The whole tick runs under mLock, so callers of show, hide and move wait while the
            // manager calls are made.
            synchronized (mLock) {
                if (mNeedsUpdate) {
                    mNeedsUpdate = false;
                    if (mVisibled) {
                        showImpl();
                    } else {
                        hideImpl();
                    }
                }
                // Not after a stop on another thread, which may have come while this ran.
                if (mHasStarted) {
                    mHandler.postDelayed(mUpdateHandler, mUpdateIntervalMillis);
                }
            }
        }
    };

    /**
     * [処理]画面にViewを必ず出さない状態にします
     */
    private final Runnable mHideHandler = new Runnable() {
        @Override
        public void run() {
            hideImpl();
        }
    };

    /**
     * Viewを表示します
     */
    private void showImpl() {
        View view = mViews[mForm];
        // When the form changes, the previous view is removed before the new one is placed.
        if (view != mViewActive) {
            if (mViewActive != null) {
                // 表示するViewが切り替わる場合、以前のViewを削除します
                mManager.removeView(mViewActive);
            }
        }
        mParams.setPosition(mX, mY);
        // viewIsAdded chooses between update and add, so a view already on screen is repositioned
        // rather than added a second time.
        if (mManager.viewIsAdded(view)) {
            mManager.updateView(view, mParams);
        } else {
            mManager.addView(view, mParams);
        }
        mViewActive = view;
    }

    /**
     * Viewを非表示にします
     */
    private void hideImpl() {
        // addViewした分、全部removeViewします
        for (View view : mViews) {
            // Removes every view in the array, not only the active one.
            mManager.removeView(view);
        }
        mViewActive = null;
    }

    /**
     * 指定パラメータでViewを更新する必要があるかどうかを取得します
     * @param form Viewの形態
     * @param x Viewの位置（X座標）
     * @param y Viewの位置（Y座標）
     * @return 必要な場合、trueを返します
     */
    private boolean shouldUpdate(int form, int x, int y) {
        // A hidden view always needs an update; a visible one needs it only when the form or
        // position differs.
        if (!mVisibled) {
            return true;
        }
        if (form != mForm) {
            return true;
        }
        if (x != mX) {
            return true;
        }
        if (y != mY) {
            return true;
        }
        return false;
    }

}
