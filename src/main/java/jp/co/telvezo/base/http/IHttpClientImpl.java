/*
 * Operations a pluggable HTTP backend gives HttpClient: setRequest, optional headers, then start
 * with a handler, then polling progress and reading the status and headers.
 */
package jp.co.telvezo.base.http;

/**
 * HttpClient実装のインターフェース
 */
public interface IHttpClientImpl {
    public boolean create();
    public boolean destroy();

    public boolean setRequest(int versionMajor, int versionMinor,
            int method, String url,
            String proxyHostname, int proxyPort);

    public boolean addRequestHeader(String name, String value);

    public boolean start(HttpClient.ResponseHandler handler);
    public int progress();

    public int getStatusCode();
    public boolean setProxyAuthentication(String username, String password);
    public String getResponseHeader(String name);
}
