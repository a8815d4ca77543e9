package jp.co.telvezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortNumberUtilsTest {

    /** Ports stay in the range asked for (49152-65535 by default), from the string's 64-bit FNV-1a hash. */
    @Test
    public void portStaysInItsRange() {
        for (String source : new String[] {"", "a", "guest-key", "\u30ea\u30e2\u30fc\u30c8"}) {
            int port = PortNumberUtils.getPortNumber(source);
            assertTrue(port >= 49152 && port <= 65535);
            int small = PortNumberUtils.getPortNumber(source, 1000, 1001);
            assertTrue(small == 1000 || small == 1001);
        }
        // FNV-1a 64 of "a" is 0xaf63dc4c8601ec8c; its low 14 bits are 0x2c8c.
        assertEquals(49152 + 0x2c8c, PortNumberUtils.getPortNumber("a"));
        assertThrows(IllegalArgumentException.class, () -> PortNumberUtils.getPortNumber("a", 2000, 2000));
    }
}
