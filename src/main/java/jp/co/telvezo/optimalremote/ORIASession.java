/*
 * Checks a signed, Base64-encoded profile against an embedded public key, parses it and builds the
 * engine, then runs a conference session's UI on top of the foreground activity. open() shows a
 * non-cancelable lobby dialog and starts the engine. When the lobby reports success, startRoom()
 * sets up screen capture, the room view, a floating menu button, overlay views and an activity
 * monitor. When the foreground activity changes, the views are detached on the old activity's
 * looper and attached again on the new one. Room close, connect expiry or giving up on reconnect
 * stop the monitor, detach the views and report onComplete.
 */
package jp.co.telvezo.optimalremote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.co.telvezo.base.PublicKey;
import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.orkit.ORCoreEngineByHandlerThread;
import jp.co.telvezo.orkit.ui.BitmapProviderFactory;
import jp.co.telvezo.orkit.ui.ORLobbyViewAdaptor;
import jp.co.telvezo.orkit.ui.ORRoomViewAdaptor;

import org.xmlpull.v1.XmlPullParserException;

public class ORIASession {
   
    private static final String TAG = "ORIASession";
    /**
     * Base64 text that the constructor decodes into the key used to check profile signatures.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwOuVEvPWWAzN6htNHjmhpcfVsCqlVAp2kKjoAjVeAnIPiSy5H4RnZR3Bsbq+NHJ57UTxe/+kaznWN8D/3NA5PrnTISgjBj53Drmw82qf2/tJakCKtcHca2GPZ0iy/KrieNnoQ85bVhrMnBGRJNMhx/7q7SPeChnnqrZq1aKS4ZkTL0h0lCtHZ5A/6AY41fZH66K3e5Iti2ncX7yzTnSHW0ej6QrDMFO1VjSVmBFtT8smP4RcIGVKNjPLoSNHPED24PSQVSBFrynLRBsGQr+DqRFVHJC/TauUZzgK7qQ7S8WwFPcHf57Xv9B/0AxV2saaj2dUBb7dxQZwI7Du30tTOQIDAQAB";
    /**
     * Passed to BitmapProviderFactory.create both in startRoom() and after a foreground activity
     * change, so both capture providers get the same value.
     */
    private final int CAPTURE_INTERVAL = 50;
    private final ORIAProfile mProfile;
    private final Context mApplicationContext;
    private final ORIAV2Engine mEngine;
    /**
     * Guards mActivity and the view setup that the caller of open(), the engine callbacks and
     * runnables posted to main loopers all touch.
     */
    private final Object mActivityLock = new Object();
    private IORIASessionCallback mSessionCallback = null;
    /**
     * May stay null; callbacks are then invoked directly on whichever thread raised the event.
     */
    private Handler mHandlerForCallback = null;
    /**
     * Activity hosting the session UI; the activity-change callback replaces it while a room is
     * running.
     */
    private Activity mActivity = null;
    /**
     * Set by open() and cleared by whichever lobby callback ends the lobby.
     */
    private Dialog mDialog = null;
    /**
     * Created in startRoom(), and interrupted on room close, connect expiry or giving up on
     * reconnect.
     */
    private ORIAActivityMonitor mMonitor = null;
    private ORIAFloatingMenuButton mMenuButton = null;
    private ORIARoomView mRoomView = null;
    
