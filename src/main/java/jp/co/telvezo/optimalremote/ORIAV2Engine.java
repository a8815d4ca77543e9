/*
 * Configures this app's remote-support engine. It supplies support-log and system-info builders,
 * an optional remote-input builder and an optional voice-chat callback, and returns null for URL
 * push, text chat and file exchange. Remote input runs through an inner builder whose callback
 * either accepts on its own or asks the user through a permission dialog. The dialog's answer
 * updates the shared auto-accept flag, which later state changes and getParam read. Each create
 * method reads its flag at call time, so the setters and attachActivity must run before the engine
 * asks for builders for them to take effect.
 */
package jp.co.telvezo.optimalremote;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import jp.co.telvezo.orcp1.common.Filex;
import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.orcp1.common.RtcCallback;
import jp.co.telvezo.orcp1.host.Input;
import jp.co.telvezo.orcp1.host.InputCallback;
import jp.co.telvezo.orcp1.host.SupportLog;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.orcp1.host.Textchat;
import jp.co.telvezo.orcp1.host.UrlPush;
import jp.co.telvezo.ore1.host.widget.PointViewContainerViewGroup;
import jp.co.telvezo.orkit.ORCoreEngine;
import jp.co.telvezo.orkit.app.IOREngineBuilder;
import jp.co.telvezo.orkit.app.ORIAEngine;

class ORIAV2Engine extends ORIAEngine {

    /**
     * Supplies the point views, and the same source serves both createPointViews and
     * detachPointView.
     */
    private final ORIAPointViewSource mORIAPointViewSource;

    /**
     * Stays null until attachActivity runs; the permission dialog is created with whatever this
     * holds at that moment.
     */
    private Activity mActivity = null;
    /**
     * Read only when createInputBuilder runs, and it starts true, so remote input is offered
     * unless it is turned off first.
     */
    private boolean mEnabledRemoteInput = true;
    /**
     * Shared by every input callback and by getParam; because the dialog rewrites it, a permanent
     * grant makes later state changes accept without asking.
     */
    private boolean mEnabledRemoteInputAcceptsAutomatically = false;
    /**
     * Read only when createRtcCallback runs, and it starts false, so voice chat must be turned on
     * before then.
     */
    private boolean mEnabledVoiceChat = false;

    private PointViewContainerViewGroup mPointContainer = null;

    public ORIAV2Engine(Context context, ORCoreEngine core, IOREngineBuilder factory) {
        super(context, core, factory);
        mORIAPointViewSource = new ORIAPointViewSource(context);
    }

    @Override
    public SupportLog.IBuilder createSupportLogBuilder() {
        return new ORIASupportLog(mContext);
    }

    @Override
    public SysInfo.IBuilder createSysInfoBuilder() {
        return new ORIASysInfo(mContext);
    }

    /**
     * No URL push builder is supplied; text chat and file exchange below return null the same way.
     */
    @Override
    public UrlPush.IBuilder createUrlPushBuilder() {
        return null;
    }

    @Override
    public Textchat.IBuilder createTextchatBuilder() {
        return null;
    }

    @Override
    public Input.IBuilder createInputBuilder() {

        if (!mEnabledRemoteInput) {
            return null;
        }

        return new InputBuilder();

    }

    /**
     * Each getCallback call returns a fresh callback with its own Input reference, which onCreate
     * sets and onDestroy clears.
     */
    private class InputBuilder implements Input.IBuilder {

