package jp.co.telvezo.optimalremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ORIASessionTest {

    private static String encode(String text) {
        // NO_WRAP keeps the encoding on one line; getBytes uses the platform charset, which does
        // not matter here because every text is ASCII.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /** The entry point tried as an app would: an unsigned profile, a garbage key and null arguments are all refused; no session is made. */
    @Test
    public void refusesUnsignedProfileGarbageKeyAndNulls() {
        Context context = RuntimeEnvironment.getApplication();
        // The profile names this app's own package, so the refusal below, with its message, points
        // at the signature rather than the app id.
        String profile = encode("<oria_android version=\"1\"><appid>" + context.getPackageName() + "</appid><trackid>t</trackid>"
                + "<server><url>http://127.0.0.1:1/</url><code>c</code></server></oria_android>");
        String garbage = encode("not a signature of the profile");

        assertEquals("Failed to verify the profile.",
                assertThrows(IllegalArgumentException.class, () -> new ORIASession(context, profile, garbage)).getMessage());
        // A key that is not valid Base64 is refused with the same exception type, not a decoding
        // error.
        assertThrows(IllegalArgumentException.class, () -> new ORIASession(context, profile, "*not base64*"));
        assertThrows(IllegalArgumentException.class, () -> new ORIASession(null, profile, garbage));
        assertThrows(IllegalArgumentException.class, () -> new ORIASession(context, null, garbage));
        assertThrows(IllegalArgumentException.class, () -> new ORIASession(context, profile, null));

        // The provider refuses the same, after its host engine and RTC checks have passed.
        ORIASessionProvider provider = new ORIASessionProvider();
        assertThrows(IllegalArgumentException.class, () -> provider.initSession(context, profile, garbage));
        assertThrows(IllegalArgumentException.class, () -> provider.initSession(context, null, null));
        // A refused init leaves no session behind.
        assertNull(provider.getSession());
    }
}
