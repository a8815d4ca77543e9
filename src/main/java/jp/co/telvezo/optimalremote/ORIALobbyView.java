/*
 * Supplies the lobby screen's views and dialogs to the ORLobbyView base, which asks for them as
 * the connection progresses. getContentFrameLayout inflates the lobby layout once and keeps its
 * root, and getCancelButton looks its button up in that root, so the root must be inflated first.
 * The create*View methods build views with no parent. The dialog factories fill a builder or
 * progress dialog supplied by the caller with messages and pass the click listeners through
 * unchanged, so what a click does is left to the caller.
 */
package jp.co.telvezo.optimalremote;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.telvezo.orkit.ui.ORLobbyView;

class ORIALobbyView extends ORLobbyView {

    /**
     * Set once, on the first getContentFrameLayout call; getCancelButton reads it and so depends
     * on that call having happened.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private View mRootView = null;
    private FrameLayout mFrameLayout = null;

    public ORIALobbyView(Context context) {
        super(context);
    }

    @Override
    public FrameLayout getContentFrameLayout() {
        // Lazy inflation: repeated calls return the same frame rather than inflating the layout
        // into this view a second time.
        if (mRootView == null) {
            mRootView = inflate(R.layout.optimal_remote_view_lobby, this);
            mFrameLayout = (FrameLayout) mRootView.findViewById(R.id.lobby_layout_content);
        }
        return mFrameLayout;
    }

    @Override
    public Button getCancelButton() {
        return mRootView.findViewById(R.id.lobby_button_cancel);
    }

    @Override
    public View createReserveView() {
        // Passing null as parent yields a view not attached to this one; the caller decides where
        // it goes.
        return inflate(R.layout.optimal_remote_view_reserve, null);
    }

    @Override
    public View createResolveView(String receiptNumber) {
        // The receipt number is written into the resolve layout's text view before the view is
        // returned.
        View view = inflate(R.layout.optimal_remote_view_resolve, null);
        TextView textView = (TextView) view.findViewById(R.id.text_view_receipt_number);
        textView.setText(receiptNumber);
        return view;
    }

    @Override
    public View createConnectView() {
        return inflate(R.layout.optimal_remote_view_connect, null);
    }

    @Override
    public AlertDialog createNeedConnectPermissionDialog(AlertDialog.Builder builder,
                                                         String peerName,
                                                         DialogInterface.OnClickListener onAccept,
                                                         DialogInterface.OnClickListener onDecline) {
        // The peer name is formatted into the message string; decline is wired to the negative
        // button and accept to the positive one.
        builder.setMessage(getString(R.string.sdp_conn_perm_dialog_message, peerName));
        builder.setNegativeButton(R.string.sdp_conn_perm_dialog_button_decline, onDecline);
        builder.setPositiveButton(R.string.sdp_conn_perm_dialog_button_accept, onAccept);
        return builder.create();
    }

    @Override
    public AlertDialog createExpiredDialog(AlertDialog.Builder builder,
                                           DialogInterface.OnClickListener action) {
        builder.setMessage(R.string.sdp_expired_dialog_message);
        builder.setPositiveButton(R.string.sdp_expired_dialog_button_ok, action);
        return builder.create();
    }

    @Override
    public AlertDialog createServerErrorDialog(AlertDialog.Builder builder,
                                               int httpStatusCode,
                                               int serverErrorCode,
                                               DialogInterface.OnClickListener action) {
        // Both codes are formatted into the message, HTTP status first, then the server's own
        // error code.
        builder.setMessage(getString(R.string.sdp_server_error_dialog_message, httpStatusCode, serverErrorCode));
        builder.setPositiveButton(R.string.sdp_server_error_dialog_button_ok, action);
        return builder.create();
    }

    @Override
    public ProgressDialog createAcceptProgressDialog(ProgressDialog dialog) {
        // Only the message is set; the dialog's other settings stay as the caller configured them.
        dialog.setMessage(getString(R.string.sdp_conn_perm_progress_message_accept));
        return dialog;
    }

    @Override
    public ProgressDialog createDeclineProgressDialog(ProgressDialog dialog) {
        dialog.setMessage(getString(R.string.sdp_conn_perm_progress_message_decline));
        return dialog;
    }

    @Override
    public AlertDialog createCancelDialog(AlertDialog.Builder builder,
                                   DialogInterface.OnClickListener onCancel,
                                   DialogInterface.OnClickListener onContinue) {
        builder.setMessage(R.string.sdp_cancel_dialog_message);
        // The question's yes answer cancels, so it sits on the negative button with onCancel,
        // while no continues on the positive button.
        builder.setNegativeButton(R.string.sdp_cancel_dialog_button_yes, onCancel);
        builder.setPositiveButton(R.string.sdp_cancel_dialog_button_no, onContinue);
        return builder.create();
    }

    @Override
    public AlertDialog createConnectionErrorDialog(AlertDialog.Builder builder,
                                                   DialogInterface.OnClickListener onRetry,
                                                   DialogInterface.OnClickListener onGiveUp) {
        builder.setMessage(R.string.orcp1_failure_dialog_message);
        builder.setPositiveButton(R.string.orcp1_failure_dialog_button_retry, onRetry);
        builder.setNegativeButton(R.string.orcp1_failure_dialog_button_exit, onGiveUp);
        return builder.create();
    }

    @Override
    public ProgressDialog createCancelProgressDialog(ProgressDialog dialog) {
        // Resolves the string through the dialog's own context rather than through this view's
        // getString.
        dialog.setMessage(dialog.getContext().getString(R.string.sdp_cancel_progress_message));
        return dialog;
    }
}
