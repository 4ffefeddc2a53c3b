/*
 * Contract for the two violation calls: a city list fetched with a query map, and a violation
 * query sent as a JSON string, both answered through RxStringCallback.
 */
package com.pelnelix.ventures.violation.inquiry.inf;

import com.pelnelix.ventures.api.callback.RxStringCallback;

import java.util.Map;

public interface TMIViolationModel {

    void getCities(Map<String, String> paramMap, RxStringCallback callBack);

    void getViolation(String paramJson, RxStringCallback callBack);
}
