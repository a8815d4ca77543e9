package jp.co.telvezo.optimalremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.co.telvezo.orkit.ui.IgnoreSearchKeyDialogKeyListener;

/**
 * Asks whether the operator may control the app: permanently, this time, or not. It is asked for
 * on the engine thread, so the dialog is built and shown on the activity's UI thread.
 */
class ORIAInputPermissionDialog {

    private final Activity mActivity;
    private final IInputConfirmCallback mCallback;

    public ORIAInputPermissionDialog(Activity activity, IInputConfirmCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable and deaf to the search key, so the request is always answered
                // through one of the three buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setCancelable(false);
                builder.setOnKeyListener(new IgnoreSearchKeyDialogKeyListener());
                builder.setMessage(R.string.orcp1_input_perm_dialog_message);
                builder.setPositiveButton(R.string.orcp1_input_perm_dialog_button_temporary, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.onResultTemporay();
                    }
                });
                builder.setNeutralButton(R.string.orcp1_input_perm_dialog_button_permanently, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.onResultPermanently();
                    }
                });
                builder.setNegativeButton(R.string.orcp1_input_perm_dialog_button_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.onResultDecline();
                    }
                });
                builder.show();
            }
        });
    }
}
