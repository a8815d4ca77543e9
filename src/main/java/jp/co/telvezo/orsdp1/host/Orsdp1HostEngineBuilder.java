/*
 * Assembles an Orsdp1HostEngine from a host config, a device type, a user info source and a
 * callback. Optional settings are a user agent, a direct-connect flag and proxy credentials, set
 * before build. Each build creates a new HTTP client and fills the reserve parameters from the
 * config and the user info source. It then wraps the callback so the client is closed when the
 * engine reports onDestroy, creates the native engine and applies the config's proxy.
 */
package jp.co.telvezo.orsdp1.host;

import jp.co.telvezo.base.http.DefaultHttpClientImpl;
import jp.co.telvezo.base.http.HttpClient;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngine.ICallback;

public class Orsdp1HostEngineBuilder {

    private final Orsdp1HostConfig mConfig;

    private final int mDeviceType;
    private final IReserveParamBaseImpl mReserveParamBaseImpl;
    private ICallback mCallback;

    private String mUserAgent = null;
    private boolean mCanConnectDirectly = true;
    private String mProxyUsername = null;
    private String mProxyPassword = null;

    public Orsdp1HostEngineBuilder(
            Orsdp1HostConfig config,
            int deviceType,
            IReserveParamBaseImpl reserveParamBaseImpl,
            ICallback callback) {

        // All three references are required; deviceType is passed on as given.
        if (config == null) {
            throw new IllegalArgumentException("config must be not null.");
        }
        if (reserveParamBaseImpl == null) {
            throw new IllegalArgumentException("reserveParamBaseImpl must be not null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback must be not null.");
        }

        mConfig = config;
        mDeviceType = deviceType;
        mReserveParamBaseImpl = reserveParamBaseImpl;
        mCallback = callback;
    }

    public ICallback getCallback() {
        return mCallback;
    }

    public void setCallback(ICallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must be not null.");
        }
        mCallback = callback;
    }

    public void setUserAgent(String value) {
        mUserAgent = value;
    }

    public void setCanConnectDirectly(boolean value) {
        mCanConnectDirectly = value;
    }

    public void setProxyCredential(String username, String password) {
        mProxyUsername = username;
        mProxyPassword = password;
    }

    public Orsdp1HostEngine build(ICallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must be not null.");
        }

        HttpClient httpClient = new HttpClient(new DefaultHttpClientImpl());
        httpClient.setUserAgent(mUserAgent);

        // Proxy authentication is set only when both username and password are non-null. If either
        // is null, the client gets no credentials.
        if ((mProxyUsername != null) & (mProxyPassword != null)) {
            httpClient.setProxyAuthentication(mProxyUsername, mProxyPassword);
        }

        String baseUrl = mConfig.baseUrl;
        Orsdp1Version version = new Orsdp1Version(1, 7, 0, 0);

        Orsdp1HostReserveParam.Builder builder = new Orsdp1HostReserveParam.Builder(
                mReserveParamBaseImpl.getUserId(),
                mReserveParamBaseImpl.getOsName(),
                mDeviceType,
                mCanConnectDirectly);

        // A receipt number takes precedence; the company code is used only when the config has no
        // receipt number.
        if (mConfig.receiptNumber != null) {
            builder.setReceiptNumber(mConfig.receiptNumber);
        } else {
            builder.setCompanyCode(mConfig.companyCode);
        }
        Orsdp1HostReserveParam reserveParam = builder.create();

        // onDestroy first runs the wrapper's own handling, then closes this build's HTTP client,
        // so the client lives as long as the native engine.
        ICallback wrapped = new Orsdp1HostEngineCallbackWrapper(callback) {
            @Override
            public void onDestroy() {
                super.onDestroy();
                httpClient.close();
            }
        };

        Orsdp1HostEngine engine = Orsdp1HostEngine.createEngine(
                httpClient,
                baseUrl,
                version,
                reserveParam,
                wrapped);
        // With no proxy in the config, this passes a null hostname and port -1.
        engine.setProxyServer(mConfig.proxyHostname, mConfig.proxyPort);
        return engine;
    }

    /**
     * Uses the callback given to the constructor or to the latest setCallback.
     */
    public Orsdp1HostEngine build() {
        return build(mCallback);
    }

}
