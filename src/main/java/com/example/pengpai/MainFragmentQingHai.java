/*
 * Builds the home page list URL: the domain, then Util.PATH_QINGHAI_LIST, then auth_token when a
 * token is stored, and the theme color without '#'.
 */
package com.example.pengpai;

import android.text.TextUtils;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

public class MainFragmentQingHai extends AskPoliticsBaseFragment {
    @Override
    String getLoadUrl() {
        StringBuilder addEdUrl = new StringBuilder();
        String token = TMSharedPUtil.getTMToken(getContext());
        if (!TextUtils.isEmpty(token)) {
            addEdUrl.append("?auth_token=");
            addEdUrl.append(token);
        }
        /*皮肤色*/
        String themeColor = TMSharedPUtil.getTMThemeColor(getContext()).replace("#", "");
        if (TextUtils.isEmpty(addEdUrl.toString()))
            addEdUrl.append("?themeColor=").append(themeColor);
        else
            addEdUrl.append("&themeColor=").append(themeColor);
        // PATH_QINGHAI_LIST ends in "#/newHomePage", so the query lands inside the URL fragment,
        // which the page's own scripts read and the server does not receive.
        return new Function(getContext(), this).getDomain() + Util.PATH_QINGHAI_LIST + addEdUrl;
    }
}
