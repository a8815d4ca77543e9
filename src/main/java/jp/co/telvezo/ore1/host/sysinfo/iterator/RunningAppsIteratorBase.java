/*
 * Base for iterators over running-app items. update() clears the list, rewinds the cursor and then
 * calls updateImpl(), which subclasses use to fill mItems synchronously. hasNext and next walk the
 * list by index without removing anything, and nothing here is synchronized. All items share one
 * key, and each value is built by RunningAppItem from FORMAT.
 */
package jp.co.telvezo.ore1.host.sysinfo.iterator;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.ore1.host.sysinfo.IItemIterator;
import jp.co.telvezo.ore1.host.sysinfo.SysInfoAdaptor;

public abstract class RunningAppsIteratorBase implements IItemIterator {
    /*** constant values */
    private static final String KEY = "04//key_mobile_running_application";
    /**
     * Example: label "Foo", package "a.b", memory 2048 give label="Foo" package_name="a.b"
     * usage_mem="2048".
     */
    private final static String FORMAT = "label=\"%s\" package_name=\"%s\" usage_mem=\"%d\"";

    /*** variable values */
    protected final ActivityManager mAM;
    protected final PackageManager mPM;
    protected final ArrayList<RunningAppItem> mItems;
    /**
     * Cursor into mItems, ranging from 0 up to the list size; it is rewound only by update().
     */
    private int mIndex = 0;

    public RunningAppsIteratorBase(Context context) {
        mAM = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        mPM = context.getPackageManager();
        mItems = new ArrayList<RunningAppItem>();
    }

    abstract protected boolean updateImpl();

    @Override
    public boolean update() {
        mItems.clear();
        // Clearing and rewinding before updateImpl keeps results from an earlier update from being
        // mixed in or skipped.
        mIndex = 0;
        return updateImpl();
    }

    @Override
    public boolean abort() {
        // update finishes before returning, so there is nothing to stop, and abort always reports
        // success.
        return true;
    }

    @Override
    public boolean hasNext() {
        return mIndex < mItems.size();
    }

    @Override
    public SysInfo.IItem next() {
        // At the end of the list, next returns null instead of throwing.
        if (!hasNext()) {
            return null;
        }
        SysInfo.IItem item = mItems.get(mIndex);
        mIndex++;
        return item;
    }

    @Override
    public void remove() {
        // 未実装。
    }

    /**
     * Static and public so subclasses can build items directly; the value string is fixed at
     * construction.
     */
    public static class RunningAppItem implements SysInfo.IItem {
        private final String mValue;

        public RunningAppItem(String packageName, String label, long memoryUsage) {
            mValue = String.format(FORMAT, SysInfoAdaptor.escape(label),
                    SysInfoAdaptor.escape(packageName), memoryUsage);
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
}
