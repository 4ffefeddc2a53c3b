/*
 * Copies float or short arrays into newly allocated direct buffers in native byte order, then sets
 * each buffer's position to a caller-given offset.
 */
package com.xw.vrlibrary.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BufferUtils {

    public static FloatBuffer getFloatBuffer(float[] arr,int offset) {
        // Four bytes per float. After put, the position sits at arr.length, so the reposition
        // below makes reads start at offset; for example, offset 3 skips three floats. An offset
        // outside 0..arr.length throws IllegalArgumentException.
        FloatBuffer bb = ByteBuffer.allocateDirect(arr.length * 4).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer().
                put(arr);
        // Cast keeps the call on Buffer.position(int), which exists on every runtime
        ((Buffer) bb).position(offset);
        return bb;
    }

    public static ShortBuffer getShortBuffer(short[] arr,int offset) {
        // Two bytes per short; otherwise this works the same as getFloatBuffer.
        ShortBuffer bb = ByteBuffer.allocateDirect(arr.length * 2).
                order(ByteOrder.nativeOrder()).
                asShortBuffer().
                put(arr);
        ((Buffer) bb).position(offset);
        return bb;
    }

}
