/*
 * Keeps one process-wide ORIASession in a static field. initSession creates it after checking host
 * availability and initialising Rtc globals, and ignores any later call.
 */
package jp.co.telvezo.optimalremote;

import android.content.Context;

import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.ore1.host.Host;

public class ORIASessionProvider implements IORIASessionProvider {

    /**
     * Static, so every provider instance shares the same session.
     */
    private static ORIASession mSession = null;

    @Override
    public void initSession(final Context context, final String profile, final String key) {
        // Later calls return at once, even if they pass a different profile or key.
        if(mSession != null) {
            return;
        }
        
        if(Host.isAvailable() == false) {
            throw new RuntimeException("Host is not available.");
        }

        // Any non-zero result from Rtc setup is treated as failure.
        if(Rtc.initAndroidGlobals(context) != 0) {
            throw new RuntimeException("Rtc is not available.");
        }

        mSession = new ORIASession(context, profile, key);
    }

    @Override
    public ORIASession getSession() {
        // Null until initSession has succeeded.
        return mSession;
    }
}
