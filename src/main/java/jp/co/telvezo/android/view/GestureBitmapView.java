/*
 * Shows a bitmap on a SurfaceView and lets the user pan it by scroll and fling, and zoom it by
 * pinch, by double tap or by calls. Position and zoom are held as mViewRect, the destination rect
 * in surface coordinates, together with mViewScale, and the bitmap is drawn synchronously by
 * locking the holder's canvas. Surface callbacks keep mSurfaceFrame current, and the fit scale
 * with its zoom limits is recomputed whenever the size or the bitmap changes. Touches go to a
 * GestureDetector first and, when unhandled, to a ScaleGestureDetector. Fling and animated zoom
 * are Runnables posted to the view's queue: a touch down stops the fling, and both stop on a
 * scroll or a new bitmap.
 */
package jp.co.telvezo.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.co.telvezo.android.userinput.SimpleMotionEvent;

/**
 * ビットマップを拡大・縮小し、スクロールさせるパネル.
 * 
 */
public class GestureBitmapView extends SurfaceView {

    /**
     * Delay between animation frames posted by FlingTask and ZoomTask; each frame works out its
     * progress from the wall clock, so the real frame rate does not change how long an animation
     * runs.
     */
    private static final long ANIMATION_INTERVAL_MILLIS = 1;

    /**
     * Minimum scroll distance in pixels on either axis for a scroll event to move the view;
     * smaller moves are dropped by canScroll.
     */
    private static final float MIN_SCROLL_THRESHOLD = 2.0f;

    /**
     * A fling whose gesture took this many milliseconds or more, from down to up, starts no fling
     * animation.
     */
    private static final long MAX_FLING_SPAN_THRESHOLD = 500;

    /**
     * Animation time in milliseconds used by the double tap zoom.
     */
    private static final long DEFAULT_ZOOM_SPAN = 200;

    private ScaleGestureDetector mScaleGestureDetector = null;

    private GestureDetector mGestureDetector = null;

    private SurfaceHolder mHolder = null;

    private Paint mPaint = null;

    /**
     * Current surface frame; it stays empty until a surface callback fills it and is emptied again
     * when the surface is destroyed, and canDraw refuses to draw while it is empty.
     */
    private final Rect mSurfaceFrame = new Rect();

    private Bitmap mBitmap = null;

    /**
     * Source rect covering the whole bitmap, or empty when there is no bitmap.
     */
    private Rect mBitmapRect = new Rect();

    private boolean mScrollable = true;

    private boolean mFlingable = true;

    private boolean mZoomable = true;

    /**
     * Scale at which the whole bitmap fits the surface; pinch zoom is limited to between a quarter
     * and eight times this value.
     */
    private float mScaleBase = 0.0f;

    private float mScaleMin = 0.0f;

    private float mScaleMax = 0.0f;

    private float mViewScale = 1.0f;

    /**
     * Destination rect of the bitmap in surface coordinates; it may reach past the surface edges
     * when zoomed in, and together with mViewScale it holds the whole pan and zoom state.
     */
    private Rect mViewRect = new Rect();

    private DrawListener mDrawListener = null;

    private OnScaledTouchListener mOnScaledTouchListener = null;

    private boolean mSmoothDrawEnabled = true;

    public interface OnScaledTouchListener {

        /**
         * Receives every touch event together with a SimpleMotionEvent built from the view rect
         * origin and the current scale; its return value is ignored.
         */
        public boolean onTouch(MotionEvent event, SimpleMotionEvent scaleAdjustedEvent);

        /**
         * Called for every fling the gesture detector reports, even when flinging is disabled.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    }

    public interface DrawListener {

        /**
         * Called on the locked canvas before the bitmap is drawn.
         */
        public void onPreDraw(Canvas canvas);

        public void onPostDraw(Canvas canvas);
    }

    public GestureBitmapView(Context context) {
        super(context);
        init(context);
    }

    public GestureBitmapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GestureBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初期化処理.
     */
    private void init(Context context) {
        // The detectors and the surface callback are only set up at runtime; in the layout editor
        // mSurfaceFrame never gets filled, so canDraw stays false and doInvalidate never reaches
        // the null holder.
        if (!isInEditMode()) {
            mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
            mGestureDetector = new GestureDetector(context, mGestureListener);

            mHolder = getHolder();
            mHolder.addCallback(mSurfaceCallback);
            setClickable(true);
        }

        // The paint turns on bitmap filtering and dithering for smooth scaled drawing; it is used
        // only while smooth drawing is enabled.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
    }

