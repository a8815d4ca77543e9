/*
 * Assembles a SysInfo.IProvider from optional groups of system information. The Builder's OS,
 * hardware, CPU, storage and device-status methods all feed one lazily created BasicItemsBuilder.
 * Connectivity, installed-app and running-app sources are held in their own fields. create wraps
 * whatever was added into a SysInfoAdaptor under tags 1 to 4 and leaves out groups that were never
 * added.
 */
package jp.co.telvezo.orb.host;

import android.content.Context;

import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.ore1.host.sysinfo.StaticItemIterator;
import jp.co.telvezo.ore1.host.sysinfo.SysInfoAdaptor;
import jp.co.telvezo.ore1.host.sysinfo.item.Cpu;
import jp.co.telvezo.ore1.host.sysinfo.item.DeviceStatus;
import jp.co.telvezo.ore1.host.sysinfo.item.Hardware;
import jp.co.telvezo.ore1.host.sysinfo.item.NetworkType;
import jp.co.telvezo.ore1.host.sysinfo.item.Os;
import jp.co.telvezo.ore1.host.sysinfo.item.Storage;
import jp.co.telvezo.ore1.host.sysinfo.iterator.BasicItemsBuilder;
import jp.co.telvezo.ore1.host.sysinfo.iterator.ConnectivityItemsBuilder;
import jp.co.telvezo.ore1.host.sysinfo.iterator.InstalledAppsIterator;
import jp.co.telvezo.ore1.host.sysinfo.iterator.RunningAppsIterator;

public class DefaultHostSysInfoProvider {

    public static class Builder {

        /**
         * Stays null until a basic add method runs, and create checks it to decide whether tag 1
         * is added.
         */
        private BasicItemsBuilder mBuilder = null;
        private StaticItemIterator mConnItemIterator = null;
        private InstalledAppsIterator mInstalledAppsIterator = null;
        private RunningAppsIterator mRunningAppsIterator = null;
        private final Context mContext;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            mContext = context;
        }

        /**
         * Passes a null app type to the two-argument form.
         */
        public Builder addOsItems(Os.IResId resId) {
            return addOsItems(resId, null);
        }

        public Builder addOsItems(Os.IResId resId, String appType) {
            setupBasicBuilder();
            mBuilder.addOsItems(resId, appType);
            return this;
        }

        public Builder addHardwareItems(Hardware.IResId resId) {
            setupBasicBuilder();
            mBuilder.addHardwareItems(resId);
            return this;
        }

        public Builder addCpuItems(Cpu.IResId resId) {
            setupBasicBuilder();
            mBuilder.addCpuItems(resId);
            return this;
        }

        public Builder addStorageItems(Storage.IResId resId) {
            setupBasicBuilder();
            mBuilder.addStorageItems(resId);
            return this;
        }

        public Builder addDeviceStatusItems(
                DeviceStatus.IResId resId,
                boolean needsWifiMacAddress
        ) {
            setupBasicBuilder();
            mBuilder.addDeviceStatusItems(resId, needsWifiMacAddress);
            return this;
        }

        /**
         * Unlike the basic add methods, this and the two app iterators replace any earlier value,
         * so only the last call of each counts.
         */
        public Builder addConnectivityItems(NetworkType.IResId resId) {
            mConnItemIterator = ConnectivityItemsBuilder.build(mContext, resId);
            return this;
        }

        public Builder addInstalledAppsIterator() {
            mInstalledAppsIterator = new InstalledAppsIterator(mContext);
            return this;
        }

        public Builder addRunningAppsIterator() {
            mRunningAppsIterator = new RunningAppsIterator(mContext);
            return this;
        }

        /**
         * Tags follow a fixed order: 1 for basic items, 2 for connectivity, 3 for installed apps
         * and 4 for running apps. Calling create again makes a new adaptor but reuses the same
         * iterator objects.
         */
        public SysInfo.IProvider create() {
            SysInfoAdaptor adaptor = new SysInfoAdaptor();
            if (mBuilder != null) {
                adaptor.add((byte) 1, mBuilder.build());
            }
            if (mConnItemIterator != null) {
                adaptor.add((byte) 2, mConnItemIterator);
            }
            if (mInstalledAppsIterator != null) {
                adaptor.add((byte) 3, mInstalledAppsIterator);
            }
            if (mRunningAppsIterator != null) {
                adaptor.add((byte) 4, mRunningAppsIterator);
            }
            return adaptor;
        }

        /**
         * Creates the shared basic builder on first use, so it exists only when a basic group was
         * requested.
         */
        private void setupBasicBuilder() {
            if (mBuilder == null) {
                mBuilder = new BasicItemsBuilder(mContext);
            }
        }

    }

}
