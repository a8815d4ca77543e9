package jp.co.telvezo.optimalremote;

/**
 * Microphone of the voice chat, as the room's mute button sees it.
 */
interface IORIAMicControllerAdapter {

    boolean isMute();

    void setMicEnable(boolean enable);
}
