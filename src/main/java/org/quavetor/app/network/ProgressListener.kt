/*
 * Callback that receives an upload's progress as a whole percentage.
 */
package org.quavetor.app.network

/** 上传进度（0..100） */
interface ProgressListener {
    fun onProgress(progress: Int)
}
