/*
 * Item that carries only a resource-based key; getValue always returns null.
 */
package jp.co.telvezo.ore1.host.sysinfo;

import android.content.Context;

/**
 * リソースをKeyとして返却します。
 */
public class ResourcedKey extends ResourcedItem {

    public static interface IResId {
        int key();
    }

    public ResourcedKey(Context context, int resId) {
        super(context, resId);
    }

    @Override
    public String getValue() {
        return null;
    }

}
