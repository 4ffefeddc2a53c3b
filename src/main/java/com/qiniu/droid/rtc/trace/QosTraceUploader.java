/*
 * Sends peer-connection trace events to a remote HTTP endpoint and builds the JSON text used as
 * their args. A caller reports through reportQuoted, for plain text that gets escaped and quoted,
 * or reportRaw, for text that is already JSON. When the uploader is enabled, send starts a
 * background task that wraps the event in a one-element JSON array and signs it with a SHA-1 hex
 * token of id plus time. The task then POSTs the event through postJson. The static describe
 * helpers produce JSON object text for session descriptions, tracks and streams, meant for
 * reportRaw.
 */
package com.qiniu.droid.rtc.trace;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.SessionDescription;

public class QosTraceUploader {
    private static class TraceEvent {
        private String method;
        private String id;
        private long time;
        private String args;

        public TraceEvent(String method, String id, long time, String args) {
            this.method = method;
            this.id = id;
            this.time = time;
            this.args = args;
        }

        /**
         * Only args is inserted verbatim, so it must already be a complete JSON value, while
         * method and id are wrapped in quotes. Example: method a, id p1, time 5 and args [1] give
         * {"method":"a","id":"p1","time":5,"args":[1]}.
         */
        public String toJson() {
            StringBuilder sb = new StringBuilder();
            sb.append("{").append("\"method\":").append("\"").append(method).append("\"")
                    .append(",\"id\":").append("\"").append(id).append("\"")
                    .append(",\"time\":").append(time)
                    .append(",\"args\":").append(args)
                    .append("}");
            return sb.toString();
        }

        public String toJsonArray() {
            return "[" + toJson() + "]";
        }
    }

    private static class UploadTask extends AsyncTask {
        TraceEvent event;

        UploadTask(TraceEvent event) {
            this.event = event;
        }

        /**
         * The urls argument is ignored, and the event id goes into the pc query parameter. A
         * non-200 reply is only logged and an exception is only printed. The finally block
         * disconnects any connection that was opened.
         */
        protected Void upload(String... urls) {
            HttpURLConnection con = null;
            try {
                String url = "http://trace.example/v1/pctrace?pc=" + event.id;
                con = (HttpURLConnection) postJson("POST", url, sha1(event.id + event.time), "application/json",
                        event.toJsonArray());
                int code = con.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    Logging.e("QosTraceUpload", "upload fail, code: " + code + ", response: " + con.getResponseMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because send passes a String[] as the whole varargs array.
            return upload((String[]) objects);
        }
    }

    /**
     * While false, send drops events without starting a task.
     */
    private boolean enabled = false;

    public QosTraceUploader(boolean enabled) {
        this.enabled = enabled;
    }

    private void send(TraceEvent event) {
        if (enabled) {
            // Each event gets its own task and its own HTTP request; events are not batched.
            new UploadTask(event).execute(new String[0]);
        }
    }

    public void reportQuoted(String method, String id, long time, String args) {
        // arg is a string, need to add quote
        send(new TraceEvent(method, id, time, "\"" + escapeJson(args) + "\""));
    }

    private static String escapeJson(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public void reportRaw(String method, String id, long time, String args) {
        // args is a array, json or array with quote
        send(new TraceEvent(method, id, time, args));
    }

    public static String describeSdp(SessionDescription sdp) {
        StringBuilder sb = new StringBuilder();
        // CR is dropped and each LF becomes the two characters backslash and n, so a CR LF line
        // ending turns into one escaped newline inside the JSON string.
        String sdpString = sdp.description.replace("\r", "").replace("\n", "\\n");
        sb.append("{")
                .append("\"type\":")
                .append("\"").append(sdp.type.name()).append("\"")
                .append(",\"sdp\":")
                .append("\"").append(sdpString).append("\"")
                .append("}");
        return sb.toString();
    }

    public static String describeStreams(String track, MediaStream[] streams) {
        List<String> s = new ArrayList<>();
        // A null array yields an empty streams list.
        if (streams != null) {
            for (MediaStream stream : streams) {
                s.add(stream.getId());
            }
        }
        return describeTrackStreams(track, s);
    }

    /**
     * Builds text such as {"track":"t1","streams":["a","b"]}, and a null or empty list gives
     * "streams":[]. Stream ids are escaped; the track id is not.
     */
    public static String describeTrackStreams(String track, List<String> streams) {
        StringBuilder streamsArr = new StringBuilder();
        streamsArr.append("[");
        boolean first = true;
        if (streams != null) {
            for (String stream : streams) {
                if (!first) {
                    streamsArr.append(",");
                }
                first = false;
                streamsArr.append("\"").append(escapeJson(stream)).append("\"");
            }
        }
        streamsArr.append("]");

        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append("\"track\":").append("\"").append(track).append("\"")
                .append(",\"streams\":")
                .append(streamsArr.toString())
                .append("}");
        return sb.toString();
    }

    public static String describeStream(MediaStream stream) {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append("\"streams\":")
                .append("\"").append(stream.toString()).append("\"")
                .append("}");
        return sb.toString();
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first: n starts as the high nibble
     * and is then replaced by the low one. Example: byte 0xAF is -81 and sign-extends to
     * 0xFFFFFFAF. The >>> 4 and & 0xf steps give 10 ('a'), then b & 0xf gives 15 ('f').
     */
    private static String toHex(byte[] bytes) {
        StringBuilder r = new StringBuilder();
        for (byte b : bytes) {
            int n = (b >>> 4) & 0xf;
            for (int i = 0; i < 2; i++) {
                char c;
                if (n >= 0 && n <= 9) {
                    c = (char) ('0' + n);
                } else {
                    c = (char) ('a' + (n - 10));
                }
                r.append(c);
                n = b & 0xf;
            }
        }
        return r.toString();
    }

    /**
     * Returns the 40-character lowercase hex SHA-1 digest of the UTF-8 bytes of msg, which upload
     * sends as the PCToken header.
     */
    private static String sha1(String msg) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] bytes = msg.getBytes("UTF-8");
        md.update(bytes, 0, bytes.length);
        return toHex(md.digest());
    }

    /**
     * getOutputStream already opens the connection, so the later connect call has no further
     * effect. The caller reads the response through getResponseCode.
     */
    private static URLConnection postJson(String method, String urlString, String pcToken, String contentType, String jsonBody) throws IOException {
        URL url = new URL(urlString);
        URLConnection con = url.openConnection();
        HttpURLConnection http = (HttpURLConnection) con;
        http.setDoInput(true); // Allow Inputs
        http.setDoOutput(!method.equals("GET")); // Allow Outputs
        http.setRequestMethod(method); // Set HTTP Method
        http.setRequestProperty("PCToken", pcToken);
        http.setRequestProperty("Content-Type", contentType); // Set Request Content Type

        // write json
        OutputStream os = new BufferedOutputStream(http.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "utf-8"));
        writer.write(jsonBody);

        writer.flush();
        writer.close();
        os.close();

        con.connect();
        return con;
    }
}
