package com.ixnevex.fc.android.elive.network;

/**
 * The envelope fields read before an answer is parsed as its own type.
 */
class Check {
    int code;
    String msg;
}
