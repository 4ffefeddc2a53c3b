/*
 * A lazily created singleton that forwards the express company list and tracking requests to the
 * TMIExpressModelImpl instance, passing the parameters and callback through unchanged. The context
 * from the latest getInstance call is kept in a static field and handed to the implementation on
 * each request.
 */
package com.pelnelix.ventures.express.model;

import android.content.Context;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.express.inf.TMIExpressModel;
import com.pelnelix.ventures.express.inf.impl.TMIExpressModelImpl;

import java.util.Map;

public class TMEPModelManager implements TMIExpressModel{

    static TMEPModelManager instance;
    static Context mContext;

    public static TMEPModelManager getInstance(Context context) {
        
        // This is overwritten on every call, even when the instance already exists, so later
        // requests use the context of the most recent caller.
        mContext = context;
        if(null == instance){
            instance = new TMEPModelManager();
        }
        return instance;
    }

    @Override
    public void getExpressCompany(Map<String, String> paramMap, RxStringCallback callBack){
        // The implementation instance is looked up on every request rather than cached here.
        TMIExpressModel tmiExpressModel = TMIExpressModelImpl.getInstance(mContext);
        tmiExpressModel.getExpressCompany(paramMap, callBack);
    }

    @Override
    public void getExpressInfo(Map<String, String> paramMap, RxStringCallback callBack){
        TMIExpressModel tmiExpressModel = TMIExpressModelImpl.getInstance(mContext);
        tmiExpressModel.getExpressInfo(paramMap, callBack);
    }
}
