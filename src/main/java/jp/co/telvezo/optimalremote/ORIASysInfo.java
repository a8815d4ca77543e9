/*
 * Supplies the host's system-information builder: a standard callback and a provider built with
 * DefaultHostSysInfoProvider. The provider gets OS, hardware and CPU item groups, whose labels
 * come from the string resources named in the three IResId objects.
 */
package jp.co.telvezo.optimalremote;

import android.content.Context;

import jp.co.telvezo.orb.host.DefaultHostSysInfoProvider;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.orcp1.host.SysInfoCallback;
import jp.co.telvezo.ore1.host.sysinfo.item.Cpu;
import jp.co.telvezo.ore1.host.sysinfo.item.Hardware;
import jp.co.telvezo.ore1.host.sysinfo.item.Os;

class ORIASysInfo implements SysInfo.IBuilder {

    private final Context mContext;
    private final SysInfo.ICallback mCallback;
    private final SysInfo.IProvider mProvider;

    /**
     * コンストラクタ.
     *
     * @param context 本クラスで使用するContext
     */
    public ORIASysInfo(Context context) {
        // Must be assigned before createProvider(), which passes it to the builder.
        mContext = context;
        mCallback = new SysInfoCallback();
        // The three IResId fields are initialised before the constructor body runs, so
        // createProvider() can already read them.
        mProvider = createProvider();
    }

    @Override
    public SysInfo.ICallback getCallback() {
        return mCallback;
    }

    @Override
    public SysInfo.IProvider getProvider() {
        return mProvider;
    }

    private SysInfo.IProvider createProvider() {
        DefaultHostSysInfoProvider.Builder builder = new DefaultHostSysInfoProvider.Builder(mContext);
        // The OS group also carries the fixed "In-App Remote" label.
        builder.addOsItems(mOsResId, "In-App Remote");
        builder.addHardwareItems(mHardwareResId);
        builder.addCpuItems(mCpuResId);
        return builder.create();
    }

    /**
     * Each method returns a string resource id for one OS entry.
     */
    private final Os.IResId mOsResId = new Os.IResId() {
        @Override
        public int key() {
            return R.string.sysinfo_key_os_key;
        }
        @Override
        public int name() {
            return R.string.sysinfo_key_os_name;
        }
        @Override
        public int firmware() {
            return R.string.sysinfo_key_os_firmware;
        }
        @Override
        public int baseband() {
            return R.string.sysinfo_key_os_baseband;
        }
        @Override
        public int kernel() {
            return R.string.sysinfo_key_os_kernel;
        }
        @Override
        public int build() {
            return R.string.sysinfo_key_os_build;
        }
    };

    /**
     * Each method returns a string resource id for one hardware entry.
     */
    private final Hardware.IResId mHardwareResId = new Hardware.IResId() {
        @Override
        public int key() {
            return R.string.sysinfo_key_hardware_key;
        }
        @Override
        public int modelNumber() {
            return R.string.sysinfo_key_hardware_model_number;
        }
        @Override
        public int modelName() {
            return R.string.sysinfo_key_hardware_model_name;
        }
        @Override
        public int board() {
            return R.string.sysinfo_key_hardware_board;
        }
    };

    /**
     * Each method returns a string resource id for one CPU entry.
     */
    private final Cpu.IResId mCpuResId = new Cpu.IResId() {
        @Override
        public int key() {
            return R.string.sysinfo_key_cpu_key;
        }
        @Override
        public int processor() {
            return R.string.sysinfo_key_cpu_processor;
        }
        @Override
        public int clockFrequency() {
            return R.string.sysinfo_key_cpu_clock_frequency;
        }
    };
}
