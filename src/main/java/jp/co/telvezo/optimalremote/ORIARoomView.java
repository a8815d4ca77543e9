/*
 * Supplies the room screen's views and dialogs to the ORRoomView base, and adds a full-screen
 * popup menu for disconnecting, muting the microphone and switching the speaker. Dialogs are
 * placed on the foreground activity found through ORIAActivityArrayAccessor; when there is none,
 * builders and progress dialogs fall back to the ones the caller passed, while the popup menu
 * throws. The popup and reconnecting dialogs are kept in fields so later calls can dismiss them:
 * confirming a disconnect closes the popup, and hideReconnectingView closes the reconnecting view.
 * A ReconnectDialogHook, if set, is told when the user gives up reconnecting.
 */
package jp.co.telvezo.optimalremote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import jp.co.telvezo.orkit.ui.IgnoreSearchKeyDialogKeyListener;
import jp.co.telvezo.orkit.ui.ORRoomView;
import jp.co.telvezo.orkit.ui.ORRoomViewSource;

class ORIARoomView extends ORRoomView {

    private final static String TAG = "ORIARoomView";

    @SuppressWarnings("FieldCanBeLocal")
    private View mRootView = null;
    private FrameLayout mContentLayout = null;
    /**
     * The reconnecting dialog currently shown, or null; set by showReconnectingView and cleared by
     * hideReconnectingView.
     */
    private Dialog mReconnectingDialog = null;
    /**
     * The most recent popup menu; each showPopupMenu call replaces it, and a confirmed disconnect
     * dismisses the one held here.
     */
    private Dialog mPopupMenuDialog = null;

    private final IORIAVoiceChatControllerAdapter mVoiceChatController;
    private final IORIAMicControllerAdapter mMicrophone;
    private final IORIASpeakerControllerAdapter mSpeaker;
    private final ORIAActivityArrayAccessor mActivityArrayAccessor;

    /**
     * Optional; null means giving up a reconnect notifies no one beyond the listener passed to the
     * dialog.
     */
    private ReconnectDialogHook mReconnectDialogHook = null;

    public ORIARoomView(Context context,
                        IORIAVoiceChatControllerAdapter chatController,
                        IORIAMicControllerAdapter microphone) {
        super(context);
        mVoiceChatController = chatController;
        mMicrophone = microphone;
        // The speaker controller is built here from the context, unlike the other two controllers,
        // which the caller supplies.
        mSpeaker = new ORIASpeaker(context);

        mActivityArrayAccessor = new ORIAActivityArrayAccessor(context);
    }

    @SuppressLint("InflateParams")
    public void showPopupMenu() {
        // Unlike the dialog factories, the popup has no fallback, so calling this with no
        // foreground activity throws.
        Activity activity = mActivityArrayAccessor.findForegroundActivity();
        if (activity == null) {
            throw new IllegalStateException("Failed to find the foreground activity.");
        }
        mPopupMenuDialog = new Dialog(activity);
        mPopupMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.optimal_remote_view_popup_menu, null);

