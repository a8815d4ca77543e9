package jp.co.telvezo.orkit;

/**
 * Connection lifecycle driven by an engine: open once, then progress is called repeatedly until it
 * returns false, then close.
 */
public interface IORCoreConnection {
    /**
     * 接続を開始 (closeされるまで維持)。
     *
     * @return true:成功
     */
    public abstract boolean open();

    /**
     * 切断。
     *
     * @return true:成功
     */
    public abstract boolean close();

    /**
     * 接続の中断を開始。
     *
     * @return true:成功
     */
    public abstract boolean shutdown();

    /**
     * @param elapsedMillis 経過時間[msec]
     * @return true:接続中
     */
    public abstract boolean progress(long elapsedMillis);
}
