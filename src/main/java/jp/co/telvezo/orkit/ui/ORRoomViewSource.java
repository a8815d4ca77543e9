package jp.co.telvezo.orkit.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Supplies the layout, dialogs and reconnecting view that ORRoomView shows.
 */
public interface ORRoomViewSource extends ORCommonViewSource {

	/**
	 * 再接続処理時に表示するためのView。
	 */
	public interface IReconnectingView {

		/**
		 * 本体ビュー。
		 * 
		 * @return 再接続処理時に表示するためのView。
		 */
		View getView();

		/** キャンセルボタン */
		View getCancelButton();
	}

	/**
	 * Get layout of customize view.
	 * 
	 * @return コンテンツのビューを表示するレイアウト。
	 */
	FrameLayout getContentFrameLayout();

	/**
	 * 切断処理中に表示するプログレスダイアログ。
	 * 
	 * @param base_progress
	 *            ベースとなるプログレスダイアログ
	 * @return プログレスダイアログ
	 */
	ProgressDialog createDisconnectProgressDialog(ProgressDialog base_progress);

	/**
	 * 接続を終えるかどうかをユーザに問いかけるためのダイアログ。
	 * 
	 * @param base_builder
	 *            ベースビルダー
	 * @return 切断要求に対する確認ダイアログ。
	 * @param onDisconnectListener
	 *            切断を選択した時の処理
	 * @param onContinueListener
	 *            切断を行わない事を選択した時の処理
	 */
	AlertDialog createDisconnectDialog(AlertDialog.Builder base_builder, DialogInterface.OnClickListener onDisconnectListener,
			DialogInterface.OnClickListener onContinueListener);

	/**
	 * 再接続するか、再接続しないかをユーザーの判断を促すダイアログ。
	 * 
	 * @param base_builder
	 *            ベースビルダー
	 * @return 再接続の可否を問うダイアログ。
	 * @param onReconnectListener
	 *            再接続を選択した時の処理
	 * @param onGiveUpListener
	 *            再接続を諦めた時の処理
	 */
	AlertDialog createReconnectDialog(AlertDialog.Builder base_builder, DialogInterface.OnClickListener onReconnectListener,
			DialogInterface.OnClickListener onGiveUpListener);

	/**
	 * 再接続中であることを知らせるために用いられる。
	 * 
	 * @return 再接続処理時に表示するためのView。
	 */
	IReconnectingView createReconnectingView();
}