    /**
     * 描画ビットマップを設定する.
     * 
     * @param bitmap 描画ビットマップ
     */
    public void setBitmap(Bitmap bitmap) {
        // A running fling or zoom is stopped before the rect is reset, so it cannot scroll or
        // scale the new bitmap with the old velocity or scales.
        mFlingTask.stop();
        mZoomTask.stop();

        mBitmap = bitmap;

        // A null bitmap empties both rects, so isReady fails and the scale and scroll methods do
        // nothing until a new bitmap is set.
        if (bitmap == null) {
            mBitmapRect.set(0, 0, 0, 0);
        } else {
            mBitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        mViewScale = 1.0f;
        // mViewRect is set to the bitmap size so that isReady() passes for a bitmap. Then the base
        // is recomputed and the zoom task with span 0 snaps to the fit scale, centred, even when
        // zooming is off or the scale already equals the base.
        mViewRect.set(mBitmapRect);

        onSizeChange();
        if (isReady()) {
            mZoomTask.start(0, mScaleBase);
        }
    }

    /**
     * スクロール可/不可を設定する.
     * 
     * @param enabled true:スクロール可
     */
    public void setScrollable(boolean enabled) {
        mScrollable = enabled;
    }

    /**
     * フリック可/不可を設定する.
     */
    public void setFlingable(boolean enabled) {
        mFlingable = enabled;
    }

    /**
     * スクロール、フリック可/不可を設定する.
     */
    public void setMovable(boolean enabled) {
        setScrollable(enabled);
        setFlingable(enabled);
    }

    /**
     * ズーム可/不可を設定する.
     */
    public void setZoomable(boolean enabled) {
        mZoomable = enabled;
    }

    /**
     * スムース拡大縮小描画の可/不可を設定する.
     */
    public void setSmoothDrawEnabled(boolean enabled) {
        mSmoothDrawEnabled = enabled;
    }

    /**
     * 描画リスナーを設定する.
     */
    public void setDrawListener(DrawListener listener) {
        mDrawListener = listener;
    }

    /**
     * スケールタッチリスナーを設定する.
     */
    public void setOnScaledTouchListener(OnScaledTouchListener listener) {
        mOnScaledTouchListener = listener;
    }

    /**
     * ズームインモードを設定する.
     */
    public boolean setScaleToOriginal() {
        // Jumps straight to scale 1 with the bitmap centred; unlike zoomImpl this does not look at
        // the zoomable flag.
        if (!isReady()) {
            return false;
        }
        setScaleImpl(1.0f);
        return true;
    }

    /**
     * ズームアウトモードを設定する.
     */
    public boolean setScaleToFit() {
        // Jumps to the fit scale, centred, without animation and without looking at the zoomable
        // flag.
        if (!isReady()) {
            return false;
        }

        setScaleImpl(mScaleBase);
        return true;

    }

    /**
     * ズームモードをトグルする.
     * 
     * @return ズームを変更されたとき、true
     */
    public boolean toggleScaleMode() {
        if (!isReady()) {
            return false;
        }

        // ズームを1倍とズームアウト時の倍率で切替える
        float scale = getToggledScale();
        // Returns false with no redraw when the toggled scale is already the current one, for
        // example when the fit scale is exactly 1.
        if (scale == mViewScale) {
            return false;
        }
        setScaleImpl(scale);
        return true;
    }

    /**
     * スムースにズームインモードに切り替える.
     * 
     * @param animationSpan アニメーション時間
     */
    public boolean zoomToOriginal(long animationSpan) {
        // Returns false when not ready, when zooming is off, or when the scale already is 1.
        return zoomImpl(animationSpan, 1.0f);
    }

    /**
     * スムースにズームアウトモードに切り替える.
     * 
     * @param animationSpan アニメーション時間
     */
    public boolean zoomToFit(long animationSpan) {
        return zoomImpl(animationSpan, mScaleBase);
    }

    /**
     * Draws onto the surface at once through doInvalidate instead of scheduling a normal View
     * redraw.
     */
    @Override
    public void invalidate() {
        doInvalidate();
    }

    /**
     * Copies the current destination rect of the whole bitmap into dst.
     */
    public boolean getViewRect(Rect dst) {
        if (dst == null) {
            return false;
        }
        dst.set(mViewRect);
        return true;
    }

    /**
     * Maps src, given in bitmap pixels, to surface coordinates using the view origin and current
     * scale; for example with view left 10, scale 2, src left 5 and width 3 this gives left 20 and
     * right 26, and fractions are truncated.
     */
    public boolean getViewRect(Rect dst, Rect src) {
        if (dst == null) {
            return false;
        }
        if (src == null) {
            return getViewRect(dst);
        }

        float left = mViewRect.left + src.left * mViewScale;
        float top = mViewRect.top + src.top * mViewScale;
        float right = left + src.width() * mViewScale;
        float bottom = top + src.height() * mViewScale;
        dst.set((int)left, (int)top, (int)right, (int)bottom);
        return true;
    }

    /**
     * サイズ変更された際に呼び出されます.
     */
    private void onSizeChange() {
        // The fit scale is recomputed first so that later zoom and toggle calls use the new frame
        // size; the current view rect is kept and only redrawn.
        updateScaleBase();
        doInvalidate();
    }

    /**
     * 描画.
     */
    private void doInvalidate() {
        if (!canDraw()) {
            return;
        }

        // lockCanvas can return null, for example while the surface is not available, and then
        // nothing is drawn; once locked, the finally block always posts the canvas, even when a
        // listener throws.
        Canvas canvas = mHolder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            if (mDrawListener != null) {
                mDrawListener.onPreDraw(canvas);
            }

            if ((mBitmap != null) && !mBitmap.isRecycled()) {
                // The whole bitmap is stretched into mViewRect, so drawing needs nothing besides
                // the two rects and the paint.
                canvas.drawBitmap(mBitmap, mBitmapRect, mViewRect, getPaint());
            }

            if (mDrawListener != null) {
                mDrawListener.onPostDraw(canvas);
            }
        } finally {
            mHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * ペイントを取得.
     * 
     * @return ペイント
     */
    private Paint getPaint() {
        // With smooth drawing off, null is passed to drawBitmap, which then draws with default
        // settings and no bitmap filtering.
        if (mSmoothDrawEnabled) {
            return mPaint;
        } else {
            return null;
        }
    }

    /**
     * 描画可否.
     */
    private boolean canDraw() {
        return (mSurfaceFrame != null) && !mSurfaceFrame.isEmpty();
    }

    /**
     * 倍率を設定する.
     * 
     * @param scale 倍率
     */
    private void setScaleImpl(float scale) {
        // Centres the bitmap in the surface at the given scale and drops any scroll offset; for
        // example with a surface 1000 wide and a bitmap 400 wide at scale 2, the 800 wide rect
        // spans 100 to 900, and a bitmap 800 wide gives -300 to 1300.
        final PointF scaled = getScaledBitmapSize(scale);
        final float left = (mSurfaceFrame.width() - scaled.x) / 2;
        final float top = (mSurfaceFrame.height() - scaled.y) / 2;
        final float right = left + scaled.x;
        final float bottom = top + scaled.y;

        mViewScale = scale;
        mViewRect.set((int)left, (int)top, (int)right, (int)bottom);

        doInvalidate();
    }

    /**
     * アニメーションを用いた拡大率変更.
     * 
     * @param span アニメーション時間
     * @param scale 目的倍率
     * @return 倍率を変更したとき、trueを返す
     */
    private boolean zoomImpl(long span, float scale) {
        // All three checks must pass before the zoom task starts; a span of 0 applies the scale at
        // once, and a negative span makes the task refuse.
        if (!isReady()) {
            return false;
        }
        if (!canZoom()) {
            return false;
        }
        if (mViewScale == scale) {
            return false;
        }

        return mZoomTask.start(span, scale);
    }

    /**
     * 拡大縮小をトグルさせた値を取得する.
     * 
     * @return 拡大縮小をトグルさせた値
     */
    private float getToggledScale() {
        // Gives 1 when the view sits at the fit scale and that scale is not already 1, otherwise
        // the fit scale; with a fit scale of 0.5, a view at 0.5 toggles to 1, and a view at 1 or
        // at any pinched scale toggles back to 0.5.
        if ((mViewScale == mScaleBase) && (mScaleBase != 1.0f)) {
            return 1.0f;
        } else {
            return mScaleBase;
        }
    }

    /**
     * 表示準備完了しているか否か.
     * 
     * @return 準備完了の場合、trueを返す
     */
    private boolean isReady() {
        // Both the bitmap and the view rect must be non-empty; setBitmap sets the view rect to the
        // bitmap size so that this holds before the first fit.
        if (mBitmapRect.isEmpty()) {
            return false;
        }

        if (mViewRect.isEmpty()) {
            return false;
        }

        return true;
    }

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Only the frame is recorded here; the fit to the new surface happens in
            // surfaceChanged, which follows creation.
            mSurfaceFrame.set(holder.getSurfaceFrame());
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Emptying the frame stops all drawing through canDraw; the scale base is still
            // recomputed, and with a 0 by 0 frame the ratio comparison is false, so the height
            // branch gives a base of 0.
            mSurfaceFrame.set(0, 0, 0, 0);
            onSizeChange();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mSurfaceFrame.set(holder.getSurfaceFrame());
            // When the view is ready, only the limits are refreshed and the current pan and zoom
            // are kept.
            if (isReady()) {
                onSizeChange();
            } else {
                setBitmap(mBitmap); // set before there was a surface to fit it to
            }
        }
    };

