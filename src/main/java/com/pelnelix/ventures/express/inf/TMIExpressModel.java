/*
 * Contract for the express queries: company list and tracking info, each taking query parameters
 * and a string callback.
 */
package com.pelnelix.ventures.express.inf;

import com.pelnelix.ventures.api.callback.RxStringCallback;

import java.util.Map;

public interface TMIExpressModel {

    void getExpressCompany(Map<String, String> paramMap, RxStringCallback callBack);

    void getExpressInfo(Map<String, String> paramMap, RxStringCallback callBack);
}
