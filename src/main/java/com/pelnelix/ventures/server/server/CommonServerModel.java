/*
 * Callback-based account operations. Each method reports its string result through the given
 * RxStringCallback and returns nothing.
 */
package com.pelnelix.ventures.server.server;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;

/**
 * 运营服务（商城等）的账号接口
 */
public interface CommonServerModel {

    void login(TMUser tmUser, String domain, RxStringCallback callback);

    void loginV2(TMUser tmUser, long login_time, String login_sign, RxStringCallback callback);

    void cancellation(String member_token, RxStringCallback callback);
}
