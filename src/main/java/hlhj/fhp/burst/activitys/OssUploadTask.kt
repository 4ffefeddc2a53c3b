/*
 * Runnable that builds a credentials provider from the config's host, creates a client for the
 * configured endpoint and starts an async put of file under fileName into the configured bucket.
 */
package hlhj.fhp.burst.activitys

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.google.gson.internal.LinkedTreeMap
import com.pelnelix.ventures.model.TMUploadUtil

import java.io.File

// 按上传配置把文件传到 OSS，结果交给 OssUploadListener
class OssUploadTask(val activity: ToBurstAty, val uploadInfo: LinkedTreeMap<*, *>, val file: File,
                    val fileName: String, val video: String) : Runnable {
    override fun run() {
        val credentialProvider = OSSAuthCredentialsProvider(uploadInfo["host"].toString() + "oss/get_client")
        val client = TMUploadUtil.createOSSClient(credentialProvider, uploadInfo["endpoint"].toString(), ClientConfiguration())
                ?: return
        val putObjectRequest = PutObjectRequest(uploadInfo["bucket"].toString(), fileName, file.absolutePath)
        TMUploadUtil.OssProviderClient().asyncPutObject(putObjectRequest, client, fileName, OssUploadListener(this))
    }
}
