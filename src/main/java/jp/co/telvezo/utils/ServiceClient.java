package jp.co.telvezo.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * <b>サービス利用を補助するクラス。</b><br>
 * 
 * <h1>サンプルコード</h1>
 * <code><pre>
 * ・アプリ側の操作エントリークラス
 * public class MyServiceController {
 * 
 *   private ServiceClient mClient;
 *   
 *   // サービス操作インターフェースの実装クラス
 *   private final IMyService.Stub mService = new IMyService.Stub() {
 *      public void doSomething()  {
 *      }
 *      ...
 *   };
 * 
 *   public MyServiceController(Context context) {
 *      mClient = new ServiceClient(context, new ServiceClient.ICallback() {
 *      
 *         // サービスとIPCチャネルが張られたら呼ばれる。
 *         public void onServiceConnected(IBinder binder) {
 *            IMyService service = IMyService.Stub.asInterface(binder);
 *            try {
 *               service.doSomething();
 *            }
 *            catch (RemoteException e) {
 *               // IPC errors
 *            }
 *         }
 *         
 *         // サービスとIPCチャネルが切断されたら呼ばれる
 *         public void onServiceDisconnected() {
 *         }
 *      });
 *   }
 * }
 * </pre></code>
 * <h1>サンプルコード</h1>
 * <code><pre>
 * ・サービスの実装クラス
 * public class MyService extends Service {
 * 
 *   @Override
 *   public IBinder onBind(Intent intent) {
 *      return new IMyService.Stub() {
 *         public void doSomething()  {
 *         }
 *         ...
 *      };
 *   }
 * }
 * </pre></code>
 */
public class ServiceClient {

    /**
     * Log tag used when binding and when the wait is interrupted.
     */
    private static final String TAG = "ServiceClient";

    /** アプリ側のコンテキスト */
    private final Context mContext;
    /** コールバックインターフェース */
    private final ICallback mCallback;
    /** 接続先サービスのintent */
    private final Intent mServiceIntent;
    /** サービスオブジェクトのラッチ参照とロック制御用オブジェクト */
    private final Object mServiceLock = new Object();
    /** IPC用サービスへの参照 */
    private IBinder mService = null;
    /** サービス接続時にサービスを明示的に開始しておくかどうかのフラグ */
    private boolean mStartServiceAfterBinded = false;
    /** サービスを開始しようとしている状態かどうかのフラグ */
    private boolean mStartingService = false;
    /** サービス接続が切断されたかどうかのフラグ */
    private boolean mServiceDisconnected = false;

    /**
     * ServiceClientオブジェクト生成。
     * @param context
     * アプリ側のコンテキスト。ServiceClientクラスはこのコンテキストを保存し、処理内で利用する。
     * @param callback
     * サービスの接続、切断タイミングでコールバックを受け取りたい場合に指定する。
     * 受け取る必要がない場合はnullでよい。
     * @param packageName
     * 接続したいサービスが動作しているアプリケーションのパッケージ名
     * @param serviceClassName
     * 接続したいサービスのクラス名。
     * サービスのクラスがinternalクラスのときは"パッケージ名.外部クラス名$内部クラス名"の形式で指定する。
     * ([Note] openjdk java.lang.Class#getName()の実装)
     * @exception NullPointerException
     * <li>第1引数（コンテキスト）にnullを指定した場合 (NPE)<br>
     * <li>第3引数（パッケージ名）にnullを指定した場合 (NPE)<br>
     * <li>第4引数（サービスのクラス名）にnullを指定した場合 (NPE)<br>
     */
    public ServiceClient(Context context,
            ICallback callback,
            String packageName,
            String serviceClassName)
    {
        if ( context == null ) {
            throw new NullPointerException("context must be not null.");
        }
        if ( packageName == null ) {
            throw new NullPointerException("packageName must be not null.");
        }
        if ( serviceClassName == null ) {
            throw new NullPointerException("serviceClassName must be not null.");
        }
        mContext = context;
        mServiceIntent = new Intent();
        // The explicit class name is not checked here; a wrong name only shows up when bindService
        // returns false.
        mServiceIntent.setClassName(packageName, serviceClassName);
        mCallback = callback;
    }

    /**
     * ServiceClientオブジェクト生成。
     * @param context
     * アプリ側のコンテキスト。ServiceClientクラスはこのコンテキストを保存し、処理内で利用する。
     * @param serviceClass
     * 接続したいサービスのクラス。
     * @param callback
     * サービスの接続、切断タイミングでコールバックを受け取りたい場合に指定する。
     * 受け取る必要がない場合はnullでよい。
     * @exception NullPointerException
     * <li>第1引数（コンテキスト）にnullを指定した場合 (NPE)<br>
     * <li>第2引数（サービスのクラス）にnullを指定した場合 (NPE)<br>
     */
    public ServiceClient(Context context, Class<?> serviceClass, ICallback callback) {
        if ( context == null ) {
            throw new NullPointerException("context must be not null.");
        }
        if ( serviceClass == null ) {
            throw new NullPointerException("serviceClass must be not null.");
        }
        mContext = context;
        // This form always targets a class inside the caller's own package.
        mServiceIntent = new Intent(context, serviceClass);
        mCallback = callback;
    }

