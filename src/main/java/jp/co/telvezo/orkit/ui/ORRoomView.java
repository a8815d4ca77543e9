/*
 * Abstract room view whose subclass supplies the dialogs and the reconnecting view through the
 * ORRoomViewSource factory methods; this class shows each one, tracks it in a field and removes it
 * again. Each show method does nothing while its field is non-null, so repeated calls keep a
 * single instance. Each dismiss or hide method clears the field, so the next show builds a new
 * instance. Dialog buttons go to the IHandler set through setHandler or setViewHandler.
 */
package jp.co.telvezo.orkit.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * ルーム接続中に切断・再接続のダイアログや再接続中のビューを表示するビュー。
 * ダイアログやビューの内容はORRoomViewSourceの実装により生成される。
 */
public abstract class ORRoomView extends ORCommonView implements ORRoomViewSource {
	public interface IHandler extends ORCommonView.IHandler {
		/**
		 * Called when the user chooses to disconnect the Room.
		 */
		void disconnect();
	}

	/** ハンドラ */
	private IHandler mHandler = null;

	/** コンテンツを表示するレイアウト */
	private final FrameLayout mContentLayout;

	/** 表示中のダイアログ */
	private AlertDialog mDisconnectDialog = null;
	/**
	 * These fields follow the same rule as mDisconnectDialog: they become non-null on show and are
	 * reset to null by the matching dismiss method. The alert dialog is also reset by its own
	 * button listeners.
	 */
	private AlertDialog mReconnectDialog = null;
	private ProgressDialog mDisconnectProgressDialog = null;

	/** 再接続中を示すビュー */
	private View mReconnectingView = null;

	public ORRoomView(Context context) {
		super(context);
		// getContentFrameLayout is a subclass method called during construction, so it runs before
		// the subclass's own field initializers and constructor body.
		mContentLayout = getContentFrameLayout();
	}

	public void setViewHandler(IHandler handler) {
		// setViewHandler and setHandler write the same field, so each replaces whatever handler
		// the other set.
		mHandler = handler;
	}

	@Override
	public ORCommonView.IHandler getViewHandler() {
		return mHandler;
	}

	@Override
	protected ViewGroup getContentViewGroup() {
		return mContentLayout;
	}

	/**
	 * Setup a handler that receive user action events on this view.
	 *
	 * @param listener
	 *            A handler that receive user action events on this view.
	 */
	public void setHandler(IHandler listener) {
		mHandler = listener;
	}

	/**
	 * Show disconnect dialog to ask user whether send disconnect request or not.
	 */
	public void showDisconnectDialog() {
		if (mDisconnectDialog == null) {
			DialogInterface.OnClickListener disconnect = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The field is cleared before the handler runs, so a showDisconnectDialog call
					// from within disconnect() builds a fresh dialog.
					mDisconnectDialog = null;
					if (mHandler != null) {
						mHandler.disconnect();
					}
				}
			};

			DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mDisconnectDialog = null;
				}
			};

			AlertDialog.Builder disconnect_builder = mFactory.createDialogBuilderBase();
			AlertDialog d = createDisconnectDialog(disconnect_builder, disconnect, cancel);
			d.show();
			mDisconnectDialog = d;
		}
	}

	/**
	 * Show re-connect dialog to ask user take action.
	 */
	public void showReconnectDialog() {
		if (mReconnectDialog == null) {

			DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mReconnectDialog = null;
					if (mHandler != null) {
						mHandler.retry();
					}
				}
			};

			DialogInterface.OnClickListener giveup = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mReconnectDialog = null;
					if (mHandler != null) {
						mHandler.giveUp();
					}
				}
			};

			AlertDialog.Builder reconnect_builder = mFactory.createDialogBuilderBase();
			AlertDialog d = createReconnectDialog(reconnect_builder, retry, giveup);
			d.show();
			mReconnectDialog = d;
		}
	}

	/**
	 * 切断処理中に表示するプログレスダイアログを表示する。
	 */
	public void showDisconnectProgressDialog() {
		if (mDisconnectProgressDialog == null) {
			ProgressDialog d = mFactory.createProgressDialog();
			// The subclass may return the base dialog or a different one; whichever comes back is
			// shown and tracked.
			d = createDisconnectProgressDialog(d);
			d.show();
			mDisconnectProgressDialog = d;
		}
	}

	/**
	 * 再接続中を示すビューを表示する。ビューのキャンセルボタンが押されるとキャンセル確認ダイアログを表示する。
	 */
	public void showReconnectingView() {
		if (mReconnectingView == null) {
			IReconnectingView view = createReconnectingView();
			view.getCancelButton().setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The cancel button opens showCancelDialog rather than calling the handler
					// directly.
					showCancelDialog();
				}
			});
			// Only the inner View is kept, because that is what hideReconnectingView removes from
			// mContentLayout.
			mReconnectingView = view.getView();
			mContentLayout.addView(mReconnectingView);
		}
	}

	/**
	 * すでに表示中の切断ダイアログがある場合、それを削除する。
	 */
	public void dismissDisconnectDialog() {
		if (mDisconnectDialog != null) {
			mDisconnectDialog.dismiss();
			mDisconnectDialog = null;
		}
	}

	/**
	 * すでに表示中の再接続ダイアログがある場合、それを削除する。
	 */
	public void dismissReconnectDialog() {
		if (mReconnectDialog != null) {
			mReconnectDialog.dismiss();
			mReconnectDialog = null;
		}
	}

	/**
	 * すでに表示中の切断プログレスダイアログがある場合、それを削除する。
	 */
	public void dismissDisconnectProgressDialog() {
		if (mDisconnectProgressDialog != null) {
			mDisconnectProgressDialog.dismiss();
			mDisconnectProgressDialog = null;
		}
	}

	/**
	 * すでに表示中のReconnectingViewがある場合、それを削除する。
	 */
	public void hideReconnectingView() {
		if (mReconnectingView != null) {
			mContentLayout.removeView(mReconnectingView);
			mReconnectingView = null;
		}
	}
}
