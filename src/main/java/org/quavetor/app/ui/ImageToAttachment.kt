/*
 * Returns attchment for type 1 and videoAttchment otherwise; the chosen one must be non-null.
 */
package org.quavetor.app.ui

import org.quavetor.app.model.Attchment
import org.quavetor.app.model.Image

object ImageToAttachment : (Image) -> Attchment {
    override fun invoke(image: Image): Attchment {
        return if (image.type == 1) image.attchment!! else image.videoAttchment!!
    }
}