    /**
     * 拡大縮小の基準倍率更新.
     */
    private void updateScaleBase() {
        // Without a bitmap the previous base and limits are kept.
        if (mBitmap == null) {
            return;
        }
        mScaleBase = getScaleBase();
        // Limits pinch zoom to between 0.25 and 8 times the fit scale; for example a fit scale of
        // 0.5 gives the range 0.125 to 4.
        mScaleMin = mScaleBase * 0.25f;
        mScaleMax = mScaleBase * 8.0f;
    }

    /**
     * 拡大縮小率変更.
     * 
     * @param scaleFactor 拡大縮小の変化率
     * @param centerX 中心座標X
     * @param centerY 中心座標Y
     * @return 拡大縮小率変更を適用した場合、trueを返す
     */
    private boolean updateScale(float scaleFactor, float centerX, float centerY) {
        if (!isReady()) {
            return false;
        }
        if (!canZoom()) {
            return false;
        }

        final float scale = getClippedScale(scaleFactor);
        if (scale == mViewScale) {
            return false;
        }

        // The new rect keeps the old rect's centre: half of the change in size is added to the
        // left and top, so shrinking 800 to 600 moves the left edge 100 inward.
        final PointF scaled = getScaledBitmapSize(scale);
        final float w = mViewRect.width() - scaled.x;
        final float h = mViewRect.height() - scaled.y;
        final float left = mViewRect.left + w / 2;
        final float top = mViewRect.top + h / 2;
        final float right = left + scaled.x;
        final float bottom = top + scaled.y;

        // The focus-point offset is computed from the centre before mViewRect is replaced below,
        // so these two lines must stay ahead of the set. With factor 2 and a focus 100px right of
        // centre, the offset is 100. The raw gesture factor is used here, not the clipped scale.
        final float scaleDelta = scaleFactor - 1.0f;
        final float offsetX = (centerX - mViewRect.centerX()) * scaleDelta;
        final float offsetY = (centerY - mViewRect.centerY()) * scaleDelta;
        mViewRect.set((int)left, (int)top, (int)right, (int)bottom);
        // The scroll clamps the shift to the surface edges and redraws only when something
        // actually moved, so onScale redraws again afterwards.
        scrollViewRectByOffset(offsetX, offsetY);
        mViewScale = scale;

        return true;
    }

