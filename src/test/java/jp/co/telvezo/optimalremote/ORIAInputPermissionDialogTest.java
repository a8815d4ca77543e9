package jp.co.telvezo.optimalremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ORIAInputPermissionDialogTest {

    /** Shown from another thread (the engine's), each button calls its own callback, once. */
    @Test
    public void eachAnswerCallsItsCallbackOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] buttons = {AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};
        String[] answers = {"permanently", "temporary", "decline"};
        for (int i = 0; i < buttons.length; i++) {
            List<String> calls = new ArrayList<>();
            ORIAInputPermissionDialog dialog = new ORIAInputPermissionDialog(activity, new IInputConfirmCallback() {
                @Override public void onResultPermanently() { calls.add("permanently"); }
                @Override public void onResultTemporay() { calls.add("temporary"); }
                @Override public void onResultDecline() { calls.add("decline"); }
            });
            Thread engine = new Thread(dialog::show);
            engine.start();
            engine.join(5000);
            shadowOf(Looper.getMainLooper()).idle();

            AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.orcp1_input_perm_dialog_message), shadowOf(shown).getMessage().toString());
            shown.getButton(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(answers[i]), calls);
            assertFalse(shown.isShowing());
        }
    }
}
