/*
 * Reports whether the device can count steps, either through a step-counter system feature query
 * run once at construction or through a static check that looks up step sensors directly.
 */
package com.pelnelix.ventures.navigation.stepcount.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

public class StepCountCheckUtil {


    private Context context;
    /**
     * Result of the feature query, computed once in the constructor.
     */
    private boolean hasSensor;

    public StepCountCheckUtil(Context context) {
        this.context = context;
        // Runs after context is assigned, since the feature query reads the package manager
        // through it.
        hasSensor = isSupportStepCountSensor();
    }

    /**
     * 判断手机是否支持计步功能
     *
     * @return true 支持，手机有传感器计步功能   false 不支持，手机没有传感器计步功能
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isSupportStepCountSensor() {

        // Asks the package manager for the declared step-counter feature instead of querying the
        // sensor service.
        return context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
    }

    /**
     * 第二种方式用Sensor判断计步
     *
     * @return true 支持      false 不支持
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isSupportStepCountSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // 获取传感器类型来检测当前的手机是否支持
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor DetectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // Either sensor type counts as support, so a device with only a step detector still
        // returns true.
        return countSensor != null || DetectorSensor != null;
    }

}
