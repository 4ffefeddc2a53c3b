/*
 * Passes every image except type 103, dropping the chooser cell from lists.
 */
package org.quavetor.app.ui

import org.quavetor.app.model.Image

object NotChoosePhotoFilter : Function1<Image, Boolean> {
    override fun invoke(image: Image): Boolean {
        return image.type != 103
    }

}
