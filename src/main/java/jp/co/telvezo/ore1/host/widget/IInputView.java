package jp.co.telvezo.ore1.host.widget;

/**
 * Every method returns a boolean instead of throwing, to report whether the call succeeded.
 */
public interface IInputView {

    /**
     * 終了処理を行います
     * @return 正常に終了した場合、trueを返します
     */
    boolean close();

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
     * @return 正常に表示できた場合、trueを返します
     */
    boolean show(int target, int locationX, int locationY);

    /**
     * タッチの保持を開始します
     * @param target 保持対象の指定
     * @param touchedX 保持位置のX座標
     * @param touchedY 保持位置のY座標
     * @return 正常に処理できた場合、trueを返します
     */
    boolean touchStart(int target, int touchedX, int touchedY);

    /**
     * タッチの保持を継続します
     * @param target 保持対象の指定
     * @param touchedX 保持位置のX座標
     * @param touchedY 保持位置のY座標
     * @return 正常に処理できた場合、trueを返します
     */
    boolean touchProgress(int target, int touchedX, int touchedY);

    /**
     * タッチの保持を終了します
     * @return 正常に処理できた場合、trueを返します
     */
    boolean touchFinish();

}
