package jp.co.telvezo.orkit;

/**
 * Basic engine lifecycle; progress returning false ends the run.
 */
public interface IORCoreEngineBase {
    /**
     *
     * @return true:成功
     */
    boolean start();

    /**
     *
     * @return true:成功
     */
    boolean stop();

    /**
     *
     * @return true:成功
     */
    boolean cancel();

    /**
     *
     * @return true:継続
     */
    boolean progress(long elapsedMillis);
}
