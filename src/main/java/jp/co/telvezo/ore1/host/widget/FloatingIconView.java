/*
 * Shows an icon as a floating window with a balloon window under it, whose text fades in, waits,
 * fades out and is then removed. The constructor inflates both layouts, builds the two alpha
 * animations from Params and attaches one touch listener only when a resume runnable is given.
 * show adds the icon, then places the balloon below the icon image and starts the fade-in. The
 * fade-in's end starts the fade-out, and the fade-out's end removes the balloon. Touching the icon
 * hides both windows and runs the runnable; touching the balloon text starts its fade-out at once.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;

/**
 * フローティングのアイコンと吹き出しを表示するクラス
 *
 */
public class FloatingIconView {

    // マネージャー
    private final FloatingViewManager mManager;
    // 表示時にハンドリングする処理
    private final Runnable mOnResumeHandler;
    // パラメータ
    private final Params mParams;
    // アイコン
    private final View mViewFloatingIcon;
    // 吹き出し
    private final View mViewFloatingBalloon;
    // アイコンを表示対象
    private final ImageView mImageViewIcon;
    // 吹き出しの表示対象
    private final TextView mTextViewBalloon;

    /**
     * Builder-style settings: the four ids are fixed, and the other fields have defaults and
     * chainable setters. Alpha, fade timings and icon gravity are read when FloatingIconView is
     * built, but show reads alpha and gravity again on each call, so later Params changes reach
     * only the show-time parts.
     */
    public static class Params {
        /**
         * Layout resources inflated for the icon and balloon windows, and the ids of the image and
         * text views looked up inside them.
         */
        private final int iconLayoutId;
        private final int balloonLayoutId;
        private final int iconViewId;
        private final int balloonTextViewId;
        // 表示位置
        private int gravity = Gravity.TOP | Gravity.RIGHT;
        // フェードインの開始オフセット[ミリ秒]
        private long fadeInStartOffsetMillis = 0;
        // フェードインにかける時間[ミリ秒]
        private long fadeInDurationMillis = 500;
        // フェードアウトの開始オフセット[ミリ秒]
        private long fadeOutStartOffsetMillis = 3 * 1000;
        // フェードアウトにかける時間[ミリ秒]
        private long fadeOutDurationMillis = 1500;
        // -----------------------------------------------------
        // * アルファ値（0f～1fで指定する）
        // -----------------------------------------------------
        private float alpha = 1f;

        public Params(int iconLayoutId, int balloonLayoutId, int iconViewId, int balloonTextViewId) {
            this.iconLayoutId = iconLayoutId;
            this.balloonLayoutId = balloonLayoutId;
            this.iconViewId = iconViewId;
            this.balloonTextViewId = balloonTextViewId;
        }

        /**
         * 表示位置の設定
         * @param gravity @see {@link Gravity}
         */
        public Params setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * フェードインアニメーションのパラメータ設定
         *
         * @param startOffsetMillis 開始オフセット（ミリ秒）
         * @param durationMillis 実行時間（ミリ秒）
         */
        public Params setFadeInParams(long startOffsetMillis, long durationMillis) {
            this.fadeInStartOffsetMillis = startOffsetMillis;
            this.fadeInDurationMillis = durationMillis;
            return this;
        }

        /**
         * フェードアウトアニメーションのパラメータ設定
         *
         * @param startOffsetMillis 開始オフセット（ミリ秒）
         * @param durationMillis 実行時間（ミリ秒）
         */
        public Params setFadeOutParams(long startOffsetMillis, long durationMillis) {
            this.fadeOutStartOffsetMillis = startOffsetMillis;
            this.fadeOutDurationMillis = durationMillis;
            return this;
        }

        // -----------------------------------------------------
        // * アルファ値（0～255の間で指定する）
        // -----------------------------------------------------

        public Params setAlpha(int alpha) {
            // Maps 0..255 onto 0..1 before clamping, e.g. 128 gives about 0.502, and 300 gives
            // about 1.18, which is clamped to 1.
            return setAlpha(alpha / 255f);
        }

        // -----------------------------------------------------
        // * アルファ値（0f～1fで指定する）
        // -----------------------------------------------------

        public Params setAlpha(float alpha) {
            // Out-of-range values are clamped, e.g. -0.5 becomes 0 and 1.5 becomes 1.
            this.alpha = Math.min(1f, Math.max(0f, alpha));
            return this;
        }
    };

    // アイコンの表示パラメータ
    private final FloatingViewParams mParamsIcon = new FloatingViewParams();
    // 吹き出しの表示パラメータ
    private final FloatingViewParams mParamsBalloon = new FloatingViewParams();
    // フェードインのアニメーション
    private final AlphaAnimation mFadeInAnimation;
    // フェードアウトのアニメーション
    private final AlphaAnimation mFadeOutAnimation;

