package com.pelnelix.ventures.qrcode.helper;

/**
 * fragment 自己处理返回键时返回 true
 */
public interface OnFragmentBack {
    boolean onKeyBack();
}
