package com.pelnelix.ventures.tm_qing_news.network;

/**
 * The envelope fields read before an answer is parsed as its own type.
 */
class Check {
    int code;
    String msg;
}
