package jp.co.telvezo.ore1.host.sysinfo.item;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.util.DisplayMetrics;

import java.io.File;

import jp.co.telvezo.ore1.host.sysinfo.ResourcedItem;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedKey;

/**
 * Device status items: whether su exists, the Wi-Fi MAC address, the battery and the screen
 * resolution.
 */
public class DeviceStatus {

    public interface IResId extends ResourcedKey.IResId {
        int suExistence();
        int wifiMacAddress();
        int batteryStatus();
        int batteryVoltage();
        int resolution();
    }

    public static class SuExistence extends ResourcedItem {
        /**
         * Only the existence of a file at one of these paths is checked, not whether it runs.
         */
        private static final String[] PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };

        public SuExistence(Context context, IResId resId) {
            super(context, resId.suExistence());
        }

        @Override
        public String getValue() {
            for (String path : PATHS) {
                if (new File(path).exists()) {
                    return "yes";
                }
            }
            return "no";
        }
    }

    public static class WifiMacAddress extends ResourcedItem {
        public WifiMacAddress(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return get(mContext);
        }

        /**
         * Null without Wi-Fi or the permission to read its state.
         */
        @SuppressWarnings("deprecation")
        public static String get(Context context) {
            // getSystemService may give null, for instance on devices without Wi-Fi.
            final WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return null;
            }
            try {
                // On newer Android versions the platform returns a fixed placeholder address here
                // instead of the real one.
                return wifi.getConnectionInfo().getMacAddress();
            } catch (final SecurityException e) {
                return null;
            }
        }
    }

    public static class Battery {

        /**
         * The last battery broadcast, which the system keeps (sticky); null if there was none.
         */
        private static Intent read(Context context) {
            // With a null receiver nothing is registered, so nothing needs unregistering. Only the
            // sticky intent is returned.
            return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        public static class Status extends ResourcedItem {
            public Status(Context context, IResId resId) {
                super(context, resId.batteryStatus());
            }

            @Override
            public String getValue() {
                final Intent battery = read(mContext);
                // No broadcast and a missing extra both end up as "unknown".
                final int status = (battery == null) ? BatteryManager.BATTERY_STATUS_UNKNOWN
                        : battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING: return "charging";
                    case BatteryManager.BATTERY_STATUS_DISCHARGING: return "discharging";
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return "not charging";
                    case BatteryManager.BATTERY_STATUS_FULL: return "full";
                    default: return "unknown";
                }
            }
        }

        public static class Voltage extends ResourcedItem {
            public Voltage(Context context, int resId) {
                super(context, resId);
            }

            @Override
            public String getValue() {
                final Intent battery = read(mContext);
                if (battery == null) {
                    return null;
                }
                // The extra is in millivolts, so 4200 gives "4200mV". A broadcast without it gives
                // "0mV", not null.
                return battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) + "mV";
            }
        }
    }

    public static class Resolution extends ResourcedItem {
        public Resolution(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // Width and height follow the current orientation, so they swap when the screen
            // rotates.
            return metrics.widthPixels + "x" + metrics.heightPixels;
        }
    }
}
