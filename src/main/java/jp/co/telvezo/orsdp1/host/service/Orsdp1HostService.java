package jp.co.telvezo.orsdp1.host.service;

import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import jp.co.telvezo.base.http.DefaultHttpClientImpl;
import jp.co.telvezo.base.http.IHttpClientImpl;
import jp.co.telvezo.base.http.IHttpClientImplCreator;
import jp.co.telvezo.ore1.host.service.HostService;
import jp.co.telvezo.orsdp1.host.IReserveParamBaseImpl;

/**
 * The reservation service: a bound client opens one reservation session per token through
 * Orsdp1HostServiceStub.
 */
public class Orsdp1HostService extends HostService {
	@Override
	public IBinder onBind(Intent intent) {
		// Builds a new stub each time it is called, with its own HTTP client creator and parameter
		// source.
		return new Orsdp1HostServiceStub(new IHttpClientImplCreator() {
			@Override
			public IHttpClientImpl create() {
				// A fresh client is made on every create call; none is shared.
				return new DefaultHttpClientImpl();
			}
		}, new IReserveParamBaseImpl() {
			@Override
			public String getUserId() {
				// The user id is always the fixed string "-".
				return "-";
			}

			@Override
			public String getOsName() {
				// Built from the platform release string; a release of "14" gives "Android 14".
				return "Android " + Build.VERSION.RELEASE;
			}
		});
	}
}