    /**
     * ビットマップを描画するときのサイズを取得する.
     * 
     * @param scale 拡大縮小
     * @return ビットマップの描画サイズ
     */
    private PointF getScaledBitmapSize(float scale) {
        return new PointF(mBitmapRect.width() * scale, mBitmapRect.height() * scale);
    }

    /**
     * 指定の拡大縮小で丸め込んだ拡大縮小率を返す.
     * 
     * @param scale 拡大縮小率
     * @return 指定の拡大縮小で丸め込んだ拡大縮小率
     */
    private float getClippedScale(float scale) {
        // The factor is applied to the current scale and the product is clamped; with scale 3.9,
        // factor 1.1 and a max of 4, the result is 4, not 4.29.
        float actual = mViewScale * scale;
        if (actual > mScaleMax) {
            return mScaleMax;
        } else if (actual < mScaleMin) {
            return mScaleMin;
        } else {
            return actual;
        }
    }

    /**
     * 拡大縮小の基準倍率を返す.
     * 
     * @return 拡大縮小の基準倍率を返す
     */
    private float getScaleBase() {
        // Fits by the side that limits: a bitmap 1000x500 (ratio 2) in a 500x500 frame (ratio 1)
        // is fitted by width, giving 0.5, and a bitmap 500x1000 is fitted by height, also giving
        // 0.5.
        final float bitmapAspectRatio = getAspectRatio(mBitmapRect);
        final float surfaceFrameAspectRatio = getAspectRatio(mSurfaceFrame);

        if (bitmapAspectRatio > surfaceFrameAspectRatio) {
            return (float)mSurfaceFrame.width() / (float)mBitmapRect.width();
        } else {
            return (float)mSurfaceFrame.height() / (float)mBitmapRect.height();
        }
    }

