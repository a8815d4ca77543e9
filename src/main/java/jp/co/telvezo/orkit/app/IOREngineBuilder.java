/*
 * Settings OREngine reads to configure the SDP engine and the host connection timeout.
 */
package jp.co.telvezo.orkit.app;

import jp.co.telvezo.orsdp1.host.IReserveParamBaseImpl;

public interface IOREngineBuilder {

	String getBaseUrl();
	String getCompanyCode();
	int getDeviceType();

	IReserveParamBaseImpl getReserveParamBaseImpl();

	long getHostConnectionTimeoutMillis();

}
