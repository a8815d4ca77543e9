package jp.co.telvezo.optimalremote;

/**
 * Speakerphone of the voice chat, as the room's speaker button sees it.
 */
interface IORIASpeakerControllerAdapter {

    boolean isSpeaker();

    void setSpeakerEnable(boolean enable);
}
