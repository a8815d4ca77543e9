/*
 * Runs one HTTP request at a time on a background thread with the Apache DefaultHttpClient and
 * reports the response through an HttpClient.ResponseHandler. setRequest builds a pending GET or
 * POST, addRequestHeader adds headers to it, and start hands it to a new HttpExecuteThread and
 * clears the pending slot. The worker applies any proxy credentials, executes the request, calls
 * onOpen with the length, calls onData with the whole body, stores the response, and then calls
 * onClose. progress, getStatusCode and getResponseHeader poll that stored response, and every
 * request shares the one client with its proxy setting and credentials.
 */
package jp.co.telvezo.base.http;

import android.util.Log;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * デフォルトのHttpClientClientの実装を利用したIHttpClientImpl実装クラス
 */
public class DefaultHttpClientImpl implements IHttpClientImpl {
    private static final String TAG = DefaultHttpClientImpl.class.getSimpleName();

    private final DefaultHttpClient mClient;

    /**
     * Set by setRequest when a proxy host is given; the worker applies credentials only when both
     * this scope and mProxyCredentials are non-null, so setProxyAuthentication may come before or
     * after setRequest as long as it comes before start.
     */
    private AuthScope mProxyAuthScope = null;
    private UsernamePasswordCredentials mProxyCredentials = null;

    /**
     * Request built by setRequest and waiting for start; it is null before the first setRequest
     * and again after each start, so a second start without a new setRequest returns false.
     */
    private HttpRequestBase mPendingRequest = null;
    private HttpExecuteThread mThread = null;

    public DefaultHttpClientImpl() {
        mClient = new DefaultHttpClient();
    }

    @Override
    public boolean create() {
        return true;
    }

    @Override
    public boolean destroy() {
        // The worker is stopped (aborted and joined) before the connection manager is shut down,
        // so no running request is still using it.
        if (mThread != null) {
            mThread.terminate();
        }

        mClient.getConnectionManager().shutdown();
        return true;
    }

    @Override
    public boolean setRequest(int versionMajor, int versionMinor,
            int method, String url,
            String proxyHostname, int proxyPort) {

        // An unsupported method makes createRequest return null; nothing is stored and any earlier
        // pending request stays as it was.
        HttpRequestBase request = createRequest(method, url);
        if (request == null) {
            return false;
        }

        // プロキシの指定があれば設定
        if (proxyHostname != null) {
            HttpHost proxyHost = new HttpHost(proxyHostname, proxyPort);
            HttpParams params = mClient.getParams();
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);

            mProxyAuthScope = new AuthScope(proxyHostname, proxyPort);
        }

