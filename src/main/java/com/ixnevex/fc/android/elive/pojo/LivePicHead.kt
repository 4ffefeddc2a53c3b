package com.ixnevex.fc.android.elive.pojo

/**
 * The title row above the image-text items.
 */
class LivePicHead
