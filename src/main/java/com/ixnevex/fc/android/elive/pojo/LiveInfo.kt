package com.ixnevex.fc.android.elive.pojo

/**
 * The room's intro (rich text), the first row of the info page.
 */
class LiveInfo : LiveInfoInterface {
    var richText: String? = null
}