    /**
     * ServiceClientオブジェクト生成。
     * コールバックは指定しないことになる。
     * <br>
     * @param context アプリ側のコンテキスト。ServiceClientクラスはこのコンテキストを保存し、処理内で利用する。
     * @param packageName 接続したいサービスが動作しているアプリケーションのパッケージ名
     * @param serviceClassName
     * 接続したいサービスのクラス名。\n
     * サービスのクラスがinternalクラスのときは"パッケージ名.外部クラス名$内部クラス名"の形式で指定する。
     * ([Note] openjdk java.lang.Class#getName()の実装)
     * @exception NullPointerException
     * <li>第1引数（コンテキスト）にnullを指定した場合 (NPE)<br>
     * <li>第2引数（パッケージ名）にnullを指定した場合 (NPE)<br>
     * <li>第3引数（サービスのクラス名）にnullを指定した場合 (NPE)<br>
     */
    public ServiceClient(Context context, String packageName, String serviceClassName) {
        this(context, null, packageName, serviceClassName);
    }

    /**
     * ServiceClientオブジェクト生成。
     * コールバックは指定しないことになる。
     * @param context
     * アプリ側のコンテキスト。ServiceClientクラスはこのコンテキストを保存し、処理内で利用する。
     * @param serviceClass
     * 接続したいサービスのクラス。
     * @exception NullPointerException
     * <li>第1引数（コンテキスト）にnullを指定した場合 (NPE)<br>
     * <li>第2引数（サービスのクラス）にnullを指定した場合 (NPE)<br>
     */
    public ServiceClient(Context context, Class<?> serviceClass) {
        this(context, serviceClass, null);
    }

    /**
     * ServiceClientで接続するサービスのintentを取得する。
     * @return サービスに関するIntent。
     */
    public Intent getServiceIntent() {
        return mServiceIntent;
    }

    /**
     * サービスのIPCとして利用するIBinderオブジェクトを取得する。
     * サービス未接続時や停止後はこのメソッドの戻り値はnullとなるので注意すること。
     * @return IPCとして利用するIBinderオブジェクト。未接続の場合はnull。
     * @see #waitForServiceStarted()
     */
    public IBinder getService() {
        // Read under the lock, like isServiceConnected, so the value set by the callbacks is seen.
        synchronized (mServiceLock) {
            return mService;
        }
    }

    /**
     * サービスとバインドを張る。
     * サービス起動中の場合は操作しない。
     * @return サービスとバインドを張ったらtrueを返す。
     */
    public boolean bindService() {
        return bindServiceImpl(false);
    }

    /**
     * サービスとバインドを張り、バインド後にサービスを開始する。
     * サービス起動中の場合は操作しない。
     * @return サービス開始処理を行った場合は、trueを返す。
     */
    public boolean startService() {
        return bindServiceImpl(true);
    }

    /**
     * サービスとのバインドを解除する
     * サービスと接続していない場合は操作しない。
     * @return バインドを解除したらtrueを返す。
     */
    public boolean unbindService() {
        return unbindServiceImpl(false);
    }

    /**
     * サービスを停止する。サービスとのバインドは解除する。
     * サービスと接続していない場合は操作しない。
     * @return サービスの終了を開始したらtrueを返す。
     */
    public boolean stopService() {
        return unbindServiceImpl(true);
    }

    /**
     * サービスの開始を待つ。
     * サービスの開始が完了するまで待機する。
     * @return サービスの起動を待ち合わせたりサービスが起動済みの場合はtrueを返す。
     * bindService, startServiceを一度も呼んでいない場合はfalseを返す。
     * @see #bindService()
     * @see #startService()
     */
    public boolean waitForServiceStarted() {
        // A single wait with no loop: a spurious wakeup or a disconnect callback returns early,
        // and the mService check reports whether it connected.
        synchronized (mServiceLock) {
            if (mService != null) {
                return true;
            }
            // Returns false when no bind is pending, so an earlier failed bindService never blocks
            // the caller.
            if ( ! mStartingService ) {
                return false;
            }
            try {
                // Waits with no timeout; it returns only on a connect or disconnect callback, an
                // unbind, or when interrupted.
                mServiceLock.wait();
                return (mService != null);
            }
            catch (InterruptedException e) {
                // The interrupt flag is restored, so the caller can still see the interrupt.
                Thread.currentThread().interrupt();
                Log.e(TAG, "wait() failed.", e);
                return false;
            }
        }
    }

