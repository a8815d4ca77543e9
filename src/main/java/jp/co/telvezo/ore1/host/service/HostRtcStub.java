/*
 * Exposes one Rtc connection over IPC and relays its lifecycle and state events to a required
 * local listener and to registered IHostRtcCallback binders. The Rtc object attaches itself
 * through onCreate and detaches in onDestroy; between the two, mHandle is the target of every
 * control call. Each event runs under mLock, calls the local listener first and then broadcasts to
 * the remote list. If the local listener also implements ICallback2, onCreate additionally asks it
 * for a video capturer and a renderer factory and installs them on the new Rtc. Every control
 * method returns false while no Rtc is attached and otherwise returns the Rtc's own result.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.telvezo.orcp1.common.Rtc;

/**
 * Host Rtc IPC(Stub) class.
 * <ul>
 * <li>already with callback stub implementation for Native implementation.</li>
 * <li>implement callbacks that are simple implementation and must wait end of method.</li>
 * <li>for callbacks, you have to implement ICallback and set in constructor.</li>
 * <li>registerCallback/unregisterCallback is provided for IPC for Callback(Java) implementation.</li>
 * </ul>
 */
public class HostRtcStub extends IHostRtc.Stub implements Rtc.ICallback {
    private final String TAG = "HostRtcStub";

    /**
     * Rtcのリモート側から呼ばれるコールバック。
     */
    public interface ICallback {
        void onCreate(int token);

        void onDestroy(int token);

        void onStateChanged(int token, int from, int to);
    }

    /**
     * Optional extension of the local listener that supplies video objects for each newly created
     * Rtc.
     */
    public interface ICallback2 extends ICallback {
        /**
         * Returning null from either factory method leaves the Rtc without the capturer and
         * without the renderer factory.
         */
        Rtc.IVideoCapturer createVideoCapturer(int token);
        Rtc.IVideoRendererFactory createVideoRendererFactory(int token);
    }

    private final Object mLock = new Object();
    private final int mToken;
    /**
     * Checked with instanceof in onCreate to decide whether video setup is attempted.
     */
    private final ICallback mCallback;
    private final RemoteCallbackList<IHostRtcCallback> mCallbacks;
    /**
     * Guarded by mLock; null before onCreate and after onDestroy.
     */
    private Rtc mHandle;

