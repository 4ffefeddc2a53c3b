/*
 * Acts as a single shared entry point for the violation-inquiry data calls. Each call looks up
 * TMIViolationModelImpl for the Context last passed to getInstance and hands it the caller's
 * parameters and callback unchanged. getInstance must run before getCities or getViolation, or
 * mContext is still null when the lookup happens.
 */
package com.pelnelix.ventures.violation.inquiry.model;

import android.content.Context;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.violation.inquiry.inf.TMIViolationModel;
import com.pelnelix.ventures.violation.inquiry.inf.impl.TMIViolationModelImpl;

import java.util.Map;

public class TMVIModelManager implements TMIViolationModel {
    static TMVIModelManager instance;
    /**
     * Overwritten on every getInstance call, even when the instance already exists, so both
     * delegating methods use whichever Context was passed most recently.
     */
    static Context mContext;
    public static TMVIModelManager getInstance(Context context) {
        // 保存传入的上下文，供获取数据时使用
        mContext = context;
        // 单例模式，通过判断实例是否已经存在来保证当前对象只存在一个
        if (instance == null) {
            instance = new TMVIModelManager();
        }
        return instance;
    }

    @Override
    public void getCities(Map<String, String> paramMap, RxStringCallback callBack) {
        // 省市地址信息
        TMIViolationModel tmiViolationModel = TMIViolationModelImpl.getInstance(mContext);
        tmiViolationModel.getCities(paramMap, callBack);

    }

    @Override
    public void getViolation(String paramJson, RxStringCallback callBack) {
        // 获取违章数据信息
        TMIViolationModel tmiViolationModel = TMIViolationModelImpl.getInstance(mContext);
        tmiViolationModel.getViolation(paramJson, callBack);
    }
}
