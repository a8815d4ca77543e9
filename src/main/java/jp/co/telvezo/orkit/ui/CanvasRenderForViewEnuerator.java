/*
 * Draws each view the enumerator reports onto one canvas at its position on screen, skipping views
 * that are not shown or have no visible area.
 */
package jp.co.telvezo.orkit.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class CanvasRenderForViewEnuerator implements CanvasRenderer {
	private final ViewEnumerator mViewEnumerator;
	
	public CanvasRenderForViewEnuerator(ViewEnumerator viewEnumerator) {
		if(viewEnumerator == null) {
			throw new IllegalArgumentException("viewEnumerator must be not null.");
		}
		
		mViewEnumerator = viewEnumerator;	
	}

	@Override
	public void draw(final Canvas canvas) {
		mViewEnumerator.enumerate(new ViewEnumerator.ICallback(){
			@Override
			public void onFindViewBegin(int viewCount) {
				try {
					// 列挙開始前に少し待つ
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// If the short wait is interrupted, only the stack trace is printed and
					// enumeration goes on.
					e.printStackTrace();
				}
			}

			@Override
			public void onFindViewProgress(int index, View v) {
				Rect rect = new Rect();
				if(!v.isShown() || !v.getGlobalVisibleRect(rect)) {
					// 画面上に見えている部分がないViewは描画しない
					return;
				}
				
				// スクリーン座標取得
				int location[] = { 0, 0 };
				v.getLocationOnScreen(location);

				// Shifting to the view's screen location and back leaves the origin at the
				// screen's top-left for the next view; e.g. a view at (40, 120) is drawn with the
				// origin moved by (40, 120), then moved back.
				canvas.translate(location[0], location[1]);
				v.draw(canvas);
				canvas.translate(-location[0], -location[1]);
			}

			@Override
			public void onFindViewEnd() {
			}
		});
	}
}
