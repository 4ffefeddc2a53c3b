/*
 * Contract for account entry: login, third-party login, registration, verification codes, config
 * fetch and SMS sending. Each method takes a JSON string where it has input and reports through
 * its callback.
 */
package com.pelnelix.ventures.inf;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;

public interface TMILoginModel {

    /**
     * Login results arrive typed as TMUser.
     */
    void login(String loginJson, TMUserCallback<TMUser> callBack);

    void register(String registerJson, RxStringCallback callBack);

    /**
     * The code request takes the phone number as JSON and returns a typed TMValidateCode.
     */
    void getValidateCode(String mobileJson, TMValidateCodeCallback<TMValidateCode> callBack);

    void loginThird(String loginJson, TMUserCallback<TMUser> callBack);

    void getConfigs(RxStringCallback callback);

    void sendMsgV2(String json, RxStringCallback callback);
}
