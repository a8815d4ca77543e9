package jp.co.telvezo.ore1.host.widget;

/**
 * show must come after start. hide and move act only on a view already shown.
 */
public interface IPointView {

    /**
     * 開始処理を行います
     * @return 正常に開始した場合、trueを返します
     */
    boolean start();

    /**
     * 停止処理を行います
     * @return 正常に停止した場合、trueを返します
     */
    boolean stop();

    /**
     * 画面にViewを表示します（開始済が前提です）
     * @param target 表示するViewの指定
     * @param locationX Viewの位置（X座標）
     * @param locationY Viewの位置（Y座標）
     * @return 正常に表示された場合、trueを返します
     */
    boolean show(int target, int locationX, int locationY);

    /**
     * 画面に表示されたViewを消します
     * @return 正常に消された場合、trueを返します
     */
    boolean hide();

    /**
     * 画面に表示されたViewを移動します
     * @param locationX Viewの位置（X座標）
     * @param locationY Viewの位置（Y座標）
     * @return 正常に移動された場合、trueを返します
     */
    boolean move(int locationX, int locationY);

}
