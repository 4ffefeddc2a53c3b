/*
 * Builds an upload name from the current millisecond time plus eight hex characters of a random
 * UUID.
 */
package com.pelnelix.ventures.tools;

import java.util.UUID;

public class TMText {

    /**
     * 上传用的文件名：时间戳加随机串，扩展名 .png
     */
    public static String getFileName() {
        return System.currentTimeMillis() + UUID.randomUUID().toString().replace("-", "").substring(0, 8) + ".png";
    }
}
