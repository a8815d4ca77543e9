/*
 * Shows a mouse cursor as a floating window that follows the points given to show. show only
 * records the newest position under mParamsLock and raises a pending flag. A runnable that start
 * posts to the handler repeats every intervalMillis; on each run with a pending position it adds
 * or moves the window and restarts the child's fade-out. stop posts a runnable that removes the
 * window, cancels the repeating one and resets the recorded position. show returns false unless
 * start has succeeded.
 */
package jp.co.telvezo.ore1.host.widget;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;

/**
 * マウスカーソル表示クラス
 *
 */
public class FloatingCursorView implements IInputView {
    // マネージャー
    private final FloatingViewManager mManager;
    // 操作表示レイアウト
    private final View mViewRoot;
    // フェードアウトさせるビュー
    private final View mViewChild;
    // ハンドラ
    private final Handler mHandler;
    // 座標の更新間隔
    private final long mIntervalMillis;
    // 表示パラメータの排他用
    private final Object mParamsLock = new Object();
    /**
     * Set by show when a new position is recorded and cleared by the update runnable once that
     * position is applied, always under mParamsLock. Several show calls between two runs therefore
     * cause one window update, at the last point.
     */
    private boolean mHasParams = false;
    /**
     * Holds the position the window is to be placed at; its other settings are fixed in the
     * constructor.
     */
    private FloatingViewParams mPrevParams = null;
    /**
     * Scratch copy of mPrevParams that show moves to the incoming point, so the two can be
     * compared before mPrevParams changes.
     */
    private FloatingViewParams mNextParams = null;
    // フェードアウトのアニメーション
    private final AlphaAnimation mFadeoutAnimation = new AlphaAnimation(1f, 0f);
    // 表示開始済みか
    private boolean mStarted = false;

    /**
     * コンストラクタ
     *
     * @param manager フローティングビューマネージャー
     * @param viewRoot 操作表示レイアウト
     * @param viewChild フェードアウトさせるビュー
     * @param handler メッセージ操作用ハンドラ
     * @param intervalMillis 座標の更新間隔（ミリ秒）
     * @param fadeOutDurationMillis フェードアウトにかける時間（ミリ秒）
     * @exception NullPointerException manager or viewRoot or viewChild or handler is null
     * @exception IllegalArgumentException fadeOutDurationMillis <= 0
     */
    public FloatingCursorView(FloatingViewManager manager,View viewRoot,View viewChild, Handler handler, long intervalMillis, long fadeOutDurationMillis) {
        if (manager == null) {
            throw new NullPointerException("manager must be not null.");
        }
        if (viewRoot == null) {
            throw new NullPointerException("viewRoot must be not null.");
        }
        if (viewChild == null) {
            throw new NullPointerException("viewChild must be not null.");
        }
        if (handler == null) {
            throw new NullPointerException("handler must be not null.");
        }
        if (fadeOutDurationMillis <= 0) {
            throw new IllegalArgumentException("fadeOutDurationMillis must be greater than zero.");
        }
        mManager = manager;
        mViewRoot = viewRoot;
        mViewChild = viewChild;
        mHandler = handler;
        // Not range-checked; it is the delay between update runs, e.g. 16 ms allows about 60
        // window moves per second however often show is called.
        mIntervalMillis = intervalMillis;
        mPrevParams = new FloatingViewParams();
        mPrevParams.setGravity(Gravity.TOP | Gravity.LEFT);
        mPrevParams.setTouchable(false);
        mPrevParams.setNoLimitAllowed(true);
        // (-1, -1) marks "no position yet", so the first show at any other point differs and
        // raises the pending flag.
        mPrevParams.setPosition(-1, -1);
        mNextParams = new FloatingViewParams(mPrevParams);
        mFadeoutAnimation.setDuration(fadeOutDurationMillis);
        // With fill-after the child stays transparent once the fade ends, until the next position
        // update starts the fade again from opaque.
        mFadeoutAnimation.setFillAfter(true);
    }

    /**
     * 画面表示を終了する。
     * （stop()と一緒）
     */
    @Override
    public boolean close() {
        return stop();
    }

    /**
     * 画面表示を開始する。
     */
    @Override
    public boolean start() {
        if (mStarted) {
            return false;
        }
        // The first update run happens right away. If the handler refuses the post, the view stays
        // not started and later show calls return false.
        if (!mHandler.post(mUpdateHandler)) {
            return false;
        }
        mStarted = true;
        return true;
    }

    /**
     * 画面表示を終了する。
     */
    @Override
    public boolean stop() {
        if (!mStarted) {
            return false;
        }
        // If the hide post is refused, nothing changes and the view stays started.
        if (!mHandler.post(mHideHandler)) {
            return false;
        }
        // 必ずリムーブする。
        mHandler.removeCallbacks(mUpdateHandler);
        mStarted = false;
        // Back to "no position yet", so after a restart a show at the last point adds the view again.
        synchronized (mParamsLock) {
            mHasParams = false;
            mPrevParams.setPosition(-1, -1);
        }
        return true;
    }

    /**
     * マウスカーソルを表示する。
     */
    @Override
    public boolean show(int action, int x, int y) {
        if (!mStarted) {
            return false;
        }
        synchronized (mParamsLock) {
            mNextParams.setPosition(x, y);
            // マウスカーソルの表示（アニメーション）位置を更新する
            if (!mPrevParams.equals(mNextParams)) {
                mPrevParams.setPosition(x, y);
                mHasParams = true;
            }
        }
        return true;
    }

    /**
     * タッチ開始処理
     */
    @Override
    public boolean touchStart(int action, int index, int count) {
        // The cursor does not react to touch input; all three touch methods report that nothing
        // was handled.
        return false;
    }

    /**
     * タッチ移動処理
     */
    @Override
    public boolean touchProgress(int id, int x, int y) {
        return false;
    }

    /**
     * タッチ終了処理
     */
    @Override
    public boolean touchFinish() {
        return false;
    }

    // ------------------------------------------------------------------------------------------------------------------------

    /**
     * マウスカーソルを表示する。
     */
    public boolean show(int x, int y) {
        // show ignores its action argument, so passing 0 changes nothing.
        return show(0, x, y);
    }

    // ------------------------------------------------------------------------------------------------------------------------

    /**
     * 座標とマウスクリックの更新処理
     */
    private final Runnable mUpdateHandler = new Runnable() {
        // Runs on the handler's thread and holds mParamsLock while calling the manager, so show
        // waits during an update. The window is added on the first pending run after start and
        // moved on later ones. Each run reschedules itself until stop removes it.
        @Override
        public void run() {
            synchronized (mParamsLock) {
                // 座標の更新
                if (mHasParams) {
                    mHasParams = false;
                    // マウスカーソルの座標を更新する
                    if (mManager.viewIsAdded(mViewRoot)) {
                        // フローティングビューの座標を更新する
                        mManager.updateView(mViewRoot, mPrevParams);
                    } else {
                        // マウスカーソルを表示する
                        mManager.addView(mViewRoot, mPrevParams);
                    }
                    if (mViewChild != null) {
                        mViewChild.startAnimation(mFadeoutAnimation);
                    }
                }
            }
            // 再帰実行
            mHandler.postDelayed(mUpdateHandler, mIntervalMillis);
        }
    };

    /**
     * マウスカーソルの非表示処理
     */
    private final Runnable mHideHandler = new Runnable() {
        // Posting this keeps the removal on the handler's thread, where the update runnable also
        // adds and moves the window.
        @Override
        public void run() {
            // マウスカーソルの非表示
            mManager.removeView(mViewRoot);
        }
    };

}
