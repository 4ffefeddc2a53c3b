/*
 * Copies this process's lines for one logcat tag into rotating files in an app-private directory.
 * init picks the directory and records the pid, and it must run before start2, which starts a
 * LogcatReader thread only when initialized and not already running. The reader runs logcat as a
 * child process and appends each line that contains the pid to the current file. It rolls to a new
 * file at 3 MiB and prunes the oldest files. stop only clears the running flag; the thread sees it
 * at its next loop check, which can wait for the next logcat line.
 */
package filelog;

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

public class FileLogger {

    /**
     * Month-day-hour-minute-second stamp with no year, used in the names of rotated files.
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-HH-mm-ss");

    public volatile boolean running = false;  // main threads and LogcatReader thread are all use this
    public volatile boolean initialized = false;  // only init/start2/stop use this
    public String logDir;
    public int maxFiles = 3;
    public Context context;
    public int pid;

    public static FileLogger instance = null;

    /**
     * Holds the thread started by the latest start2. An older reader compares itself to this field
     * and exits once they differ, so a quick stop then start2 leaves only one thread writing.
     */
    private volatile LogcatReader currentReader = null;

    public FileLogger() {
    }

    public static synchronized FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }

    /**
     * A null context leaves initialized false, so later start2 and stop calls only log an error.
     */
    public void init(Context context) {
        if (context == null) {
            LogUtil2.log.error("FileLogHelper", "Error: context is null!");
            return;
        }

        this.context = context.getApplicationContext();
        pid = android.os.Process.myPid();

        // SD card is ready or not
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Uses the external app files directory when storage is mounted and that directory is
        // available, and internal app storage otherwise; both get a "Pili" subdirectory.
        if (sdCardExist && this.context.getExternalFilesDir(null) != null) {
            logDir = this.context.getExternalFilesDir(null).getPath() + File.separator + "Pili";
        } else {
            logDir = this.context.getFilesDir().getAbsolutePath() + File.separator + "Pili";
        }

        initialized = true;
        LogUtil2.log.info("FileLogHelper", "FileLogHelper init, log file directory: " + logDir);
    }

    public synchronized void start2() {
        if (!initialized){
            LogUtil2.log.error("FileLogHelper", "Can not start log file, must call StreamingEnv.init first!!!");
        } else if (running) {
            LogUtil2.log.info("FileLogHelper", "Already started!");
        } else {
            running = true;
            // Assigned before start so the new thread's currentReader == this check passes from
            // its first iteration.
            currentReader = new LogcatReader();
            currentReader.start();
        }
    }

    public synchronized void stop() {
        if (!initialized) {
            LogUtil2.log.error("FileLogHelper", "Log helper is not working, must call StreamingEnv.init first!!!");
        } else {
            LogUtil2.log.info("FileLogHelper", "stop log file!");
            running = false;
        }
    }

    public String getLogDir() {
        return logDir;
    }

    public class LogcatReader extends Thread {
        public Process process = null;
        public BufferedReader reader;
        public FileOutputStream output;

        @Override
        public void run() {
            String line;

            try {
                // threadtime format, with the one tag at verbose level and every other tag
                // silenced by *:S.
                process = Runtime.getRuntime().exec("logcat -v threadtime PLDroidMediaStreaming:V *:S");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdir();
                }

                File out = null;
                // The reader identity is tested both before and after the blocking readLine, so a
                // line that arrives after a newer reader took over is dropped rather than written.
                // A null line means logcat ended.
                while (running && currentReader == this && (line = reader.readLine()) != null && currentReader == this) {
                    if (line.length() == 0) {
                        continue;
                    }

                    // Rolls over when no file is open yet or the current file has reached
                    // 3,145,728 bytes; out.length() reads the size on disk, so the check runs on
                    // every line.
                    if (out == null || out.length() >= 3 * 1024 * 1024) {  // >= 3M
                        out = new File(dir, AppInfo.getAppName(context) + "_" + dateFormat.format(new Date()) + ".log");
                        LogUtil2.log.info("FileLogHelper", "FileLogHelper init, log file path: " + out.getAbsolutePath());
                        if (output != null) {
                            output.close();
                        }
                        // Opening the stream creates the file, so the listing below already
                        // includes it.
                        output = new FileOutputStream(out);

                        File[] files = dir.listFiles();
                        List<File> fileList = Arrays.asList(files);
                        // Sorted oldest first. With maxFiles 3 and 5 entries, count is 2 and the
                        // two oldest are deleted, keeping the file just opened because it is the
                        // newest.
                        Collections.sort(fileList, new FileAgeComparator());
                        if (files.length > maxFiles) {
                            int count = files.length - maxFiles;
                            for (int i = 0; i < count; i++) {
                                fileList.get(i).delete();
                            }
                        }
                    }

                    // Substring match on the pid digits, so a line where those digits appear
                    // elsewhere, such as in a thread id or the message, is kept too.
                    if (line.contains(Integer.toString(pid))) {
                        output.write((line + '\n').getBytes());
                    }
                }
            } catch (IOException e) {
                LogUtil2.log.error("FileLogHelper", "Error on dumping log: " + e.getMessage());
            } finally {
                // Destroying the process ends the logcat child. This cleanup also runs when the
                // loop ends normally after stop.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.flush();
                        output.close();
                        output = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                LogUtil2.log.info("FileLogHelper", "FileLogHelper stop.");
            }
        }
    }

    public class FileAgeComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // Orders by ascending modification time, so older files come first.
            return f1.lastModified() < f2.lastModified() ? -1 : 1;
        }
    }
}