    /**
     * サービスがすでに接続済みかどうかをboolean値で返す。
     * @return
     * サービスへバインドされているならtrue。それ以外はfalse。
     */
    public boolean isServiceConnected() {
        // Takes the lock so the read sees the value written by the connection callbacks.
        synchronized (mServiceLock) {
            return (mService != null);
        }
    }

    /**
     * サービスの接続が切れているかどうかをboolean値で返す。<br>
     *
     * bindService, startServiceの呼び出し後にサービスが停止したが、unbindService, stopServiceは<br>
     * 呼び出されていない状態がサービス切断状態とみなす。
     *
     * @return サービスへの接続が切れているならtrue。それ以外はfalse。初期状態の時もfalseを返す。<br>
     * @see #bindService()
     * @see #startService()
     */
    public boolean isServiceDisconnected() {
        synchronized (mServiceLock) {
            return mServiceDisconnected;
        }
    }

    /**
     * Platform callbacks arrive on the main thread; waitForServiceStarted must not be called there
     * or it deadlocks.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mServiceLock) {
                // startService is issued after the binding exists, so a stopService alone does not
                // tear the service down while it is still bound.
                if ( mStartServiceAfterBinded ) {
                    mContext.startService(mServiceIntent);
                }
                mService = service;
                mStartingService = false;
                if ( mCallback != null ) {
                    // The callback runs while the lock is held, so it must not block on another
                    // thread that needs this client.
                    mCallback.onServiceConnected(service);
                }
                // Wakes every thread waiting in waitForServiceStarted.
                mServiceLock.notifyAll();
            }
        }
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mServiceLock) {
                // Only mServiceDisconnected marks a crash; the binding stays registered until
                // unbindServiceImpl undoes it.
                mService = null;
                mStartingService = false;
                mServiceDisconnected = true;
                if ( mCallback != null ) {
                    mCallback.onServiceDisconnected();
                }
                mServiceLock.notifyAll();
            }
        }
    };

    /**
     * サービスへバインドするメソッドの実装。
     * <p>
     * サービスへバインドし、パラメータの指定にしたがって、バインド後にサービスを開始する。
     * @param startServiceAfterBinded
     *  バインド後にサービスを開始するかどうかをboolean値で指定する。
     * @return サービスとバインドを張ったらtrue。
     */
    @SuppressWarnings("null")
    private boolean bindServiceImpl(boolean startServiceAfterBinded) {
        synchronized(mServiceLock) {
            // A bind still in progress is not repeated, but an already connected client passes
            // this check and binds again.
            if ( mStartingService ) {
                // サービス起動中の場合は再度バインドしない
                return false;
            }

            // バインド後にサービスを開始するかどうかを保持
            mStartServiceAfterBinded = startServiceAfterBinded;

            // サービスとバインドを張る。成功すれば、サービスも起動中となる。
            if ( ! mContext.bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE) ) {
                // On failure the state flags are left untouched.
                return false;
            }

            Log.d(TAG, "bindService...");
            // Set only after bindService succeeds, which lets waitForServiceStarted block until a
            // callback arrives.
            mStartingService = true;
            // A new bind clears any earlier disconnect state.
            mServiceDisconnected = false;
            return true;
        }
    }

    /**
     * サービスへのバインドを解除するメソッドの実装。
     * <p>
     * サービス終了も合わせて行う場合は、パラメータを指定する。
     * @param stopServiceAfterUnbinded バインド解除後にサービス終了も実施するかどうかのフラグ。
     * @return バインドを解除したらtrue。
     */
    @SuppressWarnings("null")
    private boolean unbindServiceImpl(boolean stopServiceAfterUnbinded) {
        synchronized(mServiceLock) {
            // A pending bind and a crashed service still hold the binding, so both are undone too.
            if ( mService == null && ! mStartingService && ! mServiceDisconnected ) {
                // すでにバインド解除or開始しているサービスがない場合は、サービス停止をできない。
                return false;
            }
            // バインドを解除する。
            mContext.unbindService(mServiceConnection);
            if ( stopServiceAfterUnbinded ) {
                // stopService is called after unbind, so nothing keeps the service bound when it
                // is asked to stop.
                mContext.stopService(mServiceIntent);
            }
            mService = null;
            // With the binding gone the client no longer counts as disconnected.
            mServiceDisconnected = false;
            mStartingService = false;
            // No callback follows an unbind, so threads waiting for a pending bind are woken here.
            mServiceLock.notifyAll();

            return true;
        }
    }

    /**
     * サービスに対する操作イベントを受け取るためのインターフェース。
     */
    public interface ICallback {

        /**
         * サービスの接続タイミングで呼び出される。
         * @param service
         * IPCで利用するIBinderのインスタンス。
         */
        public void onServiceConnected(IBinder service);

        /**
         * サービスの切断タイミングで呼び出される。
         */
        public void onServiceDisconnected();

    }


}
