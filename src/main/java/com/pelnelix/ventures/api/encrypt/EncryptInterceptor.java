/*
 * OkHttp interceptor that can first append the device id as device_no, either to GET query strings
 * or to POST JSON bodies. It then encrypts the request and decrypts the reply when the request
 * carries tmencrypt equal to "1" together with tmtimestamp and tmrandomnum headers. In that
 * encrypted path the timestamp is replaced by the first time obtained from the NTP host list, or
 * by the local clock if none answers. That one timestamp and the random number then feed the
 * tmencryptkey header, the request encryption and the response decryption. Because the device_no
 * step runs first, the added parameter ends up inside the encrypted payload.
 */
package com.pelnelix.ventures.api.encrypt;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.api.utils.ntp.SntpClient;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.encrypt.Encrypt;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EncryptInterceptor implements Interceptor {

    public static final String TAG = "EncryptInterceptor";
    /**
     * Set only by the Context constructor; with the no-argument constructor it stays null, and the
     * device_no step is skipped.
     */
    private String deviceNo;

    public EncryptInterceptor() {
    }

    public EncryptInterceptor(Context context) {
        String androidId = TMAndroid.getAndroidId(context);
        deviceNo = androidId;
    }

    /**
     * Hosts are tried in this order; a comma-separated ntp.hosts system property, when set,
     * replaces the built-in list entirely.
     */
    private final String[] ntpServerHost = System.getProperty("ntp.hosts") != null ? System.getProperty("ntp.hosts").split(",") : new String[]{"cn.ntp.org.cn","edu.ntp.org.cn","cn.pool.ntp.org","time.apple.com","ntp3.aliyun.com",
            "hk.ntp.org.cn","tw.ntp.org.cn","jp.ntp.org.cn","kr.ntp.org.cn","sgp.ntp.org.cn","us.ntp.org.cn",
            "de.ntp.org.cn","ina.ntp.org.cn"};

	/**
	 * The tm* header values are read from the caller's original request before anything is
	 * rebuilt, so later rewrites never change which values are checked.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
    public Response intercept(Chain chain) throws IOException {

        Headers.Builder headerBuilder = chain.request().headers().newBuilder();

        String tmEncrypt = headerBuilder.get("tmencrypt");
        String tmTimeStamp = headerBuilder.get("tmtimestamp");
        String tmRandomNum = headerBuilder.get("tmrandomnum");

        Request request = chain.request();
        //附加device_no参数
        String  method = request.method();
        // TextUtils.isEmpty treats null and "" alike, so no device id means no change; methods
        // other than GET and POST are also left as they are.
        if(!TextUtils.isEmpty(deviceNo)) {
            if ("GET".equals(method)) {
                String oldUrl = request.url().toString();
                TMLog.i(TAG, "url  " + oldUrl);
                int index = oldUrl.indexOf("?");
                String url;
                // With no '?' (index -1) or a '?' at position 0, "?device_no=X" is appended;
                // "/items?" gets "device_no=X" directly; "/items?a=1" becomes
                // "/items?a=1&device_no=X".
                if(index<=0){
                    url = oldUrl + "?device_no="+deviceNo;
                }else if(index==oldUrl.length()-1){
                    url = oldUrl + "device_no="+deviceNo;
                }else{
                    url = oldUrl+ "&device_no="+deviceNo;
                }
                request = request.newBuilder().url(url).build();
            } else if ("POST".equals(method)) {
                RequestBody requestBody = request.body();
                if (requestBody != null) {
                    TMLog.i(TAG, "encrypt post body");
                    // A body that does not parse to a JSON object (a parse error, or null for
                    // empty text) is sent unchanged without device_no.
                    String body = getRequestBody(requestBody);
                    JsonObject json = null;
                    try {
                        json = new Gson().fromJson(body, JsonObject.class);
                    } catch (JsonParseException e) {
                        TMLog.i(TAG, "post body is not a json object");
                    }
                    if (json != null) {
                        json.addProperty("device_no", deviceNo);
                        // The rebuilt body is labeled as UTF-8 JSON whatever content type the
                        // original had.
                        RequestBody requestBodyNew = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
                        request = request.newBuilder().post(requestBodyNew).build();
                    }
                }
            }
        }

        // All four conditions are needed; when they hold, the caller's timestamp is kept only for
        // the null check and is overwritten below.
        if (tmEncrypt != null && tmEncrypt.equals("1") && tmTimeStamp != null && tmRandomNum != null) {
            long start = System.currentTimeMillis();
            // Up to 13 hosts with the default list are queried one after another, stopping at the
            // first result other than -1; if the last host also fails, the local clock is used
            // instead.
            for (int i = 0; i < ntpServerHost.length; i++) {
                Log.i(TAG, "开始校准时间：" + start + "," + ntpServerHost[i]);
                long ntpTime = getTimeFromNtpServer(ntpServerHost[i]);
                Log.i(TAG, "校准的时间为：" + ntpTime);
                if (ntpTime != -1L) {
                    tmTimeStamp = String.valueOf(ntpTime);
                    break;
                } else if (i == ntpServerHost.length - 1) {
                    tmTimeStamp = String.valueOf(System.currentTimeMillis());
                }
            }
            long mid = System.currentTimeMillis();
            Log.i(TAG, "结束校准时间：" + mid);
            Log.i(TAG, "校准时间总耗时：" + (mid - start));

            String tmEncryptKey = getEncryptKey(tmTimeStamp, tmRandomNum);
            Log.i(TAG, "tmEncrypt = " + tmEncrypt + ", tmTimeStamp = " + tmTimeStamp + ", tmRandomNum = " + tmRandomNum + ", tmEncryptKey = " + tmEncryptKey);
            Request.Builder builder = request.newBuilder();
            // Existing tm* headers are removed before being re-added, so each name is sent once,
            // carrying the corrected timestamp and the derived key.
            builder.removeHeader("tmencrypt");
            builder.removeHeader("tmtimestamp");
            builder.removeHeader("tmrandomnum");
            builder.removeHeader("tmencryptkey");
            builder.addHeader("tmencrypt", tmEncrypt);
            builder.addHeader("tmtimestamp", tmTimeStamp);
            builder.addHeader("tmrandomnum", tmRandomNum);
            builder.addHeader("tmencryptkey", getEncryptKey(tmTimeStamp, tmRandomNum));

            TMLog.i(TAG, "Encrypt " + "method " + method);
            // The query becomes a flat JSON object of raw, undecoded strings: "?a=1&b=x=y" yields
            // {"a":"1","b":"x=y"}. Pairs without '=' are dropped and a repeated name keeps its
            // last value. The result is encrypted and sent as the single tm_encrypt_data
            // parameter; a URL with no query, or only a trailing '?', is left as is.
            if ("GET".equals(method)) {
                String oldUrl = request.url().toString();
                TMLog.i(TAG, "url  " + oldUrl);
                int index = oldUrl.indexOf("?");
                if (index > 0 && index < oldUrl.length() - 1) {
                    String oldStr = oldUrl.substring(0, index + 1);
                    String transParams = oldUrl.substring(index + 1);
                    JsonObject jsonObject = new JsonObject();
                    String[] params = transParams.split("&");
                    for (String param : params) {
                        String[] values = param.split("=", 2);
                        if (values.length == 2) {
                            jsonObject.addProperty(values[0], values[1]);
                        }
                    }
                    String tmEncryptData = Encrypt.encrypt(jsonObject.toString(), tmTimeStamp, tmRandomNum);
                    String url = oldStr + "tm_encrypt_data=" + tmEncryptData;
                    builder.url(url);
                }
            }

            // The entire body text, including any device_no added above, is encrypted and wrapped
            // as {"tm_encrypt_data": ...}; a request without a body keeps none.
            if ("POST".equals(method)) {
                RequestBody requestBody = request.body();
                if (requestBody != null) {
                    TMLog.i(TAG, "encrypt post body");
                    String body = getRequestBody(requestBody);
                    JsonObject json = new JsonObject();
                    json.addProperty("tm_encrypt_data", Encrypt.encrypt(body, tmTimeStamp, tmRandomNum));
                    builder.post(Utils.createJson(json.toString()));
                }
            }


            // The reply is rewritten only when it is a JSON object whose tmencrypt field is "1"
            // and which has a data field. Any exception in that block leaves the response as
            // received. This is still readable because getResponseBody reads from a clone of the
            // buffered body.
            Response response = chain.proceed(builder.build());
            Response.Builder responseBuilder = response.newBuilder();
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                try {
                    Gson gson = new Gson();
                    String bodyJson = getResponseBody(responseBody);
                    TMLog.i(TAG, bodyJson);
                    if (!TextUtils.isEmpty(bodyJson)) {
                        JsonObject jsonObject = gson.fromJson(bodyJson, JsonObject.class);
                        if (jsonObject.has("tmencrypt")) {
                            if (jsonObject.get("tmencrypt").getAsString().equals("1")) {
                                if (jsonObject.has("data")) {
                                    TMLog.i(TAG, "decrypt data");
                                    String dataStr = jsonObject.get("data").getAsString();
                                    jsonObject.remove("data");
                                    String dst = Encrypt.decrypt(dataStr, tmTimeStamp, tmRandomNum);
                                    Object json = null;
                                    try {
                                        // JSONTokener decides the type of the decrypted text.
                                        // Objects and arrays are re-parsed with Gson and nested,
                                        // and numbers stay numbers. Strings are stored without
                                        // their quotes, while JSON null leaves data removed.
                                        // Booleans, or a failed parse that leaves json null, store
                                        // the raw decrypted text.
                                        json = new JSONTokener(dst).nextValue();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (json instanceof JSONObject) {
                                        jsonObject.add("data", gson.fromJson(dst, JsonObject.class));
                                    } else if (json instanceof JSONArray) {
                                        jsonObject.add("data", gson.fromJson(dst, JsonArray.class));
                                    } else if (json instanceof Number) {
                                        jsonObject.addProperty("data", (Number) json);
                                    } else if (json != JSONObject.NULL) {
                                        jsonObject.addProperty("data", json instanceof String ? (String) json : dst);
                                    }
                                    responseBuilder.body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
            return responseBuilder.build();
        } else {
            TMLog.i(TAG, "Encrypt null");
            Response response = chain.proceed(request);
            return response;
        }
    }

    /**
     * Writes the request body into a fresh okio Buffer and decodes it with the content type's
     * charset, or UTF-8 when none is declared.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private String getRequestBody(RequestBody requestBody) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        final RequestBody copy = requestBody;
        final Buffer buffer = new Buffer();
        copy.writeTo(buffer);
        Charset charset = StandardCharsets.UTF_8;
        MediaType contentType = copy.contentType();
        if (contentType != null) {
            charset = contentType.charset(charset);
        }
        String body = buffer.readString(charset);
        stringBuilder.append(body);
        return stringBuilder.toString();
    }

    /**
     * request(Long.MAX_VALUE) makes the source buffer the whole body. Reading a clone leaves that
     * buffer unconsumed, so the response can still be returned with its original body. The charset
     * comes from the content type, or from the platform default.
     */
    private String getResponseBody(ResponseBody responseBody) throws IOException {
        final ResponseBody copy = responseBody;
        final BufferedSource source = copy.source();
        source.request(Long.MAX_VALUE);
        final Buffer buffer = source.buffer();
        Charset charset = Charset.defaultCharset();
        MediaType contentType = copy.contentType();
        if (contentType != null) {
            charset = contentType.charset(charset);
        }
        assert charset != null;
        return buffer.clone().readString(charset);
    }

    /**
     * 根据NTP服务器获取到网络时间
     */
    private long getTimeFromNtpServer(String host) {
        // A new client is made for each host; -1 is the failure value that the host loop in
        // intercept checks for.
        SntpClient SntpClient = new SntpClient();
        boolean success = SntpClient.requestTime(host, 1 * 1000);
        if (success) {
            return SntpClient.getNtpTime();
        }
        return -1L;
    }

    /**
     * The key nests the helper calls: MD5 of the timestamp, with the random number appended, goes
     * through encryptBASE64. The random number is appended again, and MD5 of that is the result.
     */
    private String getEncryptKey(String tmTimestamp, String randomString) {
        return Encrypt.MD5(Encrypt.encryptBASE64(Encrypt.MD5(tmTimestamp) + randomString) + randomString);
    }
}
