/*
 * Steps an index by one: Next adds one, Prev subtracts one, and Origin returns it unchanged, with
 * no bounds check.
 */
package com.ixnevex.fc.android.elive.view.gallery

enum class Direction {

    Next {
        override fun moveTo(index: Int): Int = index + 1
    },
    Prev {
        override fun moveTo(index: Int): Int = index - 1
    },
    Origin {
        override fun moveTo(index: Int): Int = index
    };

    abstract fun moveTo(index: Int): Int
}
