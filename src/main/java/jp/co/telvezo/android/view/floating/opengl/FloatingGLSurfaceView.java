package jp.co.telvezo.android.view.floating.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;

import jp.co.telvezo.android.view.floating.FloatingView;
import jp.co.telvezo.android.view.floating.FloatingViewManager;

/**
 * OpenGL ES のためのフローティング {@code View} の基底クラスです。
 * 
 * <p>描画処理はサブクラスの {@link GLSurfaceView.Renderer} に依存します。</p>
 * 
 */
public abstract class FloatingGLSurfaceView extends FloatingView {

	/**
	 * {@code FloatingGLSurfaceView} の新しいインスタンスを構築します。
	 * 
	 * @param context
	 *            アプリケーションコンテキスト
	 * @param manager
	 *            フローティング View 管理オブジェクト
	 * @param handler
	 *            View の操作を実行する Handler
	 */
	public FloatingGLSurfaceView(Context context,
			FloatingViewManager manager,
			Handler handler) {
		super(context, manager, handler);
	}

	/**
	 * {@code FloatingGLSurfaceView} の新しいインスタンスを構築します。
	 * 
	 * @param context
	 *            アプリケーションコンテキスト
	 * @param manager
	 *            フローティング View 管理オブジェクト
	 * @param handler
	 *            View の操作を実行する Handler
	 * @param doSetup
	 *            インスタンス初期化時にソフトウェアの初期化が必要なら {@code true}、
	 *            必要ないか別途実行する場合は {@code false}
	 */
	public FloatingGLSurfaceView(Context context,
			FloatingViewManager manager,
			Handler handler, boolean doSetup) {
		super(context, manager, handler, doSetup);
	}

	/**
	 * {@link GLSurfaceView} にアタッチする（レンダリング処理を担当する）{@link GLSurfaceView.Renderer}
	 * を作成します。
	 * 
	 * <p>View の作成時に Handler 上で呼び出されます。サブクラスで実装する必要があります。
	 * {@code null} を返してはなりません。</p>
	 * 
	 * @return このフローティング {@code View} にアタッチする {@code Renderer}
	 */
	protected abstract GLSurfaceView.Renderer createRenderer();

	@SuppressWarnings("deprecation")
	@Override
	protected View createView(Context context) {
		// Built from getContext(), so the context parameter is ignored; the base class passes the
		// same context in any case.
		GLSurfaceView result = new GLSurfaceView(getContext());
		// Ensure we can render a transparent background
		result.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		// Set renderer
		result.setRenderer(createRenderer());
		// Set translucent surface format
		result.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		return result;
	}

}
