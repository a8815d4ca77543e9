/*
 * Bridges an ORRoomView and an ORRoom. User actions from the view go through the inner handler to
 * the controller. Room events from the listener returned by getRoomListener are applied to the
 * view on its looper thread and then passed to the ICallback. Every room event first hides the
 * reconnecting view that retry shows, so any outcome of a reconnect attempt clears it.
 */
package jp.co.telvezo.orkit.ui;

import android.os.Handler;

import jp.co.telvezo.orkit.ORRoom;

/**
 * ORRoomViewとORRoomの接続を行うアダプタクラス。
 * ビューからの操作をORRoomのコントローラへ伝え、ORRoomからの通知をビューの表示に反映する。
 */
public class ORRoomViewAdaptor {
	/**
	 * アダプタクラスからあげられる通知をうけるコールバック。
	 */
	public interface ICallback {

		/*
		 * 接続の有効期限が切れた時に呼ばれる。
		 */
		void onDidExpireToConnect();

		/**
		 * 接続が切断された時に呼ばれる。
		 */
		void onDidDisconnect();

		/*
		 * 接続が復元された時に呼ばれる。
		 */
		void onDidReconnect();

		/*
		 * ルームが閉じられた時に呼ばれる。
		 */
		void onDidClose();
	}

	/** 表示を行う対象のビュー */
	private final ORRoomView mView;

	/** ORRoomの各種操作を指示するコントローラ */
	private final ORRoom.IController mController;

	/** イベント通知を受け取るコールバック */
	private final ICallback mCallback;

	/**
	 * 指定したビューとコントローラ、コールバックをもつアダプタを生成する。
	 *
	 * @param view
	 *            ORRoomから通知を受けて画面に表示を行い、ユーザ操作をこのアダプタへ通知するビュー
	 * @param controller
	 *            このアダプタによるモデルへのアクセスに使用されるコントローラ
	 * @param callback
	 *            このアダプタからの通知を受け取るコールバック
	 */
	public ORRoomViewAdaptor(ORRoomView view, ORRoom.IController controller, ICallback callback) {
		mView = view;
		mController = controller;
		mCallback = callback;

		// mViewHandler is a field initializer, so it is already assigned when the constructor body
		// passes it to the view.
		mView.setHandler(mViewHandler);
	}

	/**
	 * ORRoomに設定するためのリスナを取得する。
	 * このリスナはORRoomからの通知に応じてビューの表示を更新し、コールバックを呼び出す。
	 *
	 * @return ORRoomに設定するリスナ
	 */
	public ORRoom.IListener getRoomListener() {
		return mListener;
	}

	/**
	 * ビューからのユーザ操作をコントローラへ伝えるハンドラ。
	 */
	private final ORRoomView.IHandler mViewHandler = new ORRoomView.IHandler() {

		@Override
		public void pause() {
			mController.pause();
		}

		@Override
		public void resume() {
			mController.resume();
		}

		@Override
		public void cancel() {
			mController.cancel();
		}

		@Override
		public void retry() {
			// The reconnecting view is shown before reconnect() so that whichever event follows
			// can remove it, including one raised inline on this thread.
			mView.showReconnectingView();
			mController.reconnect();
		}

		@Override
		public void giveUp() {
			mController.giveUp();
		}

		@Override
		public void disconnect() {
			// The progress dialog stays up until onDidClose dismisses it.
			mView.showDisconnectProgressDialog();
			mController.disconnect();
		}

	};

	/*
	 * ORRoomからの通知をUIスレッドでビューに反映するリスナ。
	 */
	private final ORRoom.IListener mListener = new ORRoom.IListener() {

		/*
		 * 接続の有効期限が切れた。
		 */
		@Override
		public void onDidExpired() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mView.hideReconnectingView();
					// In each of these runnables the view changes come before the callback.
					mView.showConnectionErrorDialog();
					mCallback.onDidExpireToConnect();
				}
			});
		}

		/*
		 * 接続が切断された。再接続するかを問うダイアログを表示する。
		 */
		@Override
		public void onDidDisconnect() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mView.hideReconnectingView();
					mView.showReconnectDialog();
					mCallback.onDidDisconnect();
				}
			});
		}

		/*
		 * 再接続に成功した。
		 */
		@Override
		public void onDidConnect() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mView.hideReconnectingView();
					// A successful reconnect only removes the reconnecting view and shows no
					// dialog.
					mCallback.onDidReconnect();
				}
			});
		}

		/*
		 * ルームが閉じられた。
		 */
		@Override
		public void onDidClose() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mView.hideReconnectingView();
					mView.dismissDisconnectProgressDialog();
					mCallback.onDidClose();
				}
			});
		}
	};

	/**
	 * This runs inline on the view handler's looper thread and posts otherwise. A view that is not
	 * attached has no handler; the main looper of its context is used then.
	 */
	private void runOnUiThread(Runnable r) {
		// For example, onDidDisconnect raised on a worker thread is posted. Raised on the main
		// thread with the view attached, it runs before this method returns.
		Handler handler = mView.getHandler() != null ? mView.getHandler() : new Handler(mView.getContext().getMainLooper());
		if (Thread.currentThread() == handler.getLooper().getThread()) {
			r.run();
		} else {
			handler.post(r);
		}
	}
}