    /**
     * Runs in a fixed order: decode the embedded key, decode the signature, verify it, decode the
     * profile as UTF-8, parse it, and build the engine. Any bad input surfaces as
     * IllegalArgumentException, so no engine exists unless the profile passed verification.
     */
    public ORIASession(final Context context, final String profile, final String key) throws IllegalArgumentException, RuntimeException {
        if(context == null) {
            throw new IllegalArgumentException("The context must be not null.");
        }
        if(profile == null) {
            throw new IllegalArgumentException("The profile must be not null.");
        }
        if(key == null) {
            throw new IllegalArgumentException("The key must be not null.");
        }
        
        PublicKey pkey = null;
        byte[] keyDecoded = null;
        try {
            // Malformed Base64 here is rethrown with its own message, so callers can tell a key
            // problem apart from a profile problem.
            byte[] decoded = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            pkey = new PublicKey(decoded);
        } catch(final IllegalArgumentException e) {
            throw new IllegalArgumentException("Undecodable the public key.", e);
        } catch(final RuntimeException e) {
            throw e;
        }
        
        // プロファイルの署名をデコードする。
        try {
            keyDecoded = Base64.decode(key, Base64.DEFAULT);
        } catch(final IllegalArgumentException e) {
            throw new IllegalArgumentException("Unexpected format of the key.", e);
        }
        
        // プロファイルの署名を検証する。
        final int result = pkey.verifyDigest(profile.getBytes(), keyDecoded, 2);
        if(result != 0) {
            throw new IllegalArgumentException("Failed to verify the profile.");
        } 

        // 検証に用いた公開鍵を破棄する。
        pkey.close(); 

        // プロファイルをデコードする。
        String rawProfile = null;
        try {
            final byte[] decoded = Base64.decode(profile, Base64.DEFAULT);
            rawProfile = new String(decoded, "UTF-8");
        } catch(final IllegalArgumentException e) {
            throw new IllegalArgumentException("Undecodable the profile.", e);
        } catch(final UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unexpected character set of the profile.", e);
        }
        
        // プロファイルをロードする。
        try {
            // The package name is passed along with the text, and all three parse failure types
            // become the same IllegalArgumentException.
            mProfile = ORIAProfile.read(rawProfile, context.getPackageName());
        } catch(final XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse the profile.", e);
        } catch(final IOException e) { 
            throw new IllegalArgumentException("Failed to parse the profile.", e);
        } catch(final IllegalArgumentException e) {
            throw new IllegalArgumentException("Failed to parse the profile.", e);
        }
        
        // エンジンを生成する。
        mEngine = new ORIAV2Engine(context, new ORCoreEngineByHandlerThread(2L), new ORIAEngineBuilder(mProfile));
        // Only the application context is kept; open() uses it to find the foreground activity.
        mApplicationContext = context.getApplicationContext();
            
    }
    
    // 音声通信の利用を設定します。
    public void setVoiceChatEnabled(boolean enabled) {
        // The room view reads this flag back on each use through mVoiceChatController.
        mEngine.setVoiceChatEnabled(enabled);
    }
    
    // リモート入力の利用を設定します。
    public void setRemoteInputEnabled(boolean enabled) {
        mEngine.setRemoteInputEnabled(enabled);
    }
    
    // リモート入力要求の自動承認を設定します。
    public void setRemoteInputAcceptsAutomaticallyEnabled(boolean enabled) {
        mEngine.setRemoteInputAcceptsAutomaticallyEnabled(enabled);
    }
    
    // セッションコールバックを登録します。
    public void setSessionCallback(final IORIASessionCallback callback, Handler handler) {
        // The callback is required, but the handler is optional.
        if(callback == null) {
            throw new IllegalArgumentException("callback must be not null.");
        }
        
        mSessionCallback = callback;
        mHandlerForCallback = handler;
    }
    
    // 会議セッションを開始します。
    @SuppressLint("InlinedApi")
    public boolean open() throws IllegalStateException {
        // Returns false without side effects while the engine is already running.
        if(!canOpen()) {
            return false;
        }

        // 前面のアクティビティを取得する。
        final ORIAActivityArrayAccessor accessor = new ORIAActivityArrayAccessor(mApplicationContext);
        // Throws before any field changes, so a failed open() leaves the session openable.
        final Activity activity = accessor.findForegroundActivity();
        if(activity == null) {
            throw new IllegalStateException("Failed to open because there is no activity.");
        }

        synchronized(mActivityLock) {
            mActivity = activity;
            
            // ロビービューを表示する。
            final Dialog dialog = new Dialog(mActivity);
            // Back presses cannot close the lobby, so only the three lobby callbacks end it.
            dialog.setCancelable(false);
            final ORIALobbyView lobbyView = new ORIALobbyView(mActivity);

            // ロビーのタイトルは非表示にする。
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(lobbyView);
            mEngine.setupLobbyView(lobbyView, mLobbyCallback);
            lobbyView.transitionToReserve();
            // The lobby fills the window over a mostly opaque white background.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Alpha 224 of 255 is about 88 percent opaque.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(224, 255, 255, 255)));
            dialog.show();

            // The lobby is shown and mDialog set before the engine starts, so any lobby events
            // from the engine find mDialog set.
            mDialog = dialog;
            // Once started, the engine counts as running and canOpen() returns false.
            mEngine.attachActivity(mActivity);
            mEngine.start();
        }

        // コールバックを登録時のハンドラ上で呼び出す。
        if(mSessionCallback != null) {
            // onOpen is posted to the registered handler when one was given, otherwise it runs on
            // the thread that called open().
            if(mHandlerForCallback != null) {
                mHandlerForCallback.post(new Runnable() { @Override public void run() { mSessionCallback.onOpen(); } });
            } else {
                mSessionCallback.onOpen();
            }
        }
        
        return true;
        
    }
   
    // 会議セッションを終了します。
    public boolean close() {
        // Returns the engine's result as is; this method detaches no views itself.
        return mEngine.stop();    
    }
    
    public boolean shutdown() {
        return mEngine.cancel();
    }
    
    public void resume() {
        mEngine.resume();    
    }
    
