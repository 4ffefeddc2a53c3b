/*
 * OkHttp interceptor for requests marked with tmencrypt equal to "1" plus tmtimestamp and
 * tmrandomnum headers. It encrypts GET query parameters through a TMEncryptBean and decrypts the
 * data field of a marked JSON reply, using the timestamp and random number exactly as the headers
 * give them. Unlike EncryptInterceptor, it does no NTP lookup, adds no device_no or key header,
 * and sends non-GET bodies unchanged. Requests without the markers are forwarded as they are.
 */
package com.pelnelix.ventures.api.encrypt;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import java.io.IOException;
import java.nio.charset.Charset;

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

public class EncryptInterceptorUpload implements Interceptor {

	/**
	 * Same tag string as EncryptInterceptor, so log lines from both classes appear under one tag.
	 */
	public static final String TAG = "EncryptInterceptor";

	public EncryptInterceptorUpload() {
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Response response;
		Headers.Builder headerBuilder = chain.request().headers().newBuilder();

		String tmEncrypt = headerBuilder.get("tmencrypt");
		String tmTimeStamp = headerBuilder.get("tmtimestamp");
		String tmRandomNum = headerBuilder.get("tmrandomnum");

		if (tmEncrypt != null && tmEncrypt.equals("1") && tmTimeStamp != null && tmRandomNum != null) {
			// A single bean serves both the request encryption and the response decryption of this
			// call; tempEncrypt is set before either use.
			TMEncryptBean mTMEncryptBean = new TMEncryptBean();
			mTMEncryptBean.tempEncrypt = true;
			Request.Builder builder = chain.request().newBuilder();
			String method = chain.request().method();
			TMLog.i(TAG, "Encrypt " + "method " + method);
			// Same flattening as EncryptInterceptor: "?a=1&b=2" becomes {"a":"1","b":"2"},
			// encrypted into a lone tm_encrypt_data parameter; a missing query or a bare trailing
			// '?' is left alone.
			if ("GET".equals(method)) {
				String oldUrl = chain.request().url().toString();
				TMLog.i(TAG, "url  " + oldUrl);
				int index = oldUrl.indexOf("?");
				if (index > 0 && index < oldUrl.length() - 1) {
					String oldStr = oldUrl.substring(0, index + 1);
					String transParams = oldUrl.substring(index + 1);
					JsonObject jsonObject = new JsonObject();
					String[] params = transParams.split("&");
					for (int i = 0; i < params.length; i++) {
						String p = params[i];
						String[] values = p.split("=", 2);
						if (values.length == 2) {
							jsonObject.addProperty(values[0], values[1]);
						}
					}
					String tmEncryptData = mTMEncryptBean.encrypt(jsonObject.toString(), tmTimeStamp, tmRandomNum);
					String url = oldStr + "tm_encrypt_data=" + tmEncryptData;
					builder.url(url);
				}
			}
			// Only a GET URL may have been rewritten; headers, including the tm* ones, and any
			// body go out as the caller set them.
			response = chain.proceed(builder.build());
			Response.Builder responseBuilder = response.newBuilder();
			ResponseBody responseBody = response.body();
			if (responseBody != null) {
				Gson gson = new Gson();
				// A reply that is not a JSON object, or is empty so that Gson gives null, is
				// logged and returned untouched. It stays readable because the body was read from
				// a cloned buffer.
				String bodyJson = getResponseBody(responseBody);
				JsonObject jsonObject = null;
				try {
					jsonObject = gson.fromJson(bodyJson, JsonObject.class);
				} catch (JsonSyntaxException e) {
					TMLog.i(TAG, "response body is not a json object");
				}
				if (jsonObject != null && jsonObject.has("tmencrypt")) {
					if (jsonObject.get("tmencrypt").getAsString().equals("1")) {
						if (jsonObject.has("data")) {
                            TMLog.i(TAG, "decrypt data");
                            String dataStr = jsonObject.get("data").getAsString();
                            jsonObject.remove("data");
                            String dst = mTMEncryptBean.decrypt(dataStr, tmTimeStamp, tmRandomNum);
                            Object json = null;
                            try {
                                // Objects and arrays are nested as parsed JSON; every other
                                // outcome, including numbers, JSON null and a tokenizer failure,
                                // stores the decrypted text as a plain string.
                                json = new JSONTokener(dst).nextValue();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject2 = (JSONObject) json;
                                jsonObject.add("data", gson.fromJson(dst, JsonObject.class));
                            } else if (json instanceof JSONArray) {
                                JSONArray jsonArray = (JSONArray) json;
                                jsonObject.add("data", gson.fromJson(dst, JsonArray.class));
                            } else {
                                jsonObject.addProperty("data", dst);
                            }
                            responseBuilder.body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));
                        }
					}
				}
			}
			return responseBuilder.build();
		} else {
			TMLog.i(TAG, "Encrypt null");
			response = chain.proceed(chain.request());
			return response;
		}
	}

	/**
	 * Decodes the request body's bytes with its declared charset, or with UTF-8 when the content
	 * type gives none.
	 */
	private String getRequestBody(RequestBody requestBody) throws IOException {
		StringBuilder stringBuilder = new StringBuilder();
		final RequestBody copy = requestBody;
		final Buffer buffer = new Buffer();
		copy.writeTo(buffer);
		Charset charset = Charset.forName("UTF-8");
		MediaType contentType = copy.contentType();
		if (contentType != null) {
			charset = contentType.charset(charset);
		}
		String body = buffer.readString(charset);
		stringBuilder.append(body);
		return stringBuilder.toString();
	}

	/**
	 * Buffers the whole response and decodes a clone, using the declared charset or the platform
	 * default, so the original source is not drained.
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
		return buffer.clone().readString(charset);
	}
}
