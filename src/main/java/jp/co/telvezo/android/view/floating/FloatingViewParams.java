package jp.co.telvezo.android.view.floating;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Objects;

import jp.co.telvezo.android.OsVersion;

/**
 * フローティング {@code View} のパラメータを表す{@code class}です。
 *
 */
public class FloatingViewParams {

	private int mGravity = Gravity.TOP | Gravity.RIGHT;

	private boolean mTouchable = false;

	private boolean mThroughTouchEnabled = true;

	private boolean mNoLimitAllowed = false;

	private int mX = 0;

	private int mY = 0;

	private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

	private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	private float mAlpha = 1.0f;

	/**
	 * デフォルトコンストラクタです。タッチ不可、重力が右上、画面外への配置を許可しない、座標が (0, 0)、
	 * 大きさが {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT WRAP_CONTENT}
	 * 、{@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT WRAP_CONTENT}、不透明、にそれぞれ設定され
	 * ています。
	 */
	public FloatingViewParams() {
	}

	/**
	 * コピーコンストラクタです。
	 * 
	 * @param src
	 *            コピー元
	 * 
	 * @throws NullPointerException
	 *             {@code src} が {@code null} の場合
	 */
	public FloatingViewParams(FloatingViewParams src) {
		if (src == null) throw new NullPointerException("src must be not null.");

		mGravity = src.mGravity;
		mTouchable = src.mTouchable;
		mThroughTouchEnabled = src.mThroughTouchEnabled;
		mNoLimitAllowed = src.mNoLimitAllowed;
		mX = src.mX;
		mY = src.mY;
		mWidth = src.mWidth;
		mHeight = src.mHeight;
		mAlpha = src.mAlpha;
	}

	/**
	 * ウィンドウ位置を取り扱う際の重力（
	 * {@link Gravity#LEFT}、
	 * {@link Gravity#TOP}、 {@link Gravity#RIGHT}、{@link Gravity#BOTTOM}、
	 * {@link Gravity#CENTER_HORIZONTAL} 、{@link Gravity#CENTER_VERTICAL} 、
	 * {@link Gravity#CENTER}のいずれかの組み合わせ）を設定します。
	 * 
	 * @param gravity
	 *            {@code View}の描画位置の重力
	 * 
	 * @return params
	 * 
	 * @throws IllegalArgumentException
	 *             {@code gravity}に水平・垂直いずれの重力も含まれない場合
	 * 
	 */
	public FloatingViewParams setGravity(int gravity) {
		// Either axis alone is enough; for example Gravity.TOP passes because only the vertical
		// bits are needed.
		boolean hasHorz = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != 0;
		boolean hasVert = (gravity & Gravity.VERTICAL_GRAVITY_MASK) != 0;
		if (!hasHorz && !hasVert)
			throw new IllegalArgumentException("gravity is invalid.");
		mGravity = gravity;
		return this;
	}

	/**
	 * FloatingView がタッチに応答するか否かを設定します。
	 * {@link #setTouchable(boolean, boolean) setTouchable(touchable, true)} と等価です。
	 * 
	 * @param touchable
	 *            タッチに応答するか否か
	 * 
	 * @return params
	 * 
	 */
	public FloatingViewParams setTouchable(boolean touchable) {
		return setTouchable(touchable, true);
	}

	/**
	 * FloatingView がタッチに応答するか否かを設定します。
	 * @param touchable
	 *            タッチに応答するか否か
	 * @param through
	 *            タッチ可能な場合に、ウィンドウ外へのタッチを他のウィンドウへ通すか否か
	 * 
	 * @return params
	 */
	public FloatingViewParams setTouchable(boolean touchable, boolean through) {
		mTouchable = touchable;
		mThroughTouchEnabled = through;
		return this;
	}

	/**
	 * 
	 * FloatingView を画面の制限を超えて配置できるか否かを設定します。
	 * 
	 * @param allowed
	 *            画面の制限を超えた配置を許可するか否か
	 * 
	 * @return params
	 * 
	 */
	public FloatingViewParams setNoLimitAllowed(boolean allowed) {
		mNoLimitAllowed = allowed;
		return this;
	}

