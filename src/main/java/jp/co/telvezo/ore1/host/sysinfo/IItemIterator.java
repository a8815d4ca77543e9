package jp.co.telvezo.ore1.host.sysinfo;

import java.util.Iterator;

import jp.co.telvezo.orcp1.host.SysInfo;

/**
 * アイテムデータ取得用イテレータです。
 * <p>
 * データ取得開始時に、update()が呼び出されますので、 hasNext()で存在チェックがあるまでに必要なデータ取得処理を行うようにしてください。<br />
 * </p>
 */
public interface IItemIterator extends Iterator<SysInfo.IItem> {

    /**
     * データを取得します。
     */
    boolean update();

    /**
     * 取得を中断します。
     */
    boolean abort();
}
