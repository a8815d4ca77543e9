/*
 * Base service that, in onCreate, creates a Handler, fetches the window, layout-inflater and power
 * system services, and builds a floating-view manager over the window manager. Subclasses read
 * them through the protected getters, which return null before onCreate has run.
 */
package jp.co.telvezo.ore1.host.service;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.ore1.host.Host;
import jp.co.telvezo.util.AbstractService;

public abstract class HostService extends AbstractService {
    private static final String TAG = "HostService";
    private Handler mHandler = null;
    private WindowManager mWM = null;
    private LayoutInflater mLI = null;
    private PowerManager mPM = null;
    private FloatingViewManager mFVM = null;

    protected Handler getHandler() {
        return mHandler;
    }

    protected WindowManager getWindowManager() {
        return mWM;
    }

    protected LayoutInflater getLayoutInflater() {
        return mLI;
    }

    protected PowerManager getPowerManager() {
        return mPM;
    }

    protected FloatingViewManager getFloatingViewManager() {
        return mFVM;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        // The no-argument Handler binds to the looper of the thread running onCreate, so posts
        // through getHandler run on that thread.
        mHandler = new Handler();
        mWM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mLI = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPM = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mFVM = new FloatingViewManager(mWM);
        // An unavailable Host is only logged; creation still finishes and the getters still return
        // the objects created above.
        if (!Host.isAvailable()) {
            Log.e(TAG, "Host is unavailable.");
        }
    }
}
