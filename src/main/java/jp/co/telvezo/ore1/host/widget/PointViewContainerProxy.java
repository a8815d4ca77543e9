/*
 * Forwards each PointViewContainer call to a container that can be set or replaced at any time, so
 * a PointView can be built before the real target exists.
 */
package jp.co.telvezo.ore1.host.widget;

import android.view.View;

public class PointViewContainerProxy implements PointViewContainer {
  public PointViewContainerProxy() {
    // Starts with no target.
    this(null);
  }
  public PointViewContainerProxy(PointViewContainer container) {
    setContainer(container);
  }
  public void setContainer(PointViewContainer container) {
    mContainer = container;
  }
  @Override
  public boolean viewIsAdded(View view) {
    // With no target every call does nothing and returns false, so callers see the same result as
    // a failed operation.
    if (null == mContainer) {
      return false;
    } else {
      return mContainer.viewIsAdded(view);
    }
  }
  @Override
  public boolean addView(View view, int x, int y) {
    if (null == mContainer) {
      return false;
    } else {
      return mContainer.addView(view, x, y);
    }
  }
  @Override
  public boolean moveView(View view, int x, int y) {
    if (null == mContainer) {
      return false;
    } else {
      return mContainer.moveView(view, x, y);
    }
  }
  @Override
  public boolean removeView(View view) {
    if (null == mContainer) {
      return false;
    } else {
      return mContainer.removeView(view);
    }
  }
  private PointViewContainer mContainer;
}
