package jp.co.telvezo.ore1.host.sysinfo.item;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.co.telvezo.ore1.host.sysinfo.ResourcedItem;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedKey;

/**
 * The type of the active network ("WIFI", "MOBILE", ...), or "none".
 */
public class NetworkType extends ResourcedItem {

    public interface IResId extends ResourcedKey.IResId {
    }

    public NetworkType(Context context, IResId resId) {
        // The item has a single key, so it uses key() from the base interface rather than its own
        // accessor.
        super(context, resId.key());
    }

    @SuppressWarnings("deprecation")
    @Override
    public String getValue() {
        final ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        // A missing manager and no active network both give "none".
        return (info == null) ? "none" : info.getTypeName();
    }
}
