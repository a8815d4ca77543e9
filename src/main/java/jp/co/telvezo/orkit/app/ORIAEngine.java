/*
 * Provides an abstract engine that builds on OREngine and connects its drawing and pointing
 * protocols to Android views. One paint canvas and one point-view container proxy are created when
 * the object is built and live as long as it does. attachPaintView and attachPointView connect
 * them to a ViewGroup, and the detach methods disconnect them. A bitmap provider can be set at any
 * time through a proxy that the ODA context already holds. Subclasses supply the point views
 * themselves.
 */
package jp.co.telvezo.orkit.app;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.oda.inapp.BitmapProviderProxy;
import jp.co.telvezo.oda.inapp.IBitmapProvider;
import jp.co.telvezo.oda.inapp.OdaInAppContext;
import jp.co.telvezo.orcp1.common.Echo;
import jp.co.telvezo.orcp1.common.EchoBuilderDefault;
import jp.co.telvezo.orcp1.host.Timer;
import jp.co.telvezo.orcp1.host.TimerBuilderDefault;
import jp.co.telvezo.ore1.host.widget.IPaintView;
import jp.co.telvezo.ore1.host.widget.IPaintViewCanvas;
import jp.co.telvezo.ore1.host.widget.IPointView;
import jp.co.telvezo.ore1.host.widget.PaintView;
import jp.co.telvezo.ore1.host.widget.PenPath;
import jp.co.telvezo.ore1.host.widget.PenPathPaintView;
import jp.co.telvezo.ore1.host.widget.PointView;
import jp.co.telvezo.ore1.host.widget.PointViewContainerProxy;
import jp.co.telvezo.ore1.host.widget.PointViewContainerViewGroup;
import jp.co.telvezo.orkit.ORCoreEngine;

public abstract class ORIAEngine extends OREngine implements IORIAEngine {

    /**
     * Called again on every createPointView call, so each PointView gets the array returned by
     * that call.
     */
    protected abstract View[] createPointViews();

    /**
     * Guards swaps of the provider inside mBitmapProvider, so calls to setBitmapProvider from
     * different threads are serialized.
     */
    private final Object mBitmapProviderLock = new Object();
    private final BitmapProviderProxy mBitmapProvider = new BitmapProviderProxy();


    /**
     * Built around the proxy rather than a concrete provider, so a provider set later through
     * setBitmapProvider reaches this context without rebuilding it.
     */
    private final IOdaContext mOdaContext = new OdaInAppContext(mBitmapProvider);

    public ORIAEngine(Context context, ORCoreEngine engine, IOREngineBuilder builder) {
        super(context, engine, builder);
    }


    @Override
    public void setBitmapProvider(IBitmapProvider bitmapProvider) {
        synchronized (mBitmapProviderLock) {
            mBitmapProvider.setProvider(bitmapProvider);
        }
    }

    /**
     * This field initializer calls the overridable createPaintViewCanvas while the object is still
     * being constructed, before any subclass fields are assigned, so an override must not depend
     * on them.
     */
    private final IPaintViewCanvas mPaintViewCanvas = createPaintViewCanvas();

    protected IPaintViewCanvas getPaintViewCanvas() {
        return mPaintViewCanvas;
    }

    private final PointViewContainerProxy mPointViewContainerProxy = new PointViewContainerProxy();

    protected PointViewContainerProxy getPointViewContainerProxy() {
        return mPointViewContainerProxy;
    }


    private PaintView mPaintView = null;

    @Override
    public void attachPaintView(ViewGroup viewGroup) {
        // Detaching first ensures that at most one PaintView is attached at a time; calling attach
        // twice replaces the old view instead of leaving it attached.
        detachPaintView();

        mPaintView = new PaintView(viewGroup.getContext(), getPaintViewCanvas(), 2L);
        mPaintView.attach(viewGroup);
    }

    @Override
    public void detachPaintView() {
        if (mPaintView != null) {
            mPaintView.detach();
            mPaintView = null;
        }
    }


    @Override
    public void attachPointView(ViewGroup viewGroup) {
        detachPointView();
        // The container is swapped inside the long-lived proxy, so PointView objects created
        // earlier start drawing into the new ViewGroup.
        getPointViewContainerProxy().setContainer(new PointViewContainerViewGroup(viewGroup));
    }

    @Override
    public void detachPointView() {
        // Setting a null container disconnects the proxy from any ViewGroup, and calling this when
        // nothing is attached is harmless.
        getPointViewContainerProxy().setContainer(null);
    }


    @Override
    protected IOdaContext createOdaContext() {
        return mOdaContext;
    }


    @Override
    public Echo.IBuilder createEchoBuilder() {
        return new EchoBuilderDefault();
    }

    @Override
    public Timer.IBuilder createTimerBuilder() {
        return new TimerBuilderDefault();
    }

    @Override
    public IPaintView createPaintView() {
        // Returns the single canvas held in the field rather than building a new one, so every
        // caller and every attached PaintView share the same drawing state.
        return mPaintViewCanvas;
    }

    @Override
    public IPointView createPointView() {
        // The Handler is bound to the main looper, so work the PointView posts through it runs on
        // the UI thread even when this method is called from another thread.
        return new PointView(mPointViewContainerProxy, createPointViews(), new Handler(mContext.getMainLooper()));
    }

    protected IPaintViewCanvas createPaintViewCanvas() {
        return new PenPathPaintView(new PenPath());
    }
}