    public void pause() {
        mEngine.pause();    
    }
    
    // セッションが開始可能か否かを取得します。
    public boolean canOpen() {
        // A session can be opened only while the engine is not running.
        return !mEngine.isRunning();
    }

    // 会議セッションを開始し、ルームビューとお絵描きや指示の表示のためのオーバーレイビューを表示します。
    @SuppressLint("NewApi")
    private void startRoom() {
        
        synchronized(mActivityLock) {
            // ビットマッププロバイダを設定する。
            mEngine.setBitmapProvider(BitmapProviderFactory.create(mActivity, CAPTURE_INTERVAL));
            
            // ルームビューを生成する。
            mRoomView = new ORIARoomView(mActivity, mVoiceChatController, mMicController);
            // Giving up on reconnecting performs the same teardown as onDidClose.
            mRoomView.setReconnectDialogHook(new ORIARoomView.ReconnectDialogHook() { @Override public void onGiveUp() { if(mMonitor != null) { mMonitor.interrupt(); } detachAllViews(); callOnCompleteCallback(); } });
            mEngine.setupRoomView(mRoomView, mRoomCallback);
            // Resumed only after setupRoomView, so the engine already has the room view and
            // callback.
            mEngine.resume();

            // フローティングメニューボタンを表示する。
            mMenuButton = new ORIAFloatingMenuButton(mActivity);
            // Each click reads mActivity under the lock at click time, so after an activity change
            // the popup is shown through the new activity's looper.
            mMenuButton.setOnClickListener(new ORIAFloatingMenuButton.OnClickListener() {
                @Override
                public void onClick() {
                    synchronized(mActivityLock) {
                        final Handler handler = new Handler(mActivity.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized(mActivityLock) { mRoomView.showPopupMenu(); }
                            }
                        });
                    }
                }
            });

