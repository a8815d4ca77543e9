package jp.co.telvezo.optimalremote;

/**
 * Tells the room whether voice chat is on.
 */
interface IORIAVoiceChatControllerAdapter {

    boolean isEnabled();
}
