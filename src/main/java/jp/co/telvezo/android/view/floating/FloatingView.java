package jp.co.telvezo.android.view.floating;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * フローティング View の基底クラスです。
 * 
 * <p>サブクラスは {@link #createView(Context)} で表示する View を提供し、
 * {@link #start()}/{@link #stop()} で View の {@link View#setVisibility(int)} を切り替えて
 * フローティング View を表示/非表示とします。</p>
 * 
 */
public abstract class FloatingView {

	private final Context mContext;

	private final FloatingViewManager mManager;

	private final Handler mHandler;

	private View mView = null;

	private boolean mClosed = false;

	private boolean mStarted = false;

	/**
	 * {@code FloatingView} の新しいインスタンスを構築します。
	 * 
	 * @param context
	 *            アプリケーションコンテキスト
	 * @param manager
	 *            フローティング View 管理オブジェクト
	 * @param handler
	 *            View の操作を実行する Handler
	 * @param doSetup
	 *            インスタンス初期化時にソフトウェアの初期化が必要なら {@code true}、
	 *            必要ないか別途実行する場合は {@code false}
	 * 
	 * @throws NullPointerException
	 *             いずれかの引数が {@code null} の場合
	 */
	public FloatingView(Context context,
			FloatingViewManager manager,
			Handler handler, boolean doSetup) {
		if (context == null) throw new NullPointerException("context must be not null.");
		if (manager == null) throw new NullPointerException("manager must be not null.");
		if (handler == null) throw new NullPointerException("handler must be not null.");
		this.mContext = context;
		this.mManager = manager;
		this.mHandler = handler;

		if (doSetup) setup();
	}

	/**
	 * {@link #FloatingView(Context, FloatingViewManager, Handler, boolean) FloatingView(context, manager, handler, false)} と等価です。
	 */
	public FloatingView(Context context,
			FloatingViewManager manager,
			Handler handler) {
		this(context, manager, handler, false);
	}

	/**
	 * フローティング View を閉じます。
	 * 
	 * <p>フローティング View を再び表示する場合は、新しい
	 * {@code FloatingView} のインスタンスを作成してください。</p>
	 * 
	 * @return フローティング View を閉じる処理を予約した場合は
	 *         {@code true}、既に閉じているか予約に失敗した場合は {@code false}
	 */
	public boolean close() {
		// Once closed, start(), stop() and close() all return false; a closed instance cannot be
		// reopened.
		if (mClosed) return false;

		// The flag is set only after the post succeeds, so a rejected post leaves the view open
		// and close() can be retried.
		if (!mHandler.post(mCloseTask)) return false;

		mClosed = true;
		return true;
	}

	/**
	 * フローティング View の表示を開始します。
	 * 
	 * @return フローティング View の表示処理を予約した場合は
	 *         {@code true}、それ以外は {@code false}
	 */
	public boolean start() {
		if (mClosed) return false;

		if (mStarted) return false;

		// mStarted tracks what has been queued, not what has run, so start() then stop() before
		// the handler runs still ends with the view hidden.
		if (!mHandler.post(mStartTask)) return false;

		mStarted = true;
		return true;
	}

	/**
	 * フローティング View の表示を停止します。
	 * 
	 * @return フローティング View の非表示処理を予約した場合は
	 *         {@code true}、それ以外は {@code false}
	 */
	public boolean stop() {
		if (mClosed) return false;

		if (!mStarted) return false;

		if (!mHandler.post(mStopTask)) return false;

		mStarted = false;
		return true;
	}

	/**
	 * ソフトウェアの初期化を Handler に予約します。
	 * 
	 * <p>既定の実装では Handler 上で {@link #createView(Context)} が呼び出され、その結果が
	 * {@link #createViewParams()} が作成したパラメータを用いて追加されます。
	 * 追加される View の {@link View#setVisibility(int)} は {@link View#GONE} に
	 * 設定されます。</p>
	 * 
	 * <p>{@link #FloatingView(Context, FloatingViewManager, Handler, boolean)}
	 * で {@code doSetup} が {@code true} の場合は本メソッドはコンストラクタ内で呼び出され
	 * ますので、本メソッドをオーバーライドする場合は注意してください。</p>
	 */
	protected void setup() {
		// The post result is ignored; if the handler rejects it, mView stays null and later
		// start/stop tasks will fail on it.
		mHandler.post(mSetupTask);
	}

	/**
	 * フローティング {@code View} を作成します。
	 * 
	 * <p>Handler 上で実行されます。サブクラスで実装する必要があります。
	 * {@code null} を返してはなりません。</p>
	 * 
	 * @param context
	 *            アプリケーションコンテキスト
	 * 
	 * @return フローティング View
	 */
	protected abstract View createView(Context context);

	/**
	 * フローティング {@code View} に関連付けるパラメータを作成します。
	 * 
	 * <p>Handler 上で実行されます。サブクラスで実装する必要があります。
	 * {@code null} を返してはなりません。</p>
	 * 
	 * @return フローティング View に関連付けるパラメータ
	 */
	protected abstract FloatingViewParams createViewParams();

	/**
	 * アプリケーションコンテキストを取得します。
	 * 
	 * @return アプリケーションコンテキスト
	 */
	protected Context getContext() {
		return this.mContext;
	}

	private final Runnable mSetupTask = new Runnable() {
		@Override
		public void run() {
			// Runs on the handler thread; the start, stop and close tasks depend on this task
			// having run first, which holds only when they are posted to the same handler after
			// setup().
			mView = createView(mContext);
			// Added hidden so nothing shows until start() is called.
			mView.setVisibility(View.GONE);
			mManager.addView(mView, createViewParams());
		}
	};

	private final Runnable mCloseTask = new Runnable() {
		@Override
		public void run() {
			// If setup never ran, mView is null here and the manager throws NullPointerException
			// on the handler thread.
			mManager.removeView(mView);
		}
	};

	private final Runnable mStartTask = new Runnable() {
		@Override
		public void run() {
			mView.setVisibility(View.VISIBLE);
		}
	};

	private final Runnable mStopTask = new Runnable() {
		@Override
		public void run() {
			mView.setVisibility(View.GONE);
		}
	};

}
