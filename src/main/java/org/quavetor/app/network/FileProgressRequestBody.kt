/*
 * Wraps another request body to report upload progress: the type and length come from the wrapped
 * body, and the write passes through a counting sink that calls the listener after each chunk.
 */
package org.quavetor.app.network

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

/**
 * 包装请求体，写出时按已写字节报告进度
 */
open class FileProgressRequestBody(private val body: RequestBody, private val listener: ProgressListener) : RequestBody() {

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        val counting = Okio.buffer(object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                // With an unknown (-1) or zero length no progress is reported; 512 of 2048 bytes
                // gives 25.
                if (total > 0) listener.onProgress((written * 100 / total).toInt())
            }
        })
        body.writeTo(counting)
        // The flush pushes any bytes still held in the wrapper's buffer on to the real sink.
        counting.flush()
    }
}
