/*
 * Persists a proxy setting to a private SharedPreferences file and keeps the last one set in
 * memory. setProxyProperties writes through to storage. getProxyProperties returns only the
 * in-memory copy, which starts disabled and is not read from storage on construction. Stored
 * values, including credentials, are read back only by getProxyPropertiesWithCredential, which
 * adds a saved user name and password to a setting with the same host and port.
 */
package jp.co.telvezo.net.proxy;

import android.content.Context;
import android.content.SharedPreferences;

public class ProxyPropertiesStorage implements ProxyPropertiesStorageInterface {
    private final SharedPreferences mSP;
    private static final String KEY_PROXY_ENABLED = "proxy_enabled";
    private static final String KEY_PROXY_HOST = "proxy_host";
    private static final String KEY_PROXY_PORT = "proxy_port";
    private static final String KEY_PROXY_CRED = "proxy_cred";
    private static final String KEY_PROXY_USER = "proxy_user";
    private static final String KEY_PROXY_PASS = "proxy_pass";
    /**
     * Replaced by every non-null setProxyProperties call; defaults to the disabled value.
     */
    private ProxyProperties mProxyProperties = new ProxyProperties();

    public ProxyPropertiesStorage(Context context, String storageName) {
        mSP = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
    }

    @Override
    public boolean setProxyProperties(ProxyProperties proxyProperties) {
        if (proxyProperties == null)
            return false;
        // Updated before the write, so getProxyProperties returns the new value even if commit
        // then returns false.
        mProxyProperties = proxyProperties;

        SharedPreferences.Editor editor = mSP.edit();

        final boolean enabled = proxyProperties.isEnabled();
        editor.putBoolean(KEY_PROXY_ENABLED, enabled);
        // A disabled setting writes only the flag. Keys left from an earlier enabled setting
        // remain, but loadProxyProperties stops at the flag. The exclusion list is not stored.
        if (enabled) {
            editor.putString(KEY_PROXY_HOST, proxyProperties.host);
            editor.putInt(KEY_PROXY_PORT, proxyProperties.port);

            final boolean hasCred = proxyProperties.hasCredential();
            editor.putBoolean(KEY_PROXY_CRED, hasCred);
            if (hasCred) {
                editor.putString(KEY_PROXY_USER, proxyProperties.userName);
                editor.putString(KEY_PROXY_PASS, proxyProperties.password);
            }
        }
        // commit writes synchronously and reports whether the write succeeded.
        return editor.commit();
    }

    @Override
    public ProxyProperties getProxyProperties() {
        return mProxyProperties;
    }

    /**
     * Example: given proxy.local:8080 without credentials, and stored proxy.local:8080 with a user
     * name and password, this returns the given host, port and exclusion list plus the stored
     * credentials. A stored port of 3128, a disabled store or no stored credentials returns the
     * argument unchanged.
     */
    @Override
    public ProxyProperties getProxyPropertiesWithCredential(ProxyProperties proxyProperties) {
        if (proxyProperties == null)
            return new ProxyProperties();
        if (!proxyProperties.isEnabled())
            return proxyProperties;

        ProxyProperties loadedProxyProperties = loadProxyProperties();
        // loadedProxyProperties.host is null when storage holds no usable setting, so equals fails
        // and the argument is returned.
        if (!proxyProperties.host.equals(loadedProxyProperties.host)
                || proxyProperties.port != loadedProxyProperties.port) {
            return proxyProperties;
        }

        if (!loadedProxyProperties.hasCredential())
            return proxyProperties;

        return new ProxyProperties(
                proxyProperties.host,
                proxyProperties.port,
                proxyProperties.exclusionList,
                loadedProxyProperties.userName,
                loadedProxyProperties.password
        );
    }

    /**
     * A missing enabled flag, host or port gives the disabled value. A missing credential flag,
     * user name or password gives host and port without credentials.
     */
    private ProxyProperties loadProxyProperties() {
        boolean enabled = mSP.getBoolean(KEY_PROXY_ENABLED, false);
        if (!enabled)
            return new ProxyProperties();

        String host = mSP.getString(KEY_PROXY_HOST, null);
        if (host == null)
            return new ProxyProperties();
        int port = mSP.getInt(KEY_PROXY_PORT, -1);
        if (port == -1)
            return new ProxyProperties();

        boolean hasCred = mSP.getBoolean(KEY_PROXY_CRED, false);
        if (!hasCred)
            return new ProxyProperties(host, port);

        String userName = mSP.getString(KEY_PROXY_USER, null);
        if (userName == null)
            return new ProxyProperties(host, port);
        String password = mSP.getString(KEY_PROXY_PASS, null);
        if (password == null)
            return new ProxyProperties(host, port);

        return new ProxyProperties(host, port, userName, password);
    }
}