    private float getAspectRatio(Rect r) {
        // Float division, so a zero height gives infinity or NaN rather than throwing.
        return (float)r.width() / (float)r.height();
    }

    /**
     * スクロール可能かどうか.
     * 
     * @param dx 横方向のスクロール量
     * @param dy 縦方向のスクロール量
     * @return スクロール可能な場合、trueを返す
     */
    private boolean canScroll(float dx, float dy) {
        if (!mScrollable) {
            return false;
        }
        // Either axis reaching the threshold is enough; a move of 1.5 pixels in x and 2 in y still
        // scrolls.
        if (Math.abs(dx) >= MIN_SCROLL_THRESHOLD) {
            return true;
        }
        if (Math.abs(dy) >= MIN_SCROLL_THRESHOLD) {
            return true;
        }
        return false;
    }

    /**
     * フリック可否.
     * 
     * @return フリック可能な場合、trueを返す
     */
    private boolean canFling() {
        return mFlingable;
    }

    /**
     * 拡大縮小可能か否か.
     * 
     * @return 拡大縮小可能な場合、trueを返す。
     */
    private boolean canZoom() {
        return mZoomable;
    }

    /**
     * スケール調整されたタッチイベントを作成する.
     * 
     * @return スケール調整されたタッチイベント
     */
    private SimpleMotionEvent createSimpleMotionEvent(MotionEvent event) {
        // The view rect origin and current scale passed here are what a listener needs to turn a
        // surface touch point into a bitmap position.
        final float offsetX = mViewRect.left;
        final float offsetY = mViewRect.top;

        return new SimpleMotionEvent(event, offsetX, offsetY, mViewScale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector gets the event only when the gesture detector reports it unhandled;
        // the scaled listener then sees every event, and the return value comes from View
        // handling, with the view made clickable in init.
        if (!mGestureDetector.onTouchEvent(event)) {
            mScaleGestureDetector.onTouchEvent(event);
        }

        if (mOnScaledTouchListener != null) {
            mOnScaledTouchListener.onTouch(event, createSimpleMotionEvent(event));
        }
        return super.onTouchEvent(event);
    }

    /**
     * 表示を移動する.
     * 
     * @param offsetX 横方向移動量
     * @param offsetY 縦方向移動量
     * @return 移動した場合、trueを返す
     */
    private boolean scrollViewRectByOffset(int offsetX, int offsetY) {
        // The offset is subtracted from the rect, following the gesture detector's distance sign,
        // so a negative offset moves the bitmap right; when the bitmap is wider than the surface,
        // its edges are kept from coming inside the surface edges, so for surface left 0, view
        // left -30 and offset -50, the new left of 20 gives r = -20 and the offset becomes -30,
        // which stops the left edge at 0.
        if (mViewRect.width() > mSurfaceFrame.width()) {
            if (offsetX < 0) {
                final int r = mSurfaceFrame.left - (mViewRect.left - offsetX);
                if (r < 0) {
                    offsetX -= r;
                }
            } else if (offsetX > 0) {
                final int r = mSurfaceFrame.right - (mViewRect.right - offsetX);
                if (r > 0) {
                    offsetX -= r;
                }
            }
        } else {
            // When the bitmap is narrower than the surface, it is kept inside the surface; for
            // surface right 1000, view right 980 and offset -50, r = -30 and the offset becomes
            // -20, which stops the right edge at 1000.
            if (offsetX < 0) {
                final int r = mSurfaceFrame.right - (mViewRect.right - offsetX);
                if (r < 0) {
                    offsetX -= r;
                }
            } else if (offsetX > 0) {
                final int r = mSurfaceFrame.left - (mViewRect.left - offsetX);
                if (r > 0) {
                    offsetX -= r;
                }
            }
        }

        // The vertical clamps follow the same two rules as the horizontal ones, using top and
        // bottom.
        if (mViewRect.height() > mSurfaceFrame.height()) {
            if (offsetY < 0) {
                final int r = mSurfaceFrame.top - (mViewRect.top - offsetY);
                if (r < 0) {
                    offsetY -= r;
                }
            } else if (offsetY > 0) {
                final int r = mSurfaceFrame.bottom - (mViewRect.bottom - offsetY);
                if (r > 0) {
                    offsetY -= r;
                }
            }
        } else {
            if (offsetY < 0) {
                final int r = mSurfaceFrame.bottom - (mViewRect.bottom - offsetY);
                if (r < 0) {
                    offsetY -= r;
                }
            } else if (offsetY > 0) {
                final int r = mSurfaceFrame.top - (mViewRect.top - offsetY);
                if (r > 0) {
                    offsetY -= r;
                }
            }
        }

        // Returns false with no redraw when clamping leaves no movement, for example at an edge.
        if ((offsetX != 0) || (offsetY != 0)) {
            mViewRect.offset(-offsetX, -offsetY);
            doInvalidate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 表示を移動する.
     */
    private boolean scrollViewRectByOffset(float offsetX, float offsetY) {
        // Truncation toward zero drops the fractions, so distances below one pixel do not move the
        // view.
        return scrollViewRectByOffset((int)offsetX, (int)offsetY);
    }

    private final ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        public boolean onScale(ScaleGestureDetector detector) {
            // Returning true lets the detector treat each event as handled, so every factor is
            // relative to the previous event, which matches updateScale multiplying it into the
            // current scale.
            if (updateScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY())) {
                doInvalidate();
            }

            return true;
        }
    };

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The double tap animates the toggle over DEFAULT_ZOOM_SPAN; zoomImpl ignores it when
            // zooming is off or the view is not ready.
            zoomImpl(DEFAULT_ZOOM_SPAN, getToggledScale());
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Any new touch halts a running fling at once.
            mFlingTask.stop();
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mOnScaledTouchListener != null) {
                mOnScaledTouchListener.onFling(e1, e2, velocityX, velocityY);
            }

