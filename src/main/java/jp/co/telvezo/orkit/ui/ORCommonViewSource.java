/*
 * Hooks through which a concrete view supplies its dialogs: ORCommonView passes a preconfigured
 * builder or progress dialog plus button listeners, then shows whatever is returned.
 */
package jp.co.telvezo.orkit.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public interface ORCommonViewSource {	
	public AlertDialog createCancelDialog(AlertDialog.Builder builder, DialogInterface.OnClickListener onCancel, DialogInterface.OnClickListener onContinue);
	public AlertDialog createConnectionErrorDialog(AlertDialog.Builder builder, DialogInterface.OnClickListener onRetry, DialogInterface.OnClickListener onGiveUp);
	public ProgressDialog createCancelProgressDialog(ProgressDialog dialog);
}
