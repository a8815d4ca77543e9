/*
 * Immutable proxy settings (host, port and a list of excluded domains), validated on construction.
 * The no-argument constructor makes a disabled configuration, marked by a null host and list and
 * port -1. shouldPassProxy decides per URL whether traffic should use the proxy.
 */
package jp.co.telvezo.net.proxy;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class ProxyConfiguration
{

	public static boolean isValidHost(String host)
	{
		if (TextUtils.isEmpty(host))
			return false;

		return Uri.parse("http://" + host).getHost() != null;
	}

	public static boolean isValidPort(int port)
	{
		// Accepts 1 through 65535; 0x10000 is 65536 and is rejected.
		return port > 0 && port < 0x10000;
	}

	public static boolean isValidExclusionList(List<String> exclusionList)
	{
		if (exclusionList == null)
			return false;

		for (String exclusion : exclusionList)
		{
			if (TextUtils.isEmpty(exclusion))
				return false;

			String domain;
			// A leading dot marks a domain suffix and is stripped before validation, so
			// ".example.com" is checked as "example.com". An empty list is valid.
			if (exclusion.startsWith("."))
				domain = exclusion.substring(1);
			else
				domain = exclusion;

			if (!isValidHost(domain))
				return false;
		}

		return true;
	}


	public final String host;

	public final int port;

	public final List<String> exclusionList;


	public ProxyConfiguration()
	{
		this.host = null;
		this.port = -1;
		this.exclusionList = null;
	}

	public ProxyConfiguration(String host, int port, List<String> exclusionList)
	{
		if (!isValidHost(host))
			throw new IllegalArgumentException("host is invalid.");
		if (!isValidPort(port))
			throw new IllegalArgumentException("port is invalid.");
		if (!isValidExclusionList(exclusionList))
			throw new IllegalArgumentException("exclusionList is invalid.");

		this.host = host;
		this.port = port;
		this.exclusionList = exclusionList;
	}


	public boolean isEnabled()
	{
		return this.host != null && this.port != -1 && this.exclusionList != null;
	}

	public boolean shouldPassProxy(String url)
	{
		// This check comes before the URL check, so a disabled configuration returns false even
		// for an empty URL.
		if (!isEnabled())
			return false;

		if (TextUtils.isEmpty(url))
			throw new IllegalArgumentException("url must be not empty.");

		Uri uri = Uri.parse(url);
		String domain = uri.getHost();
		if (domain == null)
			throw new IllegalArgumentException("url must contain host.");

		// Local hosts never go through the proxy.
		if (domain.equals("localhost") || domain.equals("127.0.0.1"))
			return false;

		for (String exclusion : this.exclusionList)
		{
			if (exclusion.startsWith("."))
			{
				if (domain.endsWith(exclusion))
					return false;
			}
			else
			{
				if (domain.equals(exclusion))
					return false;
			}
		}

		return true;
	}

	@Override
	public String toString()
	{
		if (!isEnabled())
			return "disabled";

		return String.format(Locale.getDefault(), "%s:%d", this.host, this.port);
	}

}
