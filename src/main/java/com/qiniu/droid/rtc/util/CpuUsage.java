/*
 * Estimates system-wide CPU busy percentage from the aggregate first line of /proc/stat, and only
 * on API levels below 26; on later levels getCpuUsage returns 0 without reading anything. The
 * static prev fields hold the previous sample, so the first call only records a baseline and
 * returns 0. Each later call measures the interval since the sample the prior call stored, and all
 * callers share that one history.
 */
package com.qiniu.droid.rtc.util;

import android.os.Build;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class CpuUsage {
    public static Map<String, CpuUsage> instances = new HashMap();
    private static boolean firstRead = true;
    private static double prevTotalTime = 0.0D;
    private static double prevIdleTime = 0.0D;

    public CpuUsage() {
    }

    public static double getCpuUsage() {
        double cpuUsage = 0.0D;
        RandomAccessFile reader = null;
        if (Build.VERSION.SDK_INT < 26) {
            if (firstRead) {
                firstRead = false;

                try {
                    reader = new RandomAccessFile("/proc/stat", "r");
                    // Field 5 of the "cpu" line is the idle time, the other fields sum up to the busy time.
                    String[] RAFLine = reader.readLine().split(" ");
                    // Splitting on single spaces leaves an empty token after "cpu" because of its
                    // double space, so indexes 2 to 8 are user, nice, system, idle, iowait, irq
                    // and softirq.
                    prevIdleTime = Double.parseDouble(RAFLine[5]);
                    prevTotalTime = Double.parseDouble(RAFLine[2]) + Double.parseDouble(RAFLine[3]) + Double.parseDouble(RAFLine[4]) + Double.parseDouble(RAFLine[6]) + Double.parseDouble(RAFLine[8]) + Double.parseDouble(RAFLine[7]);
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                } finally {
                    StreamHelper.closeSilently(reader);
                }

                return cpuUsage;
            }

            try {
                reader = new RandomAccessFile("/proc/stat", "r");
                String[] RAFLine = reader.readLine().split(" ");
                double idleTime = Double.parseDouble(RAFLine[5]);
                double totalTime = Double.parseDouble(RAFLine[2]) + Double.parseDouble(RAFLine[3]) + Double.parseDouble(RAFLine[4]) + Double.parseDouble(RAFLine[6]) + Double.parseDouble(RAFLine[8]) + Double.parseDouble(RAFLine[7]);
                // When neither counter moved, the division is skipped and 0 is returned. Example:
                // busy 1000 to 1100 and idle 4000 to 4300 gives 100 * 100 / 400 = 25.
                if (0.0D != totalTime + idleTime - (prevTotalTime + prevIdleTime)) {
                    cpuUsage = CommonUtils2.divideSafe(100.0D * (totalTime - prevTotalTime), totalTime + idleTime - (prevTotalTime + prevIdleTime), 2);
                    // Keeps the result within 0 to 100 even if the counters go backwards or jump
                    // between samples.
                    if (cpuUsage < 0.0D) {
                        cpuUsage = 0.0D;
                    } else if (cpuUsage > 100.0D) {
                        cpuUsage = 100.0D;
                    }
                }

                // Stored after computing, so the next call measures only the time since this one.
                prevTotalTime = totalTime;
                prevIdleTime = idleTime;
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } finally {
                StreamHelper.closeSilently(reader);
            }
        }

        return cpuUsage;
    }
}
