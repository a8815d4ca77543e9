package jp.co.telvezo.orb.host;

import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.inapp.BitmapProviderProxy;
import jp.co.telvezo.oda.inapp.OdaInAppContext;
import jp.co.telvezo.optimalremote.R;
import jp.co.telvezo.orcp1.common.Echo;
import jp.co.telvezo.orcp1.common.Textchat;
import jp.co.telvezo.orcp1.host.Shell;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.ore1.host.service.HostEchoStub;
import jp.co.telvezo.ore1.host.service.HostInputStub;
import jp.co.telvezo.ore1.host.service.HostPaintStub;
import jp.co.telvezo.ore1.host.service.HostPointStub;
import jp.co.telvezo.ore1.host.service.HostRebootStub;
import jp.co.telvezo.ore1.host.service.HostRtcStub;
import jp.co.telvezo.ore1.host.service.HostService;
import jp.co.telvezo.ore1.host.service.HostSessionManagerStub;
import jp.co.telvezo.ore1.host.service.HostSessionStub;
import jp.co.telvezo.ore1.host.service.HostShellStub;
import jp.co.telvezo.ore1.host.service.HostSysInfoStub;
import jp.co.telvezo.ore1.host.service.HostTextchatStub;
import jp.co.telvezo.ore1.host.service.HostTimerStub;
import jp.co.telvezo.ore1.host.service.HostUrlPushStub;
import jp.co.telvezo.ore1.host.shell.ShellProcess;
import jp.co.telvezo.ore1.host.shell.ShellShortcut;
import jp.co.telvezo.ore1.host.shell.ShellWrapper;
import jp.co.telvezo.ore1.host.sysinfo.item.Cpu;
import jp.co.telvezo.ore1.host.sysinfo.item.Hardware;
import jp.co.telvezo.ore1.host.sysinfo.item.NetworkType;
import jp.co.telvezo.ore1.host.sysinfo.item.Os;
import jp.co.telvezo.ore1.host.widget.FloatingCursorView;
import jp.co.telvezo.ore1.host.widget.FloatingPaintViewBitmapCanvas;
import jp.co.telvezo.ore1.host.widget.FloatingPointView;

/**
 * The host session service: a bound client starts one host session per token through
 * HostSessionManagerStub. Each session gets the orb.host defaults, with the operator's drawing,
 * pointer and cursor shown in floating windows over every app.
 */
public class HostSessionService extends HostService implements HostSessionManagerStub.ICallback {

    private static final long PROGRESS_INTERVAL_MILLIS = 10;
    private static final long VIEW_UPDATE_INTERVAL_MILLIS = 40;

    @Override
    public IBinder onBind(Intent intent) {
        return new HostSessionManagerStub(this, this, getWindowManager(), PROGRESS_INTERVAL_MILLIS);
    }

    /**
     * A service has no window of its own to draw: the screen source has no provider, so no frame.
     */
    @Override
    public IOdaContext[] createOdaContext() {
        return new IOdaContext[] { new OdaInAppContext(new BitmapProviderProxy()) };
    }

    @Override
    public HostSessionStub.ICallback onCreateSessionStub() {
        return new DefaultHostSessionStub(getWindowManager());
    }

    @Override
    public HostInputStub.ICallback onCreateInputStub() {
        final FrameLayout root = new FrameLayout(this);
        final View cursor = getLayoutInflater().inflate(R.layout.optimal_remote_point_normal, root, false);
        root.addView(cursor);
        return new DefaultHostInputStub(new FloatingCursorView(
                getFloatingViewManager(), root, cursor, getHandler(), VIEW_UPDATE_INTERVAL_MILLIS, 1000));
    }

    @Override
    public HostPaintStub.ICallback onCreatePaintStub() {
        return new DefaultHostPaintStub(new FloatingPaintViewBitmapCanvas(getFloatingViewManager(), this, getHandler()));
    }

