/*
 * Creates alert builders and progress dialogs for one context with shared settings: none can be
 * cancelled with the back key, and each ignores the search key through one listener instance. The
 * overloads that take a message call the no-argument forms and only add the text.
 */
package jp.co.telvezo.orkit.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ORDialogFactory {
	private final Context mContext;

	public ORDialogFactory(Context context) {
		mContext = context;
	}
	
	public AlertDialog.Builder createDialogBuilderBase(int msgId) {
		return createDialogBuilderBase().setMessage(msgId);
	}
	
	public AlertDialog.Builder createDialogBuilderBase(String msg) {
		return createDialogBuilderBase().setMessage(msg);
	}

	public AlertDialog.Builder createDialogBuilderBase() {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setOnKeyListener(mKeyListener);
		
		return builder;
	}
	
	/**
	 * The resource id is turned into text here, so this overload and the String one give the same
	 * dialog.
	 */
	public ProgressDialog createProgressDialog(int messsageId) {
		return createProgressDialog(mContext.getString(messsageId));
	}
	
	public ProgressDialog createProgressDialog(String message) {
		ProgressDialog dialog = createProgressDialog();
		dialog.setMessage(message);
		
		return dialog;
	}
	
	public ProgressDialog createProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setOnKeyListener(mKeyListener);
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	private DialogInterface.OnKeyListener mKeyListener = new IgnoreSearchKeyDialogKeyListener();
}