        mPendingRequest = request;
        return true;
    }

    @Override
    public boolean addRequestHeader(String name, String value) {
        // Headers can only be added between setRequest and start, because start hands the request
        // off and clears the pending slot.
        if (mPendingRequest == null) {
            Log.d(TAG, "request is not ready.");
            return false;
        }

        mPendingRequest.addHeader(name, value);
        return true;
    }

    @Override
    public boolean start(HttpClient.ResponseHandler handler) {
        if (mPendingRequest == null) {
            Log.d(TAG, "request is not set.");
            return false;
        }

        // Any earlier worker is aborted and joined first, so this call blocks until that request
        // stops and at most one worker runs.
        if (mThread != null) {
            mThread.terminate();
            mThread = null;
        }

        mThread = new HttpExecuteThread(mPendingRequest, handler);
        mPendingRequest = null;
        return true;
    }

    @Override
    public int progress() {
        // With no thread yet, or while the worker runs, the result is INPROGRESS; a finished
        // worker with no stored response (after an abort, or after an exception caught in runImpl)
        // gives ILLSTAT.
        if (mThread == null) {
            return ErrorCode.INPROGRESS;
        }

        if (mThread.isAlive()) {
            return ErrorCode.INPROGRESS;
        }

        if (mThread.getResponse() == null) {
            Log.d(TAG, "response is not ready.");
            return ErrorCode.ILLSTAT;
        }

        return ErrorCode.OK;
    }

    @Override
    public int getStatusCode() {
        // -1 means no response is available: either no request has been started or the worker has
        // not stored one.
        if (mThread == null) {
            Log.d(TAG, "thread is not ready.");
            return -1;
        }

        HttpResponse response = mThread.getResponse();
        if (response == null) {
            Log.d(TAG, "response is not ready.");
            return -1;
        }

        StatusLine statusLine = response.getStatusLine();
        return statusLine.getStatusCode();
    }

    @Override
    public boolean setProxyAuthentication(String username,
            String password) {

        // A null username or password leaves any earlier credentials in place and still reports
        // success.
        if (username != null && password != null) {
            mProxyCredentials = new UsernamePasswordCredentials(username, password);
        }

        return true;
    }

    @Override
    public String getResponseHeader(String name) {
        if (mThread == null) {
            Log.d(TAG, "thread is not ready.");
            return null;
        }

        HttpResponse response = mThread.getResponse();
        if (response == null) {
            Log.d(TAG, "response is not ready.");
            return null;
        }

        return getHeaderValue(response, name);
    }

    private HttpRequestBase createRequest(int method, String url) {
        // Only GET and POST are built; any other HttpMethod value returns null, and setRequest
        // then fails.
        switch (method) {
        case HttpMethod.GET:
            return new HttpGet(url);

        case HttpMethod.POST:
            return new HttpPost(url);
        }

        return null;
    }

    private String getHeaderValue(HttpResponse response, String name) {
        Header header = response.getFirstHeader(name);
        if (header == null) {
            Log.d(TAG, String.format("'%s' not found on header.", name));
            return null;
        }

        return header.getValue();
    }

    private class HttpExecuteThread {
        private final HttpRequestBase mRequest;
        private final HttpClient.ResponseHandler mHandler;

        private final Thread mThread;
        private HttpResponse mResponse = null;

        public HttpExecuteThread(HttpRequestBase request, HttpClient.ResponseHandler handler) {
            mRequest = request;
            mHandler = handler;

            // mTask is already set here because field initializers run before the constructor
            // body, even though it is declared further down; the request begins as soon as this
            // object is created.
            mThread = new Thread(mTask);
            mThread.start();
        }

        public void terminate() {
            // A worker that has already exited needs nothing; otherwise abort makes the next
            // verifyRequestIsNotAborted check throw, and join blocks until the thread ends.
            if (isAlive()) {
                abort();
                join();
            }
        }

        public void abort() {
            Log.d(TAG, "abort...");
            mRequest.abort();
        }

        public void join() {
            try {
                Log.d(TAG, "join...");
                mThread.join();
                Log.d(TAG, "join done.");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public boolean isAlive() {
            return mThread.isAlive();
        }

        /**
         * synchronized pairs with the locked write in runImpl, so a polling thread sees the
         * response the worker stored.
         */
        synchronized public HttpResponse getResponse() {
            return mResponse;
        }

        private final Runnable mTask = new Runnable() {
            @Override
            public void run() {

                try {
                    runImpl();
                } finally {
                    // onClose is sent after a normal finish and after a caught exception, but not
                    // after an abort, so a terminated request produces no close callback.
                    if (mRequest.isAborted() != true && mHandler != null) {
                        mHandler.onClose();
                    }
                }

                Log.d(TAG, "thread done.");
            }

            private void runImpl() {

                HttpResponse response;
                try {
                    if (mProxyAuthScope != null && mProxyCredentials != null) {
                        mClient.getCredentialsProvider().setCredentials(
                                mProxyAuthScope,
                                mProxyCredentials);
                    }

                    // Each of these checks throws IOException once abort has been called; the
                    // catch below turns that into a return without storing a response.
                    verifyRequestIsNotAborted();

                    // リクエストを実行
                    response = mClient.execute(mRequest);

                    Log.d(TAG, "getContent..");

                    verifyRequestIsNotAborted();
                    HttpEntity entity = response.getEntity();

                    verifyRequestIsNotAborted();
                    // A reply with no content (such as 204) has no entity: length 0, empty body.
                    long length = (entity != null) ? entity.getContentLength() : 0;

                    verifyRequestIsNotAborted();
                    // getContentLength gives a negative value when the length is unknown, for
                    // example -1 for a chunked reply, and that is reported as onOpen(0).
                    if (length > 0) {
                        mHandler.onOpen(length);
                    } else {
                        mHandler.onOpen(0);
                    }

                    // copy stream
                    verifyRequestIsNotAborted();
                    // The whole body is read into memory and delivered in a single onData call at
                    // offset 0.
                    byte[] data = (entity != null) ? EntityUtils.toByteArray(entity) : new byte[0];

                    verifyRequestIsNotAborted();
                    mHandler.onData(0, data);

                    verifyRequestIsNotAborted();
                    // Locks HttpExecuteThread, not this Runnable, as getResponse() does.
                    synchronized(HttpExecuteThread.this) {
                        mResponse = response;
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        };

        private void verifyRequestIsNotAborted() throws IOException {
            if (mRequest.isAborted() == true) {
                throw new IOException("Request already aborted");
            }

        }
    };
}
