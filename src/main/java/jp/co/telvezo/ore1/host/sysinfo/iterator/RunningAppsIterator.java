/*
 * Fills the base class's item list with one entry per running app process reported by
 * ActivityManager. Each entry holds the package name, a label and the memory usage, all obtained
 * through AppInfoUtils. update() runs synchronously on the caller's thread. Processes whose lookup
 * throws NameNotFoundException are logged and skipped, so the list can be shorter than the process
 * list.
 */
package jp.co.telvezo.ore1.host.sysinfo.iterator;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

import jp.co.telvezo.utils.AppInfoUtils;

/**
 * 返す値は全てString
 */
public class RunningAppsIterator extends RunningAppsIteratorBase {
    private static final String TAG = RunningAppsIterator.class.getSimpleName();

    private final boolean mUsesPackageNameAsLabel;
    private final AppInfoUtils mAppInfoUtils;

    public RunningAppsIterator(Context context) {
        this(context, false);
    }

    public RunningAppsIterator(Context context, boolean usesPackageNameAsLabel) {
        super(context);
        mUsesPackageNameAsLabel = usesPackageNameAsLabel;
        mAppInfoUtils = new AppInfoUtils(context);
    }

    @Override
    public boolean updateImpl() {
        List<ActivityManager.RunningAppProcessInfo> infos = mAM.getRunningAppProcesses();
        // A null process list counts as success with no items, so hasNext is false right away.
        if (infos == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            try {
                // A process that fails lookup is dropped and the loop goes on to the rest.
                mItems.add(createRunningAppItem(info));
            } catch(PackageManager.NameNotFoundException ne) {
                Log.d(TAG, ne.toString());
            }
        }
        return true;
    }

    RunningAppItem createRunningAppItem(ActivityManager.RunningAppProcessInfo info)
            throws PackageManager.NameNotFoundException {
        // The package name is derived from the process name rather than taken directly from the
        // process info.
        String packageName = mAppInfoUtils.getPackageName(info.processName);
        String label = getLabel(packageName, info);
        // The memory figure is in bytes and ends up as usage_mem in the item's value.
        long memoryUsage = mAppInfoUtils.getMemoryUsageInBytes(info);
        return new RunningAppItem(packageName, label, memoryUsage);
    }

    private String getLabel(String packageName, ActivityManager.RunningAppProcessInfo info)
            throws PackageManager.NameNotFoundException {
        // When set, the package name doubles as the label and no display-label lookup is made.
        if(mUsesPackageNameAsLabel) {
            return packageName;
        } else {
            return mAppInfoUtils.getDisplayLabel(info.uid, info.processName);
        }
    }
}
