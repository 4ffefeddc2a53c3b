/*
 * Callback contract for a marketing popup fragment, which reports a click on the popup content (as
 * a plain bean or as a generic wrapper) or a click on its close control.
 */
package com.pelnelix.ventures.activity.popup.inf;

import com.pelnelix.ventures.activity.popup.ActivityPopupFragment;
import com.pelnelix.ventures.activity.popup.bean.ActivityPopupBean;
import com.pelnelix.ventures.activity.popup.bean.ActivityPopupGeneric;

/**
 * 营销弹窗的点击回调
 */
public interface ActivityPopupClickListener {

    void clickActivityPopup(ActivityPopupFragment activityPopupFragment, ActivityPopupBean activityPopupBean);

    void clickActivityPopup(ActivityPopupFragment activityPopupFragment, ActivityPopupGeneric<?> activityPopupGeneric);

    void clickClose(ActivityPopupFragment activityPopupFragment);
}
