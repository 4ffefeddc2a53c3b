/*
 * Contract for fetching remote configuration from a JSON request, delivered as a string.
 */
package com.pelnelix.ventures.inf;

import com.pelnelix.ventures.api.callback.RxStringCallback;

public interface TMIConfigModel {

    void getConfig(String configJson, RxStringCallback callBack);
}
