/*
 * Builds the default home page URL: the domain from Function, then Util.PATH, then a query with
 * the stored token as auth_token when there is one, and the theme color with its '#' removed.
 */
package com.example.pengpai;

import android.text.TextUtils;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

public class MainFragmentDefault extends AskPoliticsBaseFragment {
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
        // An empty builder means no token was added, so themeColor opens the query with '?'. With
        // a token the result is ?auth_token=abc&themeColor=ff0000.
        if (TextUtils.isEmpty(addEdUrl.toString()))
            addEdUrl.append("?themeColor=").append(themeColor);
        else
            addEdUrl.append("&themeColor=").append(themeColor);
        return new Function(getContext(), this).getDomain() + Util.PATH + addEdUrl.toString();
    }
}
