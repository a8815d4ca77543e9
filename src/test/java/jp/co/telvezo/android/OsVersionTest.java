package jp.co.telvezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The results depend on the SDK level Robolectric runs with, which sets the platform version these
 * checks read.
 */
@RunWith(RobolectricTestRunner.class)
public class OsVersionTest {

    @Test
    public void currentPlatformPassesEveryGate() {
        assertTrue(OsVersion.isMarshmallowOrNewer() && OsVersion.isJellyBeanOrNewer() && OsVersion.isIcsOrNewer()
                && OsVersion.isHoneycombOrNewer() && OsVersion.isGingerbreadOrNewer());
        // The exact prefix "j42" is expected at this SDK level; a different level may give a
        // different prefix.
        assertEquals("j42", OsVersion.getFamilyPrefix());
    }
}
