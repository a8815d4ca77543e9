// Stand-in for the native library's Reboot natives (jp.co.telvezo.orcp1.host.Reboot): the host's answer
// to the operator's reboot request goes to the host engine stand-in (jp.co.telvezo.ore1.host.ShadowHost).
package jp.co.telvezo.orcp1.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.telvezo.ore1.host.ShadowHost;

@Implements(Reboot.class)
public class ShadowReboot {

    private static int reboot(long objectId, boolean accept) {
        ShadowHost.Engine e = ShadowHost.engine(objectId);
        return e == null ? ShadowHost.INVAL : e.reboot(accept);
    }

    @Implementation
    protected static int accept(long objectId) {
        return reboot(objectId, true);
    }

    @Implementation
    protected static int deny(long objectId) {
        return reboot(objectId, false);
    }
}
