/*
 * Holds permission names as string constants in a nested permission class. Each is this package
 * name, then ".permission.", then a suffix, for code that needs the exact permission string.
 */
package com.pelnelix.ventures.yskzhqsyiekh;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.pelnelix.ventures.yskzhqsyiekh.permission.C2D_MESSAGE";

        public static final String JPUSH_MESSAGE = "com.pelnelix.ventures.yskzhqsyiekh.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.pelnelix.ventures.yskzhqsyiekh.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.pelnelix.ventures.yskzhqsyiekh.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.pelnelix.ventures.yskzhqsyiekh.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.pelnelix.ventures.yskzhqsyiekh.permission.PUSH_WRITE_PROVIDER";
    }
}
