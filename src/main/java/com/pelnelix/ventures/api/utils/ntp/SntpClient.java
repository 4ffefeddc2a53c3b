/*
 * Queries an NTP server once over UDP and stores the corrected time. getNtpTime is meaningful only
 * after requestTime has returned true, and it keeps the last successful result. The request and
 * the reply share one 48-byte buffer: the client writes its mode, version and transmit stamp, and
 * the server's reply overwrites the buffer with the originate, receive and transmit stamps.
 */
package com.pelnelix.ventures.api.utils.ntp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTP（RFC 4330）取网络时间：向服务器 123 端口发一个客户端请求，
 * 用往返时间校正，得到本地此刻对应的网络时间（毫秒）
 */
public class SntpClient {
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    // 1900-01-01 到 1970-01-01 的秒数
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private long mNtpTime;

    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // receive waits at most timeout milliseconds. A timeout, like any other failure, makes
            // requestTime return false and leaves mNtpTime unchanged.
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);
            // The first byte packs version 3 into bits 3-5 and client mode 3 into bits 0-2: 3 | (3
            // << 3) = 27, with leap indicator 0.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            long requestTime = System.currentTimeMillis();
            // A monotonic millisecond counter measures the round trip, so wall-clock changes
            // during the request do not distort it.
            long requestTicks = System.nanoTime() / 1000000L;
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(request);

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = System.nanoTime() / 1000000L;
            // The request wall time is advanced by the measured round trip. For example, a request
            // at 1,000,000 ms with 80 ms elapsed gives 1,000,080.
            long responseTime = requestTime + (responseTicks - requestTicks);

            // Under SNTP the server echoes the client's transmit stamp in the originate field, so
            // this value is the requestTime that was sent.
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);

            // Standard SNTP offset ((T2 - T1) + (T3 - T4)) / 2. With T1 1000, T2 1550, T3 1560 and
            // T4 1080 it gives (550 + 480) / 2 = 515 ms.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            mNtpTime = responseTime + clockOffset;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    public long getNtpTime() {
        return mNtpTime;
    }

    /**
     * Reads a big-endian unsigned 32-bit value. The first byte is widened to long before shifting,
     * so values at or above 2^31 stay positive.
     */
    private long read32(byte[] buffer, int offset) {
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // NTP stamps are seconds since 1900 plus a 32-bit binary fraction. A fraction of
        // 0x80000000 is half a second, so it adds 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds);
        // Milliseconds are scaled to a 32-bit fraction: 250 ms gives 250 * 2^32 / 1000 =
        // 0x40000000.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        // The lowest fraction byte gets random bits instead of the computed byte. That byte is
        // worth well under a microsecond.
        buffer[offset] = (byte) (Math.random() * 255.0);
    }
}
