/*
 * Base FrameLayout that swaps content pages with a cross-fade: transition fades out the current
 * page, fades in the new one, adds it to the subclass's content group and remembers it as current.
 * Both 300 ms alpha animations are built once in the constructor and reused by every transition;
 * fill-after keeps each view at its final alpha once the animation ends.
 */
package jp.co.telvezo.orkit.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * Utility Android View
 * Contextアクセスとかゴチャゴチャとしたユーティリティに。
 */
public abstract class ORFrameLayout extends FrameLayout {

	protected final ORDialogFactory mFactory;
	
	public ORFrameLayout(Context context) {
		super(context);
		
		mFactory = new ORDialogFactory(context);
		mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		mFadeOutAnimation.setDuration(300);
		mFadeOutAnimation.setFillEnabled(true);
		mFadeOutAnimation.setFillAfter(true);

		mFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		mFadeInAnimation.setDuration(300);
		mFadeInAnimation.setFillEnabled(true);
		mFadeInAnimation.setFillAfter(true);
	}
	
	protected abstract ViewGroup getContentViewGroup();
	
	protected View inflate(int resource, ViewGroup root) {
		return LayoutInflater
			.from(getContext())
			.inflate(resource, root);
	}

	protected String getString(int resId) {
		return getContext().getString(resId);
	}
	
	protected String getString(int resId, Object...formatArgs) {
		return getContext().getString(resId, formatArgs);
	}
	
	protected void transition(View view) {
		// On the first transition there is no current page yet, and fadeOut ignores null.
		fadeOut(mActiveContent);
		
		view.startAnimation(mFadeInAnimation);
		getContentViewGroup().addView(view);
		mActiveContent = view;
	}
	
	protected void fadeOut(final View view) {
		if(view != null) {			
			view.startAnimation(mFadeOutAnimation);
			// The outgoing view stays in the group while it fades and is removed only once the
			// fade duration has passed, via a runnable posted on that view.
			view.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							getContentViewGroup().removeView(view);
						}
					}, mFadeOutAnimation.getDuration());
		}
	}
	
	private final AlphaAnimation mFadeOutAnimation;
	private final AlphaAnimation mFadeInAnimation;
	private View mActiveContent = null;
}
