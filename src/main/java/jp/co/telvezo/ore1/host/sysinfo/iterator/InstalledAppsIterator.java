/*
 * Lists installed applications as string items under one fixed key, each value carrying label,
 * package name and a size. update() starts a worker thread that reads the installed-application
 * list. Without GET_PACKAGE_SIZE, each app is queued at once with size 0. With it, a
 * getPackageSizeInfo method found by reflection is invoked per package, and mObserver queues the
 * item when stats arrive. mLock guards the queue, the thread reference and the count of
 * outstanding size requests, which are shared between the caller, the worker and the observer
 * callbacks.
 */
package jp.co.telvezo.ore1.host.sysinfo.iterator;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import jp.co.telvezo.android.permission.PermissionUtil;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.ore1.host.sysinfo.IItemIterator;
import jp.co.telvezo.ore1.host.sysinfo.SysInfoAdaptor;

/**
 * 返す値は全てString
 */
public class InstalledAppsIterator implements IItemIterator {
    /*** constant values */
    private static final String TAG = InstalledAppsIterator.class.getSimpleName();
    /**
     * Every item from this iterator shares this single key; only the value differs per app.
     */
    private static final String KEY = "03//key_mobile_installed_application";
    /**
     * Example: label "Mail", package "a.b", dataSize 100 and codeSize 50 give label="Mail"
     * package_name="a.b" data_size="150", because the %d receives data plus code size.
     */
    private final String FORMAT = "label=\"%s\" package_name=\"%s\" data_size=\"%d\"";

    /*** variable values */
    private final boolean mUsesPackageNameAsLabel;
    /**
     * Checked once in the constructor; it picks the per-app path in addInfos for the life of the
     * object.
     */
    private final boolean mPermitted;
    /**
     * Every read or write of mThread, mItems and mGetPackageSizeInfoSucceededCount happens while
     * holding this lock.
     */
    private final Object mLock = new Object();

    private final PackageManager mManager;
    /**
     * When the lookup failed this stays null, and update() then returns false without starting any
     * work, whatever the permission state.
     */
    private final Method mGetPackageSizeInfo; // may be null.
    /**
     * Non-null only while the worker runs; mTask clears it when the worker finishes.
     */
    private Thread mThread = null;
    private LinkedList<InstalledAppItem> mItems;
    // キャッシュ以外の詳細情報が全て取り終わるまでIterator.hasNext()を終わらないようにする。
    private int mGetPackageSizeInfoSucceededCount = 0;

    public InstalledAppsIterator(Context context) {
        this(context, false);
    }

    public InstalledAppsIterator(Context context, boolean usesPackageNameAsLabel) {
        mUsesPackageNameAsLabel = usesPackageNameAsLabel;
        String name = android.Manifest.permission.GET_PACKAGE_SIZE;
        // The permission is checked here only, so a later grant is not seen by this instance.
        mPermitted = PermissionUtil.check(context, name);
        if (!mPermitted) {
            Log.d(TAG, "you don't have " + name);
        }
        mManager = context.getPackageManager();

        // リフレクションによるAPIのコール
        // 各種Exceptionはログだけ出してスルー。
        // 関数の存在有無は、アクセス用Methodインスタンスの有無で区別する。
        Method getPackageSizeInfo = null;
        try {
            // Looks up a public method on the runtime PackageManager class with the (String,
            // IPackageStatsObserver) signature; lookup failures only log.
            getPackageSizeInfo = mManager.getClass().getMethod(
                    "getPackageSizeInfo", new Class[] { String.class,
                            IPackageStatsObserver.class });
        } catch (SecurityException e) {
            Log.d(TAG, e.toString());
        } catch (NoSuchMethodException e) {
            Log.d(TAG, e.toString());
        }
        mGetPackageSizeInfo = getPackageSizeInfo;

        mItems = new LinkedList<InstalledAppItem>();
    }

    @Override
    public boolean update() {
        synchronized (mLock) {
            // A second update() while the worker runs returns false and leaves the current queue
            // and count untouched.
            if (mThread != null) {
                return false;
            }
            if (mGetPackageSizeInfo == null) {
                return false;
            }
            // The queue and count are reset before the new thread starts, so hasNext reflects only
            // this run.
            mItems.clear();
            mGetPackageSizeInfoSucceededCount = 0;
            mThread = new Thread(mTask);
            mThread.start();
            return true;
        }
    }