	/**
	 * FloatingViewの座標を設定します<p>
	 * 座標は設定された {@link Gravity} を基準に解釈されます。デフォルトの {@code Gravity.TOP | Gravity.RIGHT} <br>
	 * の場合は右上が基準となります。
	 * @param x
	 *            {@code FloatingView}X座標
	 * @param y
	 *            {@code FloatingView}Y座標
	 * 
	 * @return params
	 * 
	 */
	public FloatingViewParams setPosition(int x, int y) {
		mX = x;
		mY = y;
		return this;
	}

	/**
	 * FloatingViewの大きさを変更します
	 * 
	 * @param width
	 *            {@code FloatingView}の幅
	 * @param height
	 *            {@code FloatingView}の高さ
	 * 
	 * @return params
	 * 
	 */
	public FloatingViewParams setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		return this;
	}

	/**
	 * FloatingViewの透明度を設定します。透明度は 0.0 から 1.0の間でなければなりません。<br>
	 * 1.0 が不透明で、 0.0 が透明です。
	 * @param alpha
	 *            透明度
	 * 
	 * @return params
	 * 
	 * @throws IllegalArgumentException
	 *             {@code alpha} が範囲外の場合
	 */
	public FloatingViewParams setAlpha(float alpha) {
		if (alpha < 0.0f || alpha > 1.0f)
			throw new IllegalArgumentException("alpha is invalid.");
		mAlpha = alpha;
		return this;
	}

	/**
	 * このパラメータを {@link WindowManager.LayoutParams} に変換します。
	 * 
	 * @return 変換された {@code WindowManager.LayoutParams}
	 */
	public WindowManager.LayoutParams toLayoutParams() {
		// The WRAP_CONTENT sizes passed to the constructor are replaced by mWidth and mHeight
		// below.
		WindowManager.LayoutParams result =
				new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						getLayoutType(),
						getLayoutFlags(),
						PixelFormat.TRANSLUCENT);
		result.gravity = mGravity;
		result.x = mX;
		result.y = mY;
		result.width = mWidth;
		result.height = mHeight;
		result.alpha = mAlpha;
		return result;
	}

	@Override
	public boolean equals(Object anObject) {
		if (anObject == null) return false;

		if (!(anObject instanceof FloatingViewParams)) return false;

		FloatingViewParams right = (FloatingViewParams) anObject;
		return mGravity == right.mGravity &&
				mTouchable == right.mTouchable &&
				mThroughTouchEnabled == right.mThroughTouchEnabled &&
				mNoLimitAllowed == right.mNoLimitAllowed &&
				mX == right.mX &&
				mY == right.mY &&
				mWidth == right.mWidth &&
				mHeight == right.mHeight &&
				mAlpha == right.mAlpha;
	}

	@Override
	public int hashCode() {
		return Objects.hash(mGravity, mTouchable, mThroughTouchEnabled, mNoLimitAllowed, mX, mY, mWidth, mHeight, mAlpha);
	}

	/**
	 * タッチ設定と OS バージョンに合わせたウィンドウタイプを返します。
	 * 
	 * @return ウィンドウタイプ
	 */
	protected int getLayoutType() {
		// A non-touchable window uses the overlay type; together with FLAG_NOT_TOUCHABLE from
		// getLayoutFlags() it never receives input.
		if (!mTouchable) {
			return WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		}
		else {
			if (mThroughTouchEnabled) {
				// Touchable with pass-through gives the alert type on ICS or newer and the overlay
				// type on older versions.
				return OsVersion.isIcsOrNewer()
						? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
						: WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
			}
			else {
				return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}
		}
	}

	/**
	 * 各種OSバージョンに合わせたFlagを設定して返します
	 * 
	 * @return ウィンドウフラグ
	 */
	protected int getLayoutFlags() {
		int result = 0;
		if (mNoLimitAllowed) {
			result |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		}
		if (!mTouchable) {
			result |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		}
		else {
			// On ICS or newer, FLAG_NOT_TOUCH_MODAL passes touches outside the window to the
			// windows behind it; older versions only get FLAG_WATCH_OUTSIDE_TOUCH.
			if (OsVersion.isIcsOrNewer()) {
				result |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			}
			else {
				result |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			}
		}
		return result;
	}

}
