/*
 * Base class for the advanced discover fragments. getAdvancedLayoutInfo sends the layout request
 * for a page id through the model returned by TMLoginedUserAjaxModelImpl.getInstance. It routes
 * the callback's next, error and cancel events to three protected hooks, which do nothing by
 * default. Subclasses override the hooks to react, and getPageID reports the pageID field.
 */
package com.quavovik.tm_own_find.view.advanced;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMFragment;
import com.quavovik.tm_own_find.server.TMLoginedUserAjaxModel;
import com.quavovik.tm_own_find.server.impl.TMLoginedUserAjaxModelImpl;

/**
 * <p>发现页二级页面基类Fragment
 *
 */
public class DiscoverAdvancedBaseFragment extends TMFragment {
    /**
     * Starts empty and is never assigned in this class, so a subclass that wants getPageID to
     * report its page must set this field itself.
     */
    protected String pageID = "";           //该二级页面的id

    /**
     * <p>获取二级页面（同时包括一级页面信息），
     * 二级页面分为类型1、类型2，
     * 网络请求注意生命周期使用增加onLayoutInfoNext等回调方法
     */
    protected void getAdvancedLayoutInfo(String pageID) {
        // The parameter is sent, not the field, so calling this does not change what getPageID
        // returns. The anonymous callback holds a reference to this fragment until it finishes.
        final TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(getContext());
        tmLoginedUserAjaxModel.getAdvancedLayoutInfo(pageID, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                onLayoutInfoNext(tag, response);
            }

            @Override
            public void onError(Object tag, Throwable e) {
                onLayoutInfoError(tag, e);
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                onLayoutInfoCancel(tag, e);
            }
        });
    }

    /**
     * These hooks are empty, so a subclass that does not override one simply ignores that outcome.
     */
    protected void onLayoutInfoNext(Object tag, String response) {

    }

    protected void onLayoutInfoError(Object tag, Throwable e) {

    }

    protected void onLayoutInfoCancel(Object tag, Throwable e) {

    }

    public String getPageID() {
        return pageID;
    }
}
