/*
 * Adds pause and resume to the engine contract of start, stop, cancel and progress.
 */
package jp.co.telvezo.orkit;

public interface IORCoreEngine extends IORCoreEngineBase {
    void pause();

    void resume();
}
