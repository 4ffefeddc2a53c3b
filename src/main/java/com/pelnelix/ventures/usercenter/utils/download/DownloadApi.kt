/*
 * Downloads a splash-ad file once. If FileUtils already has the file, onFinish is posted right
 * away. Otherwise a background thread fetches the URL with Retrofit, and FileUtils writes the body
 * into the file it creates. Every callback reaches the caller through a post to the main looper.
 */
package com.pelnelix.ventures.usercenter.utils.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.pelnelix.ventures.config.TMServerConfig
import com.pelnelix.ventures.log.TMLog
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 启动页广告文件下载：文件保存到 FileUtils 给出的路径，已存在的不再下载
 */
class DownloadApi {

    interface DownloadService {
        /**
         * Streaming keeps Retrofit from buffering the whole body in memory before FileUtils writes
         * it out.
         */
        @Streaming
        @GET
        fun download(@Url url: String): Call<ResponseBody>
    }

    companion object {
        private const val TAG = "DownloadApi"

        fun download(context: Context, url: String, appId: String, id: Int, advType: Int, callBack: DownloadCallBack) {
            val main = Handler(Looper.getMainLooper())
            if (FileUtils.isFileExist(context, appId, url, id, advType)) {
                main.post { callBack.onFinish() }
                return
            }
            // Retrofit requires a base URL ending in '/'. The full URL passed through @Url
            // replaces it for this request.
            val service = Retrofit.Builder()
                .baseUrl(TMServerConfig.BASE_URL + "/")
                .build()
                .create(DownloadService::class.java)
            Thread {
                try {
                    // The synchronous execute runs on this worker thread, not on the main thread.
                    val response = service.download(url).execute()
                    if (!response.isSuccessful || response.body() == null) {
                        TMLog.e(TAG, "download failed: " + response.code() + " " + url)
                        // On an error status or an empty body, nothing is written and the callback
                        // is never called.
                        return@Thread
                    }
                    val file = FileUtils.createFile(context, appId, url, id, advType)
                    FileUtils.writeFile2Disk(response, file, object : FileUtils.HttpCallBack {
                        override fun onFinish() {
                            main.post { callBack.onFinish() }
                        }

                        override fun onLoading(current: Long, total: Long) {
                            // Progress values are dropped; each progress report just posts onLoad.
                            main.post { callBack.onLoad() }
                        }
                    })
                } catch (e: Exception) {
                    // Exceptions are only logged; the caller gets no callback.
                    TMLog.e(TAG, "download failed: " + e.message)
                }
            }.start()
        }
    }
}
