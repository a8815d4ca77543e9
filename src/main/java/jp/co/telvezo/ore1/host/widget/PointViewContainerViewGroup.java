/*
 * Places views in a ViewGroup using screen coordinates. Each move reads the group's current screen
 * location and subtracts it, then lays the view out at its present width and height. addView
 * inserts the view hidden and shows it only from a posted task, after that first move.
 */
package jp.co.telvezo.ore1.host.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class PointViewContainerViewGroup implements PointViewContainer {
  public PointViewContainerViewGroup(ViewGroup viewGroup) {
    if (null == viewGroup) {
      throw new IllegalArgumentException("viewGroup must be not null.");
    }
    mViewGroup = viewGroup;
  }
  public static PointViewContainerViewGroup fromActivity(Activity activity) {
    if (null == activity) {
      throw new IllegalArgumentException("activity must be not null.");
    }
    // Uses the activity's content view as the group.
    return new PointViewContainerViewGroup(
        (ViewGroup)activity.findViewById(android.R.id.content));
  }
  @Override
  public boolean viewIsAdded(View view) {
    int count = mViewGroup.getChildCount();
    for (int i = 0; i < count; i++) {
      // Checks direct children by identity only.
      if (mViewGroup.getChildAt(i) == view) {
        return true;
      }
    }
    return false;
  }
  @Override
  public boolean addView(View view, int x, int y) {
    view.setVisibility(View.INVISIBLE);
    mViewGroup.addView(view);
    // Returns whether the task was queued, not whether the view was shown.
    return view.post(new Runnable() {
      @Override
      public void run() {
        // 追加後に画面座標へ配置し直してから表示する
        moveView(view, x, y);
        view.setVisibility(View.VISIBLE);
      }
    });
  }
  @Override
  public boolean moveView(View view, int x, int y) {
    updateOffset();

    // E.g. group at screen (0,75), target (100,200): the view is laid out at (100,125) inside the
    // group.
    x -= mOffsetX;
    y -= mOffsetY;
    int r = x + view.getWidth();
    int b = y + view.getHeight();

    view.layout(x, y, r, b);
    return true;
  }
  @Override
  public boolean removeView(View view) {
    mViewGroup.removeView(view);
    return true;
  }
  private void updateOffset() {
    mViewGroup.getLocationOnScreen(mOffset);
    mOffsetX = mOffset[0];
    mOffsetY = mOffset[1];
  }
  private final ViewGroup mViewGroup;
  private final int[] mOffset = { 0, 0 };
  private int mOffsetX = 0;
  private int mOffsetY = 0;
}