    /**
     * Form 0 is the normal marker, 1 the good one.
     */
    @Override
    public HostPointStub.ICallback onCreatePointStub() {
        final View[] views = {
                getLayoutInflater().inflate(R.layout.optimal_remote_point_normal, null),
                getLayoutInflater().inflate(R.layout.optimal_remote_point_good, null),
        };
        return new DefaultHostPointStub(new FloatingPointView(
                getFloatingViewManager(), getHandler(), 1.0f, VIEW_UPDATE_INTERVAL_MILLIS, views));
    }

    @Override
    public Textchat.TextchatParam onCreateTextchatParam() {
        return new Textchat.TextchatParam();
    }

    @Override
    public HostTextchatStub.ICallback onCreateTextchatStub() {
        return new DefaultHostTextchatStub();
    }

    @Override
    public Echo.EchoParam onCreateEchoParam() {
        return new Echo.EchoParam();
    }

    @Override
    public HostEchoStub.ICallback onCreateEchoStub() {
        return new DefaultHostEchoStub();
    }

    /**
     * All four categories: the OS, hardware and CPU items, the network type, installed and running
     * apps.
     */
    @Override
    public SysInfo.IProvider onCreateSysInfoProvider() {
        return new DefaultHostSysInfoProvider.Builder(this)
                .addOsItems(OS).addHardwareItems(HARDWARE).addCpuItems(CPU)
                .addConnectivityItems(NETWORK).addInstalledAppsIterator().addRunningAppsIterator()
                .create();
    }

    @Override
    public HostSysInfoStub.ICallback onCreateSysInfoStub() {
        return new DefaultHostSysInfoStub();
    }

    @Override
    public HostTimerStub.ICallback onCreateTimerStub() {
        return new DefaultHostTimerStub();
    }

    @Override
    public HostUrlPushStub.ICallback onCreateUrlPushStub() {
        return new DefaultHostUrlPushStub();
    }

    @Override
    public HostRebootStub.ICallback onCreateRebootStub() {
        return new DefaultHostRebootStub();
    }

    @Override
    public HostRtcStub.ICallback onCreateRtcStub() {
        return new DefaultHostRtcStub();
    }

    @Override
    public Shell.IShell onCreateShell() {
        return new ShellWrapper(new ShellShortcut(this), new ShellProcess());
    }

    @Override
    public HostShellStub.ICallback onCreateShellStub() {
        return new DefaultHostShellStub();
    }

    private static final Os.IResId OS = new Os.IResId() {
        @Override public int key() { return R.string.sysinfo_key_os_key; }
        @Override public int name() { return R.string.sysinfo_key_os_name; }
        @Override public int firmware() { return R.string.sysinfo_key_os_firmware; }
        @Override public int baseband() { return R.string.sysinfo_key_os_baseband; }
        @Override public int kernel() { return R.string.sysinfo_key_os_kernel; }
        @Override public int build() { return R.string.sysinfo_key_os_build; }
    };

    private static final Hardware.IResId HARDWARE = new Hardware.IResId() {
        @Override public int key() { return R.string.sysinfo_key_hardware_key; }
        @Override public int modelNumber() { return R.string.sysinfo_key_hardware_model_number; }
        @Override public int modelName() { return R.string.sysinfo_key_hardware_model_name; }
        @Override public int board() { return R.string.sysinfo_key_hardware_board; }
    };

    private static final Cpu.IResId CPU = new Cpu.IResId() {
        @Override public int key() { return R.string.sysinfo_key_cpu_key; }
        @Override public int processor() { return R.string.sysinfo_key_cpu_processor; }
        @Override public int clockFrequency() { return R.string.sysinfo_key_cpu_clock_frequency; }
    };

    private static final NetworkType.IResId NETWORK = new NetworkType.IResId() {
        @Override public int key() { return R.string.sysinfo_key_network_type; }
    };
}
