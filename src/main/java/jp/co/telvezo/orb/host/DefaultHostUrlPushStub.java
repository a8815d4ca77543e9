package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostUrlPushStub;

/**
 * Pushed URLs are received and discarded; remote listeners get them through IHostUrlPush.
 */
public class DefaultHostUrlPushStub implements HostUrlPushStub.ICallback {

    @Override
    public void onCreate(int token) {
    }

    @Override
    public void onDestroy(int token) {
    }

    @Override
    public void onPush(int token, String url) {
    }

}
