/*
 * Exposes an HTTP client whose work is done through static native functions, keyed by an object id
 * that native create returns for an IHttpClientImpl wrapped in ClientImplWrapper. Each public call
 * forwards to the native function of the same name with that id and, where it gets an ErrorCode,
 * reports true only for OK. ResponseHandler carries open, data and close events back in through
 * the private notify methods, which pass them to native code with the same id. close releases the
 * native object once, and finalize calls it as a fallback.
 */
package jp.co.telvezo.base.http;

/**
 * HTTPクライアント
 */
public class HttpClient {

    public static final int VERSION_MAJOR_DEFAULT = 1;
    public static final int VERSION_MINOR_DEFAULT = 1;

    /**
     * Id returned by native create; it is passed to every native call, including destroy in close.
     */
    private final long mObjectId;
    private final long mInternalId;

    private final ClientImplWrapper mImpl;
    /**
     * Guards close so that destroy runs for this id at most once, whether it is reached by an
     * explicit close, by finalize, or by both.
     */
    private boolean mClosed = false;

    /**
     * 任意のIHttpClientImpl実装でHTTPリクエストを実行するクライアントを作成する。
     * 
     * @param impl
     */
    public HttpClient(IHttpClientImpl impl) {
        // The wrapper is built first because native create takes it, and it holds this client so
        // handlers made from it report back here.
        ClientImplWrapper wrapped = new ClientImplWrapper(impl, this);
        mObjectId = create(wrapped);
        mInternalId = getInternalId(mObjectId);

        mImpl = wrapped;
    }

