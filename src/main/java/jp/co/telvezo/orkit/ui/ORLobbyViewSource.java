package jp.co.telvezo.orkit.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Supplies the layout, views and dialogs that the lobby view shows. Each create method gets a base
 * builder or dialog to customise and return.
 */
public interface ORLobbyViewSource extends ORCommonViewSource {

	/**
	 * Get the layout that holds the content views.
	 *
	 * @return layout that holds the content views.
	 */
	FrameLayout getContentFrameLayout();

	/**
	 * It creates the view of reservation.
	 *
	 * @return view of reservation.
	 */
	View createReserveView();

	/**
	 * It creates the view of resolver.
	 *
	 * @param receiptNumber the receipt number of the reservation.
	 * @return view of resolver.
	 */
	View createResolveView(String receiptNumber);

	/**
	 * It creates the view of connection.
	 *
	 * @return view of connection.
	 */
	View createConnectView();

	/**
	 * Get cancel button to display during reservation.
	 * 
	 * @return cancel button you display during reservation.
	 */
	Button getCancelButton();

	/**
	 * 受付の有効期限が切れた時に表示するダイアログを生成する。
	 *
	 * @return 有効期限切れ用のダイアログ。
	 */
	AlertDialog createExpiredDialog(AlertDialog.Builder base_builder, DialogInterface.OnClickListener okListener);

	/**
	 * サーバエラーが発生した時に表示するダイアログを生成する。
	 *
	 * @param httpStatusCode http status code
	 * @param serverErrorCode server error code
	 * @return サーバエラー用のダイアログ。
	 */
	AlertDialog createServerErrorDialog(AlertDialog.Builder base_builder, int httpStatusCode, int serverErrorCode,
							   DialogInterface.OnClickListener okListener);

	/**
	 * 承諾処理中に表示するプログレスダイアログを生成する。
	 *
	 * @return 承諾処理中に表示されるダイアログ。
	 */
	ProgressDialog createAcceptProgressDialog(ProgressDialog base_progress);

	/**
	 * 拒否処理中に表示するプログレスダイアログを生成する。
	 *
	 * @return 拒否処理中に表示されるダイアログ。
	 */
	ProgressDialog createDeclineProgressDialog(ProgressDialog base_progress);

	/**
	 * 相手との接続の許可を求めるダイアログを生成する。
	 *
	 * @return 接続許可を求めるダイアログ。
	 */
	AlertDialog createNeedConnectPermissionDialog(AlertDialog.Builder base_builder, String peerDeviceName,
												DialogInterface.OnClickListener onAcceptListener, DialogInterface.OnClickListener onDeclineListener);

}
