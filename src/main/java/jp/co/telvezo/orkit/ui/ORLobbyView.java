/*
 * Lobby screen that adds page transitions and connection-approval dialogs to ORCommonView.
 * Subclasses provide the content frame, the cancel button and each page and dialog through
 * ORLobbyViewSource; this class wires the cancel button to the shared cancel dialog and sends
 * dialog buttons to the lobby handler. getViewHandler returns that same handler, so the shared
 * dialogs reach it too. Accept and decline progress dialogs are tracked like the common ones; the
 * permission, expired and server-error dialogs are not tracked, so each call opens another.
 */
package jp.co.telvezo.orkit.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class ORLobbyView extends ORCommonView implements ORLobbyViewSource {
	public interface IHandler extends ORCommonView.IHandler {
		void accept();
		void decline();
	}
	
	public ORLobbyView(Context context) {
		super(context);		
		// These calls run inside the superclass constructor chain of any subclass, before that
		// subclass's field initializers, so their implementations must not rely on its fields.
		mContentLayout = getContentFrameLayout();

		getCancelButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});
	}

	/**
	 * Listeners read mHandler at click time, so the handler set then gets the call; with null,
	 * clicks only close the dialog.
	 */
	public void setViewHandler(IHandler handler) {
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

	public void transitionToReserve() {
		transition(createReserveView());
	}
	
	public void transitionToResolve(String ticket) {
		transition(createResolveView(ticket));
	}
	
	public void transitionToConnect() {
		transition(createConnectView());
	}

	/**
	 * peerName goes unchanged to the subclass, which decides how it appears.
	 */
	public void showNeedConnectPermissionDialog(String peerName) {
		DialogInterface.OnClickListener onAccept = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mHandler != null) {
					mHandler.accept();
				}
			}
		};
		
		DialogInterface.OnClickListener onDecline = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mHandler != null) {
					mHandler.decline();
				}
			}
		};
		
		android.app.AlertDialog.Builder builder = mFactory.createDialogBuilderBase();		
		createNeedConnectPermissionDialog(builder, peerName, onAccept, onDecline).show();
	}
	
	/**
	 * OK on the expired dialog gives up, the same choice as the connection-error dialog's give-up
	 * button.
	 */
	public void showExpiredDialog() {
		DialogInterface.OnClickListener onOK = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mHandler != null) {
					mHandler.giveUp();
				}
			}
		};
		
		android.app.AlertDialog.Builder builder = mFactory.createDialogBuilderBase();		
		createExpiredDialog(builder, onOK).show();
	}
	
	
	/**
	 * Both codes go to the subclass for its message; OK gives up as well.
	 */
	public void showServerErrorDialog(int httpStatusCode, int serverErrorCode) {
		DialogInterface.OnClickListener onOK = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mHandler != null) {
					mHandler.giveUp();
				}
			}
		};
		
		android.app.AlertDialog.Builder builder = mFactory.createDialogBuilderBase();		
		createServerErrorDialog(builder, httpStatusCode, serverErrorCode, onOK).show();
	}
	
	public void showAcceptProgressDialog() {
		if(mAcceptProgressDialog != null) {
			return;
		}
		
		ProgressDialog dialog = mFactory.createProgressDialog();
		dialog = createAcceptProgressDialog(dialog);
		dialog.show();
		
		// Set only after show returns; it is the guard checked at the top of this method and
		// cleared by dismissAcceptProgressDialog.
		mAcceptProgressDialog = dialog;
	}

	public void dismissAcceptProgressDialog() {
		if(mAcceptProgressDialog != null) {
			mAcceptProgressDialog.dismiss();
			mAcceptProgressDialog = null;
		}
	}
	
	public void showDeclineProgressDialog() {
		if(mDeclineProgressDialog != null) {
			return;
		}
		
		ProgressDialog dialog = mFactory.createProgressDialog();
		dialog = createDeclineProgressDialog(dialog);
		dialog.show();
		
		// Tracked the same way as the accept dialog, so the two progress dialogs can be open at
		// once.
		mDeclineProgressDialog = dialog;
	}

	public void dismissDeclineProgressDialog() {
		if(mDeclineProgressDialog != null) {
			mDeclineProgressDialog.dismiss();
			mDeclineProgressDialog = null;
		}
	}
	
	private final FrameLayout mContentLayout;
	private IHandler mHandler = null;
	private ProgressDialog mAcceptProgressDialog = null;
	private ProgressDialog mDeclineProgressDialog = null;
}
