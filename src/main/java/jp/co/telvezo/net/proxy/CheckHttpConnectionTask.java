/*
 * Probes a URL with an HTTP HEAD request on a background thread, routing it through the configured
 * proxy when the ProxyProperties call for it. It reports the outcome to an ICallback on the main
 * thread. doInBackground maps the response to one of three result codes, and onPostExecute
 * dispatches each code to the matching callback method.
 */
package jp.co.telvezo.net.proxy;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckHttpConnectionTask extends AsyncTask<String, Void, Integer>
{

	public static interface ICallback 
	{

		void onCheckHttpConnectionSucceeded();

		void onCheckHttpConnectionFailed();

		void onCheckHttpConnectionRequiredProxyAuthentication();

	}

	/**
	 * Result codes passed from doInBackground to onPostExecute; any value other than SUCCEEDED and
	 * PROXY_AUTH is treated as failure.
	 */
	private final static int SUCCEEDED = 0;

	private final static int FAILED = -1;

	private final static int PROXY_AUTH = 1;


	private final ProxyProperties mProxyProperties;

	private final ICallback mCallback;


	public CheckHttpConnectionTask(ProxyProperties proxyProperties, ICallback callback)
	{
		if (proxyProperties == null)
			throw new IllegalArgumentException("proxyProperties must be not null.");

		if (callback == null)
			throw new IllegalArgumentException("callback must be not null.");

		mProxyProperties = proxyProperties;

		mCallback = callback;
	}


	@Override
	protected Integer doInBackground(String... params)
	{
		// A missing or empty URL is reported as success without any network access, and only the
		// first parameter is ever used.
		if (params == null || params.length == 0)
			return SUCCEEDED;

		String url = params[0];
		if (url.length() == 0)
			return SUCCEEDED;

		DefaultHttpClient client = new DefaultHttpClient();

		try
		{
			// A malformed URL (no host, or a space in it) throws IllegalArgumentException here,
			// which is reported as a failure.
			configureHttpClient(client, mProxyProperties, url);

			HttpHead request = new HttpHead(url);

			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();

			// 407 is Proxy Authentication Required. Every other status besides 200, such as 204 or
			// 404, counts as failure.
			if (statusCode == 407)
				return PROXY_AUTH;

			if (statusCode != 200)
				return FAILED;

			return SUCCEEDED;
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			return FAILED;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return FAILED;
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			return FAILED;
		}
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		switch (result)
		{
		case SUCCEEDED:
			mCallback.onCheckHttpConnectionSucceeded();
			break;
		case PROXY_AUTH:
			mCallback.onCheckHttpConnectionRequiredProxyAuthentication();
			break;
		default:
			mCallback.onCheckHttpConnectionFailed();
			break;
		}
	}


	/**
	 * Sets the proxy route only when the properties are enabled and shouldPassProxy accepts the
	 * URL. When credentials are present, it also adds the username and password, scoped to the
	 * proxy host and port. Returns whether a proxy was configured.
	 */
	private boolean configureHttpClient(DefaultHttpClient client, ProxyProperties proxyProperties, String url)
	{
		if (!proxyProperties.isEnabled())
			return false;

		if (!proxyProperties.shouldPassProxy(url))
			return false;

		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyProperties.host, proxyProperties.port));

		if (proxyProperties.hasCredential())
			client.getCredentialsProvider().setCredentials(new AuthScope(proxyProperties.host, proxyProperties.port), new UsernamePasswordCredentials(proxyProperties.userName, proxyProperties.password));

		return true;
	}

}
