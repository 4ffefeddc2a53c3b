/*
 * Copies this process's logcat output into rotating files. init resolves the application context,
 * the pid and a QNRTCLog directory, placed in external app storage when it is mounted and in
 * internal files otherwise, then starts a LogcatDumper thread. That thread reads logcat lines and,
 * while enabled is true, writes those containing the pid to the current file. It ends when it
 * reads a line while disabled, so setEnabled(true) should come before logging starts. setMaxFiles
 * caps how many files survive each rotation.
 */
package com.qiniu.droid.rtc.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.webrtc.Logging;

public class FileLogHelper {
    /**
     * Names carry month, day, hour, minute and second with no year, so two rotations within one
     * second produce the same name.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-HH-mm-ss");
    private static FileLogHelper instance = null;
    private Context context;
    private String logDir;
    private int processId;
    /**
     * Three files are kept by default, and writing stays off until setEnabled(true).
     */
    private int maxFiles = 3;
    private boolean enabled = false;

    /**
     * Synchronized so that concurrent first calls still end up sharing one instance.
     */
    public static synchronized FileLogHelper getInstance() {
        if (instance == null) {
            instance = new FileLogHelper();
        }

        return instance;
    }

    /**
     * A null context is only logged. Otherwise every call starts one more dumper thread, so
     * calling init twice runs two readers.
     */
    public void init(Context context) {
        if (context == null) {
            Logging.e("FileLogHelper", "Error: context is null!");
        } else {
            // The application context is kept so the singleton does not hold on to an Activity.
            this.context = context.getApplicationContext();
            this.processId = android.os.Process.myPid();
            if (Environment.getExternalStorageState().equals("mounted") && this.context.getExternalFilesDir((String)null) != null) {
                this.logDir = this.context.getExternalFilesDir((String)null).getPath() + File.separator + "QNRTCLog";
            } else {
                this.logDir = this.context.getFilesDir().getAbsolutePath() + File.separator + "QNRTCLog";
            }

            Logging.i("FileLogHelper", "FileLogHelper init, log file directory: " + this.logDir);
            (new FileLogHelper.LogcatDumper()).start();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        Logging.i("FileLogHelper", "Log file is " + (this.enabled ? "enabled" : "disabled"));
    }

    /**
     * Read at each rotation, so a change takes effect when the next file is opened.
     */
    public void setMaxFiles(int maxFiles) {
        this.maxFiles = maxFiles;
    }

    /**
     * Sorts files oldest-modified first, so the deletion loop can remove from the front of the
     * list.
     */
    private class ModifiedTimeComparator implements Comparator {
        private ModifiedTimeComparator() {
        }

        @Override
        public int compare(Object o, Object p) {
            return this.compareLastModified((File) o, (File) p);
        }

        public int compareLastModified(File f1, File f2) {
            return f1.lastModified() < f2.lastModified() ? -1 : 1;
        }
    }

    private class LogcatDumper extends Thread {
        private String command = "logcat -v time thread | grep \\\"(\" + mPID + \")\\\"\"";
        private Process logcatProcess;
        private BufferedReader reader;
        private FileOutputStream outputStream;

        @Override
        public void run() {
            try {
                this.logcatProcess = Runtime.getRuntime().exec(this.command);
                this.reader = new BufferedReader(new InputStreamReader(this.logcatProcess.getInputStream()));
                File logDirFile = new File(FileLogHelper.this.logDir);
                if (!logDirFile.exists()) {
                    logDirFile.mkdir();
                }

                File logFile = null;

                while(true) {
                    String line;
                    // The thread ends when logcat closes its output or when a line arrives while
                    // enabled is false. Enabling again afterwards does not restart it; only
                    // another init does.
                    if ((line = this.reader.readLine()) != null && FileLogHelper.this.enabled) {
                        if (line.length() == 0) {
                            continue;
                        }

                        // Start a new log file when none is open yet or the current one reached 3 MB,
                        // then remove the oldest files beyond the limit.
                        if (logFile == null || logFile.length() >= 3145728L) {
                            // The new name comes from the current time. The 3145728-byte limit is
                            // 3 × 1024 × 1024.
                            logFile = new File(logDirFile, FileLogHelper.DATE_FORMAT.format(new Date()) + ".log");
                            Logging.i("FileLogHelper", "FileLogHelper init, log file path: " + logFile.getAbsolutePath());
                            // The previous stream is closed before it is replaced so that its
                            // descriptor is released.
                            if (this.outputStream != null) {
                                this.outputStream.close();
                            }
                            this.outputStream = new FileOutputStream(logFile);
                            // Opening the FileOutputStream already created the new file, so it
                            // counts toward maxFiles and sorts last. With maxFiles 3 and five
                            // files listed, over is 2 and the two oldest are deleted.
                            File[] logFiles = logDirFile.listFiles();
                            List<File> fileList = Arrays.asList(logFiles);
                            Collections.sort(fileList, new FileLogHelper.ModifiedTimeComparator());
                            if (logFiles.length > FileLogHelper.this.maxFiles) {
                                int over = logFiles.length - FileLogHelper.this.maxFiles;

                                for(int i = 0; i < over; ++i) {
                                    fileList.get(i).delete();
                                }
                            }
                        }

                        // A plain substring match on the pid's decimal digits. Rotation runs
                        // before this filter, so a line that is then dropped can still open a new
                        // file.
                        if (!line.contains(Integer.toString(FileLogHelper.this.processId))) {
                            continue;
                        }

                        this.outputStream.write((line + "\n").getBytes());
                        continue;
                    }

                    return;
                }
            } catch (IOException dumpException) {
                Logging.e("FileLogHelper", "Error on dumping log: " + dumpException.getMessage());
            } finally {
                // Runs on every exit path, destroying the logcat child process so it does not
                // outlive the thread.
                if (this.logcatProcess != null) {
                    this.logcatProcess.destroy();
                    this.logcatProcess = null;
                }

                if (this.reader != null) {
                    try {
                        this.reader.close();
                        this.reader = null;
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }

                if (this.outputStream != null) {
                    try {
                        this.outputStream.close();
                        this.outputStream = null;
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }

                Logging.i("FileLogHelper", "FileLogHelper stop.");
            }

        }
    }
}
