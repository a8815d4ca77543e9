package jp.co.telvezo.ore1.host.sysinfo.item;

import android.content.Context;
import android.os.Build;

import java.io.IOException;

import jp.co.telvezo.ore1.host.sysinfo.ResourcedItem;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedKey;
import jp.co.telvezo.utils.FileUtils;
import jp.co.telvezo.utils.SystemPropertiesProxy;

/**
 * OS items: name, firmware, baseband, kernel and build.
 */
public class Os {

    public interface IResId extends ResourcedKey.IResId {
        int name();
        int firmware();
        int baseband();
        int kernel();
        int build();
    }

    public static class Name extends ResourcedItem {
        private final String mAppType;

        public Name(Context context, int resId, String appType) {
            super(context, resId);
            mAppType = appType;
        }

        @Override
        public String getValue() {
            return get(mAppType);
        }

        /**
         * "Android" and the release, followed by the app type when there is one.
         */
        public static String get(String appType) {
            final String name = "Android " + Build.VERSION.RELEASE;
            // Release "9" gives "Android 9". With an app type, the type follows after a space.
            return (appType == null) ? name : name + " " + appType;
        }
    }

    public static class FirmwareVersion extends ResourcedItem {
        public FirmwareVersion(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return get();
        }

        public static String get() {
            // This is the same release string as in Name, without the "Android" prefix.
            return Build.VERSION.RELEASE;
        }
    }

    public static class BasebandVersion extends ResourcedItem {
        public BasebandVersion(Context context, int resId) {
            super(context, resId);
        }

        /**
         * Null where the system properties can't be read.
         */
        @Override
        public String getValue() {
            try {
                // The result is empty, not null, when the property is unset. It is null only when
                // the proxy can't read properties.
                return SystemPropertiesProxy.get("gsm.version.baseband", "");
            } catch (final UnsupportedOperationException e) {
                return null;
            }
        }
    }

    public static class KenelVersion extends ResourcedItem {
        public KenelVersion(Context context, int resId) {
            super(context, resId);
        }

        /**
         * The first line of /proc/version; null if it can't be read.
         */
        @Override
        public String getValue() {
            try {
                return FileUtils.readFirstLine("/proc/version", 256);
            } catch (final IOException e) {
                return null;
            }
        }
    }

    public static class BuildNumber extends ResourcedItem {
        public BuildNumber(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            // Build.DISPLAY is the build ID string meant to be shown to users.
            return Build.DISPLAY;
        }
    }
}