    /**
     * コンストラクタ
     *
     * @param manager フローティングビューマネージャー
     * @param context コンテキスト
     * @param onResumeHandler アイコンをタッチした時に実行する処理
     * @param params パラメータ
     * @exception NullPointerException manager or context or params is null
     */
    public FloatingIconView(FloatingViewManager manager, Context context, Runnable onResumeHandler, Params params) {
        if (manager == null) {
            throw new NullPointerException("manager must be not null.");
        }
        if (context == null) {
            throw new NullPointerException("context must be not null.");
        }
        if (params == null) {
            throw new NullPointerException("params must be not null.");
        }
        mManager = manager;
        mOnResumeHandler = onResumeHandler;
        mParams = params;
        // レイアウトをインフレート
        mViewFloatingIcon = inflateFloatingIconView(context);
        mViewFloatingBalloon = inflateFloatingBalloonView(context);
        mImageViewIcon = (ImageView)mViewFloatingIcon.findViewById(params.iconViewId);
        if (mViewFloatingBalloon != null) {
            mTextViewBalloon = (TextView)mViewFloatingBalloon.findViewById(params.balloonTextViewId);
        } else {
            mTextViewBalloon = null;
        }
        // フェードインアニメーション
        mFadeInAnimation = new AlphaAnimation(0f, mParams.alpha);
        mFadeInAnimation.setAnimationListener(mFadeInListener);
        mFadeInAnimation.setStartOffset(params.fadeInStartOffsetMillis);
        mFadeInAnimation.setDuration(params.fadeInDurationMillis);
        // フェードアウトアニメーション
        mFadeOutAnimation = new AlphaAnimation(mParams.alpha, 0f);
        mFadeOutAnimation.setAnimationListener(mFadeOutListener);
        mFadeOutAnimation.setStartOffset(params.fadeOutStartOffsetMillis);
        mFadeOutAnimation.setDuration(params.fadeOutDurationMillis);
        // Without a resume runnable no listener is attached, the icon window is marked not
        // touchable and the icon root is made not clickable.
        if (onResumeHandler != null) {
            mViewFloatingIcon.setOnTouchListener(mTouchListener);
            if (mViewFloatingBalloon != null) {
                mViewFloatingBalloon.setOnTouchListener(mTouchListener);
            }
            mImageViewIcon.setOnTouchListener(mTouchListener);
            // 吹き出しをタッチ可能
            if (mTextViewBalloon != null) {
                mTextViewBalloon.setOnTouchListener(mTouchListener);
            }
            // タッチイベントを受け取る
            mParamsIcon.setTouchable(true);
        } else {
            // タッチイベントを受け取らない
            mParamsIcon.setTouchable(false);
            // マウスクリックも受け付けない
            mViewFloatingIcon.setClickable(false);
        }
        // 表示位置
        mParamsIcon.setGravity(params.gravity);
    }

    /**
     * アイコンを表示し、その下に吹き出しを表示する
     */
    public void show() {
        // アイコンを表示する
        mManager.addView(mViewFloatingIcon, mParamsIcon);
        // 吹き出しが画面上位置を決定する
        mImageViewIcon.post(new Runnable() {
            // Posting to the image view puts this on a later turn of the UI thread's queue, after
            // the icon window was added, so getBottom can place the balloon. A zero-length
            // animation with fill-after holds the icon image and balloon root at Params.alpha. The
            // balloon is added only while the icon is still added, so a hide between show and this
            // run leaves both off screen.
            public void run() {
                // 0デュレーションのアニメーションで透過率を指定する。
                final AlphaAnimation alphaAnim = new AlphaAnimation(mParams.alpha, mParams.alpha);
                alphaAnim.setDuration(0);
                alphaAnim.setFillAfter(true);
                // アイコンをStartさせる
                mImageViewIcon.startAnimation(alphaAnim);
                if (mManager.viewIsAdded(mViewFloatingIcon)) {
                    mParamsBalloon.setTouchable(mOnResumeHandler != null);
                    mParamsBalloon.setGravity(mParams.gravity);
                    // y is the image's bottom edge inside the icon layout, e.g. 48 for an image
                    // ending 48 px down; with the icon's gravity this puts the balloon under the
                    // icon.
                    mParamsBalloon.setPosition(0, mImageViewIcon.getBottom());
                    if (mViewFloatingBalloon != null) {
                        mManager.addView(mViewFloatingBalloon, mParamsBalloon);
                        // 吹き出しをStartさせる
                        mViewFloatingBalloon.startAnimation(alphaAnim);
                    }
                    // 吹き出しのフェードインを開始する
                    if (mTextViewBalloon != null) {
                        mTextViewBalloon.startAnimation(mFadeInAnimation);
                    }
                }
            }
        });
    }

