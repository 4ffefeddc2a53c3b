/*
 * Posts a JSON body to the member point edit endpoint on a fresh OkHttp client with an encryption
 * interceptor and reports the outcome through DataResponse. The request carries the encryption
 * headers first and the caller's headers after them. The call is asynchronous, so editPoints
 * returns at once and the callbacks run on OkHttp's worker thread. A network error, an unparsable
 * body or an empty body all end in onFailer with one fixed message; otherwise onSuccess receives
 * the parsed message.
 */
package org.quavetor.app.receiver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.quavetor.app.model.BaseResult;

public class PointApi {
    public static void editPoints(Map<String, String> head, JsonObject jsonObject, final DataResponse dr) {
        // This is a static flag, so setting it here affects every other reader of
        // TMEncryptBean.encrypt as well.
        TMEncryptBean.encrypt = true;
        OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
        mBuilder.addInterceptor(Utils.checkNotNull(new EncryptInterceptor(), "interceptor == null"));
        OkHttpClient client = mBuilder.build();

        Request.Builder builder1 = new Request.Builder().url(TMServerConfig.BASE_URL
                + "/member/Memberpoint/editPoint");
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        Map<String, String> encryptHeader = tmEncryptBean.getEncryptHeader();
        Set<String> enKeys = encryptHeader.keySet();
        for (String key : enKeys) {
            builder1.addHeader(key, encryptHeader.get(key));
        }
        Set<Map.Entry<String, String>> entrys = head.entrySet();
        for (Map.Entry<String, String> map : entrys) {
            // addHeader appends rather than replaces, so a caller header named like an encryption
            // header is sent alongside it.
            builder1.addHeader(map.getKey(), map.getValue());
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        builder1.post(requestBody);

        Request request = builder1.build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                dr.onFailer("点赞增加积分失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string here, which also closes it.
                String data = response.body().string();
                Gson gson = new Gson();
                BaseResult baseResult;
                try {
                    // Gson returns null for an empty body and throws on malformed JSON; both cases
                    // reach the same failure path below.
                    baseResult = gson.fromJson(data, BaseResult.class);
                } catch (JsonSyntaxException e) {
                    baseResult = null;
                }
                if (baseResult == null) {
                    dr.onFailer("点赞增加积分失败");
                    return;
                }
                dr.onSuccess(baseResult.message);

            }
        });

    }
}
