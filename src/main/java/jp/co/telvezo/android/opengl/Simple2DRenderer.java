package jp.co.telvezo.android.opengl;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 2D テクスチャをOpenGLESで表示するためのレンダラ
 *
 * Bitmapからtextureを作成し、画面上の指定位置に描画する。
 *
 */
public class Simple2DRenderer implements GLSurfaceView.Renderer {
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    protected int getScreenWidth(){ return mScreenWidth; }
    protected int getScreenHeight(){ return this.mScreenHeight; }

    //TODO drawSprite/drawSpriteToCenterみたいな名称の方が自然な気がする。
    protected void drawTexture(GL10 gl, int textureId, int srcw, int srch, int x, int y, float size, float alpha, float degree){
        float fx, fy;
        fx = (float)x;
        fy = (float)y;

        gl.glActiveTexture (GL10.GL_TEXTURE0);
        gl.glBindTexture   (GL10.GL_TEXTURE_2D, textureId);

        gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
        // The modelview is reset on every draw so that rotations do not accumulate between calls.
        gl.glLoadIdentity();
        gl.glRotatef(degree, 0f, 0f, 1f);

        // New direct buffers are allocated on every draw.
        FloatBuffer uvBuffer = makeUvBuffer();
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
        FloatBuffer vertexBuffer = makeVertexBuffer(fx, fy, size, size);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    protected void drawTexture(GL10 gl, int textureId, int srcw, int srch, int x, int y, float size, float alpha){
        drawTexture(gl, textureId, srcw, srch, x, y, size, alpha, 0f);
    }

    protected void drawTexture(GL10 gl, int textureId, int srcw, int srch, int x, int y, float size){
        drawTexture(gl, textureId, srcw, srch, x, y, size, 1.0f);
    }

    //TODO rename
    protected void drawTextureToCenter(GL10 gl, int textureId, int srcw, int srch, float size, float alpha, float degree){
        float x, y;
        // Centers the quad; the int cast truncates, so with width 1080 and size 101 this gives
        // 489.5, drawn at 489.
        x = (mScreenWidth - size) / 2.0f;
        y = (mScreenHeight - size) / 2.0f;

        this.drawTexture(gl, textureId, srcw, srch, (int)x, (int)y, size, alpha, degree);
    }

    protected void drawTextureToCenter(GL10 gl, int textureId, int srcw, int srch, float size, float alpha){
        drawTextureToCenter(gl, textureId, srcw, srch, size, alpha, 0f);
    }

    protected void drawTextureToCenter(GL10 gl, int textureId, int srcw, int srch, float size){
        drawTextureToCenter(gl, textureId, srcw, srch, size, 1.0f);
    }

    /**
     * Runs again whenever the GL context is recreated, so the client state and blend setup are
     * restored.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        //これを行わないと GL_VERTEX_ARRAY / GL_TEXTURE_COORD_ARRAY が無効のままとなり、
        //glDrawArrays() が効果を発しない。
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // Blending uses the source alpha, which carries the alpha passed to glColor4f under
        // MODULATE.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The vertex math divides by these values, so drawing before this call divides by zero.
        this.mScreenWidth = width ;
        this.mScreenHeight = height;

        gl.glViewport( 0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    private FloatBuffer makeUvBuffer()
    {
        // The V coordinate runs downward to match the Bitmap row order, so the top of the quad
        // samples the first row.
        float[] uv = {
            0f, 0f,
            0f, 1f,
            1f, 0f,
            1f, 1f,
        };
        return makeFloatBuffer(uv);
    }

    private FloatBuffer makeVertexBuffer(float x, float y, float w, float h)
    {
        float sw = mScreenWidth;
        float sh = mScreenHeight;

        //Androidの座標系とスクリーンの座標系が対応するようにしないといけない。scale と translate の処理となるはず。
        float l;
        float t;
        float r;
        float b;
        // Converts pixels to normalized device coordinates, e.g. with x=0 and sw=1080, l=-1; with
        // x=540, l=0.
        l = ( x         ) / sw * 2.0f - 1.0f;
        t = ( y         ) / sh * 2.0f - 1.0f;
        r = ( x + w     ) / sw * 2.0f - 1.0f;
        b = ( y + h     ) / sh * 2.0f - 1.0f;

        // The Y axis is flipped because screen pixels grow downward while GL coordinates grow
        // upward.
        t = -t;
        b = -b;

        // The vertex order (top-left, bottom-left, top-right, bottom-right) forms a two-triangle
        // strip and must match the UV order.
        float vertexes[] = {
            l, t, 0.0f,
            l, b, 0.0f,
            r, t, 0.0f,
            r, b, 0.0f
        };
        return makeFloatBuffer(vertexes);
    }

    private FloatBuffer makeFloatBuffer(float[] array)
    {
        // Four bytes are allocated per float.
        final ByteBuffer bb = ByteBuffer.allocateDirect(array.length*4);
        // A direct buffer defaults to big-endian, and GL reads it in native order.
        bb.order(ByteOrder.nativeOrder());  // must call
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(array);
        fb.position(0);

        return fb;
    }

    //TODO bitmapではなくbyte arrayから作れるようにもする。
    protected static int makeTexture(GL10 gl, Bitmap bitmap)
    {
        int[] textures = new int[1];
        gl.glGenTextures(1,textures,0);
        int texture = textures[0];
        gl.glActiveTexture (GL10.GL_TEXTURE0);
        gl.glBindTexture   (GL10.GL_TEXTURE_2D, texture);

        gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterx (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexEnvf       (GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        GLUtils.texImage2D (GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        return texture;
    }
}
