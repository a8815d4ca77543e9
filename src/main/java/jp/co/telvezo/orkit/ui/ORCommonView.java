/*
 * Shows and dismisses the cancel, connection-error and cancel-progress dialogs shared by screens
 * built on it; subclasses supply the dialog contents through ORCommonViewSource and the handler
 * through getViewHandler. Each dialog is kept in a field that doubles as a guard, so a show call
 * while that dialog is tracked does nothing. Button listeners clear the field before forwarding
 * the choice to the handler, and the dismiss methods clear it too, so the dialog can be shown
 * again.
 */
package jp.co.telvezo.orkit.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class ORCommonView extends ORFrameLayout implements ORCommonViewSource {
	public interface IHandler {
		void pause();
		void resume();
		void cancel();
		void retry();
		void giveUp();
	}
	
	public ORCommonView(Context context) {
		super(context);
	}
	
	public abstract IHandler getViewHandler();
	
	public void showCancelDialog() {
		if(mCancelDialog != null) {
			return;
		}
		
		// The handler is paused before the dialog opens, and each of the two buttons later calls
		// either cancel or resume on it.
		IHandler handler = getViewHandler();
		if(handler != null) {
			handler.pause();
		}
		
		DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing the field first lets the handler call showCancelDialog again from
				// within cancel or resume.
				mCancelDialog = null;
				
				IHandler handler = getViewHandler();
				if(handler != null) {
					handler.cancel();
				}
			}
		};
		
		DialogInterface.OnClickListener onContinue = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCancelDialog = null;
				
				IHandler handler = getViewHandler();
				if(handler != null) {
					handler.resume();
				}
			}
		};
		
		// The builder is non-cancelable and ignores the search key, so the user leaves through the
		// buttons the subclass wires up.
		android.app.AlertDialog.Builder builder = mFactory.createDialogBuilderBase();
		mCancelDialog = createCancelDialog(builder, onCancel, onContinue);
		
		mCancelDialog.show();
	}
	
	public void showConnectionErrorDialog() {
		if(mConnectionErrorDialog != null) {
			return;
		}
		
		DialogInterface.OnClickListener onRetry = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mConnectionErrorDialog = null;
				
				IHandler handler = getViewHandler();
				if(handler != null) {
					handler.retry();
				}
			}
		};
		
		DialogInterface.OnClickListener onGiveUp = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mConnectionErrorDialog = null;
				
				IHandler handler = getViewHandler();
				if(handler != null) {
					handler.giveUp();
				}
			}
		};
		
		android.app.AlertDialog.Builder builder = mFactory.createDialogBuilderBase();		
		mConnectionErrorDialog = createConnectionErrorDialog(builder, onRetry, onGiveUp);
		
		mConnectionErrorDialog.show();
	}
	
	public void showCancelProgressDialog() {
		if(mCancelProgressDialog != null) {
			return;
		}
		
		ProgressDialog dialog = mFactory.createProgressDialog();
		// The subclass may return a different ProgressDialog from the one given; the returned one
		// is shown and tracked.
		dialog = createCancelProgressDialog(dialog);
		dialog.show();
		
		mCancelProgressDialog = dialog;
	}
	
	/**
	 * Dismissing from code calls no handler method, unlike the dialog's buttons.
	 */
	public void dismissCancelDialog() {
		if(mCancelDialog != null) {
			mCancelDialog.dismiss();
			mCancelDialog = null;
		}
	}
	
	public void dismissConnectionErrorDialog() {
		if(mConnectionErrorDialog != null) {
			mConnectionErrorDialog.dismiss();
			mConnectionErrorDialog = null;
		}		
	}
	
	public void dismissCancelProgressDialog() {
		if(mCancelProgressDialog != null) {
			mCancelProgressDialog.dismiss();
			mCancelProgressDialog = null;
		}
	}
	
	private AlertDialog mCancelDialog = null;
	private AlertDialog mConnectionErrorDialog = null;
	private ProgressDialog mCancelProgressDialog = null;
}
