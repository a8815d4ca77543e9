package jp.co.telvezo.orkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsAndWindowsTest {

    /** The factory's dialogs swallow the search key and stay up; the enumerator lists the activity's and the dialogs' windows. */
    @Test
    public void dialogsIgnoreSearchKeyAndWindowsAreListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ORDialogFactory factory = new ORDialogFactory(activity);
        // The dialog is shown at once, so its window exists for the key checks and for the
        // enumeration.
        AlertDialog alert = factory.createDialogBuilderBase("message").setPositiveButton("OK", null).show();
        ProgressDialog progress = factory.createProgressDialog("waiting");
        progress.show();
        // This runs the posted work so both dialogs are up before any key is sent.
        shadowOf(Looper.getMainLooper()).idle();

        for (android.app.Dialog dialog : new android.app.Dialog[] {alert, progress}) {
            // true means the dialog consumed the search key.
            assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
            // A back press, down and then up, must not close the factory's dialogs either.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.isShowing());
        }

        List<View> views = new ArrayList<>();
        // The count starts at -1, so a missing onFindViewBegin call fails the size check below.
        int[] count = {-1};
        assertTrue(ViewEnumeratorFactory.create(activity).enumerate(new ViewEnumerator.ICallback() {
            @Override public void onFindViewBegin(int viewCount) { count[0] = viewCount; }
            @Override public void onFindViewProgress(int findCount, View view) { views.add(view); }
            @Override public void onFindViewEnd() { }
        }));
        // The count announced up front must match the number of views reported.
        assertEquals(count[0], views.size());
        assertTrue(views.contains(activity.getWindow().getDecorView()));
        assertTrue(views.contains(alert.getWindow().getDecorView()));
        assertTrue(views.contains(progress.getWindow().getDecorView()));
    }
}
