package jp.co.telvezo.graphics.gpu;

/**
 * Called on the GL thread of a renderer.
 */
public interface GpuRenderCallback {

    /** The callback has been set; the thread's context is current. */
    void onRenderStart();

    /** A frame has been drawn into the bound framebuffer of the given size; more may be drawn over it. */
    void onPostRender(int width, int height);

    /** The renderer stops; the context is still current. */
    void onRenderStop();
}
