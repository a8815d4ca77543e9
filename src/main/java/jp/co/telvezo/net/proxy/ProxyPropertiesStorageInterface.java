/*
 * Declares how a proxy setting is saved, read back, and merged with stored credentials.
 */
package jp.co.telvezo.net.proxy;

public interface ProxyPropertiesStorageInterface {
    public boolean setProxyProperties(ProxyProperties proxyProperties);
    public ProxyProperties getProxyProperties();
    public ProxyProperties getProxyPropertiesWithCredential(ProxyProperties proxyProperties);
}
