/*
 * Base item whose key is a string resource, looked up through the Context on each getKey call;
 * subclasses supply getValue.
 */
package jp.co.telvezo.ore1.host.sysinfo;

import android.content.Context;

import jp.co.telvezo.orcp1.host.SysInfo;

/**
 * 文字列リソースをキーとするアイテム.
 */
public abstract class ResourcedItem implements SysInfo.IItem {

    protected final Context mContext;
    private final int mResId;

    public ResourcedItem(Context context, int resId) {
        mContext = context;
        mResId = resId;
    }

    @Override
    public String getKey() {
        return mContext.getString(mResId);
    }

}