        final ImageButton buttonDisconnect = view.findViewById(R.id.button_disconnect);
        buttonDisconnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The popup is not closed here; it is dismissed from the confirm listener built in
                // createDisconnectDialog.
                showDisconnectDialog();
            }
        });
        mPopupMenuDialog.setContentView(view);

        final ImageButton buttonMute = view.findViewById(R.id.button_mute);
        // With voice chat disabled the button shows mic off and gets no click listener, so tapping
        // it does nothing.
        if (!mVoiceChatController.isEnabled()) {
            buttonMute.setImageResource(R.drawable.optimal_remote_mic_off);
        } else {
            if (mMicrophone.isMute()) {
                buttonMute.setImageResource(R.drawable.optimal_remote_mic_off);
            } else {
                buttonMute.setImageResource(R.drawable.optimal_remote_mic_on);
            }
            buttonMute.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Each tap reads the microphone's current state and sets the icon to match the
                    // new state, so the icon tracks the state even if it changed elsewhere.
                    if (mMicrophone.isMute()) {
                        mMicrophone.setMicEnable(true);
                        buttonMute.setImageResource(R.drawable.optimal_remote_mic_on);
                    } else {
                        mMicrophone.setMicEnable(false);
                        buttonMute.setImageResource(R.drawable.optimal_remote_mic_off);
                    }
                }
            });
        }

        final ImageButton buttonSpeaker = view.findViewById(R.id.button_speaker);
        if (!mVoiceChatController.isEnabled()) {
            buttonSpeaker.setImageResource(R.drawable.optimal_remote_speaker_normal);
        } else {
            // Same pattern as the mute button: disabled voice chat leaves the normal-speaker icon
            // and no listener.
            if (mSpeaker.isSpeaker()) {
                buttonSpeaker.setImageResource(R.drawable.optimal_remote_speaker_loud);
            } else {
                buttonSpeaker.setImageResource(R.drawable.optimal_remote_speaker_normal);
            }
            buttonSpeaker.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (mSpeaker.isSpeaker()) {
                        mSpeaker.setSpeakerEnable(false);
                        buttonSpeaker.setImageResource(R.drawable.optimal_remote_speaker_normal);
                    } else {
                        mSpeaker.setSpeakerEnable(true);
                        buttonSpeaker.setImageResource(R.drawable.optimal_remote_speaker_loud);
                    }
                }
            });
        }

        // A full-screen window over a white background at alpha 224 of 255, so the screen behind
        // shows faintly.
        mPopupMenuDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPopupMenuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(224, 255, 255, 255)));
        mPopupMenuDialog.show();
    }

    /**
     * Replaces any earlier hook; pass null to remove it.
     */
    public void setReconnectDialogHook(ReconnectDialogHook hook) {
        mReconnectDialogHook = hook;
    }

    @Override
    public void showReconnectingView() {
        Activity activity = mActivityArrayAccessor.findForegroundActivity();
        // With no activity in the foreground there is nothing to show the view on; the reconnect
        // goes on without it, and hideReconnectingView then has nothing to dismiss.
        if (activity == null) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        ORRoomViewSource.IReconnectingView view = createReconnectingView();
        // Cancel first opens showCancelDialog instead of stopping the reconnect directly.
        view.getCancelButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showCancelDialog();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view.getView());
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(224, 255, 255, 255)));
        dialog.show();
        mReconnectingDialog = dialog;
    }

    @Override
    public void hideReconnectingView() {
        // The null check makes repeated calls, and calls after a show that found no activity, do
        // nothing.
        if (mReconnectingDialog != null) {
            mReconnectingDialog.dismiss();
            mReconnectingDialog = null;
        }
    }

    @Override
    public FrameLayout getContentFrameLayout() {
        Log.i(TAG, "ORIARoomView#getContentFrameLayout() called.");
        // Lazy inflation: the room layout is inflated into this view once and its content frame is
        // cached.
        if (mRootView == null) {
            mRootView = inflate(R.layout.optimal_remote_view_room, this);
            mContentLayout = (FrameLayout) mRootView.findViewById(R.id.layout_content);
        }
        return mContentLayout;
    }

    @Override
    public ORRoomViewSource.IReconnectingView createReconnectingView() {
        // Inflated without a parent; the returned object pairs the view with its cancel button so
        // callers need not look it up.
        final View view = inflate(R.layout.optimal_remote_view_reconnect, null);
        final View button = view.findViewById(R.id.button_cancel);

        return new ORRoomViewSource.IReconnectingView() {
            @Override
            public View getView() {
                return view;
            }

            @Override
            public View getCancelButton() {
                return button;
            }
        };
    }

    @Override
    public AlertDialog createDisconnectDialog(AlertDialog.Builder deliveredBuilder,
                                       DialogInterface.OnClickListener onDisconnect,
                                       DialogInterface.OnClickListener onContinue) {
        AlertDialog.Builder builder = selectBuilderCarefully(deliveredBuilder);
        builder.setMessage(R.string.orcp1_disconnect_dialog_message);
        // Yes disconnects on the negative button, and no continues on the positive button.
        builder.setPositiveButton(R.string.orcp1_disconnect_dialog_button_no, onContinue);
        final DialogInterface.OnClickListener passedOnDisconnect = onDisconnect;
        builder.setNegativeButton(R.string.orcp1_disconnect_dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The caller's disconnect listener runs first, then the popup menu is closed so it
                // does not stay over the screen after disconnecting.
                passedOnDisconnect.onClick(dialog, which);

                if (mPopupMenuDialog != null) {
                    mPopupMenuDialog.dismiss();
                }
            }
        });

        return builder.create();
    }

    @Override
    public AlertDialog createReconnectDialog(AlertDialog.Builder deliveredBuilder,
                                      DialogInterface.OnClickListener onRetry,
                                      DialogInterface.OnClickListener onGiveUp) {
        AlertDialog.Builder builder = selectBuilderCarefully(deliveredBuilder);
        builder.setMessage(R.string.orcp1_reconnect_dialog_message);
        final DialogInterface.OnClickListener giveUp = onGiveUp;
        builder.setNegativeButton(R.string.orcp1_reconnect_dialog_button_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The caller's give-up listener runs before the hook is told.
                giveUp.onClick(dialog, which);

                if (mReconnectDialogHook != null) {
                    mReconnectDialogHook.onGiveUp();
                }
            }
        });
        builder.setPositiveButton(R.string.orcp1_reconnect_dialog_button_reconnect, onRetry);

        return builder.create();
    }

    @Override
    public ProgressDialog createDisconnectProgressDialog(ProgressDialog dialog) {
        // With a foreground activity the passed dialog is discarded and a new non-cancelable one
        // is built on that activity; otherwise the passed dialog is used as is.
        Activity activity = mActivityArrayAccessor.findForegroundActivity();
        if (activity != null) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new IgnoreSearchKeyDialogKeyListener());
        }
        // Set on whichever dialog was chosen above.
        dialog.setMessage(getString(R.string.orcp1_disconnect_progress_message));
        return dialog;
    }

    @Override
    public AlertDialog createCancelDialog(AlertDialog.Builder deliveredBuilder,
                                          DialogInterface.OnClickListener onCancel,
                                          DialogInterface.OnClickListener onContinue) {
        AlertDialog.Builder builder = selectBuilderCarefully(deliveredBuilder);
        // Same button layout as in the lobby: yes cancels on the negative button, and no continues
        // on the positive button.
        builder.setMessage(R.string.sdp_cancel_dialog_message);
        builder.setNegativeButton(R.string.sdp_cancel_dialog_button_yes, onCancel);
        builder.setPositiveButton(R.string.sdp_cancel_dialog_button_no, onContinue);

        return builder.create();
    }

    @Override
    public AlertDialog createConnectionErrorDialog(AlertDialog.Builder deliveredBuilder,
                                                   DialogInterface.OnClickListener onRetry,
                                                   DialogInterface.OnClickListener onGiveUp) {
        AlertDialog.Builder builder = selectBuilderCarefully(deliveredBuilder);
        // Exit gives up on the negative button, and retry is on the positive button.
        builder.setMessage(R.string.orcp1_failure_dialog_message);
        builder.setNegativeButton(R.string.orcp1_failure_dialog_button_exit, onGiveUp);
        builder.setPositiveButton(R.string.orcp1_failure_dialog_button_retry, onRetry);

        return builder.create();
    }

    @Override
    public ProgressDialog createCancelProgressDialog(ProgressDialog dialog) {
        // Unlike the other factories, this keeps the caller's dialog and does not look for the
        // foreground activity.
        dialog.setMessage(dialog.getContext().getString(R.string.sdp_cancel_progress_message));
        return dialog;
    }

    // Prefers a non-cancelable builder bound to the foreground activity; falls back to the given one.
    private AlertDialog.Builder selectBuilderCarefully(AlertDialog.Builder builder) {
        Activity foreground;

        foreground = mActivityArrayAccessor.findForegroundActivity();
        if (foreground == null) {
            return builder;
        }
        // The passed builder's settings are not copied; the new one starts blank apart from what
        // is set below.
        AlertDialog.Builder b = new AlertDialog.Builder(foreground);
        b.setCancelable(false);
        b.setOnKeyListener(new IgnoreSearchKeyDialogKeyListener());
        return b;
    }

    /**
     * Lets the owner react when the user chooses exit in the reconnect dialog; it is called after
     * the dialog's own give-up listener.
     */
    public interface ReconnectDialogHook {
        void onGiveUp();
    }
}
