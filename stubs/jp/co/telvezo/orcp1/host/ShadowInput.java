// Stand-in for the native library's Input natives (jp.co.telvezo.orcp1.host.Input): the host's answers
// to the operator's request for remote control go to the host engine stand-in
// (jp.co.telvezo.ore1.host.ShadowHost), which reports the new state on its progress thread.
package jp.co.telvezo.orcp1.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.telvezo.ore1.host.ShadowHost;

@Implements(Input.class)
public class ShadowInput {

    private static int input(long objectId, String op, boolean enabled) {
        ShadowHost.Engine e = ShadowHost.engine(objectId);
        return e == null ? ShadowHost.INVAL : e.input(op, enabled);
    }

    @Implementation
    protected static int accept(long objectId) {
        return input(objectId, "accept", false);
    }

    @Implementation
    protected static int deny(long objectId) {
        return input(objectId, "deny", false);
    }

    @Implementation
    protected static int abort(long objectId) {
        return input(objectId, "abort", false);
    }

    @Implementation
    protected static int resume(long objectId) {
        return input(objectId, "resume", false);
    }

    @Implementation
    protected static int enableAcceptAutomatically(long objectId, boolean enabled) {
        return input(objectId, "auto", enabled);
    }

    @Implementation
    protected static int enableTouch(long objectId, boolean enabled) {
        return input(objectId, "touch", enabled);
    }
}
