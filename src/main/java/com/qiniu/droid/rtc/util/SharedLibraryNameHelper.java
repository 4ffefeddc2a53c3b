/*
 * Maps each native library type to a library name and loads it into the process, reporting failure
 * as false instead of throwing. The single instance lives in SingletonHolder and is created on the
 * first getInstance call.
 */
package com.qiniu.droid.rtc.util;

import org.webrtc.Logging;

import com.qiniu.droid.beauty.BeautyLibraryState;

public class SharedLibraryNameHelper {

    public enum SoType {
        PL_SO_TYPE_BEAUTY,
        PL_SO_TYPE_AMIX
    }

    private String beautySoName;
    private String amixSoName;

    private SharedLibraryNameHelper() {
        beautySoName = "qndroid_beauty";
        amixSoName = "qndroid_amix";
    }

    private static class SingletonHolder {
        public static final SharedLibraryNameHelper INSTANCE = new SharedLibraryNameHelper();
    }

    public static SharedLibraryNameHelper getInstance() {
        return SharedLibraryNameHelper.SingletonHolder.INSTANCE;
    }

    public String getSoName(SoType soType) {
        String soName;
        switch (soType) {
            case PL_SO_TYPE_BEAUTY:
                soName = beautySoName;
                break;
            case PL_SO_TYPE_AMIX:
                soName = amixSoName;
                break;
            default:
                throw new IllegalArgumentException("cannot support the so type:" + soType);
        }

        return soName;
    }

    /**
     * Logs an error only when printLog is set and the flag is false; the returned value comes from
     * BeautyLibraryState either way.
     */
    public static boolean isBeautyAvailable(boolean printLog) {
        if (printLog && !BeautyLibraryState.available) {
            String TAG = "SharedLibraryNameHelper";
            Logging.e(TAG, "Beauty is not available");
        }
        return BeautyLibraryState.available;
    }

    public boolean loadBeauty() {
        return loadLibrary(getSoName(SoType.PL_SO_TYPE_BEAUTY));
    }

    public boolean loadAmix() {
        return loadLibrary(getSoName(SoType.PL_SO_TYPE_AMIX));
    }

    /**
     * A name containing a slash is treated as a file path for System.load; otherwise
     * System.loadLibrary resolves it by library name. A null name or an UnsatisfiedLinkError gives
     * false.
     */
    private boolean loadLibrary(String soName) {
        String TAG = "SharedLibraryNameHelper";
        boolean result = false;
        try {
            if (soName != null) {
                if (soName.contains("/")) {
                    System.load(soName);
                } else {
                    System.loadLibrary(soName);
                }
                result = true;
            }
        } catch (UnsatisfiedLinkError e) {
            Logging.e(TAG, "Load error:" + e.getMessage());
        }

        return result;
    }

}
