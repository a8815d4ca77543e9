/*
 * Bridges an ORLobbyView and an ORLobby. The constructor registers an inner handler with the view,
 * so each user action (accept, decline, cancel, retry and so on) first updates the view and then
 * calls the controller. ORLobby events arrive through the listener from getLobbyListener, which
 * moves each view update onto the view's looper thread with runOnUiThread. Progress dialogs that
 * the handler shows are dismissed by the matching listener events. Only connect, leave-by-self and
 * give-up reach the ICallback.
 */
package jp.co.telvezo.orkit.ui;

import android.os.Handler;

import jp.co.telvezo.orkit.ORLobby;
import jp.co.telvezo.orsdp1.host.Orsdp1HostReserveResult;
import jp.co.telvezo.orsdp1.host.Orsdp1HostResolveResult;

/**
 * ORLobbyViewとORLobbyの接続を行うアダプタクラス。
 * ビューからの操作をORLobbyのコントローラへ伝え、ORLobbyからの通知をビューの表示に反映する。
 */
public class ORLobbyViewAdaptor {

	/**
	 * アダプタクラスからあげられる通知をうけるコールバック。
	 */
	public interface ICallback {
		/**
		 * ORLobbyによる処理が完了し、接続に成功した。
		 */
		public void onDidSuccess();

		/**
		 * ORLobbyによる処理が完了し、自ら退出した。
		 */
		public void onDidFail();

		/**
		 * ユーザが処理を中断した。
		 */
		public void onDidGiveUp();
	}

	/**
	 * 表示を行う対象のビュー。
	 */
	private final ORLobbyView mView;

	/**
	 * ORLobbyの各種操作（キャンセルやリトライなど）の指示を行うコントローラ。
	 */
	private final ORLobby.IController mController;

	/**
	 * このアダプタによる通知を受け取るコールバック。
	 */
	private final ICallback mCallback;

	/**
	 * 指定したビューとコントローラ、コールバックをもつアダプタを生成する。
	 *
	 * @param view ORLobbyから通知を受けて画面に表示を行い、ユーザ操作をこのアダプタへ通知するビュー。
	 * @param controller このアダプタによるモデルへのアクセスに使用されるコントローラ。
	 * @param callback このアダプタからの通知を受け取るコールバック。
	 */
	public ORLobbyViewAdaptor(ORLobbyView view, ORLobby.IController controller, ICallback callback) {
		mView = view;
		mController = controller;
		mCallback = callback;

		// mViewHandler is already assigned here, because field initializers run before the
		// constructor body. Its methods read mController and mCallback only when the view calls
		// them, which is after these assignments.
		mView.setViewHandler(mViewHandler);
	}

	/**
	 * ORLobbyに設定するためのリスナを取得する。
	 * このリスナはORLobbyからの通知に応じてビューの表示を更新し、必要に応じてコールバックを呼び出す。
	 *
	 * @return ORLobbyに設定するリスナ。
	 */
	public ORLobby.IListener getLobbyListener() {
		return mListener;
	}

	/*
	 * ビューからのユーザ操作をコントローラへ伝えるハンドラ。
	 */
	private ORLobbyView.IHandler mViewHandler = new ORLobbyView.IHandler() {

		@Override
		public void pause() {
			mController.pause();
		}

		@Override
		public void cancel() {
			// The dialog is shown before leave() so that onDidLeaveBySelf has a dialog to dismiss,
			// even when that event fires inline on this same thread.
			mView.showCancelProgressDialog();
			mController.leave();
		}

		@Override
		public void resume() {
			mController.resume();
		}

		@Override
		public void giveUp() {
			// The callback hears of the give-up before the controller starts any work in giveUp().
			mCallback.onDidGiveUp();
			mController.giveUp();
		}

		@Override
		public void accept() {
			// onDidAccept dismisses this dialog again; decline pairs with onDidDecline in the same
			// way.
			mView.showAcceptProgressDialog();
			mController.accept();
		}

		@Override
		public void decline() {
			mView.showDeclineProgressDialog();
			mController.decline();
		}

		@Override
		public void retry() {
			// The view moves to the connect screen, the same one onWillConnect shows, before the
			// controller retries.
			mView.transitionToConnect();
			mController.retry();
		}
	};

	/*
	 * ORLobbyからの通知をUIスレッドでビューに反映するリスナ。
	 */
	private ORLobby.IListener mListener = new ORLobby.IListener() {

		/**
		 * 予約に成功した。受付番号を表示する画面へ遷移する。
		 */
		@Override
		public void onDidEnter(final Orsdp1HostReserveResult ticket) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mView.transitionToResolve(ticket.receiptNumber);
				}
			});
		}

		/**
		 * 相手とマッチした。接続の許可を求めるダイアログを表示する。
		 */
		@Override
		public void onDidMatch(final String peerId) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mView.showNeedConnectPermissionDialog(peerId);
				}
			});
		}

		/**
		 * 接続を開始する。接続中の画面へ遷移する。
		 */
		@Override
		public void onWillConnect(final Orsdp1HostResolveResult result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mView.transitionToConnect();
				}
			});
		}

		/**
		 * 接続が完了した。
		 */
		@Override
		public void onDidConnect() {
			// pause() runs on the notifying thread, before onDidSuccess is handed to the UI
			// thread.
			mController.pause();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCallback.onDidSuccess();
				}

			});
		}

		/**
		 * 自ら退出した。
		 */
		@Override
		public void onDidLeaveBySelf() {
			runOnUiThread(new Runnable() {
				public void run() {
					mView.dismissCancelProgressDialog();
					mCallback.onDidFail();
				}
			});
		}

		/**
		 * 受付の有効期限が切れて退出した。
		 */
		@Override
		public void onDidLeaveByTicketExpired() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mView.showExpiredDialog();
				}
			});
		}

		/**
		 * サーバエラーにより退出した。致命的なエラーの場合のみダイアログを表示する。
		 */
		@Override
		public void onDidLeaveByServerError(final ORLobby.ServerError e) {
			// A non-fatal server error changes nothing on screen and reaches no callback.
			if (e.isFatal) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mView.showServerErrorDialog(e.httpStatusCode, e.serverErrorCode);
					}
				});
			}
		}

		/**
		 * 通信エラーにより退出した。
		 */
		@Override
		public void onDidLeaveByConnectionError() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mView.showConnectionErrorDialog();
				}
			});
		}

		/**
		 * 拒否処理が完了した。
		 */
		@Override
		public void onDidDecline() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mView.dismissDeclineProgressDialog();
				}
			});
		}

		/**
		 * 承諾処理が完了した。
		 */
		@Override
		public void onDidAccept() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mView.dismissAcceptProgressDialog();
				}
			});
		}

	};

	/**
	 * This runs r immediately when already on the view handler's looper thread, which keeps
	 * ordering with the caller, and posts it otherwise. While mView has no handler (not attached),
	 * the main looper of its context is used.
	 */
	private void runOnUiThread(Runnable r) {
		// A new Handler is built on every call while the view is detached. For example, an event
		// from a worker thread is posted to the looper, while the same event raised on the main
		// thread runs before this method returns.
		Handler handler = mView.getHandler() != null ? mView.getHandler() : new Handler(mView.getContext().getMainLooper());
		if (Thread.currentThread() == handler.getLooper().getThread()) {
			r.run();
		} else {
			handler.post(r);
		}
	}
}
