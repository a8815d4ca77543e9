package jp.co.telvezo.ore1.host.sysinfo.item;

import android.content.Context;
import android.os.Build;

import jp.co.telvezo.ore1.host.sysinfo.ResourcedItem;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedKey;

/**
 * Hardware items: model number, model name and board; the maker for the support log.
 */
public class Hardware {

    public interface IResId extends ResourcedKey.IResId {
        int modelNumber();
        int modelName();
        int board();
    }

    /**
     * This is not a ResourcedItem: it has no label key and is read only through get().
     */
    public static class Manufacturer {
        public static String get() {
            return Build.MANUFACTURER;
        }
    }

    public static class ModelNumber extends ResourcedItem {
        public ModelNumber(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return get();
        }

        public static String get() {
            return Build.MODEL;
        }
    }

    public static class ModelName extends ResourcedItem {
        public ModelName(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            // This is the product name from the build, not the model string that ModelNumber
            // returns.
            return Build.PRODUCT;
        }
    }

    public static class Board extends ResourcedItem {
        public Board(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return Build.BOARD;
        }
    }
}
