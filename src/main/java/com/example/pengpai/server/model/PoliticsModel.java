package com.example.pengpai.server.model;

import com.pelnelix.ventures.api.callback.RxStringCallback;

/**
 * The politics module's server calls.
 */
public interface PoliticsModel {
    /**
     * The home page settings (index_style) of /zx02fppxwwz_mttai/Configmobile/get.
     */
    void getIndexStyle(RxStringCallback rxStringCallback);
}
