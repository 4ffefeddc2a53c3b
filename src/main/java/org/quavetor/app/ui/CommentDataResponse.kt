/*
 * A DataResponse whose success and failure callbacks both do nothing.
 */
package org.quavetor.app.ui

import org.quavetor.app.receiver.DataResponse

class CommentDataResponse : DataResponse{
    override fun onSuccess(content: String?) {
    }

    override fun onFailer(error: String?) {
    }
}
