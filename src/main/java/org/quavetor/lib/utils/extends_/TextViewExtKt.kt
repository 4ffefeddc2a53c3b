/*
 * Sets one compound drawable of a TextView at a time. It loads the drawable by resource id through
 * getDrawableRes, sizes it to its minimum width and height, and keeps the other three sides as
 * they were.
 */
package org.quavetor.lib.utils.extends_

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.widget.TextView

fun Context.getDrawableRes(@DrawableRes resId: Int): Drawable {
    // The !! throws a NullPointerException if ContextCompat returns no drawable for the id.
    return ContextCompat.getDrawable(this, resId)!!
}


/**
 * drawableLeft
 */
fun TextView.drawableLeft(@DrawableRes id: Int) {
    this.context.getDrawableRes(id).run {
        // setCompoundDrawables does not size drawables itself, so the bounds are set here first.
        this.setBounds(0, 0, minimumWidth, minimumHeight)
        // Inside run, compoundDrawables and setCompoundDrawables resolve to the TextView, and the
        // array is ordered left, top, right, bottom.
        setCompoundDrawables(this, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3])
    }
}


/**
 * drawableBottom
 */
fun TextView.drawableBottom(@DrawableRes id: Int) {
    this.context.getDrawableRes(id).run {
        this.setBounds(0, 0, minimumWidth, minimumHeight)
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], this)
    }
}

/**
 * drawableRight
 */
fun TextView.drawableRight(@DrawableRes id: Int) {
    this.context.getDrawableRes(id).run {
        this.setBounds(0, 0, minimumWidth, minimumHeight)
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], this, compoundDrawables[3])
    }
}

/**
 * drawableTop
 */
fun TextView.drawableTop(@DrawableRes id: Int) {
    this.context.getDrawableRes(id).run {
        this.setBounds(0, 0, minimumWidth, minimumHeight)
        setCompoundDrawables(compoundDrawables[0], this, compoundDrawables[2], compoundDrawables[3])
    }
}

/**
 * drawableTop
 */
fun TextView.drawableTop(dw: Drawable) {
    dw.setBounds(0, 0, dw.minimumWidth, dw.minimumHeight)
    setCompoundDrawables(compoundDrawables[0], dw, compoundDrawables[2], compoundDrawables[3])
}

/**
 * 清除drawable
 */
fun TextView.clearDrawable() {
    // Removes the drawables on all four sides at once.
    setCompoundDrawables(null, null, null, null)
}
