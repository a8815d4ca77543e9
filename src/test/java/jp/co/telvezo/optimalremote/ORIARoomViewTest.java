package jp.co.telvezo.optimalremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ORIARoomViewTest {

    private final boolean[] mVoice = {false};
    private final boolean[] mMute = {true};

    /** J15: the floating menu button opens the popup; with voice chat off its mic and speaker buttons show off and do nothing, with it on they toggle. */
    @Test
    public void popupMicAndSpeakerButtonsFollowVoiceChat() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ORIARoomView room = new ORIARoomView(activity, () -> mVoice[0], new IORIAMicControllerAdapter() {
            @Override public boolean isMute() { return mMute[0]; }
            @Override public void setMicEnable(boolean enable) { mMute[0] = !enable; }
        });
        ORIAFloatingMenuButton menu = new ORIAFloatingMenuButton(activity);
        menu.setOnClickListener(room::showPopupMenu);
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
        menu.attach(root);
        View menuView = root.getChildAt(root.getChildCount() - 1);
        menu.detach();
        menu.attach(root);
        assertSame(menuView, root.getChildAt(root.getChildCount() - 1));

        menuView.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ImageButton mute = popup.findViewById(R.id.button_mute);
        ImageButton speaker = popup.findViewById(R.id.button_speaker);
        assertEquals(R.drawable.optimal_remote_mic_off, icon(mute));
        assertEquals(R.drawable.optimal_remote_speaker_normal, icon(speaker));
        assertFalse(mute.hasOnClickListeners());
        assertFalse(speaker.hasOnClickListeners());

        mVoice[0] = true;
        menuView.performClick();
        popup = ShadowDialog.getLatestDialog();
        mute = popup.findViewById(R.id.button_mute);
        speaker = popup.findViewById(R.id.button_speaker);
        assertEquals(R.drawable.optimal_remote_mic_off, icon(mute));
        mute.performClick();
        assertFalse(mMute[0]);
        assertEquals(R.drawable.optimal_remote_mic_on, icon(mute));
        mute.performClick();
        assertTrue(mMute[0]);
        assertEquals(R.drawable.optimal_remote_mic_off, icon(mute));

        assertFalse(audio.isSpeakerphoneOn());
        speaker.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.optimal_remote_speaker_loud, icon(speaker));
        speaker.performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.optimal_remote_speaker_normal, icon(speaker));
    }

    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