        @Override
        public Input.ICallback getCallback() {
            return new InputCallback() {

                private Input mInput = null;

                @Override
                public void onCreate(Input provider) {
                    mInput = provider;
                }

                @Override
                public void onDestroy() {
                    mInput = null;
                }

                @Override
                public void onStateChanged(int current) {

                    // Only states 0 and 1 lead to a decision; every other state is ignored.
                    if (current == 0 || current == 1) {
                        if (!mEnabledRemoteInputAcceptsAutomatically) {
                            dialogInputPermission();
                        } else {
                            // In this branch the flag is true, so auto-accept is enabled again on
                            // the input right after accepting.
                            mInput.accept();
                            mInput.enableAcceptAutomatically(mEnabledRemoteInputAcceptsAutomatically);
                        }
                    }

                }

                private void dialogInputPermission() {
                    // The dialog has three outcomes: permanent accepts and enables auto-accept,
                    // temporary accepts and disables it, and decline denies.
                    ORIAInputPermissionDialog dlg = new ORIAInputPermissionDialog(mActivity, new IInputConfirmCallback() {

                        @Override
                        public void onResultPermanently() {

                            // The shared flag becomes true only if both accept and
                            // enableAcceptAutomatically(true) succeed; if either fails, the flag
                            // keeps its old value.
                            boolean suscceeded = mInput.accept();
                            if (suscceeded) {
                                suscceeded = mInput.enableAcceptAutomatically(true);
                                if (suscceeded) {
                                    mEnabledRemoteInputAcceptsAutomatically = true;
                                }
                            }

                        }

                        @Override
                        public void onResultTemporay() {

                            // This mirrors the permanent case: the flag becomes false only when
                            // both calls succeed.
                            boolean suscceeded = mInput.accept();
                            if (suscceeded) {
                                suscceeded = mInput.enableAcceptAutomatically(false);
                                if (suscceeded) {
                                    mEnabledRemoteInputAcceptsAutomatically = false;
                                }
                            }

                        }

                        @Override
                        public void onResultDecline() {
                            mInput.deny();
                        }

                    });

                    dlg.show();

                }
            };
        }

        @Override
        public Input.Param getParam() {
            // The first argument is the auto-accept flag as it stands when getParam is called.
            return new Input.Param(
                    mEnabledRemoteInputAcceptsAutomatically,
                    true
            );
        }

    }

    @Override
    public Filex.IBuilder createFilexBuilder() {
        return null;
    }

    @Override
    public Rtc.ICallback createRtcCallback() {

        if (!mEnabledVoiceChat) {
            return null;
        }

        return new RtcCallback() {
            @Override
            public void onCreate(Rtc rtc) {
                // Both auto-accept and auto-answer are turned on for every voice-chat session
                // created through this callback.
                rtc.configureAutoAcceptEnabled(true);
                rtc.configureAutoAnswerEnabled(true);
            }
        };

    }

    @Override
    protected View[] createPointViews() {
        return mORIAPointViewSource.getViews();
    }

    @Override
    public void attachPointView(ViewGroup container) {
        // Detaching first takes the point views out of any earlier container before the new one is
        // wrapped and handed to the proxy.
        detachPointView();
        mPointContainer = new PointViewContainerViewGroup(container);
        getPointViewContainerProxy().setContainer(mPointContainer);
    }

    @Override
    public void detachPointView() {

        View[] views = mORIAPointViewSource.getViews();
        // Views are removed only when a container was attached, but the base detach runs either
        // way.
        if (mPointContainer != null) {
            for (View v : views) {
                mPointContainer.removeView(v);
            }
        }

        super.detachPointView();

    }

    public void attachActivity(Activity activity) {
        mActivity = activity;
    }

    public void setVoiceChatEnabled(boolean enabled) {
        mEnabledVoiceChat = enabled;
    }

    public boolean getVoiceChatEnabled() {
        return mEnabledVoiceChat;
    }

    public void setRemoteInputEnabled(boolean enabled) {
        mEnabledRemoteInput = enabled;
    }

    public void setRemoteInputAcceptsAutomaticallyEnabled(boolean enabled) {
        mEnabledRemoteInputAcceptsAutomatically = enabled;
    }

    /**
     * Posting is not supported: the action is never run and false is returned, and postDelayed
     * behaves the same way.
     */
    @Override
    public boolean post(Runnable action) {
        return false;
    }

    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {
        return false;
    }
}
