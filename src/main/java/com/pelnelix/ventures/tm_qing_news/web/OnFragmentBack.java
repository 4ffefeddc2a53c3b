package com.pelnelix.ventures.tm_qing_news.web;

/** A fragment that handles the back key itself; true when it did. */
public interface OnFragmentBack {
    boolean onKeyBack();
}