    @Override
    public boolean abort() {
        // The worker thread is never stopped; abort always reports failure.
        return false;
    }

    @Override
    public boolean hasNext() {
        synchronized (mLock) {
            // Once the worker has ended, hasNext stays true while items are queued or size
            // callbacks are outstanding. Example: three invocations succeeded and one callback
            // arrived, so the count is 2 and hasNext is true even if the queue is empty.
            if (mThread == null) {
                return mGetPackageSizeInfoSucceededCount > 0 || mItems.size() > 0;
            } else {
                // While the worker runs, hasNext is true regardless of the queue.
                return true;
            }
        }
    }

    @Override
    public SysInfo.IItem next() {
        synchronized (mLock) {
            // Returns null instead of throwing when the queue is empty, which can happen while
            // hasNext is still true and callbacks are pending.
            if (mItems.size() <= 0) {
                return null;
            } else {
                // pop takes from the head and add appends at the tail, so items come out in
                // arrival order.
                return mItems.pop();
            }
        }
    }

    @Override
    public void remove() {
        // 未実装。
    }

    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            try {
                addInfos();
            } finally {
                synchronized (mLock) {
                    mThread = null;
                }
            }
        }
    };

    private void addInfos() {
        List<ApplicationInfo> infos = getAppInfos();
        for (ApplicationInfo info : infos) {
            if (!mPermitted) {
                addInfo(info);
            } else {
                addInfo(info.packageName);
            }
        }
    }

    private List<ApplicationInfo> getAppInfos() {
        // This flag also includes applications uninstalled with their data kept.
        return mManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    // GET_PACKAGE_SIZEパーミッションを持っていない場合に呼ばれる
    private void addInfo(ApplicationInfo info) {
        String label = getLabel(info);
        synchronized (mLock) {
            // Both sizes are 0 here, so the item reads data_size="0".
            mItems.add(new InstalledAppItem(info.packageName, label,
                    0, // data size
                    0  // code size
                    ));
        }
    }

    // GET_PACKAGE_SIZEパーミッションを持つ場合に呼ばれる
    private void addInfo(String packageName) {
        try {
            // invoke only issues the request; the stats come back later through mObserver.
            mGetPackageSizeInfo.invoke(mManager, packageName, mObserver);
            // The count rises only after invoke returns without an exception, so a failed request
            // never makes hasNext wait for a callback.
            synchronized (mLock) {
                mGetPackageSizeInfoSucceededCount += 1;
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.toString());
        } catch (IllegalAccessException e) {
            Log.d(TAG, e.toString());
        } catch (InvocationTargetException e) {
            Log.d(TAG, e.toString());
        }
    }

    // リフレクションを使用したパッケージサイズ取得APIによる呼び出し時に使う
    private final IPackageStatsObserver.Stub mObserver = new IPackageStatsObserver.Stub() {
        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded)
                throws RemoteException {
            // installedApp stays null if the package lookup fails. The finally block still
            // decrements the count, so hasNext cannot stay true forever because of a missing
            // package.
            InstalledAppItem installedApp = null;
            try {
                ApplicationInfo info =
                        mManager.getApplicationInfo(stats.packageName, 0);
                // The label is looked up again from the package name in the stats, and the sizes
                // come straight from those stats.
                installedApp = new InstalledAppItem(
                        stats.packageName,
                        getLabel(info),
                        stats.dataSize,
                        stats.codeSize
                        );
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.toString());
            } finally {
                synchronized (mLock) {
                    if (installedApp != null) {
                        mItems.add(installedApp);
                    }
                    mGetPackageSizeInfoSucceededCount -= 1;
                }
            }
        }
    };

    /**
     * Inner class so it can use the outer instance's FORMAT field.
     */
    private class InstalledAppItem implements SysInfo.IItem {
        private final String mValue;

        public InstalledAppItem(String packageName, String label, long data_size, long code_size) {
            // Label and package name are escaped before being placed inside the quoted fields.
            mValue = String.format(FORMAT,
                    SysInfoAdaptor.escape(label),
                    SysInfoAdaptor.escape(packageName),
                    data_size + code_size
                    );
        }

        @Override
        public String getKey() {
            return KEY;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    private String getLabel(ApplicationInfo info) {
        // When set, the package name is used as the label and the label lookup is skipped.
        if(mUsesPackageNameAsLabel) {
            return info.packageName;
        } else {
            // The label may be styled text; only its characters are kept.
            return mManager.getApplicationLabel(info).toString();
        }
    }
}
