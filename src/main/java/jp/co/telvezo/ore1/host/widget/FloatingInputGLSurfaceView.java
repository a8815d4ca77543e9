/*
 * Draws a bitmap on a floating GL surface at each recently reported input point, each copy fading
 * out with its age. show and touchProgress append timestamped points to a list under
 * mInputPointLock. The renderer, on the GL thread, takes the same lock each frame, draws every
 * point whose alpha is above zero and removes the ones that have faded out. The window is set up
 * from the top-left and marked not touchable.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.Gravity;

import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.telvezo.android.opengl.Simple2DRenderer;
import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;
import jp.co.telvezo.android.view.floating.opengl.FloatingGLSurfaceView;

public class FloatingInputGLSurfaceView extends FloatingGLSurfaceView implements IInputView {

    private final Bitmap mBitmap;
    // ビットマップの幅
    private final int mBitmapWidth;

    /**
     * Drawing size is the bitmap width scaled by screen density, e.g. a 32 px bitmap at density 2
     * is drawn at 64.
     */
    private final float mPointSize;

    private final long mFadeOutOffsetMillis;
    private final long mFadeOutDurationMillis;

    private final Object mInputPointLock = new Object();
    /**
     * Points in arrival order, oldest first, shared between the input calls and the GL thread.
     */
    private final LinkedList<InputPoint> mInputPoint = new LinkedList<InputPoint>();

    // ------------------------------------------------------------------------------------------------------------------------

    /**
     * 入力した座標を表現するためのクラス
     *
     */
    private class InputPoint {
        // 入力時刻
        private final long mTick = System.currentTimeMillis();
        // X座標
        private final int mX;
        // Y座標
        private final int mY;

        public InputPoint(int x, int y) {
            mX = x;
            mY = y;
        }

        /**
         * Alpha stays 1 until the offset has passed, then falls linearly to 0 over the duration.
         * With offset 500 and duration 1000, alpha is still 1 at elapsed 500 because the test is
         * strict, 0.5 at 1000, and 0 at 1500 or later.
         */
        public float getAlpha(long t) {
            float alpha = 1f;
            long elapsed = t - mTick;
            if (elapsed > mFadeOutOffsetMillis) {
                elapsed = elapsed - mFadeOutOffsetMillis;
                if (elapsed < mFadeOutDurationMillis) {
                    // A zero duration never reaches this branch, because elapsed < 0 is false once
                    // elapsed is positive, so there is no division by zero.
                    alpha = 1f - (elapsed / (float)mFadeOutDurationMillis);
                } else {
                    alpha = 0f;
                }
            }
            return alpha;
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param manager フローティングビューマネージャー
     * @param handler ハンドラ
     * @param bitmap ビットマップイメージ
     * @param fadeOutOffsetMillis フェードアウトの開始オフセット（ミリ秒）
     * @param fadeOutDurationMillis フェードアウトにかける時間（ミリ秒）
     */
    public FloatingInputGLSurfaceView(Context context, FloatingViewManager manager, Handler handler, Bitmap bitmap, long fadeOutOffsetMillis, long fadeOutDurationMillis) {
        super(context, manager, handler, false);
        mFadeOutOffsetMillis = fadeOutOffsetMillis;
        mFadeOutDurationMillis = fadeOutDurationMillis;
        mBitmap = bitmap;
        mBitmapWidth = bitmap.getWidth();
        float density = context.getResources().getDisplayMetrics().density;
        mPointSize = mBitmapWidth * density;

        // 必ず呼び出す。
        setup();
    }

    /**
     * 画面表示を終了する。
     */
    @Override
    public boolean close() {
        // The bitmap is recycled before the base close, so no new texture can be made from it
        // afterwards.
        mBitmap.recycle();
        return super.close();
    }

    /**
     * 画面表示を開始する。
     */
    @Override
    public boolean start() {
        return super.start();
    }

    /**
     * 画面表示を終了する。
     */
    @Override
    public boolean stop() {
        return super.stop();
    }

    /**
     * マウスカーソルを表示する。
     */
    @Override
    public boolean show(int action, int x, int y) {
        // Every call adds a point, even a repeat of the same coordinates; the action is not read.
        synchronized (mInputPointLock) {
            mInputPoint.add(new InputPoint(x, y));
        }
        return true;
    }

    /**
     * タッチ開始処理
     */
    @Override
    public boolean touchStart(int action, int index, int count) {
        // Touch start and finish record nothing; only positions from show and touchProgress are
        // drawn.
        return true;
    }

    /**
     * タッチ移動処理
     */
    @Override
    public boolean touchProgress(int id, int x, int y) {
        // The pointer id is not read, so points from different pointers share one list.
        synchronized (mInputPointLock) {
            mInputPoint.add(new InputPoint(x, y));
        }
        return true;
    }

    /**
     * タッチ終了処理
     */
    @Override
    public boolean touchFinish() {
        return true;
    }

    // ------------------------------------------------------------------------------------------------------------------------

    @Override
    protected FloatingViewParams createViewParams() {
        final FloatingViewParams params = new FloatingViewParams();
        params.setGravity(Gravity.TOP | Gravity.LEFT);
        params.setTouchable(false);
        params.setNoLimitAllowed(true);
        return params;
    }

    @Override
    protected GLSurfaceView.Renderer createRenderer() {
        // Hands over the bitmap set in the constructor; the renderer keeps its own reference to
        // it.
        return new Renderer(mBitmap);
    }

    // ------------------------------------------------------------------------------------------------------------------------

    private class Renderer extends Simple2DRenderer {

        private int mTextureId;
        private final Bitmap mBitmap;

        public Renderer(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            super.onSurfaceCreated(gl, config);
            // A texture is made from the same bitmap each time the surface is created.
            mTextureId = makeTexture(gl, mBitmap);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            super.onDrawFrame(gl);
            InputPoint inputPoint;
            int x, y;
            float alpha;
            // One timestamp serves the whole frame, so all points fade against the same moment.
            final long t = System.currentTimeMillis();
            synchronized (mInputPointLock) {
                int i = 0;
                while (i < mInputPoint.size()) {
                    inputPoint = mInputPoint.get(i);
                    x = inputPoint.mX;
                    y = inputPoint.mY;
                    // アルファ値を取得
                    alpha = inputPoint.getAlpha(t);
                    // Removing at index i shifts the next point into i, so i advances only after a
                    // draw. The loop ends once every remaining point has been drawn once.
                    if (alpha > 0f) {
                        drawTexture(gl, mTextureId, mBitmapWidth, mBitmapWidth, x, y, mPointSize, alpha);
                        ++i;
                    } else {
                        // アルファ値０の時はリストから取り除く
                        mInputPoint.remove(i);
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------

}
