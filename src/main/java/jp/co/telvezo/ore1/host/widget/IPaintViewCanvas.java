package jp.co.telvezo.ore1.host.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * The dirty flag tells the caller whether draw must run again. The matrix maps the bitmap into the
 * target canvas.
 */
public interface IPaintViewCanvas extends IPaintView {

    /**
     * Dirtyかどうかを取得します
     * @return Dirtyの場合、trueを返します
     */
    boolean isDirty();

    /**
     * Dirtyかどうかを設定します
     * @param dirty Dirtyにする場合、trueを指定します
     * @see #isDirty()
     */
    void setDirty(boolean dirty);

    /**
     * Bitmapのcanvasへの描画を実行します
     * @param canvas 描画対象のCanvas
     * @param matrix Canvas変換Matrix
     */
    void draw(Canvas canvas, Matrix matrix);

}
