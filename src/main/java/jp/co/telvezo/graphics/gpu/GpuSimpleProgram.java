package jp.co.telvezo.graphics.gpu;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a texture on a quad given in normalized device coordinates, with no other transform.
 */
public class GpuSimpleProgram {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = aTextureCoord;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private final int mTarget;
    private int mProgram;
    private final int mPositionLocation;
    private final int mTextureCoordLocation;

    public GpuSimpleProgram() {
        this(false);
    }

    /**
     * @param externalOes true: samples a GL_TEXTURE_EXTERNAL_OES texture, false: a GL_TEXTURE_2D
     */
    public GpuSimpleProgram(boolean externalOes) {
        mTarget = externalOes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        String fragmentShader = externalOes
                ? "#extension GL_OES_EGL_image_external : require\n"
                        + FRAGMENT_SHADER.replace("sampler2D", "samplerExternalOES")
                : FRAGMENT_SHADER;

        mProgram = GLES20.glCreateProgram();
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        GLES20.glAttachShader(mProgram, vertex);
        GLES20.glAttachShader(mProgram, fragment);
        GLES20.glLinkProgram(mProgram);
        // The program keeps the shaders it was linked with.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(mProgram);
            GLES20.glDeleteProgram(mProgram);
            throw new RuntimeException("glLinkProgram failed: " + log);
        }
        mPositionLocation = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTextureCoordLocation = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        GpuUtils.checkGlError("GpuSimpleProgram");
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("glCompileShader failed: " + log);
        }
        return shader;
    }

    /**
     * Draws the texture on the quad (GpuUtils.createVertices order) with the given texture
     * coordinates. The buffers' positions are left as they are.
     */
    public void render(int textureName, FloatBuffer vertices, FloatBuffer texCoords) {
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(mTarget, textureName);

        GLES20.glEnableVertexAttribArray(mPositionLocation);
        GLES20.glVertexAttribPointer(mPositionLocation, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(mTextureCoordLocation);
        GLES20.glVertexAttribPointer(mTextureCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mPositionLocation);
        GLES20.glDisableVertexAttribArray(mTextureCoordLocation);
        GLES20.glBindTexture(mTarget, 0);
        GLES20.glUseProgram(0);
    }

    public void close() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }
}
