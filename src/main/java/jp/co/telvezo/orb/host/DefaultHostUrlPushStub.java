package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostUrlPushStub;

/**
 * Pushed URLs are received and discarded; remote listeners get them through IHostUrlPush.
 */
public class DefaultHostUrlPushStub implements HostUrlPushStub.ICallback {

    @Override
    public void onCreate(int state) {
    }

    @Override
    public void onDestroy(int state) {
    }

    @Override
    public void onPush(int state, String url) {
    }

}
