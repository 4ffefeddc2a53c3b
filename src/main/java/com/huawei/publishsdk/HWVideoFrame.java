package com.huawei.publishsdk;

/**
 * One captured video frame: its pixels, size, rotation and pixel format (HwPublisher.ARGB, RGBA or NV21).
 */
public class HWVideoFrame {
    public byte[] data;
    public int width;
    public int height;
    public int rotation;
    public int type;
}
