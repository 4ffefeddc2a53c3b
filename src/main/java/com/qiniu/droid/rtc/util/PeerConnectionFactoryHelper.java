/*
 * Builds the WebRTC PeerConnectionFactory from a QNRTCSetting. It collects a field-trial string
 * and runs the global PeerConnectionFactory.initialize with it. It then builds the factory with
 * the given audio device module and, when hardware codecs are enabled, EGL-backed video codec
 * factories. Afterwards it maps QNRTCEnv's log level onto WebRTC logging. shutdown stops the
 * internal tracer.
 */
package com.qiniu.droid.rtc.util;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRTCEnv;
import com.qiniu.droid.rtc.QNRTCSetting;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactoryHelper {
    public PeerConnectionFactoryHelper() {
    }

    public static PeerConnectionFactory createFactory(Context context, AudioDeviceModule adm, EglBase.Context eglContext, QNRTCSetting setting) {
        Logging.i("PeerConnectionFactoryUtils", "Peer connection factory creating...");
        // Each trial is written as "Name/Enabled/" and the entries are concatenated. Trials from
        // setting.getFieldTrials are appended last.
        String fieldTrials = "";
        fieldTrials = fieldTrials + "VideoFrameEmit/Enabled/";
        fieldTrials = fieldTrials + "WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/";
        fieldTrials = fieldTrials + "QNRTC-DisableApmMultiBand/Enabled/";
        if (setting.isMaintainResolution()) {
            fieldTrials = fieldTrials + "WebRTC-Video-MaintainResolutionDegradation/Enabled/";
        }

        if (setting.isEncoderQualityMode()) {
            Logging.i("PeerConnectionFactoryUtils", "Encoder Quality mode");
            fieldTrials = fieldTrials + "QNRTC-Encoder-RC-QUALITY-MODE/Enabled/";
            // Also switches MediaCodecVideoEncoder into quality mode through a static setter,
            // which affects its encoders globally.
            MediaCodecVideoEncoder.setEncodeQualityMode();
        }

        if (setting.isAEC3Enabled()) {
            fieldTrials = fieldTrials + "WebRTC-Aec3Enable/Enabled/";
        }

        if (setting.isHWCodecEnabled()) {
            // Alignment trials are added only with hardware codecs and an alignment of exactly 16
            // or 32; any other value adds none.
            if (RtcConfigManager.getInstance().getResolutionAlignment() == 16) {
                fieldTrials = fieldTrials + "QNRTC-ForceSimulcastALignment16/Enabled/";
            } else if (RtcConfigManager.getInstance().getResolutionAlignment() == 32) {
                fieldTrials = fieldTrials + "QNRTC-ForceSimulcastALignment32/Enabled/";
            }
        }

        if (!TextUtils.isEmpty(setting.getFieldTrials())) {
            fieldTrials = fieldTrials + setting.getFieldTrials();
        }

        // initialize has to run before the builder creates the factory; the internal tracer is
        // turned off here.
        PeerConnectionFactory.InitializationOptions initializationOptions = PeerConnectionFactory.InitializationOptions.builder(context).setEnableInternalTracer(false).setFieldTrials(fieldTrials).createInitializationOptions();
        PeerConnectionFactory.initialize(initializationOptions);

        PeerConnectionFactory.Builder factoryBuilder = PeerConnectionFactory.builder();
        // Without hardware codecs no video factories are set, so the builder's defaults apply.
        if (setting.isHWCodecEnabled()) {
            factoryBuilder.setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglContext));
            // The two false arguments leave the Intel VP8 encoder and H.264 High Profile disabled.
            factoryBuilder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglContext, false, false));
        }

        factoryBuilder.setOptions((PeerConnectionFactory.Options) null);
        factoryBuilder.setAudioDeviceModule(adm);
        PeerConnectionFactory factory = factoryBuilder.createPeerConnectionFactory();
        Logging.i("PeerConnectionFactoryUtils", "Peer connection factory created.");
        if (QNRTCEnv.getLogLevel() != null) {
            // Maps by ordinal, so the QNRTCEnv log level enum has to list its constants in
            // Logging.Severity order. An ordinal past Severity's last constant throws
            // ArrayIndexOutOfBoundsException.
            setLogLevel(Logging.Severity.values()[QNRTCEnv.getLogLevel().ordinal()]);
        }

        return factory;
    }

    private static void setLogLevel(Logging.Severity severity) {
        Logging.enableLogToDebugOutput(severity);
    }

    public static void shutdown() {
        PeerConnectionFactory.stopInternalTracingCapture();
        PeerConnectionFactory.shutdownInternalTracer();
    }
}
