/*
 * Resolves a process to its package and display label, and reads a process's memory, using the
 * ActivityManager and PackageManager fetched in the constructor. getDisplayLabel tries these
 * sources in order: the process name as a package owned by the uid, the uid's only package, a
 * shared-user label, a matching running service, and finally the uid's first package. Private
 * helpers load application labels and build service labels, falling back to the short class name.
 */
package jp.co.telvezo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Debug;
import android.text.TextUtils;

import java.util.List;

/**
 * プロセス関連のユーティリティメソッドを集めたクラス。
 */
public class AppInfoUtils {

    /** 情報取得時のフラグ(アンインストール済みのパッケージも対象とする) */
    private static final int FLAGS = PackageManager.GET_UNINSTALLED_PACKAGES;

    /**
     * Upper bound passed to getRunningServices; services beyond the first 1000 reported are not
     * searched.
     */
    private static final int MAX_SERVICES = 1000;
    protected final ActivityManager mAM;
    protected final PackageManager mPM;

    /**
     * AppInfoUtilsのコンストラクタ。
     * @param context コンテキストインスタンス
     */
    public AppInfoUtils(Context context) {
        mAM = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        mPM = context.getPackageManager();
    }

    /**
     * プロセス名からパッケージ名を取得する。
     * 名前にコロン(:)が含まれる場合は、プロセス名のコロンの前の部分がパッケージ名となる。
     * @param processName プロセス名
     * @return プロセスの所属するパッケージ名、もしくはプロセス名
     */
    public String getPackageName(String processName) {
        // Uses the last colon, so "com.a:remote" gives "com.a", and a name without a colon is
        // returned whole.
        int p = processName.lastIndexOf(":");
        if (p < 0 || p >= processName.length()) {
            return processName;
        }
        return processName.substring(0, p);
    }

    /**
     * アプリケーションプロセスのプロセス名からアプリケーション名を取得する。
     * @param uid ユーザーID
     * @param processName プロセス名(アプリケーションプロセスの場合はパッケージ名とかぶる)
     * @return アプリケーション名
     */
    public String getDisplayLabel(int uid, String processName)
    throws PackageManager.NameNotFoundException {
        try {
            // The process name is tried as a package name first. It is accepted only when that
            // package's uid equals the given uid; otherwise the search goes on with the uid's
            // packages.
            ApplicationInfo ai = getApplicationInfo(processName);
            if (ai.uid == uid) {
                return getDisplayLabel(ai);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        // A uid without packages yields null here; it is taken as no packages, so the running
        // services are still searched.
        String[] pkgs = mPM.getPackagesForUid(uid);
        if (pkgs == null) {
            pkgs = new String[0];
        }
        // With exactly one package for the uid, that package's label is the answer; a lookup
        // failure falls through to the other searches.
        if (pkgs.length == 1) {
            try {
                return getDisplayLabel(pkgs[0]);
            }
            catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
        }
        for (String pkg: pkgs) {
            try {
                PackageInfo pi = mPM.getPackageInfo(pkg, 0);
                // A label id of 0 means the package declares no shared-user label, so the next
                // package is tried.
                if (pi.sharedUserLabel == 0) {
                    continue;
                }
                CharSequence name = mPM.getText(pkg, pi.sharedUserLabel, pi.applicationInfo);
                if (name == null) {
                    continue;
                }
                return name.toString();
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
        }

        List<ActivityManager.RunningServiceInfo> services = mAM.getRunningServices(MAX_SERVICES);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo si: services) {
                // Only a running service whose uid and process both match is used; its label, or
                // its short class name, stands for the process.
                if (uid != si.uid || !TextUtils.equals(processName, si.process)) continue;
                ServiceInfo sis = mPM.getServiceInfo(si.service, FLAGS);
                if (sis != null) {
                    return String.valueOf(makeLabel(si.service.getClassName(), sis));
                }
            }
        }

        // No package, or a missing one, becomes a NameNotFoundException naming the process.
        if (pkgs.length == 0) {
            throw new PackageManager.NameNotFoundException(processName);
        }
        // As a last resort, the first package's application label is used, and any failure is
        // reported under the process name.
        try {
            return getDisplayLabel(pkgs[0]);
        }
        catch (PackageManager.NameNotFoundException e) {
            throw new PackageManager.NameNotFoundException(processName);
        }
    }

    /**
     * プロセスのメモリ使用量を取得する。
     * @param info プロセス情報
     * @return メモリ使用量
     */
    public long getMemoryUsageInBytes(ActivityManager.RunningAppProcessInfo info) {
        int[] pids = new int[] { info.pid };
        Debug.MemoryInfo[] mi = mAM.getProcessMemoryInfo(pids);
        // One pid is passed, so the first entry is the answer; an empty array gives 0.
        for (Debug.MemoryInfo i: mi) {
            // getTotalPss is in kilobytes; the product is a long, so 2097152 KB and more still fit.
            return i.getTotalPss() * 1024L;
        }
        return 0;
    }

    private String getDisplayLabel(ApplicationInfo ai) {
        return ai.loadLabel(mPM).toString();
    }

    private String getDisplayLabel(String packageName) throws PackageManager.NameNotFoundException {
        return getDisplayLabel(getApplicationInfo(packageName));
    }

    private ApplicationInfo getApplicationInfo(String packageName)
    throws PackageManager.NameNotFoundException {
        return mPM.getApplicationInfo(packageName, FLAGS);
    }

    private CharSequence makeLabel(String className, PackageItemInfo item) {
        if (hasLabel(item)) {
            CharSequence label = item.loadLabel(mPM);
            if (label != null) return label;
        }
        return makeLabel(className);
    }

    /**
     * Takes the text after the last dot, so "com.x.FooService" gives "FooService"; a name without
     * a dot is returned whole.
     */
    private CharSequence makeLabel(String className) {
        int p = className.lastIndexOf('.');
        return p >= 0 ? className.substring(p + 1, className.length()) : className;
    }

    private boolean hasLabel(PackageItemInfo item) {
        if (item == null) return false;
        // An item counts as labelled when it has either a label resource or a literal label.
        return item.labelRes != 0 || item.nonLocalizedLabel != null;
    }
}