            if (!canFling()) {
                return false;
            }

            // The gesture's own duration, from down to up, sets the fling's length; FlingTask
            // ignores gestures that lasted 500 ms or more.
            long span = e2.getEventTime() - e1.getEventTime();
            mFlingTask.start(span, velocityX, velocityY);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!canScroll(distanceX, distanceY)) {
                return false;
            }

            // スクロールするときはフリックとズームを停止する。
            mFlingTask.stop();
            mZoomTask.stop();
            scrollViewRectByOffset(distanceX, distanceY);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    private final FlingTask mFlingTask = new FlingTask();

    private final ZoomTask mZoomTask = new ZoomTask();

    private class FlingTask implements Runnable {

        private long mSpan = 0;

        private float mVelocityX = 0.0f;

        private float mVelocityY = 0.0f;

        private long mTimeBegin = 0;

        /**
         * Progress, from 0 to 1, reached on the previous frame, so that each frame moves only by
         * the difference in eased position.
         */
        private float mElapsed = 0;

        /**
         * アニメーションの開始.
         * 
         * @param span フリック時間
         * @param velocityX フリック速度(横方向)
         * @param velocityY フリック速度(縦方向)
         */
        public boolean start(long span, float velocityX, float velocityY) {
            if (span >= MAX_FLING_SPAN_THRESHOLD) {
                return false;
            }
            // The animation lasts four times the gesture and uses a quarter of the velocity; a 100
            // ms gesture at 2000 px/s gives a 400 ms animation that moves 500 pixels in total.
            mSpan = span * 4;
            mVelocityX = velocityX / 4;
            mVelocityY = velocityY / 4;
            mTimeBegin = System.currentTimeMillis();
            mElapsed = 0;
            // A later start overwrites the fields that an already posted run reads, without
            // removing it first.
            return post(this);
        }

        /**
         * アニメーションを停止.
         */
        public void stop() {
            // Removes any posted run, which ends the animation wherever it is.
            removeCallbacks(this);
        }

        @Override
        public void run() {
            final float elapsed = getElapsed(System.currentTimeMillis());
            // Sine easing on progress: the total move is one quarter of the velocity, in pixels,
            // fast at first and slowing to zero at the end.
            final double rate0 = Math.sin(mElapsed * Math.PI / 2);
            final double rate1 = Math.sin(elapsed * Math.PI / 2);
            // For a positive velocity the delta is negative, and scrollViewRectByOffset subtracts
            // it, so the bitmap moves in the fling direction; each frame is truncated to whole
            // pixels.
            final int dx = (int)(rate0 * mVelocityX - rate1 * mVelocityX);
            final int dy = (int)(rate0 * mVelocityY - rate1 * mVelocityY);

            scrollViewRectByOffset(dx, dy);
            mElapsed = elapsed;
            // Stops posting once progress reaches 1; a span of 0 reaches 1 on the first frame, so
            // all of the movement happens in one step.
            if (elapsed < 1) {
                postDelayed(this, ANIMATION_INTERVAL_MILLIS);
            }
        }

        /**
         * 経過量を取得する.
         * 
         * @param currentTimeMillis 現在時間
         * @return 1に近いほど、最終状態に近い
         */
        private float getElapsed(long currentTimeMillis) {
            final long elapsed = currentTimeMillis - mTimeBegin;
            // Clamped at 1 so that a late frame never overshoots the end of the easing curve.
            if (elapsed >= mSpan) {
                return 1.0f;
            } else {
                return (float)elapsed / mSpan;
            }
        }
    }

    private class ZoomTask implements Runnable {

        private long mSpan = 0;

        private float mScaleBegin = 0;

        private float mScaleEnd = 0;

        private long mTimeBegin = 0;

        /**
         * アニメーションの開始.
         * 
         * @param span アニメーション時間
         * @param scaleBegin 現在の拡大縮小率
         * @param scaleEnd 目的の拡大縮小率
         */
        public boolean start(long span, float scaleBegin, float scaleEnd) {
            // A span of 0 is handled without posting, which is how setBitmap snaps to the fit
            // scale.
            if (span < 0) {
                return false;
            }
            if (span == 0) {
                // setScaleImpl already redraws, so this draws the same state a second time.
                setScaleImpl(scaleEnd);
                doInvalidate();
                return true;
            }
            mSpan = span;
            mScaleBegin = scaleBegin;
            mScaleEnd = scaleEnd;
            mTimeBegin = System.currentTimeMillis();
            // The starting scale is captured now, so each frame interpolates from it rather than
            // from the previous frame.
            return post(this);
        }

        /**
         * アニメーションの開始.
         * 
         * @param span アニメーション時間
         * @param scaleEnd 目的の拡大縮小率
         */
        public boolean start(long span, float scaleEnd) {
            // Starts from whatever scale is showing, so a zoom that interrupts another one
            // continues from its current point.
            return start(span, mViewScale, scaleEnd);
        }

        /**
         * アニメーションの停止.
         */
        public void stop() {
            removeCallbacks(this);
        }

        @Override
        public void run() {
            final float elapsed = getElapsed(System.currentTimeMillis());
            final float scaleDiff = mScaleEnd - mScaleBegin;
            // Sine easing: at half the time the rate is about 0.707, so a zoom from 0.5 to 1.0
            // shows about 0.854.
            final float rate = (float)Math.sin(elapsed * Math.PI / 2);
            final float scale = mScaleBegin + rate * scaleDiff;
            // Each frame recentres the bitmap at the new scale, which drops any scroll offset made
            // before the zoom.
            setScaleImpl(scale);
            doInvalidate();

            if (elapsed < 1) {
                postDelayed(this, ANIMATION_INTERVAL_MILLIS);
            }
        }

        /**
         * 経過量を取得する.
         * 
         * @param currentTimeMillis 現在時間
         * @return 1に近いほど、最終状態に近い
         */
        private float getElapsed(long currentTimeMillis) {
            final long elapsed = currentTimeMillis - mTimeBegin;
            // Returns exactly 1 once the span has passed, so the last frame lands on the target
            // scale.
            if (elapsed >= mSpan) {
                return 1;
            } else {
                return (float)elapsed / mSpan;
            }
        }
    }
}
