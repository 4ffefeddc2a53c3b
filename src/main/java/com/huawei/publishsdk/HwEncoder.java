/*
 * Keeps the push's encoding settings in plain fields behind getters and setters. The only linked
 * state is the output size. setPortraitResolution and setLandscapeResolution store a portrait pair
 * plus the current output, and setScreenOrientation later rebuilds the output from that portrait
 * pair. start and stop only flip the flag read by isEnabled, and the hard and soft switches only
 * flip the flag read by isSoftEncoder.
 */
package com.huawei.publishsdk;

import android.content.res.Configuration;
import android.media.AudioFormat;

/**
 * The audio and video encoder behind HwPublisher: it keeps the output size, bit rates, frame rate and
 * GOP. There is no hardware or software codec here (canHardEncode and canSoftEncode answer false), so
 * the frames it is handed are not encoded and nothing reaches the muxers.
 */
public class HwEncoder {
    /**
     * The frame rate, shared as the SDK has it: HwPublisher measures the capture rate over VFPS frames.
     */
    public static int VFPS = 15;

    private final HwEncodeHandler mHandler;
    private final String mCodec;
    private HwFlvMuxer mFlvMuxer;
    private HwMp4Muxer mMp4Muxer;
    /**
     * The size kept in portrait order; the output pair below is derived from it, and both default
     * to 720 by 1280.
     */
    private int mPortraitWidth = 720;
    private int mPortraitHeight = 1280;
    private int mOutWidth = 720;
    private int mOutHeight = 1280;
    private int mVBitrate = 1200 * 1000;
    /**
     * Computed once from VFPS when the encoder is built: 2 * 15 = 30 frames, which is two seconds
     * at the default rate; a later setVfps leaves it unchanged.
     */
    private int mVgop = 2 * VFPS;
    private String mVCodecPreset = "";
    /**
     * Audio defaults are 64 kbit/s, 44.1 kHz and stereo input.
     */
    private int mABitrate = 64 * 1000;
    private int mASamplerate = 44100;
    private int mAChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private boolean mSoftEncoder;
    private boolean mEnabled;

    public HwEncoder(HwEncodeHandler handler, String codec) {
        mHandler = handler;
        mCodec = codec;
    }

    public void setFlvMuxer(HwFlvMuxer muxer) {
        mFlvMuxer = muxer;
    }

    public void setMp4Muxer(HwMp4Muxer muxer) {
        mMp4Muxer = muxer;
    }

    public boolean canHardEncode() {
        return false;
    }

    public boolean canSoftEncode() {
        return false;
    }

    public boolean isSoftEncoder() {
        return mSoftEncoder;
    }

    public void switchToHardEncoder() {
        mSoftEncoder = false;
    }

    public void switchToSoftEncoder() {
        mSoftEncoder = true;
    }

    public void start() {
        mEnabled = true;
    }

    public void stop() {
        mEnabled = false;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setPortraitResolution(int width, int height) {
        mPortraitWidth = width;
        mPortraitHeight = height;
        mOutWidth = width;
        mOutHeight = height;
    }

    public void setLandscapeResolution(int width, int height) {
        // Width and height are swapped into the portrait pair: setLandscapeResolution(1280, 720)
        // keeps portrait 720 by 1280 and sets the output to 1280 by 720 at once.
        mPortraitWidth = height;
        mPortraitHeight = width;
        mOutWidth = width;
        mOutHeight = height;
    }

    /**
     * The output turns with the screen: landscape swaps the portrait width and height.
     */
    public void setScreenOrientation(int orientation) {
        // From portrait 720 by 1280, ORIENTATION_LANDSCAPE gives an output of 1280 by 720; any
        // other value, including undefined, restores 720 by 1280.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mOutWidth = mPortraitHeight;
            mOutHeight = mPortraitWidth;
        } else {
            mOutWidth = mPortraitWidth;
            mOutHeight = mPortraitHeight;
        }
    }

    public int getOutputWidth() {
        return mOutWidth;
    }

    public int getOutputHeight() {
        return mOutHeight;
    }

    /**
     * Reads the same fields as getOutputWidth and getOutputHeight.
     */
    public int getVOutWidth() {
        return mOutWidth;
    }

    public int getVOutHeight() {
        return mOutHeight;
    }

    /**
     * HD and smooth modes set only the video bit rate, to 1200 or 500 kbit/s; the size and frame
     * rate are untouched.
     */
    public void setVideoHDMode() {
        mVBitrate = 1200 * 1000;
    }

    public void setVideoSmoothMode() {
        mVBitrate = 500 * 1000;
    }

    public int getVBitrate() {
        return mVBitrate;
    }

    public void setVBitrate(int bitrate) {
        mVBitrate = bitrate;
    }

    public int getVfps() {
        return VFPS;
    }

    public void setVfps(int fps) {
        // Writes the static field, so the new rate applies to every HwEncoder instance, not just
        // this one.
        VFPS = fps;
    }

    public int getVgop() {
        return mVgop;
    }

    public void setVgop(int gop) {
        mVgop = gop;
    }

    public String getVCodecPreset() {
        return mVCodecPreset;
    }

    public void setVCodecPreset(String preset) {
        mVCodecPreset = preset;
    }

    public int getABitrate() {
        return mABitrate;
    }

    public void setABitrate(int bitrate) {
        mABitrate = bitrate;
    }

    public int getASamplerate() {
        return mASamplerate;
    }

    public void setASamplerate(int sampleRate) {
        mASamplerate = sampleRate;
    }

    public int getAChannelConfig() {
        return mAChannelConfig;
    }

    public void setAChannelConfig(int channelConfig) {
        mAChannelConfig = channelConfig;
    }

    /**
     * No codec: the frame is dropped.
     */
    public void onGetRgbaFrame(byte[] data, int width, int height, int type, int rotation) {
    }

    public void onGetNV21Frame(byte[] data, int width, int height, int rotation) {
    }

    public void onGetPcmFrame(byte[] data, int size) {
    }
}
