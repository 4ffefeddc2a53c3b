package com.pelnelix.ventures.tm_discover.web;

import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.tm_qing_news.web.OnFragmentBack;

/**
 * 发现页 H5 界面承载的网页 Fragment：界面的返回、分享经由它
 */
public abstract class BaseH5Fragment extends TMFragment implements OnFragmentBack {

    /** 当前网页地址（去掉附加的用户参数），用于分享 */
    public abstract String getLoadUrl();

    /** 分享成功 */
    public abstract void handleShareCallback();

    /** 界面回到前台 */
    public abstract void onReStart();
}