    /**
     * オブジェクトを破棄する。このオブジェクトが利用していたリソースを解放する。
     */
    public void close() {
        if (mClosed != true) {
            destroy(mObjectId);
            mClosed = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Releases the native object of a client that was never closed, and the finally block
            // still runs the superclass finalizer.
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * リクエストを設定する。
     * 
     * @param versionMajor
     * @param versionMinor
     * @param method
     * @param url
     * @param proxyHostname
     * @param proxyPort
     */
    public boolean setRequest(int versionMajor, int versionMinor,
            int method, String url,
            String proxyHostname, int proxyPort) {

        // Any code other than OK, such as INVAL (1) or ILLSTAT (2), becomes false, and the
        // specific code is not passed on.
        int ret = setRequest(mObjectId, versionMajor, versionMinor,
                method, url, proxyHostname, proxyPort);
        if (ret != ErrorCode.OK) {
            return false;
        }

        return true;
    }

    /**
     * ユーザエージェント文字列を設定する。
     *
     * @param userAgent 設定するユーザエージェント文字列
     */
    public boolean setUserAgent(String userAgent) {
        int ret = setUserAgent(mObjectId, userAgent);
        if (ret != ErrorCode.OK) {
            return false;
        }

        return true;
    }

    /**
     * HTTP1.1でのリクエストのためのメソッド。実際の実装はIHttpClientImplの実装に依存する。
     * 
     * @param method
     * @param url
     * @param proxyHostname
     * @param proxyPort
     */
    public boolean setRequest(int method, String url,
            String proxyHostname, int proxyPort) {

        // Fills in HTTP/1.1 from VERSION_MAJOR_DEFAULT and VERSION_MINOR_DEFAULT.
        return setRequest(
                VERSION_MAJOR_DEFAULT,
                VERSION_MINOR_DEFAULT,
                method, url,
                proxyHostname, proxyPort);
    }

    /**
     * GETリクエストを設定する。
     * 
     * @param url
     * @param proxyHostname
     * @param proxyPort
     */
    public boolean setGetRequest(String url,
            String proxyHostname, int proxyPort) {

        return setRequest(
                HttpMethod.GET,
                url,
                proxyHostname, proxyPort);
    }

    /**
     * GETリクエストを設定する。(Proxy無し)
     * 
     * @param url
     */
    public boolean setGetRequest(String url) {
        // A null hostname with port -1 means no proxy; DefaultHttpClientImpl sets a proxy only
        // when the hostname is non-null.
        return setGetRequest(url, null, -1);
    }

    /**
     * POSTリクエストを設定する。
     * 
     * @param url
     * @param proxyHostname
     * @param proxyPort
     */
    public boolean setPostRequest(String url,
            String proxyHostname, int proxyPort) {

        return setRequest(
                HttpMethod.POST,
                url,
                proxyHostname, proxyPort);
    }

    /**
     * POSTリクエストを設定する。(Proxy無し)
     * 
     * @param url
     */
    public boolean setPostRequest(String url) {
        // Same no-proxy form as setGetRequest(url).
        return setPostRequest(url, null, -1);
    }

    /**
     * HTTPリクエストのヘッダーに追加データを設定する。
     * 
     * @param name
     * @param value
     */
    public boolean addRequestHeader(String name, String value) {
        int ret = addRequestHeader(mObjectId, name, value);
        if (ret != ErrorCode.OK) {
            return false;
        }

        return true;
    }

    /**
     * リクエストの実行を開始する。
     */
    public boolean start() {
        int ret = start(mObjectId);
        if (ret != ErrorCode.OK) {
            return false;
        }

        return true;
    }

    /**
     * リクエストの完了状況を確認する。
     */
    public boolean progress() {
        // Returns true only for OK; INPROGRESS (7) while the request runs and any error code both
        // give false.
        int ret = progress(mObjectId);
        if (ret != ErrorCode.OK) {
            return false;
        }

        return true;
    }

    /**
     * HTTPレスポンスのステータスコードを取得する。
     */
    public int getStatusCode() {
        // The native result is returned as it is, not turned into a boolean; DefaultHttpClientImpl
        // itself gives -1 when no response is stored.
        return getStatusCode(mObjectId);
    }

    /**
     * Proxy認証のログイン情報を設定する。
     * 
     * @param username
     * @param password
     */
    public boolean setProxyAuthentication(String username, String password) {
        int ret = setProxyAuthentication(mObjectId, username, password);
        if (ret != ErrorCode.OK) {
            return false;
        }

        return true;
    }

    /**
     * HTTPレスポンスヘッダーのデータを取得する。
     * 
     * @param name
     */
    public String getResponseHeader(String name) {
        // Returns the native result directly rather than a status code.
        return getResponseHeader(mObjectId, name);
    }

    /**
     * IHttpClientImpl内のResponseHandlerから受け取ったcontentLengthをセットする。
     * 
     * @param contentLength
     */
    private boolean notifyResponseOpen(long contentLength) {
        // Called only through ResponseHandler.onOpen, which ignores the boolean result.
        int ret = notifyResponseOpen(mObjectId, contentLength);
        if (ret != ErrorCode.OK) {
            return false;
        }

        return true;
    }

    /**
     * IHttpClientImpl内のResponseHandlerから受け取ったデータをセットする。
     * 
     * @param offset
     * @param data
     */
    private boolean notifyResponseData(long offset, byte[] data) {
        // Passes the chunk and its offset on; DefaultHttpClientImpl sends the whole body once at
        // offset 0.
        int ret = notifyResponseData(mObjectId, offset, data);
        if (ret != ErrorCode.OK) {
            return false;
        }

        return true;
    }

    /**
     * IHttpClientImpl内のResponseHandlerから受け取ったクローズ通知を処理する。
     */
    private boolean notifyResponseClose() {
        int ret = notifyResponseClose(mObjectId);
        if (ret != ErrorCode.OK) {
            return false;
        }

        return true;
    }

    /**
     * create must run before any other native call, because each of them takes the id it returns.
     */
    private static native long create(ClientImplWrapper impl);

    private static native long getInternalId(long objectId);

    private static native int destroy(long objectId);

    private static native int setRequest(long objectId,
            int versionMajor, int versionMinor,
            int method, String url,
            String proxyHostname, int proxyPort);

    private static native int setUserAgent(long objectId, String userAgent);

    private static native int addRequestHeader(long objectId, String name, String value);

    private static native int start(long objectId);

    private static native int progress(long objectId);

    private static native int getStatusCode(long objectId);

    private static native int setProxyAuthentication(long objectId, String username, String password);

    private static native String getResponseHeader(long objectId, String name);

    private static native int notifyResponseOpen(long objectId, long contentLength);

    private static native int notifyResponseData(long objectId, long offset, byte[] data);

    private static native int notifyResponseClose(long objectId);

    /**
     * Native側からクライアントObject指定で呼びだされるクライアントのレスポンスハンドラライタ
     */
    public class ResponseHandler {
        /**
         * The client that receives the events; the constructor is private, so handlers are made
         * inside HttpClient, for example by ClientImplWrapper.createHandler.
         */
        private final HttpClient mClient;

        private ResponseHandler(HttpClient client) {
            mClient = client;
        }

        public void onOpen(long contentLength) {
            // Each callback drops the boolean from its notify method, so the caller, such as the
            // worker thread in DefaultHttpClientImpl, never sees a failed notify.
            mClient.notifyResponseOpen(contentLength);
        }

        public void onData(long offset, byte[] data) {
            mClient.notifyResponseData(offset, data);
        }

        public void onClose() {
            mClient.notifyResponseClose();
        }
    }

    /**
     * HTTPクライアントの実装クラスをラップするクラス
     */
    private class ClientImplWrapper implements IHttpClientImpl {
        /**
         * Every IHttpClientImpl method is passed unchanged to this wrapped implementation; the
         * wrapper adds only createHandler.
         */
        private final IHttpClientImpl mImpl;
        private final HttpClient mClient;

        private ClientImplWrapper(IHttpClientImpl impl, HttpClient client) {
            mImpl = impl;
            mClient = client;
        }

        @Override
        public boolean create() {
            return mImpl.create();
        }

        @Override
        public boolean destroy() {
            return mImpl.destroy();
        }

        @Override
        public boolean setRequest(int versionMajor, int versionMinor, int method, String url, String proxyHostname, int proxyPort) {
            return mImpl.setRequest(versionMajor, versionMinor, method, url, proxyHostname, proxyPort);
        }

        @Override
        public boolean addRequestHeader(String name, String value) {
            return mImpl.addRequestHeader(name, value);
        }

        @Override
        public boolean start(ResponseHandler handler) {
            return mImpl.start(handler);
        }

        @Override
        public int progress() {
            return mImpl.progress();
        }

        @Override
        public int getStatusCode() {
            return mImpl.getStatusCode();
        }

        @Override
        public boolean setProxyAuthentication(String username, String password) {
            return mImpl.setProxyAuthentication(username, password);
        }

        @Override
        public String getResponseHeader(String name) {
            return mImpl.getResponseHeader(name);
        }

        private ResponseHandler createHandler() {
            // Binds the handler to the client that created this wrapper, so its callbacks reach
            // that client's native object id.
            return new ResponseHandler(mClient);
        }
    }
}
