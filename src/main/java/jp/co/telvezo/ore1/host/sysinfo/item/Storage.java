package jp.co.telvezo.ore1.host.sysinfo.item;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import jp.co.telvezo.ore1.host.sysinfo.ResourcedItem;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedKey;

/**
 * Storage items: the size of the internal and the external storage.
 */
public class Storage {

    public interface IResId extends ResourcedKey.IResId {
        int internal();
        int external();
    }

    public static class Internal extends ResourcedItem {
        public Internal(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return get();
        }

        public static String get() {
            // This is the total size of the data partition, not the free space.
            return totalSize(Environment.getDataDirectory());
        }
    }

    public static class External extends ResourcedItem {
        public External(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return get();
        }

        /**
         * Null while no external storage is mounted.
         */
        public static String get() {
            // A read-only mount also counts as not mounted here.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            return totalSize(Environment.getExternalStorageDirectory());
        }
    }

    /**
     * The total size of the file system holding the path, in MB; null if it can't be read.
     */
    private static String totalSize(File path) {
        try {
            final StatFs stat = new StatFs(path.getPath());
            // The multiplication is in long, so large storage doesn't overflow. For example,
            // 1,000,000 blocks of 4096 bytes give 3906MB, with the fraction dropped.
            return (stat.getBlockCountLong() * stat.getBlockSizeLong() / (1024 * 1024)) + "MB";
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }
}
