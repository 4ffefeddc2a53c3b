/*
 * Sends one HTTP request per sendRequest call through HttpURLConnection. It returns the response
 * body on status 200 and null otherwise, recording the outcome in errorCode and errorMessage for
 * the getters. Before connecting, resolveHost may append the address that QNRTCEnv's DnsManager
 * resolves as an ip query parameter. POST bodies are sent as UTF-8, optionally gzip-compressed.
 * Each call overwrites the error fields, so read them right after the request.
 */
package com.qiniu.droid.rtc.util;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.Domain;
import com.qiniu.droid.rtc.QNRTCEnv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

import org.webrtc.Logging;

public class HttpConnection {
    private final String requestMethod;
    private final String url;
    private final String body;
    private String contentEncoding;
    private String contentType;
    private int errorCode;
    private String errorMessage;

    public HttpConnection(String method, String url, String body) {
        this.requestMethod = method;
        this.url = url;
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String sendRequest(boolean requestZip) {
        String result = null;
        HttpURLConnection connection = null;

        try {
            URL urlTemp = new URL(this.resolveHost(this.url));
            connection = (HttpURLConnection)urlTemp.openConnection();
            // An empty array is the default, so a null body sends nothing and has length 0.
            byte[] bodyData = new byte[0];
            if (this.body != null) {
                bodyData = this.body.getBytes("UTF-8");
            }

            connection.setRequestMethod(this.requestMethod);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Both the connect and read timeouts are 3000 ms; a timeout ends in the
            // SocketTimeoutException branch.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            boolean doOutput = false;
            if (this.requestMethod.equals("POST")) {
                doOutput = true;
                connection.setDoOutput(doOutput);
                // Fixed-length streaming is used only for uncompressed bodies, because the
                // declared count has to equal the bytes written and the gzip size is not known
                // here.
                if (!requestZip) {
                    connection.setFixedLengthStreamingMode(bodyData.length);
                }
            }

            if (this.contentType == null) {
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            } else {
                connection.setRequestProperty("Content-Type", this.contentType);
            }

            // An explicit contentEncoding takes precedence over the gzip flag.
            if (this.contentEncoding != null) {
                connection.setRequestProperty("Content-Encoding", this.contentEncoding);
            } else if (requestZip) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }

            // A body is written only for POST with non-empty data; other methods never send the
            // body.
            if (doOutput && bodyData.length > 0) {
                OutputStream output = connection.getOutputStream();
                if (requestZip) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Compresses into memory first. Closing outZip writes the gzip trailer before
                    // the bytes are copied out.
                    GZIPOutputStream outZip = new GZIPOutputStream(out);
                    outZip.write(bodyData);
                    outZip.close();
                    output.write(out.toByteArray());
                } else {
                    output.write(bodyData);
                }

                output.flush();
                output.close();
            }

            // Status 200 sets errorCode 0 and returns the body. Any other status sets 20107,
            // stores the error body and returns null.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                this.errorCode = 0;
                InputStream input = connection.getInputStream();
                result = this.readStream(input);
                input.close();
            } else {
                InputStream errStream = connection.getErrorStream();
                String errResponse;
                if (errStream != null) {
                    errResponse = this.readStream(errStream);
                    errStream.close();
                } else {
                    // Some responses have no error stream, so a fixed message that names the URL
                    // is stored instead.
                    errResponse = "NO ERROR RESPONSE FOR " + this.url;
                }

                this.errorCode = 20107;
                this.errorMessage = errResponse;
                Logging.e("HttpConnection", "sendHttpMessage: response code = " + responseCode + ", response = " + errResponse);
            }

            connection.disconnect();
        } catch (SocketTimeoutException timeoutException) {
            result = null;
            this.errorCode = 20105;
            this.errorMessage = timeoutException.getMessage();
            Logging.e("HttpConnection", "SocketTimeoutException: " + timeoutException.getMessage());
        } catch (IOException ioException) {
            result = null;
            this.errorCode = 20106;
            this.errorMessage = ioException.getMessage();
            Logging.e("HttpConnection", "IOException: " + ioException.getMessage());
        } finally {
            // Disconnects on the exception paths as well.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    private String readStream(InputStream is) {
        // The \A delimiter makes the whole stream a single token; an empty stream gives "".
        Scanner s = (new Scanner(is)).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Returns the URL unchanged when no DnsManager is set, when the host is already an IP literal,
     * when parsing fails, or when the lookup fails or finds nothing.
     */
    private String resolveHost(String host) {
        String ip = host;

        try {
            URI uri = new URI(host);
            if (QNRTCEnv.getDnsManager() != null && !DnsManager.validIP(uri.getHost())) {
                try {
                    InetAddress[] addresses = QNRTCEnv.getDnsManager().queryInetAdress(new Domain(uri.getHost()));
                    if (addresses.length > 0) {
                        // Appends the first resolved address, using "?ip=" when the URL has no
                        // query and "&ip=" otherwise. substring(1) drops the first character of
                        // the address's toString form.
                        ip = host + (uri.getQuery() == null ? "?ip=" : "&ip=") + addresses[0].toString().substring(1);
                    }
                } catch (IOException queryException) {
                    Logging.w("HttpConnection", "DnsManager query inet address failed");
                }
            }
        } catch (URISyntaxException syntaxException) {
            Logging.w("HttpConnection", "DnsManager query inet address failed");
        }

        return ip;
    }
}
