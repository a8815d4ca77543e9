/*
 * Iterates over a fixed array of items. update only rewinds to the start, so each push sends the
 * same items again, and abort has nothing to stop. The nested Builder collects items in insertion
 * order and copies them into that array.
 */
package jp.co.telvezo.ore1.host.sysinfo;

import java.util.ArrayList;

import jp.co.telvezo.orcp1.host.SysInfo;

/**
 * 一度にデータを取得します。
 * <p>
 * 情報量が少ないデータ用のプロバイダです。 データの取得が発生してもさほど時間がかからないデータ処理に適しています。<br />
 * </p>
 */
public class StaticItemIterator implements IItemIterator {

    private final SysInfo.IItem[] mItems;
    private int mIndex = 0;

    public StaticItemIterator(SysInfo.IItem[] items) {
        mItems = items;
    }

    @Override
    public boolean update() {
        mIndex = 0;
        return true;
    }

    @Override
    public boolean abort() {
        return true;
    }

    @Override
    public boolean hasNext() {
        return (mIndex < mItems.length);
    }

    @Override
    public SysInfo.IItem next() {
        // Callers must check hasNext first; reading past the end throws
        // ArrayIndexOutOfBoundsException.
        return mItems[mIndex++];
    }

    @Override
    public void remove() {
        // NOP;
    }

    public static class Builder {

        private final ArrayList<SysInfo.IItem> mItems = new ArrayList<SysInfo.IItem>();

        public Builder() {
        }

        public void reset() {
            mItems.clear();
        }

        public Builder add(SysInfo.IItem item) {
            mItems.add(item);
            return this;
        }

        public StaticItemIterator build() {
            // The builder keeps its list after build, so later adds or a reset affect only
            // iterators built afterwards.
            SysInfo.IItem[] items = new SysInfo.IItem[mItems.size()];
            mItems.toArray(items);
            return new StaticItemIterator(items);
        }
    }

}
