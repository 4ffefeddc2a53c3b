/*
 * Builds hashes incrementally as 37 * hash + value, and hashes arrays element by element. Example:
 * combine(17, 97) = 629 + 97 = 726; int overflow simply wraps.
 */
package com.qiniu.droid.rtc.util;

import java.lang.reflect.Array;

public final class HashUtils {
    public static int combine(int hash, int value) {
        return scale(hash) + value;
    }

    /**
     * A null adds one step with value 0, while an empty array leaves the hash unchanged, so the
     * two hash differently. Nested arrays are flattened recursively.
     */
    public static int appendObject(int hash, Object object) {
        if (object == null) {
            hash = combine(hash, 0);
        } else if (!isArray2(object)) {
            hash = combine(hash, object.hashCode());
        } else {
            int length = Array.getLength(object);
            for(int i = 0; i < length; ++i) {
                Object element = Array.get(object, i);
                hash = appendObject(hash, element);
            }
        }

        return hash;
    }

    private static int scale(int value) {
        int scaleMultiplier = 37;
        return scaleMultiplier * value;
    }

    private static boolean isArray2(Object object) {
        return object.getClass().isArray();
    }
}
