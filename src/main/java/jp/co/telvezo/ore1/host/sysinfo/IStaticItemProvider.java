package jp.co.telvezo.ore1.host.sysinfo;

import jp.co.telvezo.orcp1.host.SysInfo;

/**
 * 一度にデータを取得します。
 * <p>
 * 情報量が少ないデータ用のプロバイダです。 データの取得が発生してもさほど時間がかからないデータ処理に適しています。<br />
 * </p>
 */
public interface IStaticItemProvider {

    /**
     * 「キー、値」のペアを取得します。
     */
    SysInfo.IItem[] getItems();

}
