package jp.co.telvezo.optimalremote;

import android.content.Context;

/**
 * Entry point of the SDK: makes the one session of the process from a signed profile and hands it
 * out.
 */
public interface IORIASessionProvider {

    void initSession(Context context, String profile, String key);

    /**
     * Null until initSession has made a session.
     */
    ORIASession getSession();
}
