package jp.co.telvezo.ore1.host.widget;

/**
 * The calls go press, then any number of moves, then release. Moves outside that sequence may be
 * rejected by implementations.
 */
public interface IPaintView {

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
     * 押下します（押下を開始します）
     * @param x 押下位置のX座標
     * @param y 押下位置のY座標
     * @return 正常に押下された場合、trueを返します
     */
    boolean press(int x, int y);

    /**
     * 移動します（押下を継続します）
     * @param x 移動位置のX座標
     * @param y 移動位置のY座標
     * @return 正常に移動した場合、trueを返します
     */
    boolean move(int x, int y);

    /**
     * リリースします（押下を終了します）
     * @param x リリース位置のX座標
     * @param y リリース位置のY座標
     * @return 正常にリリースされた場合、trueを返します
     */
    boolean release(int x, int y);

    /**
     * 描画をクリアします
     * @return 正常にクリアされた場合、trueを返します
     */
    boolean clear();

}
