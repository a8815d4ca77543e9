/*
 * Collects system-info items for the OS, hardware, CPU, storage and device-status groups into one
 * StaticItemIterator.Builder. Each group starts with a ResourcedKey made from the group's key
 * resource, followed by that group's value items. Each add method adds its group at most once per
 * builder, guarded by its own flag, and returns this so calls can be chained. Items reach the
 * builder in the order of the add calls, and build() hands back the iterator made from everything
 * added so far.
 */
package jp.co.telvezo.ore1.host.sysinfo.iterator;

import android.content.Context;

import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedKey;
import jp.co.telvezo.ore1.host.sysinfo.StaticItemIterator;
import jp.co.telvezo.ore1.host.sysinfo.item.Cpu;
import jp.co.telvezo.ore1.host.sysinfo.item.DeviceStatus;
import jp.co.telvezo.ore1.host.sysinfo.item.Hardware;
import jp.co.telvezo.ore1.host.sysinfo.item.Os;
import jp.co.telvezo.ore1.host.sysinfo.item.Storage;

public class BasicItemsBuilder {
    final private StaticItemIterator.Builder mBuilder;
    final private Context mContext;
    /**
     * Once a flag is set, later calls for that group add nothing, even when they pass a different
     * resId or appType.
     */
    private boolean mAddedOsItems = false;
    private boolean mAddedHardwareItems = false;
    private boolean mAddedCpuItems = false;
    private boolean mAddedStorageItems = false;
    private boolean mAddedDeviceStatusItems = false;

    public BasicItemsBuilder(Context context) {
        mContext = context;
        mBuilder = new StaticItemIterator.Builder();
    }

    public BasicItemsBuilder addOsItems(Os.IResId resId) {
        // Delegates with a null appType, so the Os.Name item is built without one.
        return addOsItems(resId, null);
    }

    public BasicItemsBuilder addOsItems(Os.IResId resId, String appType) {
        if (!mAddedOsItems) {
            // The key item is added before the values, so each group's heading precedes its
            // entries.
            add(new ResourcedKey(mContext, resId.key()));
            add(new Os.Name(mContext, resId.name(), appType));
            add(new Os.FirmwareVersion(mContext, resId.firmware()));
            add(new Os.BasebandVersion(mContext, resId.baseband()));
            add(new Os.KenelVersion(mContext, resId.kernel()));
            add(new Os.BuildNumber(mContext, resId.build()));
            mAddedOsItems = true;
        }
        return this;
    }

    public BasicItemsBuilder addHardwareItems(Hardware.IResId resId) {
        if (!mAddedHardwareItems) {
            add(new ResourcedKey(mContext, resId.key()));
            add(new Hardware.ModelNumber(mContext, resId.modelNumber()));
            add(new Hardware.ModelName(mContext, resId.modelName()));
            add(new Hardware.Board(mContext, resId.board()));
            mAddedHardwareItems = true;
        }
        return this;
    }

    public BasicItemsBuilder addCpuItems(Cpu.IResId resId) {
        if (!mAddedCpuItems) {
            add(new ResourcedKey(mContext, resId.key()));
            add(new Cpu.Processor(mContext, resId.processor()));
            add(new Cpu.ClockFrequency(mContext, resId.clockFrequency()));
            mAddedCpuItems = true;
        }
        return this;
    }

    public BasicItemsBuilder addStorageItems(Storage.IResId resId) {
        if (!mAddedStorageItems) {
            add(new ResourcedKey(mContext, resId.key()));
            add(new Storage.Internal(mContext, resId.internal()));
            add(new Storage.External(mContext, resId.external()));
            mAddedStorageItems = true;
        }
        return this;
    }

    /**
     * With needsWifiMacAddress false, only the Wi-Fi MAC item is left out; the rest of the group
     * and its order stay the same.
     */
    public BasicItemsBuilder addDeviceStatusItems(DeviceStatus.IResId resId,
            boolean needsWifiMacAddress) {
        if (!mAddedDeviceStatusItems) {
            add(new ResourcedKey(mContext, resId.key()));
            // SuExistence and Battery.Status take the whole resId rather than a single resource
            // id, unlike the other items in this group.
            add(new DeviceStatus.SuExistence(mContext, resId));
            if (needsWifiMacAddress) {
                add(new DeviceStatus.WifiMacAddress(mContext, resId.wifiMacAddress()));
            }
            add(new DeviceStatus.Battery.Status(mContext, resId));
            add(new DeviceStatus.Battery.Voltage(mContext, resId.batteryVoltage()));
            add(new DeviceStatus.Resolution(mContext, resId.resolution()));
            mAddedDeviceStatusItems = true;
        }
        return this;
    }

    public BasicItemsBuilder addDeviceStatusItems(DeviceStatus.IResId resId) {
        // The single-argument form always includes the Wi-Fi MAC address item.
        return addDeviceStatusItems(resId, true);
    }

    /**
     * Returns an iterator over whatever groups have been added up to this call.
     */
    public StaticItemIterator build() {
        return mBuilder.build();
    }

    private void add(SysInfo.IItem item) {
        mBuilder.add(item);
    }
}
