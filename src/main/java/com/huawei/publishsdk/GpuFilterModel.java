/*
 * Translates the string mode names of the old android.hardware.Camera parameters into the integer
 * constants that Camera2 reads from CameraMetadata, for white balance, colour effect and scene
 * mode. The three static methods are independent and keep no state. Each one checks for null,
 * matches the name in a string switch, and falls back to the off, automatic or disabled constant.
 */
package com.huawei.publishsdk;

import android.hardware.Camera;
import android.hardware.camera2.CameraMetadata;

/**
 * Turns the names of white balance, colour effect and scene modes (the camera parameter names) into
 * Camera2's mode values; an unknown name gives the automatic or neutral mode.
 */
public final class GpuFilterModel {
    /**
     * Private so the class is used only through its static lookups.
     */
    private GpuFilterModel() {
    }

    public static int getAWBMode(String name) {
        // The null check comes first because a switch on a null String throws
        // NullPointerException.
        if (name == null) {
            return CameraMetadata.CONTROL_AWB_MODE_AUTO;
        }
        // Matching uses String equality and is case-sensitive, so only the exact parameter
        // constant reaches its case, and the same word in other letter case goes to the default.
        switch (name) {
            case Camera.Parameters.WHITE_BALANCE_INCANDESCENT:
                return CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT;
            case Camera.Parameters.WHITE_BALANCE_FLUORESCENT:
                return CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT;
            case Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT:
                return CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT;
            case Camera.Parameters.WHITE_BALANCE_DAYLIGHT:
                return CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT;
            case Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT:
                return CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
            case Camera.Parameters.WHITE_BALANCE_TWILIGHT:
                return CameraMetadata.CONTROL_AWB_MODE_TWILIGHT;
            case Camera.Parameters.WHITE_BALANCE_SHADE:
                return CameraMetadata.CONTROL_AWB_MODE_SHADE;
            // WHITE_BALANCE_AUTO is not among the cases, so it lands here along with every unknown
            // or empty name and gets the same AUTO result.
            default:
                return CameraMetadata.CONTROL_AWB_MODE_AUTO;
        }
    }

    public static int getEffectMode(String name) {
        // A null name means no effect was chosen, so the effect is turned off instead of an
        // exception being thrown.
        if (name == null) {
            return CameraMetadata.CONTROL_EFFECT_MODE_OFF;
        }
        switch (name) {
            case Camera.Parameters.EFFECT_MONO:
                return CameraMetadata.CONTROL_EFFECT_MODE_MONO;
            case Camera.Parameters.EFFECT_NEGATIVE:
                return CameraMetadata.CONTROL_EFFECT_MODE_NEGATIVE;
            case Camera.Parameters.EFFECT_SOLARIZE:
                return CameraMetadata.CONTROL_EFFECT_MODE_SOLARIZE;
            case Camera.Parameters.EFFECT_SEPIA:
                return CameraMetadata.CONTROL_EFFECT_MODE_SEPIA;
            case Camera.Parameters.EFFECT_POSTERIZE:
                return CameraMetadata.CONTROL_EFFECT_MODE_POSTERIZE;
            case Camera.Parameters.EFFECT_WHITEBOARD:
                return CameraMetadata.CONTROL_EFFECT_MODE_WHITEBOARD;
            case Camera.Parameters.EFFECT_BLACKBOARD:
                return CameraMetadata.CONTROL_EFFECT_MODE_BLACKBOARD;
            case Camera.Parameters.EFFECT_AQUA:
                return CameraMetadata.CONTROL_EFFECT_MODE_AQUA;
            // EFFECT_NONE is not listed and arrives here, which gives the same OFF value.
            default:
                return CameraMetadata.CONTROL_EFFECT_MODE_OFF;
        }
    }

    public static int getSceneMode(String name) {
        // Null gives DISABLED, which tells Camera2 that no scene mode applies.
        if (name == null) {
            return CameraMetadata.CONTROL_SCENE_MODE_DISABLED;
        }
        // Each of the sixteen listed scene names maps to the Camera2 constant for the same scene;
        // for example, SCENE_MODE_NIGHT gives CONTROL_SCENE_MODE_NIGHT.
        switch (name) {
            case Camera.Parameters.SCENE_MODE_ACTION:
                return CameraMetadata.CONTROL_SCENE_MODE_ACTION;
            case Camera.Parameters.SCENE_MODE_PORTRAIT:
                return CameraMetadata.CONTROL_SCENE_MODE_PORTRAIT;
            case Camera.Parameters.SCENE_MODE_LANDSCAPE:
                return CameraMetadata.CONTROL_SCENE_MODE_LANDSCAPE;
            case Camera.Parameters.SCENE_MODE_NIGHT:
                return CameraMetadata.CONTROL_SCENE_MODE_NIGHT;
            case Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT:
                return CameraMetadata.CONTROL_SCENE_MODE_NIGHT_PORTRAIT;
            case Camera.Parameters.SCENE_MODE_THEATRE:
                return CameraMetadata.CONTROL_SCENE_MODE_THEATRE;
            case Camera.Parameters.SCENE_MODE_BEACH:
                return CameraMetadata.CONTROL_SCENE_MODE_BEACH;
            case Camera.Parameters.SCENE_MODE_SNOW:
                return CameraMetadata.CONTROL_SCENE_MODE_SNOW;
            case Camera.Parameters.SCENE_MODE_SUNSET:
                return CameraMetadata.CONTROL_SCENE_MODE_SUNSET;
            case Camera.Parameters.SCENE_MODE_STEADYPHOTO:
                return CameraMetadata.CONTROL_SCENE_MODE_STEADYPHOTO;
            case Camera.Parameters.SCENE_MODE_FIREWORKS:
                return CameraMetadata.CONTROL_SCENE_MODE_FIREWORKS;
            case Camera.Parameters.SCENE_MODE_SPORTS:
                return CameraMetadata.CONTROL_SCENE_MODE_SPORTS;
            case Camera.Parameters.SCENE_MODE_PARTY:
                return CameraMetadata.CONTROL_SCENE_MODE_PARTY;
            case Camera.Parameters.SCENE_MODE_CANDLELIGHT:
                return CameraMetadata.CONTROL_SCENE_MODE_CANDLELIGHT;
            case Camera.Parameters.SCENE_MODE_BARCODE:
                return CameraMetadata.CONTROL_SCENE_MODE_BARCODE;
            case Camera.Parameters.SCENE_MODE_HDR:
                return CameraMetadata.CONTROL_SCENE_MODE_HDR;
            // SCENE_MODE_AUTO is not among the cases, so it and every unknown name give DISABLED.
            default:
                return CameraMetadata.CONTROL_SCENE_MODE_DISABLED;
        }
    }
}