    /**
     * 表示を非表示にする。
     */
    public void hide() {
        // Animations are cancelled first, so a later show restarts the fade-in from its beginning.
        // Both removals are issued even if the balloon was already removed after its fade-out.
        cancelAnimation();
        if (mViewFloatingBalloon != null) {
            mManager.removeView(mViewFloatingBalloon);
        }
        mManager.removeView(mViewFloatingIcon);
    }

    /**
     * 画面表示／非表示
     * @param visibled 表示の場合は true, 非表示の場合は false
     */
    public void setVisibled(boolean visibled) {
        if (visibled) {
            show();
        } else {
            hide();
        }
    }

    private View inflateFloatingIconView(Context context) {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating without a parent means the layout root's own layout attributes are not
        // applied. A missing resource yields null instead of an exception.
        try {
            return li.inflate(mParams.iconLayoutId, null);
        } catch (Resources.NotFoundException e) {}
        return null;
    }

    private View inflateFloatingBalloonView(Context context) {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            return li.inflate(mParams.balloonLayoutId, null);
        } catch (Resources.NotFoundException e) {}
        return null;
    }

    /**
     * One listener serves the icon root, image, balloon root and text views. It acts on every
     * motion event it receives, whatever the action, so a down event already hides or fades.
     */
    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // クリックした箇所の確認
            int x = (int)event.getX();
            int y = (int)event.getY();
            // The touch point is in the touched view's own coordinates: a touch on the image or the
            // text is a hit, and one on a window's root is compared with its child's bounds,
            // inclusive on all four edges.
            if (view == mImageViewIcon || (view == mViewFloatingIcon && isPointInView(mImageViewIcon, x, y))) {
                // アイコンをクリック
                hide();
                // hide is called before the runnable, so both windows have already been asked to
                // go when it runs.
                mOnResumeHandler.run();
                return true;
            }
            if (view == mTextViewBalloon || (view == mViewFloatingBalloon && isPointInView(mTextViewBalloon, x, y))) {
                // 吹き出しのテキストをクリック: the fade-out starts now, skipping its start offset
                mFadeOutAnimation.setStartTime(
                        AnimationUtils.currentAnimationTimeMillis() - mFadeOutAnimation.getStartOffset());
                // setAnimation keeps the start time set above, whereas startAnimation would
                // restart from the first frame and wait out the offset again. With a 3000 ms
                // offset the start time moves 3000 ms back, so the 1500 ms fade runs from now and
                // its end listener removes the balloon. invalidate makes the view draw, which
                // drives the animation.
                mTextViewBalloon.setAnimation(mFadeOutAnimation);
                mTextViewBalloon.invalidate();
                return true;
            }
            // Touches on a root outside its child's bounds are not consumed.
            return false;
        }

        // v's bounds are in its parent's coordinates, the same space as the touched root's own
        // coordinates. With left 10 and right 50, x 50 is inside and x 51 is not. A null view,
        // such as a missing balloon text, never matches.
        private boolean isPointInView(View v, int x, int y) {
            if (v == null) {
                return false;
            }
            if (x < v.getLeft()) {
                return false;
            }
            if (x > v.getRight()) {
                return false;
            }
            if (y < v.getTop()) {
                return false;
            }
            if (y > v.getBottom()) {
                return false;
            }
            return true;
        }
    };

    // フェードインリスナー
    private final Animation.AnimationListener mFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
        // Starting the fade-out here makes its start offset count from the end of the fade-in, not
        // from show.
        @Override
        public void onAnimationEnd(Animation animation) {
            // 終了時にフェードアウトを仕掛ける
            if (mTextViewBalloon != null) {
                mTextViewBalloon.startAnimation(mFadeOutAnimation);
            }
        }
    };

    // フェードアウトリスナー
    private final Animation.AnimationListener mFadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
        // Only the balloon window is removed; the icon stays until hide.
        @Override
        public void onAnimationEnd(Animation animation) {
            // 吹き出しを非表示に設定
            if (mViewFloatingBalloon != null) {
                mManager.removeView(mViewFloatingBalloon);
            }
        }
    };

    // ------------------------------------------------------------------------------------------------------------------------

    /**
     * アニメーションをキャンセルする。
     */
    private void cancelAnimation() {
        // フェードインのアニメーションキャンセル
        mFadeInAnimation.reset();
        // フェードアウトのアニメーションキャンセル
        mFadeOutAnimation.reset();
        // 吹き出しのアニメーションを解除
        if (mTextViewBalloon != null) {
            // Clearing detaches any running animation from the text, and the resets above put both
            // animations back at their beginning for the next show.
            mTextViewBalloon.clearAnimation();
        }
    }

}
