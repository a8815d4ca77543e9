/*
 * Target where point views are checked, added, moved and removed at x, y, each call reporting
 * success.
 */
package jp.co.telvezo.ore1.host.widget;

import android.view.View;

public interface PointViewContainer {
  public boolean viewIsAdded(View view);
  public boolean addView(View view, int x, int y);
  public boolean moveView(View view, int x, int y);
  public boolean removeView(View view);
}
