/*
 * One shared Gson instance with default settings for JSON conversion.
 */
package com.pelnelix.ventures.tools;

import com.google.gson.Gson;

public class GsonUtil {
    public static Gson gson = new Gson();
}
