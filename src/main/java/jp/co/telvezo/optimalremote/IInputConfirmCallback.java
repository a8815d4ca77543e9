package jp.co.telvezo.optimalremote;

/**
 * The user's answer to the operator's request for remote input; exactly one method is called.
 */
interface IInputConfirmCallback {

    /**
     * Allowed, and allowed without asking from now on.
     */
    void onResultPermanently();

    /**
     * Allowed this time only.
     */
    void onResultTemporay();

    void onResultDecline();
}
