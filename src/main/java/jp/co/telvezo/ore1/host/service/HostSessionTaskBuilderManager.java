package jp.co.telvezo.ore1.host.service;

import android.content.Context;
import android.util.SparseIntArray;

import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.ore1.host.HostBuilder;
import jp.co.telvezo.orsip1.SessionDesc;

/**
 * Makes the builder of each session: a HostBuilder for the session description, with the screen
 * source, a HostSessionStub relaying the session's events, and the desktop default parameters.
 */
public class HostSessionTaskBuilderManager {

    private final Context mContext;
    private final IOdaContext mOdaContext;
    private final HostSessionStub.ICallback mCallback;

    /**
     * A HostBuilder takes one screen source: the first of odaContexts (none when it is empty).
     */
    public HostSessionTaskBuilderManager(Context context, IOdaContext[] odaContexts, HostSessionStub.ICallback callback) {
        mContext = context;
        mOdaContext = (odaContexts != null && odaContexts.length > 0) ? odaContexts[0] : null;
        mCallback = callback;
    }

    /**
     * Each call makes a new stub and builder for the token, and nothing is kept between sessions.
     * Building twice with one token gives two independent builders.
     */
    public HostSessionTaskBuilder build(int token, SessionDesc desc) {
        final HostSessionStub session = new HostSessionStub(token, mCallback);
        final HostBuilder builder = new HostBuilder(desc, mContext, mOdaContext, session);
        final SparseIntArray params = new SparseIntArray();
        // The callback fills the map. Each key is pushed once, in ascending key order, because
        // SparseIntArray keeps one value per key.
        mCallback.onSetupDesktopDefaultUint32Params(params);
        for (int i = 0; i < params.size(); ++i) {
            builder.pushDesktopDefaultUint32Param(params.keyAt(i), params.valueAt(i));
        }
        return new HostSessionTaskBuilder(token, mContext, builder, session);
    }
}
