/*
 * Builds the URL of the ask form page by adding the stored token and the theme color without '#'
 * to Util.PATH_QINGHAI_ASK.
 */
package com.example.pengpai;

import android.text.TextUtils;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

public class SubmitAskPoliticsFragment extends AskPoliticsBaseFragment {
    @Override
    String getLoadUrl() {
        StringBuilder addEdUrl = new StringBuilder();
        String token = TMSharedPUtil.getTMToken(getContext());
        if (!TextUtils.isEmpty(token)) {
            // Both parameters begin with '&' because PATH_QINGHAI_ASK already carries "?header=0".
            addEdUrl.append("&auth_token=");
            addEdUrl.append(token);
        }
        /*皮肤色*/
        String themeColor = TMSharedPUtil.getTMThemeColor(getContext()).replace("#", "");
        addEdUrl.append("&themeColor=").append(themeColor);
        return new Function(getContext(), this, 0, 0).getDomain() + Util.PATH_QINGHAI_ASK + addEdUrl.toString();
    }
}
