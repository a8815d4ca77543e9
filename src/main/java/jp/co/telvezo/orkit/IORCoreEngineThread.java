/*
 * An engine that reports whether it is running and accepts tasks for its own thread, either at
 * once or after a delay.
 */
package jp.co.telvezo.orkit;

public interface IORCoreEngineThread extends IORCoreEngine {
    boolean isRunning();

    boolean runOnEngineThread(Runnable r);

    boolean post(Runnable r);

    boolean postDelayed(Runnable r, long delayMillis);
}
