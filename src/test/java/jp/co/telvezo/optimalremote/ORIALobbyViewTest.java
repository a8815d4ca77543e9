package jp.co.telvezo.optimalremote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ORIALobbyViewTest {

    @Test
    public void transitionToConnectShowsConnecting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ORIALobbyView view = new ORIALobbyView(activity);
        activity.setContentView(view);
        FrameLayout content = view.findViewById(R.id.lobby_layout_content);

        // The connect state replaces the shown text with the connecting message.
        view.transitionToConnect();
        assertEquals(activity.getString(R.string.optimal_remote_connecting), lastText(content));
    }

    private static String lastText(FrameLayout content) {
        // The current state's view is taken as the content frame's last child.
        View last = content.getChildAt(content.getChildCount() - 1);
        return ((TextView) last).getText().toString();
    }
}
