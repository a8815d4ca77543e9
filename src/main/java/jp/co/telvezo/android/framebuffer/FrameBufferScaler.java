package jp.co.telvezo.android.framebuffer;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

/**
 * 端末の表示密度からフレームバッファ用のスケール値を求めるサポートクラス。
 *
 */
public class FrameBufferScaler
{
    private static final String TAG = FrameBufferScaler.class.getSimpleName();

    /**
     * SCALE値は65535です。
     */
    private static final float SCALE = 65535.0f;

    /**
     * Clamps density to the range 1 to 10, e.g. 0.75 gives 1.0 and 12.0 gives 10.0.
     */
    public static float roundDensity(float density)
    {
        // The upper bound is applied first, but because min precedes max the result always lies in
        // the range 1 to 10.
        density = Math.min( density, 10.0f ); // 密度の最大値として10x の状態を使用する。//TODO 上限値についてはあとあと検討すべき。
        density = Math.max( density,  1.0f ); // density は 1-10 に丸める;
        return density;
    }

    /**
     * 標準 1/density が得られる。
     *
     * @param density 通常1から10程度の値
     * @return 適切なスケール値
     */
    public static float getReasonableScale(float density)
    {
        float rounded = roundDensity(density);
        // Because the rounded value is at least 1, this never divides by zero and the result lies
        // in 0.1 to 1.0; e.g. density 2.0 gives 0.5.
        float reasonable = 1.0f / rounded;

        Log.i(TAG, String.format("getReasonableScale(%f -> %f), %f", density, rounded, reasonable));

        return reasonable;
    }

    public static float getReasonableScale(DisplayMetrics metrics)
    {
        if(null == metrics)
        {   throw new IllegalArgumentException("metrics is null.");
        }
        return getReasonableScale(metrics.density);
    }

    public static float getReasonableScale(WindowManager wm)
    {
        if(null == wm)
        {   throw new IllegalArgumentException("wm is null.");
        }
        // The metrics come from the default display only.
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return getReasonableScale(metrics);
    }

    /**
     * Rejects zero and negative scales; NaN passes the check because the comparison is false.
     */
    private static float getScaledReasonableScaleImpl(float reasonableDividedScale, float scale)
    {
        if(scale <= 0.0f)
        {   throw new IllegalArgumentException("scale must be greater than 0.");
        }

        return reasonableDividedScale * scale;
    }

    /**
     * 標準 1/density に scale を掛けた値が得られる。
     *
     * @param density 通常1から10程度の値
     * @param scale 掛け合わせるスケール値（0より大きい値）
     * @return スケール値
     */
    public static float getScaledReasonableScale(float density, float scale)
    {
        return getScaledReasonableScaleImpl(getReasonableScale(density), scale);
    }

    public static float getScaledReasonableScale(DisplayMetrics metrics, float scale)
    {
        return getScaledReasonableScaleImpl(getReasonableScale(metrics), scale);
    }

    public static float getScaledReasonableScale(WindowManager wm, float scale)
    {
        return getScaledReasonableScaleImpl(getReasonableScale(wm), scale);
    }

    /**
     * Uses SCALE, so density 2.0 gives 0.5 * 65535 = 32767.5.
     */
    public static float getScaledReasonableScale(float density)
    {
        return getScaledReasonableScale(density, SCALE);
    }

    public static float getScaledReasonableScale(DisplayMetrics metrics)
    {
        return getScaledReasonableScale(metrics, SCALE);
    }

    public static float getScaledReasonableScale(WindowManager wm)
    {
        return getScaledReasonableScale(wm, SCALE);
    }
}
