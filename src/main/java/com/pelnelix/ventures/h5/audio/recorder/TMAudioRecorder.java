/*
 * Records microphone audio to an AAC file under the app's external music directory, for at most a
 * timeout, and reports each outcome as a JSON object through a listener. startRecordAudio checks
 * that recording is not running and that permissions are granted, then startRecord prepares
 * MediaRecorder and a new file, and startTimer counts elapsed time. Recording ends on an explicit
 * stopRecordAudio call or when the timer finishes, and both cases go through the same stop path.
 * One shared instance holds the recorder, file, timer and listener, so only one recording can run
 * at a time.
 */
package com.pelnelix.ventures.h5.audio.recorder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.Random;

/**
 * 录制音频.
 */
public class TMAudioRecorder {
    private static final String TAG = "TMAudioRecorder";
    /**
     * Sent as the "code" property of every callback JSON; only SUCCESS also carries a file path
     * and duration.
     */
    public final static int ERROR_CODE_UNKNOWN = -1;
    public final static int ERROR_CODE_SUCCESS = 0;
    public final static int ERROR_CODE_NO_RECORDING = 1;
    public final static int ERROR_CODE_RECORDING = 2;
    public final static int ERROR_CODE_NO_PERMISSIONS = 3;
    public final static int ERROR_CODE_START_RECORDING = 4;
    public final static int ERROR_CODE_RECORD_TOO_SHORT = 5;

    /**
     * Both permissions must be granted before a recording starts.
     */
    private final String[] permissions = new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private MediaRecorder audioRecord;
    private boolean isRecording;
    private File recordFile;
    private CountDownTimer countDownTimer;
    /**
     * Elapsed seconds counted by timer ticks rather than measured from the clock.
     */
    private double recordDuration = 0;
    private RecordAudioListener recordAudioListener;

    /**
     * The holder class creates the instance only when getInstance first touches it, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class TMAudioRecorderInstance {
        private static final TMAudioRecorder instance = new TMAudioRecorder();
    }

    private TMAudioRecorder() {
    }

    public static TMAudioRecorder getInstance() {
        return TMAudioRecorderInstance.instance;
    }

    /**
     * 开始录制音频
     *
     * @param timeout             录制超时时长，单位：秒
     * @param recordAudioListener 录音结果回调
     */
    public void startRecordAudio(Context context, int timeout, RecordAudioListener recordAudioListener) {
        // This runs before the listener is replaced, so the busy result goes to the listener of
        // the recording already in progress.
        if (isRecording) {
            callback(ERROR_CODE_RECORDING, "正在录音");
            return;
        }
        this.recordAudioListener = recordAudioListener;
        //判断权限
        PackageManager pm = context.getPackageManager();
        boolean permission = true;
        // The loop stops at the first permission not granted, leaving permission false.
        for (String p : permissions) {
            permission = pm.checkPermission(p, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (!permission) {
                break;
            }
        }
        if (!permission) {
            // Permissions are requested and NO_PERMISSIONS is reported at once without waiting for
            // the user, so the caller must start again once access is granted.
            AndPermission.with(context)
                    .permission(permissions)
                    .start();
            callback(ERROR_CODE_NO_PERMISSIONS, "没有权限");
            return;
        }

        //录制时间
        if (timeout <= 0) {
            // A zero or negative timeout means a 30 second limit.
            timeout = 30;
        }
        startRecord(context);
        // startRecord has already reported its own failure through the callback, so no timer is
        // started and no start result is sent.
        if (!isRecording) {
            return;
        }
        startTimer(timeout);
        callback(ERROR_CODE_START_RECORDING, "已开始录制");
    }

    private void startTimer(int timeout) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        recordDuration = 0;
        // Ticks every 100 ms over timeout seconds; for the 30 second default that gives roughly
        // 300 ticks.
        countDownTimer = new CountDownTimer(timeout * 1000, 100) {
            @Override
            public void onTick(long l) {
                // Each tick adds 0.1 s, so 25 ticks give about 2.5 s; floating-point addition can
                // make the sum differ slightly from the exact tenths.
                recordDuration += 0.1;
                Log.i(TAG, "已录制：" + recordDuration + "秒");
            }

            @Override
            public void onFinish() {
                // When the timeout ends, this path reports to the listener exactly as a manual
                // stop does.
                stopRecordAudio();
            }
        };
        countDownTimer.start();
    }

    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 关闭录音
     */
    public void stopRecordAudio() {
        // Calling stop twice, or after the timer has already stopped, gives NO_RECORDING instead
        // of a second result.
        if (!isRecording) {
            callback(ERROR_CODE_NO_RECORDING, "未开始录音");
            return;
        }
        stopTimer();
        stopRecord();
        // A null file means stopRecord failed and deleteFile has already reported UNKNOWN, so
        // nothing more is sent.
        if (recordFile == null) {
            return;
        }
        // Fewer than 10 ticks, for example 0.7 s, is treated as too short; the file is kept on
        // disk and its path is not reported.
        if (recordDuration < 1) {
            //时间太短了，暂时定为1秒
            callback(ERROR_CODE_RECORD_TOO_SHORT, "录制时间太短了");
            return;
        }
        // The file path and the elapsed seconds go to the listener; the duration is cut to an int
        // there, so 3.7 becomes 3.
        callback(ERROR_CODE_SUCCESS, "", recordFile.getAbsolutePath(), recordDuration);
    }

