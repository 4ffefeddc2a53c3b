/*
 * Static helpers for OpenGL ES 2.0 setup: compiling shaders and linking programs, uploading 2D
 * textures, allocating framebuffer and vertex array names, and checking for errors after GL calls.
 * Each method issues GL calls, so it has to run on a thread with a current GL context. Failures
 * are logged and returned as a 0 name or false instead of being thrown.
 */
package com.qiniu.droid.rtc.util;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;

import org.webrtc.Logging;

public class GlUtil {
    private static int glVersion = 2;
    private static boolean enabled = false;
    /**
     * A 4x4 identity matrix filled by Matrix.setIdentityM in the static block. It is a shared
     * array, so writing to it changes it for every reader.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];
    public static Object LOCK;

    /**
     * True only when glVersion is above 2.
     */
    public static boolean supportsGles3() {
        return glVersion > 2;
    }

    /**
     * Returns a linked program name, or 0 if either shader fails or linking fails. A failed
     * fragment shader also deletes the vertex shader that was already compiled. Both shaders are
     * deleted after linking; while they are attached they are only flagged for deletion, so a
     * linked program stays usable.
     */
    public static int createProgram(String vertexShader, String fragmentShader) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        if (vs == 0) {
            return 0;
        } else {
            int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
            if (fs == 0) {
                GLES20.glDeleteShader(vs);
                return 0;
            } else {
                int program = GLES20.glCreateProgram();
                checkGlError("glCreateProgram");
                if (program == 0) {
                    Logging.e("GlUtil", "Could not create program");
                }

                GLES20.glAttachShader(program, vs);
                checkGlError("glAttachShader");
                GLES20.glAttachShader(program, fs);
                checkGlError("glAttachShader");
                GLES20.glLinkProgram(program);
                int[] linkStatus = new int[]{0};
                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                // The info log is printed before the program is deleted, because the log is no
                // longer available once the program is gone.
                if (linkStatus[0] != GLES20.GL_TRUE) {
                    Logging.e("GlUtil", "Could not link program: ");
                    Logging.e("GlUtil", GLES20.glGetProgramInfoLog(program));
                    GLES20.glDeleteProgram(program);
                    program = 0;
                }

                GLES20.glDeleteShader(vs);
                GLES20.glDeleteShader(fs);
                return program;
            }
        }
    }

    /**
     * Returns the compiled shader name, or 0 after logging the compile log and deleting the failed
     * shader.
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compileStatus = new int[]{0};
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            Logging.e("GlUtil", "Could not compile shader " + shaderType + ":");
            Logging.e("GlUtil", " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }

        return shader;
    }

    /**
     * Creates a 2D texture with linear filtering and edge clamping and leaves it bound. It uploads
     * width x height unsigned-byte pixels from buffer, using color_fmt as both the internal and
     * the source format. The name is returned even if checkGlError reported an error.
     */
    public static int loadTexture(ByteBuffer buffer, int width, int height, int color_fmt) {
        int[] tex_ids = new int[1];
        GLES20.glGenTextures(1, tex_ids, 0);
        int texture_id = tex_ids[0];
        checkGlError("glGenTextures");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_id);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("loadImageTexture");
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, color_fmt, width, height, 0, color_fmt, GLES20.GL_UNSIGNED_BYTE, buffer);
        checkGlError("loadImageTexture");
        return texture_id;
    }

    /**
     * Takes only one pending error from glGetError per call. Returns true when there is none.
     */
    public static boolean checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GlUtil", op + ": glError 0x" + Integer.toHexString(error));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only generates the name; binding it and attaching images is left to the caller.
     */
    public static int createFramebuffer() {
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        return framebuffers[0];
    }

    /**
     * This is a GLES30 call, so it needs an ES 3 context in addition to API 18.
     */
    @TargetApi(18)
    public static int createVertexArray() {
        int[] vertexArrays = new int[1];
        GLES30.glGenVertexArrays(1, vertexArrays, 0);
        return vertexArrays[0];
    }

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
        LOCK = new Object();
    }
}
