/*
 * Adapts an Rtc's local primary audio track to the microphone controller interface: the track's
 * enabled flag is the microphone state.
 */
package jp.co.telvezo.optimalremote;

import jp.co.telvezo.orcp1.common.Rtc;

class ORIAMicrophone implements IORIAMicControllerAdapter {

    private final Rtc mRtc;

    public ORIAMicrophone(Rtc rtc) {
        if (rtc == null) {
            throw new IllegalArgumentException("rtc must be not null.");
        }
        mRtc = rtc;
    }

    @Override
    public boolean isMute() {
        // Muted means the track is disabled, so the flag is inverted.
        return !mRtc.getLocalPrimaryAudioTrackEnabled();
    }

    @Override
    public void setMicEnable(boolean enable) {
        mRtc.setLocalPrimaryAudioTrackEnabled(enable);
    }
}