    /**
     * 录制音频
     */
    private void startRecord(Context context) {
        try {
            //设置音源
            audioRecord = new MediaRecorder();
            audioRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
            audioRecord.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            audioRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);


            // Files go into a tm_audio_recorder folder under the app's external music directory,
            // which is created if absent.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "tm_audio_recorder");
            if (!file.exists()) {
                boolean result = file.mkdirs();
                if (!result) {
                    audioRecord.release();
                    audioRecord = null;
                    callback(ERROR_CODE_UNKNOWN, "创建目录失败");
                    return;
                }
            }
            Random r = new Random();
            // The name is the current time in milliseconds, an underscore and a random number from
            // 0 to 999999, so two recordings in the same millisecond are unlikely to clash.
            recordFile = new File(file.getAbsolutePath(), System.currentTimeMillis() + "_" + r.nextInt(1000000) + ".aac");
            Log.i(TAG, "path:" + recordFile.getAbsolutePath());
            // createNewFile returns false if a file with that name already exists, which is
            // reported as a failure.
            boolean result = recordFile.createNewFile();
            if (!result) {
                audioRecord.release();
                audioRecord = null;
                callback(ERROR_CODE_UNKNOWN, "创建文件失败");
                return;
            }
            audioRecord.setOutputFile(recordFile.getAbsolutePath());
            audioRecord.prepare();
            audioRecord.start();
            isRecording = true;
        } catch (Exception e) {
            // Any exception from setup, prepare or start discards the recorder and the partial
            // file and reports UNKNOWN with the exception message.
            deleteFile(e.getMessage());
        }
    }

    /**
     * 停止录制
     */
    private void stopRecord() {
        try {
            // The flag is cleared first so the recorder counts as stopped even if stop throws.
            isRecording = false;
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            // If MediaRecorder.stop throws, for example when almost no audio was captured, the
            // file is discarded and recordFile becomes null.
            deleteFile(e.getMessage());
        }
    }

    /**
     * audioRecord must be non-null here. The file is deleted and the field cleared, and then
     * UNKNOWN is reported with the exception message.
     */
    private void deleteFile(String msg) {
        audioRecord.reset();
        audioRecord.release();
        audioRecord = null;
        if (recordFile != null && recordFile.exists()) {
            recordFile.delete();
        }
        recordFile = null;
        callback(ERROR_CODE_UNKNOWN, msg);
    }

    private void callback(int error_code, String msg) {
        // An empty path makes the full callback leave out file_path and duration.
        callback(error_code, msg, "", -1);
    }

    private void callback(int error_code, String msg, String filePath, double duration) {
        if (recordAudioListener != null) {
            JsonObject jo = new JsonObject();
            jo.addProperty("code", error_code);
            jo.addProperty("message", msg);
            // Only a successful stop passes a non-empty path, so only SUCCESS results contain
            // file_path and duration.
            if (!TextUtils.isEmpty(filePath)) {
                jo.addProperty("file_path", filePath);
                jo.addProperty("duration", (int) duration);
            }
            recordAudioListener.recordAudioCallback(jo);
        }
    }
}