    public HostRtcStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be no null.");
        }
        mHandle = null;
        mToken = token;
        mCallback = callback;
        mCallbacks = new RemoteCallbackList<IHostRtcCallback>();
    }

    @Override
    public boolean registerCallback(IHostRtcCallback callback) throws
            RemoteException {
        // Returns the remote list's own result; unlike the other methods this one does not take
        // mLock.
        return mCallbacks.register(callback);
    }

    @Override
    public boolean unregisterCallback(IHostRtcCallback callback)
            throws RemoteException {
        return mCallbacks.unregister(callback);
    }

    @Override
    public void onCreate(Rtc rtc) {
        synchronized (mLock) {
            // Attached first so that a listener calling a control method during onCreate already
            // reaches the new Rtc.
            mHandle = rtc;

            mCallback.onCreate(mToken);
            // A failing remote listener is logged with its index below, and the rest are still
            // notified.
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {
                try {
                    mCallbacks.getBroadcastItem(i).onCreate(mToken);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onCreate(Rtc, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();

            // Video setup happens after all listeners were told about the Rtc and still under
            // mLock; for example, a non-null capturer with a null factory installs neither of
            // them.
            if (mCallback instanceof ICallback2) {
                final ICallback2 cb2 = (ICallback2) mCallback;
                final Rtc.IVideoCapturer capturer = cb2.createVideoCapturer(mToken);
                final Rtc.IVideoRendererFactory rendererFactory = cb2.createVideoRendererFactory(mToken);
                if (capturer != null && rendererFactory != null) {
                    // Applied to the Rtc just passed in, which is the same object stored in
                    // mHandle above.
                    rtc.addVideoCapturer(capturer);
                    rtc.setRendererFactory(rendererFactory);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        synchronized (mLock) {
            // Every control method returns false from here on until the next onCreate.
            mHandle = null;

            mCallback.onDestroy(mToken);
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {
                try {
                    mCallbacks.getBroadcastItem(i).onDestroy(mToken);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onDestroy(Rtc, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onStateChanged(int from, int to) {
        synchronized (mLock) {
            // No state is cached here, so there is no getter for the latest `to` value; listeners
            // only see it as it arrives.
            mCallback.onStateChanged(mToken, from, to);
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {
                try {
                    mCallbacks.getBroadcastItem(i).onStateChanged(mToken, from, to);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onStateChanged(Rtc, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public boolean canOperate(int op) throws RemoteException {
        synchronized (mLock) {
            // This null check and the false answer repeat in every control method below, so false
            // can mean either no Rtc attached or the Rtc refused.
            if (mHandle == null) {
                return false;
            }
            return mHandle.canOperate(op);
        }
    }

    @Override
    public boolean configurePreferISAC16k(boolean enabled)
            throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            // The IPC name uses ISAC in capitals while the Rtc method uses Isac; the flag is
            // passed unchanged.
            return mHandle.configurePreferIsac16k(enabled);
        }
    }

    @Override
    public boolean configureAutoOfferEnabled(boolean enabled)
            throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.configureAutoOfferEnabled(enabled);
        }
    }

    @Override
    public boolean configureAutoAcceptEnabled(boolean enabled)
            throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.configureAutoAcceptEnabled(enabled);
        }
    }

    @Override
    public boolean configureAutoAnswerEnabled(boolean enabled)
            throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.configureAutoAnswerEnabled(enabled);
        }
    }

    @Override
    public boolean setProxy(String userAgent, String hostname, int portNumber,
            String username, String password) throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            // All five proxy arguments are passed on unchanged, nulls included, and the Rtc's
            // result is returned.
            return mHandle.setProxy(userAgent, hostname, portNumber, username, password);
        }
    }

    @Override
    public boolean setTrickleICEEnabled(boolean enabled)
            throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.setTrickleICEEnabled(enabled);
        }
    }

    @Override
    public boolean open(String ices) throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            // The ices string is passed unchanged to the Rtc.
            return mHandle.open(ices);
        }
    }

    @Override
    public boolean accept(boolean open) throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            // The open flag is passed on unchanged to the Rtc's accept.
            return mHandle.accept(open);
        }
    }

    @Override
    public boolean offer() throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.offer();
        }
    }

    @Override
    public boolean answer() throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.answer();
        }
    }

    @Override
    public boolean hangUp() throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.hangUp();
        }
    }

    @Override
    public boolean getLocalAudioTrackEnabled(int id, int number)
            throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            // The id and number pair is handed unchanged to the Rtc, which decides what it
            // addresses; the same holds for the three audio-track methods after this one.
            return mHandle.getLocalAudioTrackEnabled(id, number);
        }
    }

    @Override
    public boolean setLocalAudioTrackEnabled(int id, int number, boolean enable)
            throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.setLocalAudioTrackEnabled(id, number, enable);
        }
    }

    @Override
    public boolean getRemoteAudioTrackEnabled(int id, int number)
            throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.getRemoteAudioTrackEnabled(id, number);
        }
    }

    @Override
    public boolean setRemoteAudioTrackEnabled(int id, int number, boolean enable)
            throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.setRemoteAudioTrackEnabled(id, number, enable);
        }
    }

    @Override
    public boolean getLocalPrimaryAudioTrackEnabled() throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            // The primary-track getters and setters below take no track index and otherwise follow
            // the same null-check-then-delegate pattern.
            return mHandle.getLocalPrimaryAudioTrackEnabled();
        }
    }

    @Override
    public boolean setLocalPrimaryAudioTrackEnabled(boolean enable)
            throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.setLocalPrimaryAudioTrackEnabled(enable);
        }
    }

    @Override
    public boolean getRemotePrimaryAudioTrackEnabled() throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.getRemotePrimaryAudioTrackEnabled();
        }
    }

    @Override
    public boolean setRemotePrimaryAudioTrackEnabled(boolean enable)
            throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.setRemotePrimaryAudioTrackEnabled(enable);
        }
    }
}
