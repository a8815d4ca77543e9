/*
 * Draws strokes into an off-screen square bitmap and copies that bitmap onto the overlay surface
 * on a Handler timer. press, move and release draw points and lines on the caller's thread and set
 * mUpdated. The timer, begun by the start action, redraws the surface only when that flag is set,
 * and it reposts itself every mUpdateIntervalMillis until stop or close removes it. Start, stop,
 * clear and close are posted to the Handler, while the stroke methods, updateSurfaceViewImpl,
 * clearBitmap and the tick take this object's lock.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Display;
import android.view.View;

import jp.co.telvezo.android.framebuffer.DisplayUtility;
import jp.co.telvezo.android.view.floating.FloatingViewManager;

public class FloatingPaintViewBitmapCanvas extends FloatingPaintViewBase {

    /**
     * Kept here for reading the display size in startImpl.
     */
    private final FloatingViewManager mManager;

    // 描画先のbitmapとキャンバス
    private Bitmap mBitmap = null;
    private Canvas mCanvas = null;
    /**
     * Set by every stroke and by clearBitmap, then read and reset by the timer tick.
     */
    private boolean mUpdated = false;
    /**
     * Makes the next tick wipe the surface instead of copying the bitmap.
     */
    private boolean mNeedsClear = false;
    /**
     * End of the last segment; the next move or release draws a line from this point.
     */
    private int mPrevX = 0;
    private int mPrevY = 0;

    /**
     * コンストラクタ
     * @param manager FloatingViewManager
     * @param context コンテキスト
     * @param handler Handler
     */
    public FloatingPaintViewBitmapCanvas(FloatingViewManager manager, Context context, Handler handler) {
        this(manager, context, handler,
                PEN_COLOR_DEFAULT, PEN_STROKE_WIDTH_DEFAULT, ANTI_ALIAS_ENABLED_DEFAULT, UPDATE_INTERVAL_MILLIS_DEFAULT);
    }

    /**
     * コンストラクタ
     * @param manager FloatingViewManager
     * @param context コンテキスト
     * @param handler Handler
     * @param penColor ペンの塗り色
     * @param penStrokeWidth ペンの線の幅
     * @param antiAliasEnabled アンチエイリアスの有無
     * @param updateIntervalMillis 更新間隔[ms]
     */
    public FloatingPaintViewBitmapCanvas(
            FloatingViewManager manager, Context context, Handler handler,
            int penColor, int penStrokeWidth, boolean antiAliasEnabled, long updateIntervalMillis) {
        super(manager, context, handler,
                penColor, penStrokeWidth, antiAliasEnabled, updateIntervalMillis);
        mManager = manager;
    }

    @Override
    protected boolean closeImpl() {
        // Returns only whether the close action was posted, and the base stores that as the closed
        // state.
        return postAction(mCloseHandler);
    }

    @Override
    protected boolean startImpl() {
        // Created once and reused across stops and restarts; the close action recycles it and sets
        // it to null.
        if (mBitmap == null) {
            // 全方向取得に対応するため、画面の長辺に合わせてbitmapを作成する
            DisplayUtility utility = new DisplayUtility();
            Display display = mManager.getWindowManager().getDefaultDisplay();
            Point sizeReal = utility.getRealSize(display);
            // On a 1080 x 1920 display the bitmap is 1920 x 1920, large enough for the screen in
            // either orientation.
            int size = Math.max(sizeReal.x, sizeReal.y);
            // ARGB_4444 has an alpha channel, so clearing with PorterDuff CLEAR leaves transparent
            // pixels.
            mBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
            mCanvas = new Canvas(mBitmap);
        }
        return postAction(mStartHandler);
    }

    @Override
    protected boolean stopImpl() {
        return postAction(mStopHandler);
    }

    @Override
    protected synchronized boolean pressImpl(int x, int y) {
        // Drawing runs on the caller's thread, while the timer reads the bitmap on the Handler's
        // thread, both under this object's lock. Before the first start, mCanvas is null and the
        // stroke is only recorded as a position.
        if (mCanvas != null) {
            mCanvas.drawPoint(x, y, mPaint);
        }
        mPrevX = x;
        mPrevY = y;
        mUpdated = true;
        return true;
    }

    @Override
    protected synchronized boolean moveImpl(int x, int y) {
        if (mCanvas != null) {
            // Continues from the last recorded point, so consecutive moves join into one polyline.
            mCanvas.drawLine(mPrevX, mPrevY, x, y, mPaint);
        }
        mPrevX = x;
        mPrevY = y;
        mUpdated = true;
        return true;
    }

    @Override
    protected synchronized boolean releaseImpl(int x, int y) {
        if (mCanvas != null) {
            // Draws the final segment in the same way as a move, from whatever point is stored.
            mCanvas.drawLine(mPrevX, mPrevY, x, y, mPaint);
        }
        mPrevX = x;
        mPrevY = y;
        mUpdated = true;
        return true;
    }

    @Override
    protected boolean clearImpl() {
        return postAction(mClearHandler);
    }

    @Override
    protected synchronized boolean updateSurfaceViewImpl(Canvas canvas) {
        if (mBitmap != null) {
            // Draws at the surface origin; before the first start or after close the bitmap is
            // null, so nothing is drawn but true is still returned.
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        return true;
    }

    /**
     * [処理]Closeします
     */
    private final Runnable mCloseHandler = new Runnable() {
        @Override
        public void run() {
            // Stops first, so the timer is removed before the bitmap it reads is recycled.
            stopInternal();

            // ViewをManagerから削除する
            removeSurfaceView();

            // bitmapを解放する
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        };
    };

    /**
     * [処理]開始します
     */
    private final Runnable mStartHandler = new Runnable() {
        @Override
        public void run() {
            // Viewを表示する
            mSurfaceView.setVisibility(View.VISIBLE);

            // bitmapをクリアする
            clearBitmap();

            // The first tick comes one interval after start, and each tick posts the next one.
            postActionDelayed(mOnTimerHandler, mUpdateIntervalMillis);
        };
    };

    /**
     * Wipes the bitmap and sets both flags, so the next tick clears the surface rather than
     * copying the now empty bitmap.
     */
    private synchronized void clearBitmap() {
        if (mCanvas != null) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        mUpdated = true;
        mNeedsClear = true;
    }

    /**
     * [処理]SurfaceViewの描画更新タイミングが来た場合
     */
    private final Runnable mOnTimerHandler = new Runnable() {
        @Override
        public void run() {
            // 必要な場合、SurfaceViewの描画を更新する
            synchronized (FloatingPaintViewBitmapCanvas.this) {
                // The flags are read and reset inside one locked block, so a stroke made during
                // the redraw blocks and then sets mUpdated again for a later tick.
                if (mUpdated) {
                    invalidateSurfaceView(mNeedsClear);
                    mNeedsClear = false;
                    mUpdated = false;
                }
            }
            // 次回実行をスケジューリングする
            postActionDelayed(mOnTimerHandler, mUpdateIntervalMillis);
        }
    };

    /**
     * [処理]停止します
     */
    private final Runnable mStopHandler = new Runnable() {
        @Override
        public void run() {
            stopInternal();
        };
    };

    /**
     * Shared by stop and close on the Handler; mSurfaceView exists here because its creation was
     * posted earlier to the same Handler.
     */
    private void stopInternal() {
        // Viewを非表示にする
        mSurfaceView.setVisibility(View.INVISIBLE);

        // bitmapをクリアする
        clearBitmap();

        // 次回実行をアンスケジューリングする
        removeAction(mOnTimerHandler);
    }

    /**
     * [処理]描画をクリアします
     */
    private final Runnable mClearHandler = new Runnable() {
        // The view is hidden while the bitmap is wiped and shown again afterwards; the surface
        // itself is cleared on the next tick.
        @Override
        public void run() {
            // Viewを非表示にする
            mSurfaceView.setVisibility(View.INVISIBLE);

            // bitmapをクリアする
            clearBitmap();

            // Viewを再表示する
            mSurfaceView.setVisibility(View.VISIBLE);
        };
    };

}
