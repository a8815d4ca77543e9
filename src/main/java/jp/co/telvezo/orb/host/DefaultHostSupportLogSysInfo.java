/*
 * Builds the system-information header entries for support logs. Key holds the header names,
 * IProvider supplies each value, and addProvider copies every value into a
 * SupportLog.SysInfoBuilder. The app version and the three OS values go in as mandatory entries,
 * while the hardware, CPU, memory, drive and MAC values go in as optional ones. BaseProvider fills
 * most values from the package manager and the sysinfo item classes. It leaves getAppType and
 * getOsType to subclasses, and getOs feeds the app type into the OS name lookup.
 */
package jp.co.telvezo.orb.host;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.co.telvezo.orcp1.host.SupportLog;
import jp.co.telvezo.ore1.host.sysinfo.item.Cpu;
import jp.co.telvezo.ore1.host.sysinfo.item.DeviceStatus;
import jp.co.telvezo.ore1.host.sysinfo.item.Hardware;
import jp.co.telvezo.ore1.host.sysinfo.item.Os;
import jp.co.telvezo.ore1.host.sysinfo.item.Storage;

public class DefaultHostSupportLogSysInfo {

    /**
     * These are the header names that addProvider writes; each value comes from the IProvider
     * getter with the matching name.
     */
    public static class Key {
        public final static String APP_VERSION = "X-Optimal-Remote-Version";
        public final static String OS = "X-Optimal-Remote-Os";
        public final static String OS_TYPE = "X-Optimal-Remote-OsType";
        public final static String OS_VERSION = "X-Optimal-Remote-Os-Version";
        public final static String SYSTEM_MANUFACTURER = "X-Optimal-Remote-Maker";
        public final static String SYSTEM_MODEL = "X-Optimal-Remote-Model";
        public final static String CPU_MANUFACTURER = "X-Optimal-Remote-Cpu-Maker";
        public final static String CPU_CLOCK_FREQ = "X-Optimal-Remote-Cpu-Clock";
        public final static String PHYSICAL_MEMORY_SIZE = "X-Optimal-Remote-Memory";
        public final static String DRIVE_INFO = "X-Optimal-Remote-Drive-Info";
        public final static String MAC_ADDRESS = "X-Optimal-Remote-Mac-Address";


    }

    /**
     * addProvider calls each getter once per call, in the same order as the key list.
     */
    public interface IProvider {

        String getAppVersion();

        String getOs();

        String getOsType();

        String getOsVersion();

        String getSystemManufacturer();

        String getSystemModel();

        String getCpuManufacturer();

        String getCpuClockFreq();

        String getPhysicalMemorySize();

        String getDriveInfo();

        String getMacAddress();

    }

    /**
     * Returns the builder it was given, so calls can be chained. The mandatory/optional split is
     * decided here, not by the provider; how a null value, such as BaseProvider's memory size, is
     * treated depends on SupportLog.
     */
    public static SupportLog.SysInfoBuilder addProvider(SupportLog.SysInfoBuilder builder, IProvider provider) {
        builder.addMandatory(Key.APP_VERSION, provider.getAppVersion());
        builder.addMandatory(Key.OS, provider.getOs());
        builder.addMandatory(Key.OS_TYPE, provider.getOsType());
        builder.addMandatory(Key.OS_VERSION, provider.getOsVersion());
        builder.addOptional(Key.SYSTEM_MANUFACTURER, provider.getSystemManufacturer());
        builder.addOptional(Key.SYSTEM_MODEL, provider.getSystemModel());
        builder.addOptional(Key.CPU_MANUFACTURER, provider.getCpuManufacturer());
        builder.addOptional(Key.CPU_CLOCK_FREQ, provider.getCpuClockFreq());
        builder.addOptional(Key.PHYSICAL_MEMORY_SIZE, provider.getPhysicalMemorySize());
        builder.addOptional(Key.DRIVE_INFO, provider.getDriveInfo());
        builder.addOptional(Key.MAC_ADDRESS, provider.getMacAddress());
        return builder;
    }

    /**
     * The context must be non-null, which the constructor enforces, because the app version and
     * MAC address are read through it.
     */
    public static abstract class BaseProvider implements IProvider {

        private final Context mContext;

        public BaseProvider(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context must be not null.");
            }
            mContext = context;
        }

        /**
         * Subclasses name their app type here, and getOs passes it to Os.Name.get.
         */
        public abstract String getAppType();

        @Override
        public String getAppVersion() {
            // Falls back to "-" both when the package is not found and when it has no versionName,
            // so the mandatory version entry gets "-" instead of null in those cases.
            final String DEFAULT_VALUE = "-";
            try {
                String packegeName = mContext.getPackageName();
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packegeName, PackageManager.GET_META_DATA);
                if (packageInfo.versionName == null) {
                    return DEFAULT_VALUE;
                }
                return packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return DEFAULT_VALUE;
            }
        }

        @Override
        public String getOs() {
            return Os.Name.get(getAppType());
        }

        @Override
        public String getOsVersion() {
            return Os.FirmwareVersion.get();
        }

        @Override
        public String getSystemManufacturer() {
            return Hardware.Manufacturer.get();
        }

        @Override
        public String getSystemModel() {
            return Hardware.ModelNumber.get();
        }

        @Override
        public String getCpuManufacturer() {
            return Cpu.Processor.get();
        }

        @Override
        public String getCpuClockFreq() {
            return Cpu.ClockFrequency.get();
        }

        @Override
        public String getPhysicalMemorySize() {
            // Memory size is not collected, so null is passed to addOptional.
            return null;
        }

        @Override
        public String getDriveInfo() {
            // Joins the internal and external storage values into one string; for example,
            // internal "A" and external "B" give "sys10(:A),type11(:B)".
            return String.format(
                    "sys10(:%s),type11(:%s)",
                    Storage.Internal.get(),
                    Storage.External.get()
            );
        }

        @Override
        public String getMacAddress() {
            // Unlike the other hardware values, this one is read through the context.
            return DeviceStatus.WifiMacAddress.get(mContext);
        }

    }

}
