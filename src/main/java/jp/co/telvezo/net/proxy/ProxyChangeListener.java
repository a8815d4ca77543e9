/*
 * Watches for system proxy change broadcasts and hands each change to a listener as a
 * ProxyProperties. start registers a single receiver on the given Context and stop unregisters it,
 * so at most one registration is active per instance. The proxy extra is read entirely through
 * reflection: first the extra's name is looked up on android.net.Proxy, then getters are called on
 * android.net.ProxyInfo. A failure along that path yields an empty ProxyProperties instead of an
 * exception.
 */
package jp.co.telvezo.net.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ProxyChangeListener
{

	public interface IProxyChangeListener 
	{

		void onProxyChanged(ProxyProperties proxyProperties);

	}


	/**
	 * A non-static inner class, so onReceive can call the outer instance's extraction methods;
	 * broadcasts with other actions are ignored.
	 */
	private class ProxyChangeReceiver extends BroadcastReceiver 
	{

		private final IProxyChangeListener mListener;


		public ProxyChangeReceiver(IProxyChangeListener listener)
		{
			if (listener == null)
				throw new IllegalArgumentException("listener must be not null.");

			mListener = listener;
		}


		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("android.intent.action.PROXY_CHANGE".equals(intent.getAction()))
				mListener.onProxyChanged(extractProxyProperties(intent));
		}

	}


	private final Context mContext;

	private ProxyChangeReceiver mReceiver = null;


	public ProxyChangeListener(Context context)
	{
		if (context == null)
			throw new IllegalArgumentException("context must be not null.");

		mContext = context;
	}


	/**
	 * The receiver is built before the already-started check, so a null listener throws even when
	 * start would otherwise return false.
	 */
	public boolean start(IProxyChangeListener listener)
	{
		ProxyChangeReceiver receiver = new ProxyChangeReceiver(listener);
		if (mReceiver != null)
			return false;

		IntentFilter filter = new IntentFilter("android.intent.action.PROXY_CHANGE");
		mContext.registerReceiver(receiver, filter);

		mReceiver = receiver;

		return true;
	}

	/**
	 * Returns false when nothing is registered, so a second stop is a no-op.
	 */
	public boolean stop()
	{
		if (mReceiver == null)
			return false;

		mContext.unregisterReceiver(mReceiver);

		mReceiver = null;

		return true;
	}


	private ProxyProperties extractProxyProperties(Intent intent)
	{
		if (intent != null)
		{
			Object props = intent.getExtras().get(getExtraName());
			if (props != null)
				return parseProxyProperties(props);
		}

		return new ProxyProperties();
	}

	/**
	 * Read by reflection (the extra was the hidden android.net.ProxyProperties before API 21). Any
	 * reflection failure yields an empty ProxyProperties.
	 */
	private ProxyProperties parseProxyProperties(Object props)
	{
		try
		{
			Class<?> cls = Class.forName("android.net.ProxyInfo");
			Method getHostMethod = cls.getDeclaredMethod("getHost");
			Method getPortMethod = cls.getDeclaredMethod("getPort");
			Method getExclusionListMethod = cls.getDeclaredMethod("getExclusionList");

			// Invoking these getters on an object that is not a ProxyInfo throws
			// IllegalArgumentException, which the last catch swallows without logging.
			String host = (String)getHostMethod.invoke(props);
			int port = (Integer)getPortMethod.invoke(props);
			// The exclusion array is joined with commas here and split again by
			// extractProxyExclusionList, so an empty array takes the host-and-port constructor.
			String exclusionList = TextUtils.join(",", (String[])getExclusionListMethod.invoke(props));

			if (TextUtils.isEmpty(exclusionList))
				return new ProxyProperties(host, port);
			else
				return new ProxyProperties(host, port, extractProxyExclusionList(exclusionList));
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
		}

		return new ProxyProperties();
	}

	private String[] extractProxyExclusionList(String exclusionList)
	{
		List<String> ret = new ArrayList<String>();

		if (!TextUtils.isEmpty(exclusionList)) 
		{
			// Each entry is trimmed and kept only if ProxyProperties.isValidHost accepts it. For
			// example, "a.com, b.com" becomes ["a.com", "b.com"], and rejected entries are dropped
			// rather than failing the whole list.
			for (String exclusion : exclusionList.split(",")) 
			{
				String trimmedExclusion = exclusion.trim();
				if (ProxyProperties.isValidHost(trimmedExclusion))
					ret.add(trimmedExclusion);
			}
		}

		return ret.toArray(new String[ret.size()]);
	}

	/**
	 * Returns the value of the constant android.net.Proxy.EXTRA_PROXY_INFO, or null if reflection
	 * fails.
	 */
	private String getExtraName()
	{
		try
		{
			Class<?> c = Class.forName("android.net.Proxy");
			Field f = c.getDeclaredField("EXTRA_PROXY_INFO");
			return (String)f.get(null);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}

		return null;
	}

}