            // メインスレッド上でアクティビティとビューをアタッチする。
            final Handler handler = new Handler(mActivity.getMainLooper());
            // The runnable reads mActivity when it runs, not when it is posted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mEngine.attachActivity(mActivity);
                    attachAllViews();
                }
            });

            try {
                // Reports foreground changes to mChangedCallback; an IllegalArgumentException from
                // creating or starting it is rethrown unchanged.
                mMonitor = new ORIAActivityMonitor(mActivity, mChangedCallback);
                mMonitor.start();
            } catch(final IllegalArgumentException e) {
                throw e;
            }
        }
    }
    
    // ルームビューをアタッチします。
    private void attachRoomView() {
        // Does nothing before startRoom() has created the room view.
        if(mActivity == null || mRoomView == null) {
            return;
        }
        
        // A view that already has a parent cannot be added again, so it is removed first and the
        // error is logged.
        if(mRoomView.getParent() != null) {
            android.util.Log.e(TAG, "mRoomView has already parent window.");
            detachRoomView();
        }

        // If adding fails with IllegalStateException, the room view simply stays unattached.
        try {
            mActivity.addContentView(mRoomView, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        } catch(final IllegalStateException e) {}
    }
    
    // ルームビューをデタッチします。
    private void detachRoomView() {
        if(mActivity == null || mRoomView == null) {
            return;
        }
        
        // addContentView places the view under android.R.id.content, so that is where it is
        // removed from.
        final ViewGroup contentView = (ViewGroup)mActivity.findViewById(android.R.id.content);
        if(contentView == null) {
            return;
        }

        contentView.removeView(mRoomView);
    }
    
    // 全てのオーバーレイビューをアタッチします。
    private void attachAllViews() {
        android.util.Log.i(TAG, "attachAllViews()");

        if(mActivity == null) {
            return;
        }
                
        // The room view goes into the content area, while the menu button, paint view and point
        // view go into the root view above it.
        attachRoomView();
        
        final ViewGroup attachedView = (ViewGroup)mActivity.findViewById(android.R.id.content).getRootView();
        if(mMenuButton != null) {
            mMenuButton.attach(attachedView);
        }
        mEngine.attachPaintView(attachedView);
        mEngine.attachPointView(attachedView);
    }
    
    // 全てのオーバーレイビューをデタッチします。
    private void detachAllViews() {
        android.util.Log.i(TAG, "detachAllViews()");

        // Reverses attachAllViews(); it does not check mActivity, because the engine and menu
        // button detach from the views they hold.
        mEngine.detachPaintView();
        mEngine.detachPointView();

        if(mMenuButton != null) {
            mMenuButton.detach();
        }
        
        detachRoomView();
    }
    
    // コールバック登録時のハンドラ上でonCompleteを呼び出す。
    private void callOnCompleteCallback() {
        // Uses the same handler rule as onOpen in open().
        if(mSessionCallback != null) {
            if(mHandlerForCallback != null) {
                mHandlerForCallback.post(new Runnable() { @Override public void run() { mSessionCallback.onComplete(); } });
            } else {
                mSessionCallback.onComplete();
            }
        }
    }
    
    // ロビービューのコールバックを受信します。
    private final ORLobbyViewAdaptor.ICallback mLobbyCallback = new ORLobbyViewAdaptor.ICallback() {
        private static final String TAG = "mLobbyCallback";
        @Override
        public void onDidSuccess() {
            android.util.Log.i(TAG, TAG + ".onDidSuccess() called.");
            mDialog.dismiss();
            mDialog = null;
            startRoom();
        }
        @Override
        public void onDidGiveUp() {
            android.util.Log.i(TAG, TAG + ".onDidGiveUp() called.");
            mDialog.dismiss();
            mDialog = null;
            callOnCompleteCallback();
        }
        @Override
        public void onDidFail() {
            android.util.Log.i(TAG, TAG + ".onDidFail() called.");
            mDialog.dismiss();
            mDialog = null;
            callOnCompleteCallback();
        }
    };
    
    // ルームビューのコールバックを受信します。
    private final ORRoomViewAdaptor.ICallback mRoomCallback = new ORRoomViewAdaptor.ICallback() {
        private static final String TAG = "mRoomCallback";
        @Override
        public void onDidReconnect() {
            android.util.Log.i(TAG, TAG + ".onDidReconnect() called.");
        }
        @Override
        public void onDidExpireToConnect() {
            android.util.Log.i(TAG, TAG + ".onDidExpireToConnect() called.");
            if(mMonitor != null) {
                mMonitor.interrupt();
            }
            detachAllViews();
            callOnCompleteCallback();
        }
        @Override
        public void onDidDisconnect() {
            android.util.Log.i(TAG, TAG + ".onDidDisconnect() called.");
        }
        @Override
        public void onDidClose() {
            android.util.Log.i(TAG, TAG + ".onDidClose() called.");
            if(mMonitor != null) {
                mMonitor.interrupt();
            }
            detachAllViews();
            callOnCompleteCallback();
        }
    };
    
    // ルームビュー向けのボイスチャットコントローラアダプタを生成する。
    private final IORIAVoiceChatControllerAdapter mVoiceChatController = new IORIAVoiceChatControllerAdapter() {
        @Override
        public boolean isEnabled() {
            // Read on every call, so the room view follows later setVoiceChatEnabled calls.
            return mEngine.getVoiceChatEnabled();
        }
    };
    
    private final IORIAMicControllerAdapter mMicController = new IORIAMicControllerAdapter() {
        @Override
        public boolean isMute() {
            // Without an Rtc handle the mic counts as muted, and setMicEnable does nothing.
            final Rtc rtc = mEngine.getRtcHandle();
            if(rtc == null) {
                return true;
            }
            
            // Muted means the local primary audio track is disabled.
            return rtc.getLocalPrimaryAudioTrackEnabled() == false;
        }

        @Override
        public void setMicEnable(boolean enable) {
            final Rtc rtc = mEngine.getRtcHandle();
            if(rtc == null) {
                return;
            }
            
            rtc.setLocalPrimaryAudioTrackEnabled(enable);
        }
    };
    
    // Activityの状態をモニターするクラスからイベントを受信する。
    private final ORIAActivityMonitor.IForegrouondActivityChangedCallback mChangedCallback = new ORIAActivityMonitor.IForegrouondActivityChangedCallback() {
        @Override
        public void onChanged(final Activity current) {
            // Roomに入っていない場合は何もしない。
            if(!mEngine.isRunning()) {
                return;
            }

            synchronized(mActivityLock) {
                // Works in two hops: detach on the old activity's looper, then post to the new
                // activity's looper to attach. mActivity is replaced only in the second hop, so
                // detachAllViews() still removes views from the old activity.
                final Handler oldHandler = new Handler(mActivity.getMainLooper());
                oldHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        detachAllViews();

                        final Handler newHandler = new Handler(current.getMainLooper());
                        newHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The activity swap, capture rebinding and view attachment all
                                // happen under one lock hold, so a menu click never sees them half
                                // done.
                                synchronized(mActivityLock) {
                                    // アクティビティの中身を差し替えて取り扱う。
                                    mActivity = current;

                                    // エンジンにアクティビティを設定する。
                                    mEngine.attachActivity(mActivity);

                                    // キャプチャを再セットアップする。
                                    mEngine.setBitmapProvider(BitmapProviderFactory.create(mActivity, CAPTURE_INTERVAL));

                                    // オーバーレイビューを再作成する。
                                    attachAllViews();
                                }
                            }
                        });
                    }
                });
            }
        }
    };
    
}
