/*
 * DataResponse whose success and failure callbacks both ignore their arguments.
 */
package org.quavetor.app.ui

import org.quavetor.app.receiver.DataResponse

class LikeResponse : DataResponse {
    override fun onSuccess(content: String?) {

    }

    override fun onFailer(error: String?) {

    }
}
