/*
 * Builds a StaticItemIterator holding exactly one NetworkType item made from the given context and
 * resource ids, using a fresh builder on each call so calls share no state.
 */
package jp.co.telvezo.ore1.host.sysinfo.iterator;

import android.content.Context;

import jp.co.telvezo.ore1.host.sysinfo.StaticItemIterator;
import jp.co.telvezo.ore1.host.sysinfo.item.NetworkType;

public class ConnectivityItemsBuilder {
    public static StaticItemIterator build(Context context, NetworkType.IResId resId) {
        StaticItemIterator.Builder builder = new StaticItemIterator.Builder();
        builder.add(new NetworkType(context, resId));
        return builder.build();
    }
}
