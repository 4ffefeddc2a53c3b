/*
 * Records microphone audio to AAC files in a SoundRecorder folder on external storage using a
 * background thread, and converts files to and from Base64. A lazily created single instance holds
 * one worker thread, the current MediaRecorder and the file path. startRecording sets isRunning
 * and the worker's isRecording flag; the worker polls every 200 ms and creates the recorder on its
 * first recording pass. stopRecording clears isRecording; the worker then stops and releases the
 * recorder and clears isRunning so the thread ends. stopRecording returns the path at once, before
 * the worker has stopped the recorder.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 语音录制工具类，录制为aac文件
 */

public class RecordUtils {

    private static RecordUtils instance = null;
    private String mFilePath;  //文件路径
    private MediaRecorder mRecorder;//录音类
    private static final int MAX_LENGTH = 1000 * 60;// 最大录音时长60秒
    private RecordAsyk recordAsyk;
    private volatile boolean isRunning;//录音线程循环开关

    /**
     * Creates the single instance on the first call, with the check repeated under the class lock.
     */
    public static RecordUtils getInstance(){
        if (instance == null){
            synchronized (RecordUtils.class){
                if (instance == null){
                    instance = new RecordUtils();
                }
            }
        }
        return instance;
    }

    /**
     * isRunning is set before the thread starts so a new worker's loop does not exit at once. A
     * live worker is reused, unless it is still stopping, in which case it is awaited first.
     */
    public void startRecording(){
        // A live worker with isRecording false has been told to stop; join waits, with no timeout,
        // until it releases the recorder and exits.
        if (recordAsyk != null && recordAsyk.isAlive() && !recordAsyk.isRecording){
            try {
                recordAsyk.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isRunning = true;
      // 上一次录音结束后线程已退出，需要重新创建
      if (recordAsyk == null || !recordAsyk.isAlive()){
          recordAsyk = new RecordAsyk();
          recordAsyk.setRecording(true);
          recordAsyk.start();

      }
      // Also restarts a reused worker that is still alive.
      recordAsyk.setRecording(true);
    }

    //设置录音文件名和路径
    private void setFileNameAndPath() {
        // Names such as record_<millis>.aac keep each recording in its own file.
        String mFileName = "record_" + System.currentTimeMillis() + ".aac";
        mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(mFilePath + "/SoundRecorder/");
        if (!file.exists()) {
            file.mkdirs();
        }
        // mFilePath first holds the storage root and is then replaced by the full file path.
        mFilePath = mFilePath + "/SoundRecorder/" + mFileName;
    }

    private class RecordAsyk extends Thread{
        private volatile boolean isRecording = false;

        public void setRecording(boolean recording) {
            isRecording = recording;
        }

        @Override
        public void run() {
            super.run();
            while (isRunning){
                if (isRecording){
                    try {
                        // Each recording pass waits 200 ms, so recording starts up to 200 ms after
                        // startRecording and the worker polls at that rate.
                        sleep(200);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mRecorder == null) {
                        setFileNameAndPath();//初始化录音文件名和路径
                        mRecorder = new MediaRecorder();
                        //设置声音来源：麦克风
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

                        //设置输出格式：AAC_ADTS
                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                        mRecorder.setOutputFile(mFilePath);//设置录音文件保存路径
                        //设置音频编码：aac
                        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        mRecorder.setAudioChannels(1);// 设置录音的声道，1为单声道，2为立体声。
                        mRecorder.setAudioSamplingRate(44100);// 设置录音的采样率
                        mRecorder.setAudioEncodingBitRate(192000);// 设置录音的编码位率
                        mRecorder.setMaxDuration(MAX_LENGTH);
                        // On failure the path becomes null and isRecording false, so the next pass
                        // ends the thread and stopRecording returns null.
                        try {
                            mRecorder.prepare();//准备开始录音
                            mRecorder.start();
                        } catch (Exception e) {
                            Log.e("info", "prepare() failed");
                            mRecorder.release();
                            mRecorder = null;
                            mFilePath = null;
                            isRecording = false;
                        }
                    } else {
                        continue;
                    }
                }else { //停止录音，释放内存
                    // stop() can throw when nothing was captured; finally still releases the
                    // recorder and clears isRunning, ending the loop.
                    try {
                        if (mRecorder != null) {
                            mRecorder.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (mRecorder != null) {
                            mRecorder.release();
                            mRecorder = null;
                        }
                        isRunning = false;
                    }
                }
            }
        }
    }


    public String stopRecording(){
        // Only signals the worker; the path is read before the recorder has stopped.
        if(recordAsyk != null && recordAsyk.isAlive()){
            recordAsyk.setRecording(false);
        }
        return mFilePath;
    }

    public void deldeRecord(String path){//删除文件
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将本地文件转成Base64字符串
     */
    public static String encodeBase64File(String filePath) throws Exception {
        File file = new File(filePath);
        FileInputStream inputFile = new FileInputStream(file);
        // The buffer is sized from the file length, and Base64.DEFAULT output has line breaks.
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }


    /**
     * 将Base64字符串转换成本地文件
     */
    public static void decoderBase64File(String base64Code, String savePath) throws Exception {
        // The stream is closed in finally even if the write fails.
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(savePath);
        try {
            out.write(buffer);
        } finally {
            out.close();
        }
    }



}
