package jp.co.telvezo.optimalremote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The room's menu button, floating on the decor root of the activity; a tap calls the listener.
 */
class ORIAFloatingMenuButton {

    public interface OnClickListener {
        void onClick();
    }

    private final View mButton;
    private OnClickListener mListener = null;

    @SuppressLint("InflateParams")
    public ORIAFloatingMenuButton(Activity activity) {
        mButton = activity.getLayoutInflater().inflate(R.layout.optimal_remote_floating_menu_button, null);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Puts the button at the right edge of the root, taking it off any root it was on before.
     */
    public void attach(ViewGroup root) {
        detach();
        root.addView(mButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    /**
     * Does nothing when the button is on no root.
     */
    public void detach() {
        final ViewGroup parent = (ViewGroup) mButton.getParent();
        if (parent != null) {
            parent.removeView(mButton);
        }
    }
}
