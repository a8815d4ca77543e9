/*
 * Finds the HTTP proxy in effect on the device in two ways. The Wi-Fi path checks that Wi-Fi is on
 * and connected, picks the saved WifiConfiguration for the current network, and reads its proxy
 * through reflection on non-public fields; it returns null at each failed check. The system path
 * reads the JVM proxy properties on Ice Cream Sandwich and later, or the deprecated
 * android.net.Proxy values before that. It returns a disabled ProxyProperties rather than null
 * when nothing usable is set. The reflection helpers wrap missing fields, access errors and null
 * or wrongly typed values in the unchecked ReflectionException.
 */
package jp.co.telvezo.net.proxy;

import android.content.Context;
import android.net.Proxy;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ProxyUtils {
    public static ProxyConfiguration getCurrentHttpProxyConfiguration(Context context) {
        // Below API level 12 (HONEYCOMB_MR1) the method gives up at once and returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)  {
            System.err.println("Proxy is not supported");
            return null;
        }

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (!wm.isWifiEnabled()) {
            System.err.println("Wi-Fi is not enabled");
            return null;
        }

        WifiInfo info = wm.getConnectionInfo();
        if (info == null) {
            System.err.println("not found WifiInfo");
            return null;
        }
        // Only a finished association (COMPLETED) counts as connected; any other supplicant state
        // returns null.
        if (info.getSupplicantState() != SupplicantState.COMPLETED) {
            System.err.println("not found completed WifiInfo");
            return null;
        }

        // getConfiguredNetworks() may return null; then no saved configuration matches.
        List<WifiConfiguration> configs = wm.getConfiguredNetworks();
        WifiConfiguration activeConfig = (configs == null) ? null : matchWifiConfiguration(configs, info);
        if (activeConfig == null) {
            System.err.println("not found active Wi-Fi configration");
            return null;
        }

        // Returns null on a reflection failure, or an empty ProxyConfiguration when the network
        // has no static proxy.
        return readProxyConfiguration(activeConfig);
    }

    /**
     * Prefers a configuration whose network id and SSID both equal the connection's. Failing that,
     * it takes the first with the same network id, and returns null when neither exists. Null
     * arguments throw IllegalArgumentException.
     */
    public static WifiConfiguration matchWifiConfiguration(
            List<WifiConfiguration> configs, WifiInfo info) {
        if (configs == null)
            throw new IllegalArgumentException("configs must be not null.");
        if (info == null)
            throw new IllegalArgumentException("info must be not null.");

        for (WifiConfiguration config : configs) {
            if (info.getNetworkId() == config.networkId &&
                    info.getSSID().equals(config.SSID)) {
                return config;
            }
        }
        // This second pass ignores SSID, so a configuration whose stored SSID string differs from
        // the one WifiInfo reports still matches by id.
        for (WifiConfiguration config : configs) {
            if (info.getNetworkId() == config.networkId) {
                return config;
            }
        }
        return null;
    }


    /**
     * Only ReflectionException is caught here; it is logged and turned into null. A readable but
     * invalid proxy already yields null from the implementation.
     */
    public static ProxyConfiguration readProxyConfiguration(WifiConfiguration config) {
        try {
            return readProxyConfigurationImpl(config);
        } catch (ReflectionException e) {
            e.printStackTrace();
            return null;
        }
    }


    // Reads the hidden proxy fields of the Wi-Fi configuration via reflection.
    private static ProxyConfiguration readProxyConfigurationImpl(WifiConfiguration config) {
        // Any setting other than STATIC returns an empty ProxyConfiguration without touching the
        // proxy fields.
        if (!hasStaticProxySetting(config)) {
            return new ProxyConfiguration();
        }

        // linkProperties, then mHttpProxy, then its host, port and exclusion list must each exist
        // and be non-null; otherwise ReflectionException reaches readProxyConfiguration. mPort is
        // checked against Integer because Field.get returns an int field boxed.
        Object linkProperties = getNotNullFieldValue(config, "linkProperties");
        Object httpProxy = getNotNullFieldValue(linkProperties, "mHttpProxy");
        Object host = getTypedFieldValue(httpProxy, "mHost", String.class);
        Object port = getTypedFieldValue(httpProxy, "mPort", Integer.class);
        Object exclusionListString =
                getTypedFieldValue(httpProxy, "mExclusionList", String.class);
        // The casts cannot fail, since getTypedFieldValue checked the types. An
        // IllegalArgumentException from the ProxyConfiguration constructor is logged with the raw
        // values and gives null.
        try {
            return new ProxyConfiguration(
                (String)host,
                (Integer)port,
                parseProxyExclusionList((String)exclusionListString));
        } catch (IllegalArgumentException e) {
            System.err.println("Invalid proxy configuration");
            System.err.println("  host: " + (String)host);
            System.err.println("  port: " + (Integer)port);
            System.err.println("  exclusionList: " + (String)exclusionListString);
            e.printStackTrace();
            return null;
        }
    }


    private static boolean hasStaticProxySetting(WifiConfiguration config) {
        // Matches on the toString text of the proxySettings field, so the field's type never needs
        // to be referenced here.
        return readProxySetting(config).equals("STATIC");
    }


    private static String readProxySetting(WifiConfiguration config) {
        return getNotNullFieldValue(config, "proxySettings").toString();
    }


    /**
     * Splits on commas and silently drops entries that ProxyConfiguration.isValidHost rejects;
     * null or empty input yields an empty list. String.split discards trailing empty pieces, so
     * "a,b," gives two candidates.
     */
    private static List<String> parseProxyExclusionList(String exclusionListString) {
        List<String> ret = new ArrayList<String>();
        if (!TextUtils.isEmpty(exclusionListString)) {
            String[] hosts = exclusionListString.split(",");
            for (String host : hosts) {
                if (ProxyConfiguration.isValidHost(host))
                    ret.add(host);
            }
        }
        return ret;
    }


    /**
     * Unchecked wrapper, so callers catch one type for missing fields, access failures and null or
     * wrongly typed values.
     */
    public static class ReflectionException extends RuntimeException {
        public ReflectionException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * getDeclaredField searches only the runtime class of object, not its superclasses, and
     * setAccessible lets private fields be read. object must be non-null.
     */
    public static Object getFieldValue(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (NoSuchFieldException e) {
            throw new ReflectionException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectionException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Turns a null value into ReflectionException, so chained lookups never dereference null.
     */
    public static Object getNotNullFieldValue(Object object, String fieldName) {
        Object value = getFieldValue(object, fieldName);
        if (value == null) {
            Throwable throwable =
                    new NullPointerException(String.format("%s is null", fieldName));
            throw new ReflectionException(throwable);
        }
        return value;
    }

    /**
     * Also fails when the value is not an instance of type; subclasses of type pass.
     */
    public static Object getTypedFieldValue(Object object, String fieldName, Class<?> type) {
        Object value = getNotNullFieldValue(object, fieldName);
        if (!type.isInstance(value)) {
            Throwable throwable = new NoSuchFieldException(
                    String.format("%s is not a %s", fieldName, type.getName()));
            throw new ReflectionException(throwable);
        }
        return value;
    }

    /**
     * Chooses the source by API level 14 (ICE_CREAM_SANDWICH). Both branches return a disabled
     * ProxyProperties, not null, when no valid proxy is set.
     */
    public static ProxyProperties getSystemHttpProxyConfiguration(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getProxyServerIceCreamSandwich();
        } else {
            return getProxyServerDefault(context);
        }
    }

    private static ProxyProperties getProxyServerIceCreamSandwich() {
        // A missing or empty host or port property means no proxy.
        String hostname = System.getProperty("http.proxyHost");
        if (hostname == null || hostname.isEmpty()) {
            return new ProxyProperties();
        }

        String portString = System.getProperty("http.proxyPort");
        if (portString == null || portString.isEmpty()) {
            return new ProxyProperties();
        }

        // A non-numeric port such as "80a" makes parseInt throw and is read as no proxy.
        int port = -1;
        try {
            port = Integer.parseInt(portString);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            return new ProxyProperties();
        }

        String nonProxyHosts = System.getProperty("http.nonProxyHosts");
        String[] xl = new String[0];
        // Entries in http.nonProxyHosts are separated by "|"; an empty entry, as in "a||b", fails
        // the host check.
        if (nonProxyHosts != null && !nonProxyHosts.isEmpty())
            xl = nonProxyHosts.split("\\|");

        // A parsed port outside 1–65535 or an invalid entry makes the constructor throw
        // IllegalArgumentException; such settings read as no proxy, like an unparsable port.
        try {
            return new ProxyProperties(hostname, port, xl);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            return new ProxyProperties();
        }
    }

    @SuppressWarnings("deprecation")
    private static ProxyProperties getProxyServerDefault(Context context) {
        // A null host from Proxy.getHost is read as no proxy.
        String hostname = Proxy.getHost(context);
        if (hostname == null) {
            return new ProxyProperties();
        }
        // getPort can return -1 when no port is set; the constructor then throws, and the
        // setting reads as no proxy.
        int port = Proxy.getPort(context);
        try {
            return new ProxyProperties(hostname, port);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            return new ProxyProperties();
        }
    }
}
