package jp.co.telvezo.optimalremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ORIAProfileTest {

    /**
     * The version attribute and appid vary. The other fields are fixed and checked below.
     */
    static String profile(String version, String appId) {
        return "<oria_android version=\"" + version + "\">\n"
                + "  <appid>" + appId + "</appid>\n"
                + "  <trackid>track-1</trackid>\n"
                + "  <server>\n"
                + "    <url>http://127.0.0.1:8080/sdp</url>\n"
                + "    <code>C0001</code>\n"
                + "  </server>\n"
                + "</oria_android>\n";
    }

    @Test
    public void readsTheProfileAndRefusesAWrongAppIdOrVersion() throws Exception {
        ORIAProfile p = ORIAProfile.read(profile("1", "com.example.app"), "com.example.app");
        assertEquals("com.example.app", p.appId);
        assertEquals("track-1", p.trackId);
        assertEquals("http://127.0.0.1:8080/sdp", p.url);
        assertEquals("C0001", p.code);

        // The appid must equal the package name passed to read.
        assertThrows(IllegalArgumentException.class,
                () -> ORIAProfile.read(profile("1", "com.example.other"), "com.example.app"));
        // Version 1 is read, but version 2 is refused with the same exception.
        assertThrows(IllegalArgumentException.class,
                () -> ORIAProfile.read(profile("2", "com.example.app"), "com.example.app"));
    }
}
