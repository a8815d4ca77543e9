package jp.co.telvezo.optimalremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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

    /** The floating menu button opens the popup; with voice chat off its mic and speaker buttons show off and do nothing. */
    @Test
    public void popupMicAndSpeakerButtonsAreOffWithoutVoiceChat() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ORIARoomView room = new ORIARoomView(activity, () -> false, new IORIAMicControllerAdapter() {
            @Override public boolean isMute() { return true; }
            @Override public void setMicEnable(boolean enable) { }
        });
        ORIAFloatingMenuButton menu = new ORIAFloatingMenuButton(activity);
        menu.setOnClickListener(room::showPopupMenu);
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
        menu.attach(root);
        // The menu adds its view as the root's last child, so taking it from there lets the
        // reattach check compare the very same object.
        View menuView = root.getChildAt(root.getChildCount() - 1);
        menu.detach();
        // Attaching again after detach must put back the same view, so the click below reaches the
        // listener set on the menu.
        menu.attach(root);
        assertSame(menuView, root.getChildAt(root.getChildCount() - 1));

        menuView.performClick();
        // The click must show the popup as a Dialog, because it is fetched as the latest one
        // shown.
        Dialog popup = ShadowDialog.getLatestDialog();
        ImageButton mute = popup.findViewById(R.id.button_mute);
        ImageButton speaker = popup.findViewById(R.id.button_speaker);
        assertEquals(R.drawable.optimal_remote_mic_off, icon(mute));
        assertEquals(R.drawable.optimal_remote_speaker_normal, icon(speaker));
        assertFalse(mute.hasOnClickListeners());
        assertFalse(speaker.hasOnClickListeners());
    }

    private static int icon(ImageButton button) {
        // Compares the resource each drawable was loaded from, since two drawables from one
        // resource are not equal as objects.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
