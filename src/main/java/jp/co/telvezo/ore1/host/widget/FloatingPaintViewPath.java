/*
 * Draws strokes as segments added to one shared Path and lets a Handler timer draw that whole path
 * onto the overlay surface. press only records a start point; move and release each add a segment
 * from the last point and set mUpdated, and release then ends the stroke. Start, stop, clear and
 * close are posted to the Handler, where they empty the path and start or cancel the timer.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.view.View;

import jp.co.telvezo.android.view.floating.FloatingViewManager;

/**
 * Strokes are collected in a Path, and each tick redraws the whole path. This class keeps no
 * bitmap. The path and its update flag are used under this object's lock, since strokes come on
 * the caller's thread and the Handler's thread draws and resets them.
 */
public class FloatingPaintViewPath extends FloatingPaintViewBase {

    // 描画中のパス
    private final Path mPath = new Path();
    /**
     * True from press until a release that added a segment; drawLine refuses to add segments while
     * it is false.
     */
    private boolean mDrawing = false;
    private boolean mUpdated = false;
    private boolean mNeedsClear = false;
    /**
     * Last point of the current stroke; each new segment starts here, and this point then moves to
     * the segment's end.
     */
    private int mStartX = 0;
    private int mStartY = 0;
    /**
     * Latest segment end point, written only by drawLine.
     */
    private int mStopX = 0;
    private int mStopY = 0;

    /**
     * コンストラクタ
     * @param manager FloatingViewManager
     * @param context コンテキスト
     * @param handler Handler
     */
    public FloatingPaintViewPath(FloatingViewManager manager, Context context, Handler handler) {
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
    public FloatingPaintViewPath(
            FloatingViewManager manager, Context context, Handler handler,
            int penColor, int penStrokeWidth, boolean antiAliasEnabled, long updateIntervalMillis) {
        super(manager, context, handler,
                penColor, penStrokeWidth, antiAliasEnabled, updateIntervalMillis);

        // A stroke style draws the lines themselves, whereas a fill style paints only the area a
        // path encloses, and open segments enclose none.
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean closeImpl() {
        return postAction(mCloseHandler);
    }

    @Override
    protected boolean startImpl() {
        return postAction(mStartHandler);
    }

    @Override
    protected boolean stopImpl() {
        return postAction(mStopHandler);
    }

    @Override
    protected boolean pressImpl(int x, int y) {
        // Adds nothing to the path yet; the first segment appears only with the next move or
        // release.
        mDrawing = true;
        mStartX = x;
        mStartY = y;
        return true;
    }

    @Override
    protected boolean moveImpl(int x, int y) {
        return drawLine(x, y);
    }

    @Override
    protected boolean releaseImpl(int x, int y) {
        // Ends the stroke only when a segment was added; with no press before it, release returns
        // false and mDrawing stays false.
        if (!drawLine(x, y)) {
            return false;
        }
        mDrawing = false;
        return true;
    }

    @Override
    protected boolean clearImpl() {
        return postAction(mClearHandler);
    }

    @Override
    protected synchronized boolean updateSurfaceViewImpl(Canvas canvas) {
        // ペンで書き込む
        canvas.drawPath(mPath, mPaint);
        return true;
    }

    /**
     * [処理]Closeします
     */
    private final Runnable mCloseHandler = new Runnable() {
        @Override
        public void run() {
            // The timer is cancelled before the view is removed and the path is emptied.
            stopInternal();

            // ViewをManagerから削除する
            removeSurfaceView();

            // pathをリセットする
            resetPath();
        };
    };

    /**
     * pathをリセットします
     */
    private synchronized void resetPath() {
        // Empties the path and sets both flags, so the next tick clears the surface instead of
        // drawing.
        mPath.reset();
        mUpdated = true;
        mNeedsClear = true;
    }

    /**
     * [処理]開始します
     */
    private final Runnable mStartHandler = new Runnable() {
        @Override
        public void run() {
            // Viewを表示する
            mSurfaceView.setVisibility(View.VISIBLE);

            // pathをリセットする
            resetPath();

            // The first tick comes one interval after start, and each tick posts the next one.
            postActionDelayed(mOnTimerHandler, mUpdateIntervalMillis);
        };
    };

    /**
     * [処理]SurfaceViewの描画更新タイミングが来た場合
     */
    private final Runnable mOnTimerHandler = new Runnable() {
        @Override
        public void run() {
            // 必要な場合、SurfaceViewの描画を更新する
            synchronized (FloatingPaintViewPath.this) {
                // Read and reset under the same lock the stroke methods use, so a segment added
                // during the redraw is caught by a later tick.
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
     * Shared by stop and close, which both run on the Handler after the view's creation runnable.
     */
    private void stopInternal() {
        // SurfaceViewを非表示にする
        mSurfaceView.setVisibility(View.INVISIBLE);

        // pathをリセットする
        resetPath();

        // 次回実行をアンスケジューリングする
        removeAction(mOnTimerHandler);
    }

    /**
     * [処理]描画をクリアします
     */
    private final Runnable mClearHandler = new Runnable() {
        // The path is emptied while the view is hidden, and the surface is wiped on the next tick
        // after the view is shown again.
        @Override
        public void run() {
            // SurfaceViewを非表示にする
            mSurfaceView.setVisibility(View.INVISIBLE);

            // pathをリセットする
            resetPath();

            // SurfaceViewを再表示する
            mSurfaceView.setVisibility(View.VISIBLE);
        };
    };

    /**
     * Each call adds its own moveTo and lineTo pair; for example press(10,10), move(20,15),
     * release(30,15) adds segments (10,10)-(20,15) and (20,15)-(30,15).
     */
    private synchronized boolean drawLine(int x, int y) {
        if (mDrawing) {
            mStopX = x;
            mStopY = y;
            mPath.moveTo(mStartX, mStartY);
            mPath.lineTo(mStopX, mStopY);
            mStartX = x;
            mStartY = y;
            mUpdated = true;
            return true;
        }
        return false;
    }

}
