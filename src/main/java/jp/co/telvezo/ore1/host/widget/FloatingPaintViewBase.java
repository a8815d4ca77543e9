/*
 * Abstract base for a full-screen transparent overlay that draws pen strokes given as coordinates.
 * The constructor checks its arguments, builds the shared Paint, and posts to the Handler the
 * creation of a hidden PaintSurfaceView that is added to the FloatingViewManager. The public
 * IPaintView calls refuse everything once close has succeeded, track whether the pen is down, and
 * pass on to a subclass's abstract Impl methods. Subclasses paint through updateSurfaceViewImpl,
 * which PaintSurfaceView calls with a locked surface canvas when invalidateSurfaceView or a
 * surface change asks for a redraw.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;

public abstract class FloatingPaintViewBase implements IPaintView {

    // ペンの塗り色のデフォルト値
    public static final int PEN_COLOR_DEFAULT = Color.RED;
    // ペンの線の幅のデフォルト値
    public static final int PEN_STROKE_WIDTH_DEFAULT = 5;
    // ペンのアンチエイリアスの有無のデフォルト値
    public static final boolean ANTI_ALIAS_ENABLED_DEFAULT = false;
    // 更新間隔のデフォルト値[ms]
    public static final long UPDATE_INTERVAL_MILLIS_DEFAULT = 1;
    // 更新間隔の許容最大値[ms]
    public static final long UPDATE_INTERVAL_MILLIS_MAX = 1000;

    /**
     * The manager the overlay view is added to by the constructor's posted runnable and removed
     * from by removeSurfaceView.
     */
    private final FloatingViewManager mManager;
    private final Context mContext;
    /**
     * Runs the view creation and every action posted through the post helpers, so all view work
     * happens on this Handler's thread.
     */
    private final Handler mHandler;

    // 更新間隔[ms]
    protected final long mUpdateIntervalMillis;
    // ペン
    protected final Paint mPaint;

    // ペンが押下状態かどうか
    private boolean mDowned = false;
    // Close処理が実行済みかどうか
    private boolean mClosed = false;

    // View
    protected PaintSurfaceView mSurfaceView = null;

    /**
     * コンストラクタ
     * @param manager FloatingViewManager
     * @param context コンテキスト
     * @param handler Handler
     */
    public FloatingPaintViewBase(FloatingViewManager manager, Context context, Handler handler) {
        // Delegates with a red pen of width 5, no anti-aliasing and a 1 ms update interval.
        this(manager, context, handler, PEN_COLOR_DEFAULT, PEN_STROKE_WIDTH_DEFAULT,
                ANTI_ALIAS_ENABLED_DEFAULT, UPDATE_INTERVAL_MILLIS_DEFAULT);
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
    public FloatingPaintViewBase(
            FloatingViewManager manager, Context context, Handler handler,
            int penColor, int penStrokeWidth, boolean antiAliasEnabled, long updateIntervalMillis) {
        super();

        // The three collaborators are required, and a null one fails here rather than later on the
        // Handler thread.
        if (manager == null) {
            throw new NullPointerException("manager must be not null.");
        }
        if (context == null) {
            throw new NullPointerException("context must be not null.");
        }
        if (handler == null) {
            throw new NullPointerException("handler must be not null.");
        }
        // Width and interval must be positive and the interval at most 1000 ms; for example 0 or
        // 1001 throws IllegalArgumentException, while 1 and 1000 pass.
        if (penStrokeWidth <= 0) {
            throw new IllegalArgumentException("penStrokeWidth must be positive value.");
        }
        if (updateIntervalMillis <= 0) {
            throw new IllegalArgumentException("updateIntervalMillis must be positive value.");
        }
        if (updateIntervalMillis > UPDATE_INTERVAL_MILLIS_MAX) {
            throw new IllegalArgumentException("updateIntervalMillis is too big.");
        }

        mManager = manager;
        mContext = context;
        mHandler = handler;
        mUpdateIntervalMillis = updateIntervalMillis;

        mPaint = new Paint();
        mPaint.setColor(penColor);
        mPaint.setStrokeWidth(penStrokeWidth);
        mPaint.setAntiAlias(antiAliasEnabled);

        // The view is created asynchronously, so mSurfaceView stays null until this runnable has
        // run; invalidateSurfaceView checks for that and returns false in the meantime.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 必ずUIスレッドで呼び出す
                mSurfaceView = new PaintSurfaceView(mContext);
                // Starts invisible, so nothing appears until a subclass's start action makes it
                // visible.
                mSurfaceView.setVisibility(View.INVISIBLE);

                // The params anchor the view at the top-left, size it MATCH_PARENT in both
                // directions and turn touch off.
                FloatingViewParams params = new FloatingViewParams();
                params.setGravity(Gravity.LEFT | Gravity.TOP);
                params.setTouchable(false);
                params.setNoLimitAllowed(true);
                params.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mManager.addView(mSurfaceView, params);
            }
        });
    }

    @Override
    public boolean close() {
        // A second close returns false; mClosed takes closeImpl's result, so a close that reports
        // failure can be called again, and in the shown subclasses that result is only whether the
        // close action was posted.
        if (mClosed) {
            return false;
        }
        mClosed = closeImpl();
        return mClosed;
    }

    @Override
    public boolean start() {
        // After a successful close, every public action returns false without reaching the
        // subclass.
        if (mClosed) {
            return false;
        }
        return startImpl();
    }

    @Override
    public boolean stop() {
        if (mClosed) {
            return false;
        }
        return stopImpl();
    }

    @Override
    public boolean press(int x, int y) {
        if (mClosed) {
            return false;
        }
        // The down flag is set before pressImpl and whatever it returns, so a move is accepted
        // after any press.
        mDowned = true;
        return pressImpl(x, y);
    }

    @Override
    public boolean move(int x, int y) {
        if (mClosed) {
            return false;
        }
        // A move with no press before it is dropped, so moveImpl is only reached between a press
        // and a release.
        if (!mDowned) {
            return false;
        }
        return moveImpl(x, y);
    }

    @Override
    public boolean release(int x, int y) {
        if (mClosed) {
            return false;
        }
        // Release clears the flag and always reaches releaseImpl, even when no press came before
        // it.
        mDowned = false;
        return releaseImpl(x, y);
    }

    @Override
    public boolean clear() {
        if (mClosed) {
            return false;
        }
        return clearImpl();
    }

    /**
     * 指定のRunnableの実行をHandlerにポストします
     * @param r Runnable
     * @return ポストに成功した場合、trueを返します
     */
    protected boolean postAction(Runnable r) {
        // Returns Handler.post's result, which is false when the Handler's looper is exiting.
        return mHandler.post(r);
    }

    /**
     * 指定のRunnableを指定の遅延時間に実行するようHandlerにポストします
     * @param r Runnable
     * @param delayMillis 遅延時間[ms]
     * @return ポストに成功した場合、trueを返します
     */
    protected boolean postActionDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(r, delayMillis);
    }

    /**
     * 指定のRunnableの実行をHandlerから削除します
     * @param r Runnable
     */
    protected void removeAction(Runnable r) {
        // removeCallbacks drops only pending posts of this same Runnable instance, which is why
        // subclasses keep their timer in a final field.
        mHandler.removeCallbacks(r);
    }

    /**
     * PaintSurfaceViewを削除します
     * @return 処理に成功した場合、trueを返します
     */
    protected boolean removeSurfaceView() {
        return mManager.removeView(mSurfaceView);
    }

    /**
     * [実装]Closeします
     * @return 処理に成功した場合、trueを返します
     */
    protected abstract boolean closeImpl();

    /**
     * [実装]開始します
     * @return 処理に成功した場合、trueを返します
     */
    protected abstract boolean startImpl();

    /**
     * [実装]停止します
     * @return 処理に成功した場合、trueを返します
     */
    protected abstract boolean stopImpl();

    /**
     * [実装]押下します（押下を開始します）
     * @param x 押下位置のX座標
     * @param y 押下位置のY座標
     * @return 処理に成功した場合、trueを返します
     */
    protected abstract boolean pressImpl(int x, int y);

    /**
     * [実装]動作します（押下を継続します）
     * @param x 動作位置のX座標
     * @param y 動作位置のY座標
     * @return 処理に成功した場合、trueを返します
     */
    protected abstract boolean moveImpl(int x, int y);

    /**
     * [実装]リリースします（押下を終了します）
     * @param x リリース位置のX座標
     * @param y リリース位置のY座標
     * @return 処理に成功した場合、trueを返します
     */
    protected abstract boolean releaseImpl(int x, int y);

    /**
     * [実装]描画をクリアします
     * @return 処理に成功した場合、trueを返します
     */
    protected abstract boolean clearImpl();

    /**
     * SurfaceViewの描画を更新します
     * @return 処理に成功した場合、trueを返します
     */
    protected boolean updateSurfaceView() {
        // Draws subclass content, whereas clearSurfaceView passes true to wipe the surface
        // instead.
        return invalidateSurfaceView(false);
    }

    /**
     * SurfaceViewの描画をクリアします
     * @return 処理に成功した場合、trueを返します
     */
    protected boolean clearSurfaceView() {
        return invalidateSurfaceView(true);
    }

    /**
     * SurfaceViewへの再描画を実施します
     * @param needsClear 初期化する場合、trueを指定します
     * @return 処理に成功した場合、trueを返します
     */
    protected boolean invalidateSurfaceView(boolean needsClear) {
        // Null until the creation runnable posted by the constructor has run.
        if (mSurfaceView == null) {
            return false;
        }
        return mSurfaceView.invalidateCanvas(needsClear);
    }

    /**
     * [実装]SurfaceViewの描画を更新します
     * @param canvas キャンバス
     * @return 処理に成功した場合、trueを返します
     */
    protected abstract boolean updateSurfaceViewImpl(Canvas canvas);

    /**
     * A SurfaceView with a transparent holder, so only the pixels the subclass draws cover the
     * screen. It tracks its holder through the callback and redraws on request.
     */
    protected class PaintSurfaceView extends SurfaceView {
        /**
         * Set only between surfaceCreated and surfaceDestroyed; null means there is no surface to
         * draw on.
         */
        private SurfaceHolder mHolder = null;

        public PaintSurfaceView(Context context) {
            super(context);

            // 透過を設定
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            // コールバック設定
            getHolder().addCallback(mCallback);
        }

        public boolean invalidateCanvas(boolean needsClear) {
            if (mHolder == null) {
                return false;
            }
            // lockCanvas can return null when the surface is not ready; then nothing is drawn and
            // false is returned.
            Canvas canvas = mHolder.lockCanvas();
            if (canvas == null) {
                return false;
            }

            // In clear mode every pixel becomes transparent and the subclass is not called;
            // otherwise the subclass draws onto the locked canvas.
            if (needsClear) {
                // 初期化
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else {
                // 更新
                updateSurfaceViewImpl(canvas);
            }

            // Both branches fall through to here, so every successful lock is unlocked and posted.
            mHolder.unlockCanvasAndPost(canvas);

            return true;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }

        /**
         * SurfaceHolderのコールバック
         */
        private final SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mHolder = null;
            }

            // A resized or reformatted surface is redrawn from subclass content at once, rather
            // than waiting for the next update.
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // 再描画
                invalidateCanvas(false);
            }
        };
    };

}
