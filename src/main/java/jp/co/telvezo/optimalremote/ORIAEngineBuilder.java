package jp.co.telvezo.optimalremote;

import jp.co.telvezo.orkit.app.IOREngineBuilder;
import jp.co.telvezo.orsdp1.host.IReserveParamBaseImpl;
import jp.co.telvezo.orsdp1.host.Orsdp1DeviceType;

/**
 * Connection settings of the in-app engine: the server and company of the profile, the in-app
 * Android device type and fixed reserve parameters.
 */
class ORIAEngineBuilder implements IOREngineBuilder {

    /**
     * A remote connection not established within this time ends the room as expired.
     */
    private static final long HOST_CONNECTION_TIMEOUT_MILLIS = 30000;

    private final ORIAProfile mProfile;

    public ORIAEngineBuilder(ORIAProfile profile) {
        mProfile = profile;
    }

    @Override
    public String getBaseUrl() {
        return mProfile.url;
    }

    @Override
    public String getCompanyCode() {
        return mProfile.code;
    }

    @Override
    public int getDeviceType() {
        return Orsdp1DeviceType.IN_APP_ANDROID;
    }

    @Override
    public IReserveParamBaseImpl getReserveParamBaseImpl() {
        return new ORIAReserveParamBaseImpl();
    }

    @Override
    public long getHostConnectionTimeoutMillis() {
        return HOST_CONNECTION_TIMEOUT_MILLIS;
    }
}
