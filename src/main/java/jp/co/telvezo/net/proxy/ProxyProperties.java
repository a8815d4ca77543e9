/*
 * Holds an immutable HTTP proxy setting (host, port, exclusion list and an optional user name and
 * password) and decides whether a given URL goes through it. Static validators check each part.
 * Every constructor except the no-argument one runs the validators for the parts it takes and
 * throws IllegalArgumentException on failure, so an instance is either the all-null disabled value
 * or a fully valid enabled one. isEnabled gates shouldPassProxy, toString and toProxyURI, which
 * treat a disabled instance as no proxy.
 */
package jp.co.telvezo.net.proxy;

import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

public class ProxyProperties {
    /**
     * Credentials are either both null or both set: only the four- and five-argument constructors
     * assign them, and those reject null.
     */
    public final String host, userName, password;
    public final int port;
    /**
     * Entries are host names, or suffixes when they begin with a dot; see shouldPassProxy.
     */
    public final String[] exclusionList;

    /**
     * Accepts a host only if prefixing it with a scheme yields a URI that Uri reports a host for;
     * null and empty strings fail before parsing.
     */
    public static boolean isValidHost(String host) {
        if (TextUtils.isEmpty(host))
            return false;

        Uri uri = Uri.parse("http://" + host);
        if (uri.getHost() == null)
            return false;
        return true;
    }

    public static boolean isValidPort(int port) {
        // Valid TCP ports run from 1 to 65535, so 0, 65536 and the -1 of a disabled instance are
        // all rejected.
        return (port > 0 && port < 65536);
    }

    /**
     * Rejects a null array and any null or empty entry; an empty array passes. A leading dot is
     * stripped before the host check, so ".example.com" is validated as "example.com" and a lone
     * "." fails.
     */
    public static boolean isValidExclusionList(String[] exclusionList) {
        if (exclusionList == null)
            return false;

        for (String item : exclusionList) {
            if (TextUtils.isEmpty(item))
                return false;

            String host = item;
            if (item.startsWith("."))
                host = item.substring(1);
            if (!isValidHost(host))
                return false;
        }

        return true;
    }

    public boolean hasCredential() {
        return (userName != null && password != null);
    }

    /**
     * The disabled value: all nulls and port -1, the state isEnabled reports as false.
     */
    public ProxyProperties() {
        host = null;
        port = -1;
        exclusionList = null;
        userName = null;
        password = null;
    }

    public ProxyProperties(String host, int port) {
        if (!isValidHost(host))
            throw new IllegalArgumentException("host is invalid.");
        if (!isValidPort(port))
            throw new IllegalArgumentException("port is invalid.");

        this.host = host;
        this.port = port;
        // An empty list rather than null keeps isEnabled true.
        this.exclusionList = new String[0];
        this.userName = null;
        this.password = null;
    }

    public ProxyProperties(String host, int port, String[] exclusionList) {
        if (!isValidHost(host))
            throw new IllegalArgumentException("host is invalid.");
        if (!isValidPort(port))
            throw new IllegalArgumentException("port is invalid.");
        if (!isValidExclusionList(exclusionList))
            throw new IllegalArgumentException("exclusionList is invalid.");

        this.host = host;
        this.port = port;
        this.exclusionList = exclusionList;
        this.userName = null;
        this.password = null;
    }

    public ProxyProperties(String host, int port, String userName, String password) {
        if (!isValidHost(host))
            throw new IllegalArgumentException("host is invalid.");
        if (!isValidPort(port))
            throw new IllegalArgumentException("port is invalid.");
        if (userName == null)
            throw new IllegalArgumentException("userName is invalid.");
        if (password == null)
            throw new IllegalArgumentException("password is invalid.");

        this.host = host;
        this.port = port;
        this.exclusionList = new String[0];
        this.userName = userName;
        this.password = password;
    }

    public ProxyProperties(String host, int port, String[] exclusionList, String userName, String password) {
        if (!isValidHost(host))
            throw new IllegalArgumentException("host is invalid.");
        if (!isValidPort(port))
            throw new IllegalArgumentException("port is invalid.");
        if (!isValidExclusionList(exclusionList))
            throw new IllegalArgumentException("exclusionList is invalid.");
        if (userName == null)
            throw new IllegalArgumentException("userName is invalid.");
        if (password == null)
            throw new IllegalArgumentException("password is invalid.");

        this.host = host;
        this.port = port;
        this.exclusionList = exclusionList;
        this.userName = userName;
        this.password = password;
    }

    public boolean isEnabled() {
        // Only the no-argument constructor leaves these unset, so this is false exactly for that
        // instance.
        return (host != null && port != -1 && exclusionList != null);
    }

    /**
     * Returns true when the URL's host should be reached through this proxy. It returns false when
     * disabled, for the two loopback names, or when an exclusion entry matches. A null or empty
     * URL, or one in which Uri finds no host, throws IllegalArgumentException.
     */
    public boolean shouldPassProxy(String urlString) {
        if (!isEnabled())
            return false;
        if (TextUtils.isEmpty(urlString))
            throw new IllegalArgumentException("url must be not empty.");

        Uri url = Uri.parse(urlString);
        String host = url.getHost();
        if (host == null)
            throw new IllegalArgumentException("url must contain host.");
        // Only these two literal spellings count as local; any other host goes on to the exclusion
        // check.
        if (host.equals("localhost") || host.equals("127.0.0.1"))
            return false;

        for (String item : exclusionList) {
            // A dotted entry matches by suffix: ".example.com" matches "a.example.com" but not
            // "example.com" itself, which needs its own plain entry.
            if (item.startsWith(".")) {
                if (host.endsWith(item))
                    return false;
            }
            else if (host.equals(item)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        if (!isEnabled()) {
            return "disabled";
        } else {
            // The user name and password are not included in this text.
            return String.format(
                    Locale.getDefault(),
                    "[%s] %d xl=%s",
                    this.host,
                    this.port,
                    TextUtils.join(",", this.exclusionList)
            );
        }
    }

    public String toProxyURI() {
        if (!isEnabled())
            return null;

        try {
            InetAddress address[] = InetAddress.getAllByName(host);
            if (address == null || address.length <= 0)
                return null;

            String ipaddress = String.format("%s", address[0].getHostAddress());
            if (hasCredential())
                return String.format(
                    "proxy://%s:%s@%s:%d",
                    userName,
                    password,
                    ipaddress,
                    port
                );
            else
                return String.format("proxy://%s:%d", ipaddress, port);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }
}
