/*
 * Speakerphone control for the room UI, backed by the system AudioManager.
 */
package jp.co.telvezo.optimalremote;

import android.content.Context;
import android.media.AudioManager;

class ORIASpeaker implements IORIASpeakerControllerAdapter {

    private final AudioManager mAudioManager;
    
    // コンストラクタ
    public ORIASpeaker(final Context context) {
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Creating an instance switches the device audio mode to in-communication as a side
        // effect.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }
    
    @Override
    public boolean isSpeaker() {
        return mAudioManager.isSpeakerphoneOn();
    }

    @Override
    public void setSpeakerEnable(boolean enable) {
        mAudioManager.setSpeakerphoneOn(enable);
    } 
}
