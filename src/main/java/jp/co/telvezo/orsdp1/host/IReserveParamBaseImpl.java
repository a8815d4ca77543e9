/*
 * Supplies the user ID and OS name that Orsdp1HostEngineBuilder reads on each build for the
 * reserve parameters.
 */
package jp.co.telvezo.orsdp1.host;

/**
 * 予約情報を生成するクラスのインターフェースです。
 */
public interface IReserveParamBaseImpl {

    String getUserId();

    String getOsName();

}
